/*
 * Stores user state as static accessors over PrefUtil keys: purchase flags for each product,
 * whether the subscription guide shows, ad and rating counters, and timestamps. isUnlimitedUser
 * and isPurchaseUser combine the purchase flags, and isNonFirstDayUse compares a stored
 * first-entry time with today. One counter, the current ad count, lives only in memory.
 */
package landero.common;

import android.text.format.DateUtils;

import com.daltedex.dialer.base.pref.PrefUtil;

public class Settings {

    private static final String PURCHASE_REMOVE_AD = "purchase_remove_ad";
    private static final String PURCHASE_UNLIMITED_01 = "purchase_unlimited_01";
    private static final String PURCHASE_UNLIMITED_02 = "purchase_unlimited_02";
    private static final String PURCHASE_UNLIMITED_03 = "purchase_unlimited_03";
    private static final String SHOW_SUBSCRIBE_GUIDE = "show_subscribe_guide";

    /**
     * Each setter writes straight through PrefUtil, so values survive restarts and read back with
     * the defaults given in the getters.
     */
    public static void setPurchaseRemoveAd(boolean purchased) {
        PrefUtil.setKey(PURCHASE_REMOVE_AD, purchased);
    }

    public static boolean isPurchaseRemoveAd() {
        return PrefUtil.getKeyBoolean(PURCHASE_REMOVE_AD, false);
    }

    public static void setPurchaseUnlimited01(boolean purchased) {
        PrefUtil.setKey(PURCHASE_UNLIMITED_01, purchased);
    }

    public static boolean isPurchaseUnlimited01() {
        return PrefUtil.getKeyBoolean(PURCHASE_UNLIMITED_01, false);
    }

    public static void setPurchaseUnlimited02(boolean purchased) {
        PrefUtil.setKey(PURCHASE_UNLIMITED_02, purchased);
    }

    public static boolean isPurchaseUnlimited02() {
        return PrefUtil.getKeyBoolean(PURCHASE_UNLIMITED_02, false);
    }

    public static void setPurchaseUnlimited03(boolean purchased) {
        PrefUtil.setKey(PURCHASE_UNLIMITED_03, purchased);
    }

    public static boolean isPurchaseUnlimited03() {
        return PrefUtil.getKeyBoolean(PURCHASE_UNLIMITED_03, false);
    }


    /**
     * Defaults to true, so the guide shows until it is turned off.
     */
    public static boolean isShowSubscribeGuide() {
        return PrefUtil.getKeyBoolean(SHOW_SUBSCRIBE_GUIDE, true);
    }

    public static void setShowSubscribeGuide(boolean show) {
        PrefUtil.setKey(SHOW_SUBSCRIBE_GUIDE, show);
    }

    public static boolean isNonFirstDayUse() {
        long firstUse = PrefUtil.getKeyLong(Settings.FIRST_ENTER_MAIN_TIME, 0L);
        // A stored 0 means no time was recorded and gives false. Any other time gives true unless
        // DateUtils places it on today's date.
        return firstUse != 0L && !DateUtils.isToday(firstUse);
    }

    public static boolean isUnlimitedUser() {
        // Any one of the three subscriptions counts, and isPurchaseUser also counts the remove-ads
        // purchase.
        return isPurchaseUnlimited01() || isPurchaseUnlimited02() || isPurchaseUnlimited03();
    }

    public static boolean isPurchaseUser() {
        return isUnlimitedUser() || isPurchaseRemoveAd();
    }

    /**
     * Kept only in this static field, so it starts again at 0 in a new process, unlike the
     * PrefUtil-backed counters below.
     */
    private static int sCurrentShowAds;

    public static void setCurrentShowAds(int current) {
        sCurrentShowAds = current;
    }

    public static int getCurrentShowAds() {
        return sCurrentShowAds;
    }


    public static final String TOTAL_SHOW_ADS_COUNT = "total_show_ads_count";

    /**
     * Overwrites the stored total, so the caller must read, add and write back to increment it.
     */
    public static void setInterstitialAdsShowCount(int count) {
        PrefUtil.setKey(TOTAL_SHOW_ADS_COUNT, count);
    }

    public static int getInterstitialAdsShowCount() {
        return PrefUtil.getKeyInt(TOTAL_SHOW_ADS_COUNT, 0);
    }

    public static final String LAST_SHOW_ENTER_ADS_TIME_MILLIS = "last_show_enter_ads_time_millis";

    public static long getLastShowEnterAdsTimeMillis() {
        return PrefUtil.getKeyLong(LAST_SHOW_ENTER_ADS_TIME_MILLIS, 0L);
    }

    public static void setLastShowEnterAdsTimeMillis(long time) {
        PrefUtil.setKey(LAST_SHOW_ENTER_ADS_TIME_MILLIS, time);
    }


    public static final String SHOW_RATE_DIALOG_COUNT = "show_rate_dialog_count";

    public static int getShowRateDialogCount() {
        return PrefUtil.getKeyInt(SHOW_RATE_DIALOG_COUNT, 0);
    }

    public static void setShowRateDialogCount(int count) {
        PrefUtil.setKey(SHOW_RATE_DIALOG_COUNT, count);
    }


    public static final String FIRST_INSTALL_TIME = "first_install_time";

    /**
     * Reads the FIRST_INSTALL_TIME key, and 0 means no time has been stored.
     */
    public static long getFirstShowTime() {
        return PrefUtil.getKeyLong(FIRST_INSTALL_TIME, 0L);
    }

    public static void setFirstShowTime(long time) {
        PrefUtil.setKey(FIRST_INSTALL_TIME, time);
    }

    public static final String LAST_SHOW_TATE_TIME = "last_show_tate_time";

    /**
     * Returns 0 until setLastShowRateTime stores a time.
     */
    public static long getLastShowRateTime() {
        return PrefUtil.getKeyLong(LAST_SHOW_TATE_TIME, 0L);
    }

    public static void setLastShowRateTime(long time) {
        PrefUtil.setKey(LAST_SHOW_TATE_TIME, time);
    }


    /**
     * Public, and the same key isNonFirstDayUse reads with a default of 0.
     */
    public static final String FIRST_ENTER_MAIN_TIME = "first_enter_main_time";


}
