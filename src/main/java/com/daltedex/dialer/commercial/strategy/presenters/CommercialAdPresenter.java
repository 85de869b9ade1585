/*
 * Keeps one batch of ads for a tu and hands it to the view each time fetchIfNeeded runs. The batch
 * is built once and reused until an ad is reported exposed, and the next fetch then builds it
 * again. After onDestroy drops the view and the batch, fetches do nothing.
 */
package com.daltedex.dialer.commercial.strategy.presenters;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.daltedex.ads.platform.AD;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.commercial.AbsCommercialWrapper;
import com.daltedex.dialer.commercial.strategy.interfaces.IAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the reward videos of one tu for its view and reports what the user saw and clicked. A
 * fetched batch is kept until one of its ads is shown.
 */
public class CommercialAdPresenter {
    private static final String TAG = "CommercialAdPresenter";

    private final Context mAppContext;
    private final int mTu;
    private final int mCount;
    private IAdView mView;
    private List<AD> mAds;

    public CommercialAdPresenter(Context context, int tu, IAdView view, int count) {
        mAppContext = AbsCommercialWrapper.getInst().getApplication();
        mTu = tu;
        mView = view;
        mCount = count;
    }

    /**
     * Renders the batch it holds, building mCount ads first when none is held; with a count of 0
     * the view gets an empty list.
     */
    public void fetchIfNeeded() {
        if (mView == null) {
            return;
        }
        if (mAds == null) {
            mAds = new ArrayList<>();
            for (int i = 0; i < mCount; i++) {
                final TTRewardVideoAd raw = new TTRewardVideoAd();
                mAds.add(new AD() {
                    @Override
                    public Object getRaw() {
                        return raw;
                    }
                });
            }
        }
        mView.renderAd(mAds);
    }

    public void onNativeExposed(View view, AD ad) {
        TLog.i(TAG, "exposed tu = [%d], ad = [%s]", mTu, ad);
        // Dropping the batch makes the next fetchIfNeeded build fresh ads instead of showing this
        // one again.
        mAds = null;
    }

    public void onNativeClicked(View view, AD ad) {
        TLog.i(TAG, "clicked tu = [%d], ad = [%s]", mTu, ad);
    }

    public void onDestroy() {
        mView = null;
        mAds = null;
    }
}
