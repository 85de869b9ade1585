/*
 * Renders a round play/pause/replay control whose look is set entirely by bind(state, text): each
 * state swaps the icon glyph and typeface, shows or hides the text, and rewrites this view's own
 * layout params, padding and background. The constructor inflates the child layout into this
 * horizontal, centered LinearLayout and caches the icon and text views, which bind then reuses.
 * setVideoSize feeds a size string back through bind, but only while Play is the current state.
 * Play, Pause and Progress write into getLayoutParams(), so bind must run after the parent has
 * given this view layout params.
 */
package com.daltedex.smartdialer.hometown.gsyPlayer.render.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.game.matrix_landero.R;

public class MultiplePlayView extends LinearLayout {
    private static final String TAG = MultiplePlayView.class.getSimpleName();

    public enum MultiplePlayState {
        Play,
        Pause,
        Progress,
        Replay
    }

    /**
     * Last state passed to bind; it is set before the switch runs, and setVideoSize reads it to
     * decide whether to re-render.
     */
    private MultiplePlayState mState;

    private TextView mIcon;

    private TextView mText;

    private String mVideoSize;

    public MultiplePlayView(Context context) {
        this(context, null);
    }

    public MultiplePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiplePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.layout_mutiple_play, this);

        mIcon = findViewById(R.id.layout_mutiple_play_icon);
        mText = findViewById(R.id.layout_mutiple_play_text);
    }

    /**
     * Stores the size and, when Play is current, re-runs the Play branch so the size label appears
     * or disappears; in any other state the value is only stored.
     */
    public void setVideoSize(String size) {
        this.mVideoSize = size;

        if (mState == MultiplePlayState.Play) {
            bind(MultiplePlayState.Play, size);
        }
    }

    public void bind(MultiplePlayState state, String text) {
        this.mState = state;

        TLog.i(TAG, "bind : state=[%s], text=[%s]", state, text);

        switch (state) {
            case Play:
                mText.setTypeface(null, Typeface.NORMAL);
                // The checks short-circuit in order, so parseFloat never sees empty text or the
                // literal "null"; any other text must parse as a float or this throws
                // NumberFormatException. The parse runs before the Wi-Fi check, so a non-numeric
                // size throws even on Wi-Fi. A zero size or Wi-Fi gives the compact 40dp circle
                // with only the icon.
                if (TextUtils.isEmpty(text) || TextUtils.equals("null", text) || Float
                        .parseFloat(text) == 0 || NetworkUtil.isWifi()) {
                    mText.setVisibility(GONE);
                    setPadding(0, 0, 0, 0);
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.height = DimentionUtil.dp2px(40);
                    params.width = DimentionUtil.dp2px(40);
                    setLayoutParams(params);

                    mIcon.setVisibility(VISIBLE);
                    mIcon.setTypeface(TouchPalTypeface.ICON4_V6);
                    mIcon.setText("u");
                    mIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);

                    setBackground(
                            ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_circle_black));
                } else {
                    mIcon.setVisibility(VISIBLE);
                    mIcon.setTypeface(TouchPalTypeface.ICON4_V6);
                    mIcon.setText("u");
                    mIcon.setTextColor(ContextCompat.getColor(getContext(), landero.R.color.white));
                    mIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    mIcon.setWidth(DimentionUtil.dp2px(20));
                    mIcon.setHeight(DimentionUtil.dp2px(20));

                    mText.setVisibility(VISIBLE);
                    // With a size, the icon shrinks to 20dp and the text shows the size followed
                    // by the unit suffix. The span covers text.length()+1 characters, which is the
                    // number plus the "M": for text "12.5" the span is 0..5, colouring "12.5M" and
                    // leaving the rest in the default colour.
                    SpannableString ss = new SpannableString(text + "M流量");
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#03a9f4"));
                    ss.setSpan(span, 0, text.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    mText.setText(ss);

                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.height = DimentionUtil.dp2px(35);
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    setLayoutParams(params);

                    setPadding(DimentionUtil.dp2px(14), DimentionUtil.dp2px(7),
                            DimentionUtil.dp2px(14), DimentionUtil.dp2px(7));
                    setBackground(ContextCompat
                            .getDrawable(getContext(), R.drawable.shape_bg_video_progress));
                }
                break;

            // Pause always collapses to the 40dp black circle with only the icon. It sets no icon
            // colour, so the colour left by an earlier bind stays.
            case Pause:
                mText.setTypeface(null, Typeface.NORMAL);
                mText.setVisibility(GONE);
                setPadding(0, 0, 0, 0);

                mIcon.setVisibility(VISIBLE);
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = DimentionUtil.dp2px(40);
                params.width = DimentionUtil.dp2px(40);
                setLayoutParams(params);

                mIcon.setTypeface(TouchPalTypeface.DIALER_01);
                mIcon.setText("9");
                mIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                setBackground(
                        ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_circle_black));
                break;

            case Progress:
                mText.setTypeface(null, Typeface.BOLD);
                mIcon.setVisibility(GONE);
                mText.setVisibility(VISIBLE);

                SpannableString ss = new SpannableString(text);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#03a9f4"));
                // The colour span is fixed to the first 5 characters, so Progress text must be at
                // least 5 characters long or setSpan throws IndexOutOfBoundsException. The icon is
                // hidden, and the pill background grows with the text.
                ss.setSpan(span, 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mText.setText(ss);

                ViewGroup.LayoutParams progressParams = getLayoutParams();
                progressParams.height = DimentionUtil.dp2px(35);
                progressParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                setLayoutParams(progressParams);

                setPadding(DimentionUtil.dp2px(15), 0, DimentionUtil.dp2px(15), 0);
                setBackground(
                        ContextCompat.getDrawable(getContext(), R.drawable.shape_bg_video_progress));
                break;

            // Replay changes neither layout params nor padding, so the view keeps the size of
            // whatever state was bound before it. Clearing the background leaves only the icon and
            // text drawn.
            case Replay:
                mText.setTypeface(null, Typeface.NORMAL);
                mIcon.setVisibility(VISIBLE);
                mIcon.setTypeface(TouchPalTypeface.ICON1_V6);
                mIcon.setText("b");
                mIcon.setTextColor(ContextCompat.getColor(getContext(), landero.R.color.white));

                mText.setVisibility(VISIBLE);
                mText.setText("重播");
                mIcon.setTextColor(ContextCompat.getColor(getContext(), landero.R.color.white));

                setBackground(null);
                break;

            default:
                break;
        }
    }
}
