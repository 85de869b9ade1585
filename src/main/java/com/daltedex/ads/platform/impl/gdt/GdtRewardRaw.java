/*
 * Holds a GdtAdInfo and two flags, loaded and cached, that isAdLoaded and isAdCached report. Both
 * flags start false and no shown method sets them, so each query returns false. setContext stores
 * the context and then calls loadAD, which returns without effect, and the on-callbacks likewise
 * do nothing.
 */
package com.daltedex.ads.platform.impl.gdt;

import android.content.Context;

public class GdtRewardRaw implements GdtRewardInterface {
    public static String TAG = "GdtRewardRaw";

    private Context mContext;
    private GdtAdInfo mGdtAdInfo;
    private AbsGdtRewardAdCall mAbsGdtRewardAdCall;
    private GdtSetAdCall mGdtSetAdCall;

    private boolean mAdLoaded = false;
    private boolean mVideoCached = false;

    GdtRewardRaw(final GdtAdInfo adInfo) {
        mGdtAdInfo = adInfo;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public GdtRewardRaw setContext(Context context) {
        mContext = context;
        loadAD();
        return this;
    }

    @Override
    public boolean isAdLoaded() {
        return mAdLoaded;
    }

    @Override
    public boolean isAdCached() {
        return mVideoCached;
    }

    @Override
    public void loadAD() {

    }

    @Override
    public void showAD() {

    }

    @Override
    public void cacheAD() {

    }

    public void onADLoad() {

    }

    public void onVideoCached() {

    }

    public void onADShow() {

    }

    public void onADExpose() {
    }

    public void onReward() {

    }

    public void onADClick() {
    }

    public void onVideoComplete() {

    }

    public void onADClose() {
    }
}
