/*
 * Draws one bitmap scaled to fit the view with its aspect ratio kept, centred, and with filtering
 * and anti-aliasing off so each source pixel becomes a hard-edged block. setImage swaps the bitmap
 * and requests a redraw.
 */
package landero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the pattern being made: the image fitted and centered, each cell enlarged without
 * smoothing so the cells stay sharp squares.
 */
public class UserUploadPreviewView extends View {
    Bitmap image;
    Paint paint = new Paint();
    Rect dst = new Rect();

    public UserUploadPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setFilterBitmap(false);
        paint.setAntiAlias(false);
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) return;
        // A 32 by 48 image in a 960 by 960 view gets scale 20, so dst is 640 by 960 with its left
        // edge at 160.
        float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        int w = (int) (image.getWidth() * scale);
        int h = (int) (image.getHeight() * scale);
        dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // A null source rect draws the whole bitmap.
        canvas.drawBitmap(image, null, dst, paint);
    }
}
