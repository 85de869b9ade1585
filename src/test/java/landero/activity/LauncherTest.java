/*
 * Starts the app as the home screen does and checks the library. Covered are twelve category tabs,
 * a first grid of three cards with lock marks, opening drawings, unlocking through the reward
 * dialog, back navigation, cache repaints and the first-start guide chain. Screens are started by
 * class name from captured intents, and work that finishes off the current step is waited for with
 * AppState.await. Most tests call guideSeen so launch lands straight on the library, while the
 * last leaves those flags unset to walk the offer and guide.
 */
package landero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import landero.R;
import landero.common.MessageEvent;
import landero.common.Settings;
import landero.manager.BitmapManager;
import landero.data.DbHelper;
import landero.dialog.HomeGuideDialog;
import landero.dialog.UnlockPicDialog;
import landero.fragment.LibraryCategoryFragment;
import landero.fragment.LibraryFragment;
import landero.testing.AppState;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * The Robolectric application, used for the launch intent and for the shadow that records
     * activity starts and popups across the app.
     */
    private Application app;

    @Before
    public void setUp() {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER entry. */
    private Activity launch() throws ClassNotFoundException {
        // The launch intent comes from the package manager, so whichever activity the manifest
        // marks as launcher decides what this returns.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Resolving the class from the intent's component lets one helper start any screen an
        // intent names; asSubclass fails at once if that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static RecyclerView firstGrid(Activity activity) throws InterruptedException {
        // Only the pager's first child is searched, which is the first category tab's page.
        ViewPager pager = activity.findViewById(R.id.view_pager);
        RecyclerView grid = pager.getChildAt(0).findViewById(R.id.recycler_View);
        // The grid fills in asynchronously, and three children is the first tab's full card count.
        AppState.await(() -> grid.getChildCount() == 3);
        return grid;
    }

    private Intent nextDrawing(Activity activity) throws InterruptedException {
        // Peeking waits without consuming, so the following get takes the start that ended the
        // wait. Any start other than DrawActivity fails the assertion.
        AppState.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static boolean locked(RecyclerView grid, int position) {
        // A card counts as locked only when its lock overlay is VISIBLE; GONE and INVISIBLE both
        // read as unlocked.
        return grid.getChildAt(position).findViewById(R.id.lock).getVisibility() == View.VISIBLE;
    }

    /** A later start: the subscription offer and the library's guide have been seen. */
    private void guideSeen() {
        // Without both flags MainActivity would open the offer or the home guide dialog instead of
        // the plain library.
        Settings.setShowSubscribeGuide(false);
        PrefUtil.setKey("home_guide_has_showed", true);
    }

    @Test
    public void libraryShowsTwelveTabsAndTheGridOfTheFirst() throws Exception {
        guideSeen();
        Activity activity = launch();
        SmartTabLayout tabs = activity.findViewById(R.id.smart_tab);
        // Index 11 exists and index 12 does not, so there are exactly twelve tabs.
        assertNotNull(tabs.getTabAt(11));
        assertEquals(null, tabs.getTabAt(12));
        // "hot": c0079 normal, c0025 by video, c0066 by subscription.
        RecyclerView grid = firstGrid(activity);
        assertFalse(locked(grid, 0));
        assertTrue(locked(grid, 1));
        assertTrue(locked(grid, 2));

        // A rebuilt grid gets its images only when the main thread takes the loader's message.
        LibraryCategoryFragment hot = null;
        // The fragment owning this grid is found by comparing its RecyclerView with the grid
        // object itself.
        for (Fragment f : LibraryFragment.getLibraryFragment().getChildFragmentManager().getFragments()) {
            if (f.getView().findViewById(R.id.recycler_View) == grid) hot = (LibraryCategoryFragment) f;
        }
        // An unlimited-state change makes the fragment reload. The loop polls up to 500 times at
        // 10 ms, about five seconds, for message 0 to be queued on its handler.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.UPDATE_UNLIMITED_STATE, ""));
        for (int i = 0; i < 500 && !hot.handler.hasMessages(0); i++) {
            Thread.sleep(10);
        }
        assertTrue(hot.handler.hasMessages(0));
        // While that message is still queued the adapter is already empty, and the three cards
        // return only after the main thread handles it.
        assertEquals(0, grid.getAdapter().getItemCount());
        AppState.await(() -> grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void tappingANormalCardOpensItsDrawingAndEndsTheHint() throws Exception {
        guideSeen();
        Activity activity = launch();
        RecyclerView grid = firstGrid(activity);
        // The pointing hand is shown on the library until a card is tapped.
        View hand = activity.findViewById(R.id.guide_click_hand);
        assertEquals(View.VISIBLE, hand.getVisibility());

        grid.getChildAt(0).performClick();

        assertEquals("c0079", nextDrawing(activity).getStringExtra(DrawActivity.IMAGE_ID));
        assertEquals(View.GONE, hand.getVisibility());
        // A fresh launch still hides the hand, so the tap is saved beyond this activity's views.
        assertEquals(View.GONE, launch().findViewById(R.id.guide_click_hand).getVisibility());
    }

    @Test
    public void theRewardVideoUnlocksALockedCardForGood() throws Exception {
        guideSeen();
        Activity activity = launch();
        RecyclerView grid = firstGrid(activity);

        grid.getChildAt(1).performClick();
        // A locked card opens UnlockPicDialog and starts no activity on its own.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UnlockPicDialog);
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(app).getNextStartedActivity() == null);

        // Pressing unlock opens the drawing, dismisses the dialog and records c0025 as the first
        // row of the unlock table.
        dialog.findViewById(R.id.iv_unlock).performClick();

        assertEquals("c0025", nextDrawing(activity).getStringExtra(DrawActivity.IMAGE_ID));
        assertFalse(dialog.isShowing());
        assertEquals("c0025", DbHelper.queryAllUnlockImageInfo().get(0).getImage_id());
        // Card 1 is redrawn without the lock asynchronously, hence the wait.
        AppState.await(() -> !locked(grid, 1));

        // A second start reads the unlock back.
        AppState.reset();
        // After AppState.reset the unlock is still read back from the database, while card 2, a
        // subscription picture, stays locked.
        RecyclerView again = firstGrid(launch());
        assertFalse(locked(again, 1));
        assertTrue(locked(again, 2));
    }

    @Test
    public void backOnALaterTabReturnsToTheFirstThenLeavesAndOnMyWorkLeavesAtOnce() throws Exception {
        guideSeen();
        Activity activity = launch();
        SmartTabLayout tabs = activity.findViewById(R.id.smart_tab);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        ImageView first = tabs.getTabAt(0).findViewById(R.id.tabicon);
        ImageView fourth = tabs.getTabAt(3).findViewById(R.id.tabicon);

        // Tapping tab 3 selects page 3 and swaps icons, so the fourth tab shows its pressed
        // drawable and the first its normal one.
        tabs.getTabAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.drawable.shiwu_pressed, shadowOf(fourth.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.remen_normal, shadowOf(first.getDrawable()).getCreatedFromResId());

        // Back from a later tab returns to tab 0 and restores its pressed icon instead of leaving.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        assertEquals(R.drawable.remen_pressed, shadowOf(first.getDrawable()).getCreatedFromResId());

        // On tab 0, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // On My Work, back leaves at once and the hidden library keeps its tab.
        Activity again = launch();
        ((SmartTabLayout) again.findViewById(R.id.smart_tab)).getTabAt(3).performClick();
        ((ViewPager) again.findViewById(R.id.main_pager)).setCurrentItem(1);
        // Page 1 of main_pager is My Work. Back there finishes at once, while view_pager keeps tab
        // 3.
        again.onBackPressed();
        assertEquals(3, ((ViewPager) again.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aSavedWorkRepaintsItsCard() throws Exception {
        guideSeen();
        Activity activity = launch();
        firstGrid(activity);
        // The cache image sits under the files directory in a folder named by the image id; a 3 by
        // 3 PNG makes the reloaded bitmap easy to recognise.
        File cache = new File(activity.getFilesDir(), "c0079/cache.png");
        cache.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(cache)) {
            Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // IMAGE_CACHE_CHANGED carries the image id, and that one entry in BitmapManager.bitmapList
        // is reloaded.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.IMAGE_CACHE_CHANGED, "c0079"));

        AppState.await(() -> BitmapManager.bitmapList.get("c0079") != null && BitmapManager.bitmapList.get("c0079").getWidth() == 3);
    }

    @Test
    public void firstStartGuidesToThePictureTheGuideOpens() throws Exception {
        // The offer comes first; skipping it opens the library.
        Activity offer = start(shadowOf(launch()).getNextStartedActivity());
        // Because guideSeen was not called, launch returned a MainActivity that started the offer;
        // go_straight skips the offer and starts MainActivity again.
        offer.findViewById(R.id.go_straight).performClick();
        Activity activity = start(shadowOf(offer).getNextStartedActivity());
        // The home guide dialog appears on this first library start.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof HomeGuideDialog);

        // The popup may appear after the click returns, so the test waits until the application
        // shadow has recorded one.
        guide.findViewById(R.id.guide_close).performClick();
        AppState.await(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // Tapping the popup's card dismisses it, opens c0079 and stores home_guide_has_showed as
        // true, which the other tests set by hand in guideSeen.
        popup.getContentView().findViewById(R.id.image_card).performClick();
        assertFalse(popup.isShowing());
        assertEquals("c0079", nextDrawing(activity).getStringExtra(DrawActivity.IMAGE_ID));
        assertTrue(PrefUtil.getKeyBoolean("home_guide_has_showed", false));
    }
}
