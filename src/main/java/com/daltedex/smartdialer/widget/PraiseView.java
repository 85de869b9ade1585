/*
 * Adds itself to the activity's content root over the anchor view. It then moves up 30 dp while
 * fading out over 600 ms, and removes itself from the root when the animation ends.
 */
package com.daltedex.smartdialer.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltedex.smartdialer.utils.DimentionUtil;
import com.game.matrix_landero.R;

/**
 * A "+1" that rises from the praised view and fades out.
 */
public class PraiseView extends TextView {

    public enum PraiseKind {
        Nearby
    }

    private final Activity mActivity;

    public PraiseView(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    public void show(View anchor, PraiseKind kind) {
        final ViewGroup root = mActivity.findViewById(android.R.id.content);
        int[] anchorAt = new int[2];
        // Subtracting the root's window position from the anchor's turns window coordinates into
        // the root's own, so setX and setY put the text at the anchor's top-left corner.
        int[] rootAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        root.getLocationInWindow(rootAt);
        setText("+1");
        setTextColor(getResources().getColor(R.color.pink_400));
        setX(anchorAt[0] - rootAt[0]);
        setY(anchorAt[1] - rootAt[1]);
        // A view can have only one parent, so the same instance must not be shown again until its
        // end action has removed it.
        root.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        animate().translationYBy(-DimentionUtil.dp2px(30)).alpha(0f).setDuration(600)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        root.removeView(PraiseView.this);
                    }
                });
    }
}
