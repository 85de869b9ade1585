/*
 * Draws a rounded grey track, a green fill whose width follows progress, and the whole percentage
 * centred on top.
 */
package landero.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar filled to the progress of the work, with the percentage on it.
 */
public class ProgressView extends View {
    private float progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * From 0 to 1.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Using half the height as the corner radius gives fully round ends.
        float radius = getHeight() / 2f;
        paint.setColor(Color.parseColor("#dddddd"));
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(Color.parseColor("#43a047"));
        // Values above 1 fill the bar fully rather than running past it.
        canvas.drawRoundRect(0, 0, getWidth() * Math.min(1, progress), getHeight(), radius, radius, paint);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() * 0.7f);
        // The cast truncates, so 0.999 shows 99%. The text is 70% of the height, with its baseline
        // at 75%.
        canvas.drawText((int) (progress * 100) + "%", getWidth() / 2f, getHeight() * 0.75f, paint);
    }
}
