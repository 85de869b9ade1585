/*
 * Checks the subscription offer and the store flows. Covered are the first-start hand-off from
 * MainActivity to SubscribeActivity, a failed purchase on the plain BillingClient, a successful
 * one through the PaidStore shadow, and TestActivity's store calls and stay-time text. idle runs
 * whatever the main looper has queued, and tests call it after starting screens or pressing store
 * buttons before they read toasts, logs or settings. PaidStore applies only to the test that names
 * it in @Config.
 */
package landero.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.daltedex.dialer.base.pref.PrefUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import landero.R;
import landero.activity.MainActivity;
import landero.activity.SubscribeActivity;
import landero.activity.TestActivity;
import landero.common.MessageEvent;
import landero.common.Settings;
import landero.testing.AppState;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * A store that takes payment, for these tests only: every purchase is bought at once.
     */
    @Implements(BillingClient.class)
    public static class PaidStore {
        /**
         * The BillingClient this shadow is attached to; its private purchasesListener is read
         * through reflection.
         */
        @RealObject
        private BillingClient store;

        /**
         * Shows nothing; it immediately reports OK with one Purchase for the requested sku to the
         * client's listener, then returns OK. The activity and type arguments are ignored.
         */
        @Implementation
        public int launchBillingFlow(Activity activity, String sku, String type) {
            BillingClient.PurchasesListener listener = ReflectionHelpers.getField(store, "purchasesListener");
            listener.onPurchasesUpdated(BillingClient.OK, Collections.singletonList(new Purchase(sku)));
            return BillingClient.OK;
        }
    }

    @Before
    public void setUp() {
        AppState.reset();
    }

    /**
     * Runs the tasks the main looper has queued so far.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the launcher and, on a first start, the offer it hands on to.
     */
    private static SubscribeActivity firstStart() {
        // On a first start MainActivity finishes itself and starts the offer. Idling after
        // building the offer lets its queued setup run before buttons are pressed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), offer.getComponent().getClassName());
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class, offer).setup().get();
        idle();
        return activity;
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        // Consumes the next recorded start of from, so successive calls check starts in order.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartOffersOnceAndTheStoreSellsNothing() {
        // The offer's price line is compared as exact text.
        SubscribeActivity offer = firstStart();
        assertEquals("Only $0.99/week,you can be VIP.",
                ((TextView) offer.findViewById(R.id.sub_button_text_2)).getText().toString());

        offer.findViewById(R.id.get_started).performClick();
        // Without PaidStore the store answers with code 3, which the offer shows as a toast; no
        // purchase is recorded and the offer stays open.
        idle();
        assertEquals("Purchase failed (code 3)", ShadowToast.getTextOfLatestToast());
        assertFalse(Settings.isPurchaseUser());
        assertFalse(offer.isFinishing());

        // Skipping finishes the offer and returns to MainActivity.
        offer.findViewById(R.id.go_straight).performClick();
        assertTrue(offer.isFinishing());
        assertStarted(offer, MainActivity.class);

        // A second MainActivity neither finishes nor starts anything, so the offer is shown only
        // on the first start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static boolean locked(RecyclerView grid, int position) {
        return grid.getChildAt(position).findViewById(R.id.lock).getVisibility() == View.VISIBLE;
    }

    @Test
    @Config(shadows = PaidStore.class)
    public void aPaidSubscriptionFromMyWorkUnlocksTheLibrary() throws Exception {
        // These flags skip the offer and the home guide so that MainActivity shows the library
        // grid.
        Settings.setShowSubscribeGuide(false);
        PrefUtil.setKey("home_guide_has_showed", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        RecyclerView grid = pager.getChildAt(0).findViewById(R.id.recycler_View);
        AppState.await(() -> grid.getChildCount() == 3);
        // c0066, the third card of the first tab, is a subscription picture.
        assertTrue(locked(grid, 2));

        // A subscription picture tapped in My Work opens the offer.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.CLICK_SUBS_IMAGE, "c0066"));
        // A CLICK_SUBS_IMAGE event for c0066 makes MainActivity start SubscribeActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), intent.getComponent().getClassName());
        SubscribeActivity offer = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        idle();
        // With PaidStore the purchase completes within the click, setting the unlimited
        // subscription flag but not the remove-ads flag.
        offer.findViewById(R.id.get_started).performClick();

        assertTrue(Settings.isPurchaseUnlimited01());
        assertFalse(Settings.isPurchaseRemoveAd());
        assertTrue(offer.isFinishing());
        assertStarted(offer, MainActivity.class);
        // The library refills its grid, so the wait needs three children again as well as card 2
        // without its lock.
        AppState.await(() -> grid.getChildCount() == 3 && !locked(grid, 2));
    }

    @Test
    public void testScreenReachesTheStoreAndCountsStayTime() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        idle();
        // TestActivity's buttons are the children of the content view's first child, and they are
        // reached by index.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Indexes 1, 2 and twice 6 are pressed. The expected logs show two product-detail
        // responses and a remove_ad purchase flow that ended with code 3.
        buttons.getChildAt(1).performClick();
        buttons.getChildAt(2).performClick();
        buttons.getChildAt(6).performClick();
        buttons.getChildAt(6).performClick();
        idle();

        List<String> logs = new ArrayList<>();
        // Messages are collected from the TestActivity tag, and passing the list as the assertion
        // message prints every line on failure.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestActivity")) {
            logs.add(item.msg);
        }
        assertTrue(logs.toString(), logs.contains("onSkuDetailsResponse: 0 [remove_ads01 $1.99]"));
        assertTrue(logs.toString(), logs.contains("onSkuDetailsResponse: 0 [vip01 $0.99, vip02 $2.99, vip03 $19.99]"));
        assertTrue(logs.toString(), logs.contains("onPurchaseFlowEnd: remove_ad 3"));

        // A second TestActivity shows the stay time again, and only the start of that text is
        // checked.
        TestActivity again = Robolectric.buildActivity(TestActivity.class).setup().get();
        String text = ((TextView) again.findViewById(R.id.stayTime)).getText().toString();
        assertTrue(text, text.startsWith("Total stay time 8 minutes, current stay time: 8 minutes"));
    }
}
