/*
 * A diagnostics screen for billing and time tracking. It is its own billing listener, so the
 * setup, purchase, consume and SKU-detail callbacks only log under the tag TestActivity. On start
 * it shows the tracked total and current stay times and the current ad count. The public methods
 * that take a View start a detail query or a purchase flow for one SKU, or add time to the current
 * stay. Each one ignores the View it gets.
 */
package landero.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.daltedex.dialer.base.activity.BaseAppCompatActivity;

import java.util.List;

import landero.R;
import landero.billing.BillingManager;
import landero.billing.Sku;
import landero.common.Settings;
import landero.util.timetracker.AppTimeTracker;

public class TestActivity extends BaseAppCompatActivity implements SkuDetailsResponseListener,
        BillingManager.BillingUpdatesListener {

    private BillingManager mBillingManager;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Passes this activity as the updates listener, so every billing event ends up in the log
        // methods below.
        mBillingManager = new BillingManager(this, this);
        TextView stayTime = (TextView)findViewById(R.id.stayTime);
        // Integer division turns milliseconds into whole minutes, rounding down: 150000 ms shows
        // as 2. The ad count is printed as Settings returns it.
        stayTime.setText("Total stay time " + AppTimeTracker.getInstance().getTotalStayTimeMillis() / 60 / 1000
                + " minutes, current stay time: " + AppTimeTracker.getInstance().getCurrentStayTimeMillis() / 60 / 1000
                + " minutes, ads show count : " + Settings.getCurrentShowAds() + " minutes");
    }

    public void queryAll(View view) {
        // Both queries share this activity as the response listener. The two logged lists
        // therefore come through one callback, with nothing marking which type each one is.
        mBillingManager.querySkuDetailsAsync("inapp", Sku.getSkuList("inapp"), this);
        mBillingManager.querySkuDetailsAsync("subs", Sku.getSkuList("subs"), this);
    }

    public void removeAd(View view) {
        // REMOVE_AD is bought as a one-time inapp product. The three subscribe methods below buy
        // the UNLIMITED SKUs as subs.
        mBillingManager.initiatePurchaseFlow(Sku.REMOVE_AD.getSku(), "inapp",
                new BillingManager.PurchaseFlowListener() {
                    @Override
                    public void onPurchaseFlowEnd(int responseCode) {
                        Log.i("TestActivity", "onPurchaseFlowEnd: remove_ad " + responseCode);
                    }
                });
    }

    public void subscribe01(View view) {
        mBillingManager.initiatePurchaseFlow(Sku.UNLIMITED_01.getSku(), "subs",
                new BillingManager.PurchaseFlowListener() {
                    @Override
                    public void onPurchaseFlowEnd(int responseCode) {
                        Log.i("TestActivity", "onPurchaseFlowEnd: UNLIMITED_01 " + responseCode);
                    }
                });
    }

    public void subscribe02(View view) {
        mBillingManager.initiatePurchaseFlow(Sku.UNLIMITED_02.getSku(), "subs",
                new BillingManager.PurchaseFlowListener() {
                    @Override
                    public void onPurchaseFlowEnd(int responseCode) {
                        Log.i("TestActivity", "onPurchaseFlowEnd: UNLIMITED_02 " + responseCode);
                    }
                });
    }

    public void subscribe03(View view) {
        mBillingManager.initiatePurchaseFlow(Sku.UNLIMITED_03.getSku(), "subs",
                new BillingManager.PurchaseFlowListener() {
                    @Override
                    public void onPurchaseFlowEnd(int responseCode) {
                        Log.i("TestActivity", "onPurchaseFlowEnd: UNLIMITED_03 " + responseCode);
                    }
                });
    }


    @Override
    public void onBillingClientSetupFinished(int responseCode) {
        Log.i("TestActivity", "onBillingClientSetupFinished: " + responseCode);
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        Log.i("TestActivity", "onConsumeFinished: " + token + " " + result);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        Log.i("TestActivity", "onPurchasesUpdated: " + responseCode + " " + purchases);
    }

    @Override
    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> list) {
        Log.i("TestActivity", "onSkuDetailsResponse: " + responseCode + " " + list);
    }

    public void addStayTime(View v) {
        // Adds 4 minutes (240000 ms) to the tracker's current stay time. This lets stay-time
        // thresholds be tested without waiting.
        AppTimeTracker.getInstance().setCurrentStayTimeMillis(AppTimeTracker.getInstance().getCurrentStayTimeMillis() + 4 * 60 * 1000);
    }
}
