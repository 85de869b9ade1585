package landero.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Clears the app's singletons between tests: Robolectric keeps static fields in its sandbox while
 * each test gets a new application and a new data folder.
 */
public class AppState {

    public static void reset() {
        clear("landero.data.DbManager", "INSTANCE", "liteOrm");
        clear("landero.data.DbHelper", "myWorkImages");
        clear("landero.data.ImageDataHelper", "sInstance");
        clear("landero.billing.BillingStatus", "sInstance");
        clear("landero.fragment.LibraryFragment", "libraryFragment");
        clear("org.greenrobot.eventbus.EventBus", "defaultInstance");
        clear("com.daltedex.smartdialer.retrofit.HometownServer", "sInst");
        clear("com.daltedex.smartdialer.hometown.handler.TaskCenterManage", "sInstance");
        clear("com.daltedex.smartdialer.touchlife.util.AppUtils", "sLastClickTime");
        clear("landero.manager.SoundManager", "soundManager");
        clear("landero.manager.ShowBubbleManager", "showBubbleManager");
        clear("com.daltedex.permission.checker.PermissionUtil", "sPending");
        clear("landero.fragment.MyWorkFragment", "myWorkFragment");
        // FileProvider keeps the roots it read for each authority, inside the data folder of the
        // test that first asked.
        try {
            Field cache = Class.forName("android.support.v4.content.FileProvider").getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The host has no media decoder: every sound and video is known to last a second, as a
        // started main screen plays the library's music.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Runs the main looper, 20 ms of its clock at a time, until done holds (the app's background
     * threads work meanwhile); fails after 10 s.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private static void clear(String className, String... fields) {
        try {
            Class<?> claxx = Class.forName(className);
            for (String name : fields) {
                Field field = claxx.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
