/*
 * Drives one reward video at a time. startRewardAD records the view that asked for it and asks the
 * presenter to fetch. The presenter calls renderAd with the loaded ads, and the first
 * TTRewardVideoAd among them is shown. Playback events go back to the presenter as exposure and
 * click reports. The callback learns when the video closes or could not be shown, and it receives
 * the view stored at start.
 */
package landero.commercial;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.daltedex.ads.platform.AD;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.commercial.strategy.interfaces.IAdView;
import com.daltedex.dialer.commercial.strategy.presenters.CommercialAdPresenter;

import java.util.List;

public class RewardVideoAdHelper implements TTRewardVideoAd.RewardAdInteractionListener, IAdView {
    private static final String TAG = "RewardVideoAdHelper";

    private Context mContext;
    private AD mRewardVideoAd;
    private IVideoRewardCallback callback;
    private CommercialAdPresenter mAdPresenter;
    private View mCurrentView;


    /**
     * The context is later cast to Activity to show the video, so an Activity must be passed here.
     */
    public RewardVideoAdHelper(Context context, int tuId) {
        mContext = context;
        mAdPresenter = new CommercialAdPresenter(context, tuId, this, 1);
    }

    private void fetchRewardAd() {
        TLog.i(TAG, "fetchRewardAd");
        mAdPresenter.fetchIfNeeded();
    }

    public void setCallback(IVideoRewardCallback callback) {
        // Only the first callback set is kept, and later calls are ignored.
        if (this.callback == null) {
            this.callback = callback;
        }
    }

    @Override
    public void renderAd(List<AD> list) {
        TLog.i(TAG, "renderAd: " + list);
        for (AD ad : list) {
            TLog.i(TAG, "renderAd: " + ad.getRaw());
            // Stops at the first reward video found. If none matches, mRewardVideoAd stays null
            // from startRewardAD and showAd reports failure.
            if (ad.getRaw() instanceof TTRewardVideoAd) {
                mRewardVideoAd = ad;
                break;
            }
        }
        showAd();
    }

    public void startRewardAD(View view) {
        TLog.i(TAG, "startRewardAD" + view);
        // Clearing the previous ad first stops a fetch that finds nothing from showing the last
        // video again.
        mRewardVideoAd = null;
        mCurrentView = view;
        fetchRewardAd();
    }

    private void showAd() {
        if (mRewardVideoAd != null) {
            TLog.i(TAG, "startRewardAD success");
            TTRewardVideoAd ttRewardVideoAd = (TTRewardVideoAd) mRewardVideoAd.getRaw();
            // Registering this object before showing routes the show, click and close events to
            // the methods below.
            ttRewardVideoAd.setRewardAdInteractionListener(RewardVideoAdHelper.this);
            ttRewardVideoAd.showRewardVideoAd((Activity) mContext);
        } else {
            TLog.i(TAG, "startRewardAD failed");
            if (callback != null) {
                callback.onVideoFailed(mCurrentView);
                mCurrentView = null;
            }
        }
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

    }

    @Override
    public void onAdShow() {
        TLog.i(TAG, "onAdShow RewardAD + ", mRewardVideoAd);
        mAdPresenter.onNativeExposed(null, mRewardVideoAd);
    }

    @Override
    public void onAdVideoBarClick() {
        TLog.i(TAG, "onAdVideoBarClick + ", mRewardVideoAd);
        mAdPresenter.onNativeClicked(null, mRewardVideoAd);
    }

    @Override
    public void onAdClose() {
        TLog.i(TAG, "onAdClose");
        mRewardVideoAd = null;
        if (callback != null) {
            callback.onVideoClosed(mCurrentView);
            mCurrentView = null;
        }
    }

    @Override
    public void onVideoComplete() {
        TLog.i(TAG, "onVideoComplete");
    }

    @Override
    public void onVideoError() {
        TLog.i(TAG, "onVideoError");
    }

    public void onDestroy() {
        mRewardVideoAd = null;
        if (mAdPresenter != null) {
            mAdPresenter.onDestroy();
        }
    }
}
