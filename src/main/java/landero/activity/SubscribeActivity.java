/*
 * Offers the weekly unlimited subscription and forwards to MainActivity once it is owned. onCreate
 * creates the BillingManager before the buttons are wired, so a tap always finds a manager. When
 * billing setup succeeds, both inapp and subs product details are fetched into BillingStatus, and
 * the subs list also fills in the button price. A purchase tap records the SKU in mCurrentSku.
 * onPurchasesUpdated clears it and stores the purchases, then opens MainActivity if Settings
 * reports UNLIMITED_01 as bought.
 */
package landero.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.daltedex.dialer.base.activity.BaseAppCompatActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import landero.R;
import landero.billing.BillingManager;
import landero.billing.BillingStatus;
import landero.billing.Sku;
import landero.common.Settings;

public class SubscribeActivity extends BaseAppCompatActivity {

    private BillingManager mBillingManager;
    /**
     * SKU of the purchase flow that last ended with code 0. onPurchasesUpdated resets it to null
     * in both branches.
     */
    private String mCurrentSku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        // Fades between screens. On KitKat and later, the window goes translucent and immersive so
        // the layout draws under the hidden status and navigation bars.
        SubscribeActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SubscribeActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SubscribeActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            getWindow().getDecorView().setSystemUiVisibility(option);
        }

        // Clears the flag so the subscribe guide is not shown again.
        Settings.setShowSubscribeGuide(false);
        initBilling();
        initWidget();
    }

    private void initWidget() {
        Button go = (Button) findViewById(R.id.go_straight);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips subscribing. Finishing removes this screen from the back stack.
                SubscribeActivity.this.startActivity(new Intent(SubscribeActivity.this, MainActivity.class));
                SubscribeActivity.this.finish();
            }
        });

        View.OnClickListener startSub = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the subs purchase for UNLIMITED_01. Code 0 is the billing OK response.
                // Any other code shows an error toast through the manager, and only success
                // records mCurrentSku.
                mBillingManager.initiatePurchaseFlow(Sku.UNLIMITED_01.getSku(), "subs", new BillingManager.PurchaseFlowListener() {
                    @Override
                    public void onPurchaseFlowEnd(int responseCode) {
                        if (responseCode != 0) {
                            Map<String, String> params = new HashMap<>();
                            params.put("sku", Sku.UNLIMITED_01.getSku());
                            params.put("error_code", String.valueOf(responseCode));
                            params.put("page", "subscribe");
                            if (mBillingManager != null) {
                                mBillingManager.errorToast(responseCode);
                            }
                        } else {
                            mCurrentSku = Sku.UNLIMITED_01.getSku();
                        }
                    }
                });

            }
        };
        findViewById(R.id.get_started).setOnClickListener(startSub);

    }

    private void initBilling() {
        mBillingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished(int responseCode) {
                // Details are queried only when setup returned OK and the service reports a
                // connection. Each type's list is stored in BillingStatus under its own type key.
                if (responseCode == 0 && mBillingManager.isServiceConnected()) {
                    mBillingManager.querySkuDetailsAsync("inapp", Sku.getSkuList("inapp"), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            if (responseCode == 0) {
                                BillingStatus.get().updateSkuDetails(skuDetailsList, "inapp");
                            }
                        }
                    });

                    mBillingManager.querySkuDetailsAsync("subs", Sku.getSkuList("subs"), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            if (responseCode == 0) {
                                BillingStatus.get().updateSkuDetails(skuDetailsList, "subs");
                                // Only the subs response updates the button, because the weekly
                                // price comes from a subscription period.
                                updateButtonText(skuDetailsList);
                            }
                        }
                    });
                }
            }

            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                // The success path needs both code 0 and a non-null list. A null list goes to the
                // else branch even when the code is 0.
                if (responseCode == 0
                        && purchases != null) {
                    if (!TextUtils.isEmpty(mCurrentSku)) {
                        for (Purchase purchase : purchases) {
                            if (!purchase.getSku().equals(mCurrentSku)) {
                                Map<String, String> params = new HashMap<>();
                                params.put("sku", mCurrentSku);
                                params.put("page", "subscribe");
                                SkuDetails detail = BillingStatus.get().getSkuDetail(purchase.getSku(), "subs");
                                if (detail != null) {
                                    params.put("price", detail.getPrice());
                                }
                            }
                        }
                        mCurrentSku = null;
                    }

                    // Hands the purchases to BillingStatus before Settings is checked. The
                    // unlimited check that follows relies on this order.
                    BillingStatus.get().updatePurchase(purchases);

                    // A confirmed subscription ends this screen the same way as the go-straight
                    // button.
                    if (Settings.isPurchaseUnlimited01()) {
                        SubscribeActivity.this.startActivity(new Intent(SubscribeActivity.this, MainActivity.class));
                        SubscribeActivity.this.finish();
                    }

                } else {
                    if (!TextUtils.isEmpty(mCurrentSku)) {
                        Map<String, String> params = new HashMap<>();
                        params.put("error_code", String.valueOf(responseCode));
                        params.put("sku", mCurrentSku);
                        params.put("page", "subscribe");
                        mCurrentSku = null;
                    }
                }
            }

            @Override
            public void onConsumeFinished(String token, int result) {

            }
        });
    }

    /**
     * Takes the price of the last SKU whose subscription period is "P1W". When no SKU matches, or the
     * price is a single character, the layout's text is kept.
     */
    private void updateButtonText(List<SkuDetails> skus) {
        String price = "";
        for (SkuDetails sku : skus) {
            Log.d("touchpal", sku.getSubscriptionPeriod() + sku.getPrice());
            if (sku.getSubscriptionPeriod().equals("P1W")) {
                price = sku.getPrice();
            }
        }
        // An empty price means no P1W SKU was found.
        if (price.length() <= 1) {
            return;
        }
        TextView textView = (TextView) findViewById(R.id.sub_button_text_2);
        // A price of "$1.99" becomes "Only $1.99/week,you can be VIP.".
        String text = "Only " + price + "/week,you can be VIP.";
        textView.setText(text);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBillingManager != null) {
            // Tears down the manager created in onCreate when the activity goes away.
            mBillingManager.destroy();
        }
    }
}
