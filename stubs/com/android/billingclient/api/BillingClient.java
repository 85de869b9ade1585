/*
 * Stand-in for the Play billing client, which no registry serves: a plain store that connects and
 * answers SKU queries for its catalogue. It takes no payment, so every purchase ends unpaid and it
 * never reports a purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_UNAVAILABLE = 4;

    public interface StateListener {
        void onBillingSetupFinished(int responseCode);
    }

    public interface PurchasesListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    /**
     * The store's products: id, type, price, subscription period.
     */
    private static final String[][] CATALOGUE = {
            {"remove_ads01", "inapp", "$1.99", ""},
            {"vip01", "subs", "$0.99", "P1W"},
            {"vip02", "subs", "$2.99", "P1M"},
            {"vip03", "subs", "$19.99", "P1Y"},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesListener purchasesListener;
    private boolean ready;

    public BillingClient(PurchasesListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public void startConnection(final StateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void querySkuDetailsAsync(final String type, final List<String> skus, final SkuDetailsResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onSkuDetailsResponse(SERVICE_DISCONNECTED, null);
                    return;
                }
                List<SkuDetails> found = new ArrayList<>();
                for (String[] product : CATALOGUE) {
                    if (product[1].equals(type) && skus.contains(product[0])) {
                        found.add(new SkuDetails(product[0], product[2], product[3]));
                    }
                }
                listener.onSkuDetailsResponse(OK, found);
            }
        });
    }

    /**
     * Returns the code of the flow's start; a bought product would reach the PurchasesListener.
     */
    public int launchBillingFlow(Activity activity, String sku, String type) {
        if (!ready) {
            return SERVICE_DISCONNECTED;
        }
        for (String[] product : CATALOGUE) {
            if (product[0].equals(sku) && product[1].equals(type)) {
                return BILLING_UNAVAILABLE;
            }
        }
        return ITEM_UNAVAILABLE;
    }
}
