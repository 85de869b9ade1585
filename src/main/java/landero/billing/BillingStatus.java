/*
 * A process-wide store of product details, kept per product type. It also turns bought products
 * into saved purchase flags and tells the screens through EventBus.
 */
package landero.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import landero.common.MessageEvent;
import landero.common.Settings;

/**
 * The store's products as last listed, by type, and the purchase flags they lead to.
 */
public class BillingStatus {
    private static BillingStatus sInstance;

    /**
     * Maps a product type to its last listed details; each update replaces the whole list for that
     * type.
     */
    private final Map<String, List<SkuDetails>> mSkuDetails = new HashMap<>();

    public static synchronized BillingStatus get() {
        if (sInstance == null) {
            sInstance = new BillingStatus();
        }
        return sInstance;
    }

    public void updateSkuDetails(List<SkuDetails> skuDetailsList, String type) {
        mSkuDetails.put(type, skuDetailsList);
    }

    /**
     * Searches one type's list in order; returns null when that type was never listed or holds no
     * matching sku.
     */
    public SkuDetails getSkuDetail(String sku, String type) {
        List<SkuDetails> list = mSkuDetails.get(type);
        if (list != null) {
            for (SkuDetails detail : list) {
                if (detail.getSku().equals(sku)) {
                    return detail;
                }
            }
        }
        return null;
    }

    /**
     * Sets the flag of each product bought, then tells the screens.
     */
    public void updatePurchase(List<Purchase> purchases) {
        // Flags are only ever set to true here, and skus that match none of the four products are
        // ignored. purchases must not be null.
        for (Purchase purchase : purchases) {
            String sku = purchase.getSku();
            if (Sku.REMOVE_AD.getSku().equals(sku)) {
                Settings.setPurchaseRemoveAd(true);
            } else if (Sku.UNLIMITED_01.getSku().equals(sku)) {
                Settings.setPurchaseUnlimited01(true);
            } else if (Sku.UNLIMITED_02.getSku().equals(sku)) {
                Settings.setPurchaseUnlimited02(true);
            } else if (Sku.UNLIMITED_03.getSku().equals(sku)) {
                Settings.setPurchaseUnlimited03(true);
            }
        }
        // Both events are posted even when the list is empty or no flag changed.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.UPDATE_UNLIMITED_STATE, null));
        EventBus.getDefault().post(new MessageEvent(MessageEvent.UPDATE_REMOVE_AD_STATE, null));
    }
}
