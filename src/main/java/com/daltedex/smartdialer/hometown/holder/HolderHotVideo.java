/*
 * Binds one tweet into a grid cell of a hot-video list and routes taps to the detail, video,
 * profile and rule screens. bindHolder fills the author and text fields, reports the tweet as read
 * through the presenter, sizes the cell to half the screen width and loads the first picture as
 * the cover. unbindHolder cancels the presenter's subscriptions and this holder's own. onClick
 * reads the mTweetModel and mSourceType saved in bindHolder, so clicks act on the most recently
 * bound tweet.
 */
package com.daltedex.smartdialer.hometown.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.hometown.FancyBrowserVideoActivity;
import com.daltedex.smartdialer.hometown.HometownTweetDetailActivity;
import com.daltedex.smartdialer.hometown.handler.HometownTweetManager;
import com.daltedex.smartdialer.hometown.presenter.VideoReadStatusPresenter;
import com.daltedex.smartdialer.hometown.utils.TaskRuleUtils;
import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.game.matrix_landero.R;

import java.text.DecimalFormat;

import rx.subscriptions.CompositeSubscription;

public class HolderHotVideo extends HolderBase<TweetModel> implements View.OnClickListener {
    private VideoReadStatusPresenter mVideoReadStatusPresenter;
    private View mRootView;
    private ContactPhotoView mAvatar;
    private TextView mName;
    private ImageView mUserRank;
    private TextView mPlayCountTv;
    private TextView mContent;
    private ImageView mBaseImage;
    private Context mContext;
    private TweetModel mTweetModel;
    /**
     * Cleared on unbind; clear() unsubscribes its members but keeps the container usable for the
     * next bind.
     */
    private CompositeSubscription mSubscription = new CompositeSubscription();
    private int mSourceType;
    private int mScreenWidth;

    public HolderHotVideo(View itemView) {
        super(itemView);
        mRootView = itemView.findViewById(R.id.holder_hot_video_root_view);
        mAvatar = itemView.findViewById(R.id.holder_hot_video_avatar);
        mName = itemView.findViewById(R.id.holder_hot_video_name);
        mUserRank = itemView.findViewById(R.id.holder_hot_video_rank);
        mPlayCountTv = itemView.findViewById(R.id.holder_hot_video_time);
        mContent = itemView.findViewById(R.id.holder_hot_video_content);
        mBaseImage = itemView.findViewById(R.id.holder_hot_video_image);
        mContext = itemView.getContext();

        mVideoReadStatusPresenter = new VideoReadStatusPresenter();

        mRootView.setOnClickListener(this);
        mUserRank.setOnClickListener(this);
        mBaseImage.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mUserRank.setOnClickListener(this);
        mContent.setOnClickListener(this);
    }

    /**
     * screenWidth and sourceType arrive as Object and are cast and unboxed to int, so each must be
     * a non-null Integer or this throws.
     */
    @Override
    public void bindHolder(TweetModel tweetModel, Object screenWidth, Object sourceType) {
        super.bindHolder(tweetModel, screenWidth, sourceType);

        this.mTweetModel = tweetModel;
        mSourceType = (Integer) sourceType;
        mScreenWidth = (Integer) screenWidth;
        TLog.i(TAG, "bindHolder screenWidth = [%d]，sourceType = [%d], tweetModel = [%s]",
                mScreenWidth, mSourceType, mTweetModel);

        mContent.setText(mTweetModel.tweet.content);
        mAvatar.setImage(mTweetModel.user.avatar);
        mName.setText(tweetModel.user.nickName);
        Glide.with(mContext).load(mTweetModel.user.userLevelPic).into(mUserRank);
        mPlayCountTv.setText(getPlayCount(mTweetModel.tweet.video.playCount));

        // The read status is uploaded on every bind, so scrolling a tweet back into view reports
        // it again.
        mVideoReadStatusPresenter.uploadReadStatus(mTweetModel.tweet.id);

        ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
        // Two cells share a row with a divider between them. With a 1080px screen and a 2px
        // divider, each cell is (1080 - 2) / 2 = 539px; integer division drops any odd remainder.
        // The cover image gets the same width.
        layoutParams.width = (mScreenWidth
                - mContext.getResources().getDimensionPixelSize(landero.R.dimen.dimen_0_5)) / 2;
        mRootView.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams imageLayoutParams = mBaseImage.getLayoutParams();
        imageLayoutParams.width = (mScreenWidth
                - mContext.getResources().getDimensionPixelSize(landero.R.dimen.dimen_0_5)) / 2;
        mBaseImage.setLayoutParams(imageLayoutParams);

        // Only the first picture is loaded. With no pictures the holder shows the invalid
        // background, not the image of the tweet it showed before.
        if (mTweetModel.tweet != null && mTweetModel.tweet.pictures != null
                && mTweetModel.tweet.pictures.size() > 0) {
            Glide.with(mContext).load(mTweetModel.tweet.pictures.get(0))
                    .error(R.drawable.bg_hot_video_invalid)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mBaseImage);
        } else {
            // Clearing cancels any Glide request still pending from this holder's previous
            // binding, so a late load cannot overwrite the placeholder.
            Glide.clear(mBaseImage);
            mBaseImage.setImageResource(R.drawable.bg_hot_video_invalid);
        }
    }

    @Override
    public void unbindHolder() {
        super.unbindHolder();
        mSubscription.clear();
        if (mVideoReadStatusPresenter != null) {
            mVideoReadStatusPresenter.unSubscribe();
        }
    }

    @Override
    public void onClick(View v) {
        // Each tapped view is matched by id; ids without a case fall to default and do nothing.
        switch (v.getId()) {
            case R.id.holder_hot_video_content:
                HometownTweetDetailActivity.start(mContext, mTweetModel.tweet.id, mSourceType);
                break;

            case R.id.holder_hot_video_image:
                // Video playback starts only when a network is available; otherwise a toast is
                // shown and nothing opens.
                if (NetworkUtil.isNetworkAvailable()) {
                    FancyBrowserVideoActivity.start(mContext, mTweetModel, mSourceType);
                } else {
                    ToastUtil.showMessage(mContext, "无网络，请检查网络配置");
                }
                break;

            case R.id.holder_hot_video_avatar:
                HometownTweetManager.getInst().enterProfile(mContext, mTweetModel.user.userId);
                break;

            case R.id.holder_hot_video_rank:
                TaskRuleUtils.showTaskRulePage(mContext);
                break;

            default:
                break;
        }
    }

    /**
     * Counts above 10000 are shown in units of 10000 with one decimal and the 万 suffix: 12345
     * becomes 1.2345 and formats as "1.2万". A count of exactly 10000 or less is printed as the
     * plain integer.
     */
    private String getPlayCount(int playCount) {
        if (playCount > 10000) {
            DecimalFormat df = new DecimalFormat("0.0");
            return df.format(playCount / 10000.0f) + "万";
        } else {
            return playCount + "";
        }
    }
}
