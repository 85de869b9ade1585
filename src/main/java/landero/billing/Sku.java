/*
 * Lists the purchasable products, each constant returning its store product id and its product
 * type: "inapp" for the one-time item or "subs" for the three subscriptions. getSkuList groups the
 * ids by type, so a caller can query one type at a time.
 */
package landero.billing;

import java.util.ArrayList;
import java.util.List;

public enum Sku {
    REMOVE_AD {
        @Override
        public String getSku() {
            return "remove_ads01";
        }

        @Override
        public String getType() {
            return "inapp";
        }
    },
    UNLIMITED_01 {
        @Override
        public String getSku() {
            return "vip01";
        }

        @Override
        public String getType() {
            return "subs";
        }
    },
    UNLIMITED_02 {
        @Override
        public String getSku() {
            return "vip02";
        }

        @Override
        public String getType() {
            return "subs";
        }
    },
    UNLIMITED_03 {
        @Override
        public String getSku() {
            return "vip03";
        }

        @Override
        public String getType() {
            return "subs";
        }
    };
    /**
     * Each constant overrides both, and the type string must equal what callers pass to
     * getSkuList.
     */
    public abstract String getSku();
    public abstract String getType();

    public static final String PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    public static final String SKU_TEST_PURCHASED = "android.test.purchased";
    public static final String SKU_TEST_CANCELED = "android.test.canceled";
    public static final String SKU_TEST_REFUNDED = "android.test.refunded";
    public static final String SKU_TEST_ITEM_UNAVAILABLE = "android.test.item_unavailable";

    /**
     * Keeps declaration order and matches case-sensitively: "subs" gives vip01, vip02, vip03,
     * while an unknown type gives an empty list.
     */
    public static List<String> getSkuList(String type) {
        List<String> list = new ArrayList<>();
        for (Sku sku : values()) {
            if (sku.getType().equals(type)) {
                list.add(sku.getSku());
            }
        }
        return list;
    }
}
