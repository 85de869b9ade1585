/*
 * Wraps one BillingClient for one activity. The constructor starts the connection at once and
 * passes the setup result to the updates listener. The manager registers itself as the client's
 * purchases listener, so purchase updates reach that same listener through onPurchasesUpdated.
 * Purchases are launched from the stored activity, and destroy ends the connection when the screen
 * is done with it.
 */
package landero.billing;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import landero.R;

/**
 * Holds one screen's connection to the store: queries products, starts purchases and hands the
 * store's answers to the screen.
 */
public class BillingManager implements BillingClient.PurchasesListener {

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished(int responseCode);

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public interface PurchaseFlowListener {
        void onPurchaseFlowEnd(int responseCode);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mUpdatesListener;
    private final BillingClient mBillingClient;

    /**
     * Connects at once; the listener hears when the connection is set up.
     */
    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mUpdatesListener = updatesListener;
        // Registers this manager as the purchases listener, so the client's purchase results come
        // back through onPurchasesUpdated below.
        mBillingClient = new BillingClient(this);
        mBillingClient.startConnection(new BillingClient.StateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                mUpdatesListener.onBillingClientSetupFinished(responseCode);
            }
        });
    }

    public boolean isServiceConnected() {
        return mBillingClient.isReady();
    }

    public void querySkuDetailsAsync(String type, List<String> skuList, SkuDetailsResponseListener listener) {
        mBillingClient.querySkuDetailsAsync(type, skuList, listener);
    }

    /**
     * The listener hears whether the purchase flow started (0) or the code that stopped it.
     */
    public void initiatePurchaseFlow(String sku, String type, PurchaseFlowListener listener) {
        // The launch code comes back from this call at once, not later; with a null listener it is
        // simply dropped.
        int responseCode = mBillingClient.launchBillingFlow(mActivity, sku, type);
        if (listener != null) {
            listener.onPurchaseFlowEnd(responseCode);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        mUpdatesListener.onPurchasesUpdated(responseCode, purchases);
    }

    public void errorToast(int responseCode) {
        // Puts the response code into the billing_error string, so the user sees which code
        // failed.
        Toast.makeText(mActivity, mActivity.getString(R.string.billing_error, responseCode), Toast.LENGTH_SHORT).show();
    }

    public void destroy() {
        // Closes the connection opened in the constructor; nothing here reopens it, so a new
        // manager is needed afterwards.
        mBillingClient.endConnection();
    }
}
