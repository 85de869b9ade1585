/*
 * Shows the library guide popup at most once at a time, using isShow as the guard that both the
 * close path and the popup's dismiss listener reset. The hand animation is built once in the
 * constructor and reused each time the popup opens, and startAnimation places the hand from the
 * same dp card size that sets the bounce distance. A tap on the guide card closes the popup and
 * then posts the start of DrawActivity for guideImageId.
 */
package landero.fragment_assist;

import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import com.daltedex.dialer.base.pref.PrefUtil;

import landero.R;
import landero.activity.DrawActivity;
import landero.fragment.LibraryFragment;
import landero.util.Util;
import landero.view.ImageCardView;

/**
 * Shows a full-screen guide popup over the library with a bouncing hand over one card. Tapping the
 * card closes the popup and opens the drawing screen for guideImageId.
 */
public class LibraryGuideAssist {

    ImageCardView imageCardView;
    View mRootView;
    /**
     * Id that is given to the guide card and passed to DrawActivity when the card is tapped.
     */
    String guideImageId = "c0079";

    LibraryFragment libraryFragment;
    /**
     * Card size in dp; it sets both the hand's start position and its bounce height.
     */
    int cardSize = 250;
    /**
     * Length in milliseconds of one bounce leg of the hand.
     */
    int duration = 500;

    boolean isShow = false;
    PopupWindow mPopupWindow = null;

    TranslateAnimation mHandAnimation;

    public LibraryGuideAssist(LibraryFragment libraryFragment, View rootview) {
        this.mRootView = rootview;
        this.libraryFragment = libraryFragment;
        PrefUtil.getKeyInt("FIRST_OPEN_STATUS", -1);
        // The animation depends on libraryFragment's context, so it is built only after that field
        // is set.
        initAnimation();
    }

    public void showGuidePopup() {
        if (isShow) {
            return;
        }
        isShow = true;
        // A new layout is inflated on each call, so imageCardView always refers to the card of the
        // popup now showing.
        View view = LayoutInflater.from(libraryFragment.getContext())
                .inflate(R.layout.library_popup_guide, null);
        imageCardView = (ImageCardView) view
                .findViewById(R.id.image_card);
        imageCardView.setId(guideImageId);
        imageCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGuidePopup();
                // Posting the launch with a 10 ms delay lets the dismiss finish before
                // DrawActivity starts; the new Handler uses the click thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DrawActivity.startActivity(libraryFragment.getActivity(), guideImageId);
                    }
                }, 10);
            }
        });
        // The last argument makes the popup focusable, so it receives key and touch input while it
        // is showing.
        mPopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.showAtLocation(
                (View) mRootView.findViewById(R.id.fragment_library_root),
                Gravity.NO_GRAVITY, 0, 0);
        startAnimation(view);
        // Covers dismissals that do not go through hideGuidePopup, so showGuidePopup can run again
        // afterward.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShow = false;
            }
        });

    }

    private void hideGuidePopup() {
        if (mPopupWindow != null) {
            try {
                mPopupWindow.dismiss();
                mPopupWindow = null;
                // Clears the guard here as well, so a later showGuidePopup is not blocked.
                isShow = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startAnimation(View rootview) {
        int pixcardSize = Util.dip2px(libraryFragment.getContext(), cardSize);
        View handView = rootview.findViewById(R.id.lib_popup_hand);
        // Integer division: if dip2px returns 500, the hand sits at x=250 and y=100+250=350 inside
        // the popup.
        handView.setX(pixcardSize / 2);
        handView.setY(pixcardSize / 5 + pixcardSize / 2);
        handView.startAnimation(mHandAnimation);
    }

    private void initAnimation() {
        // The move is straight up by a fifth of the card size, for example -500/5 = -100 px;
        // REVERSE with INFINITE repeats makes it bob up and down until the view is gone.
        mHandAnimation = new TranslateAnimation(0, 0, 0, -Util.dip2px(libraryFragment.getContext(), cardSize) / 5);

        //设置动画时间
        mHandAnimation.setDuration(duration);
        mHandAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mHandAnimation.setRepeatMode(Animation.REVERSE);
        mHandAnimation.setRepeatCount(Animation.INFINITE);
    }
}
