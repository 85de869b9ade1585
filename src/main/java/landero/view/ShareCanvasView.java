/*
 * Animates a recorded painting on a cell grid. setData stores the grid, the op source and the
 * callback, then restart blanks every cell, fetches the ops and posts the step runnable on the
 * main looper. Each run applies a batch of ops to the shared grid and invalidates so onDraw
 * repaints from the cell flags. It then reposts itself until the ops run out, when onFinish fires.
 */
package landero.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import landero.bean.Pixel;
import landero.bean.RecordBaseItem;
import landero.bean.RoundData;
import landero.util.OpStreamManager;

/**
 * Replays how a work was painted: from blank cells it applies the recorded steps a few at a
 * frame, so a replay takes at most about three seconds.
 */
public class ShareCanvasView extends View {
    /**
     * FRAMES sets how many batches the ops are split into, and FRAME_DELAY the milliseconds
     * between batches: 1000 ops give 10 per frame over 100 frames, while 50 ops give 1 per frame
     * over 50 frames.
     */
    private static final int FRAMES = 100;
    private static final int FRAME_DELAY = 30;

    public interface CallBack {
        void onStart();

        void onFinish();
    }

    private RoundData roundData;
    private OpStreamManager opStreamManager;
    private CallBack callBack;
    private List<OpStreamManager.Op> ops;
    private int next;
    private final Paint paint = new Paint();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Integer division floored at 1, so a list shorter than FRAMES advances one op per
            // frame; an empty list applies nothing and finishes on the first run.
            int perFrame = Math.max(1, ops.size() / FRAMES);
            for (int n = 0; n < perFrame && next < ops.size(); n++, next++) {
                OpStreamManager.Op op = ops.get(next);
                for (RecordBaseItem item : op.items) {
                    // Each item names a cell by row and col and the colour id it got; the op's
                    // selected flag says whether that step painted the cell or cleared it.
                    Pixel pixel = roundData.map.get(item.row).get(item.col);
                    pixel.selected = op.selected;
                    pixel.curId = item.id;
                }
            }
            // Repaints after every batch, including the last one, so the final state is drawn
            // before onFinish runs.
            invalidate();
            if (next < ops.size()) {
                handler.postDelayed(this, FRAME_DELAY);
            } else if (callBack != null) {
                callBack.onFinish();
            }
        }
    };

    public ShareCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the work with its cells blank and starts the replay.
     */
    public void setData(RoundData roundData, OpStreamManager opStreamManager, CallBack callBack) {
        // roundData must be set before restart runs, because restart walks roundData.map.
        this.roundData = roundData;
        this.opStreamManager = opStreamManager;
        this.callBack = callBack;
        restart();
    }

    public void restart() {
        // Drops any pending frame of an earlier replay, so two loops never advance next at the
        // same time.
        handler.removeCallbacks(step);
        for (List<Pixel> line : roundData.map) {
            for (Pixel pixel : line) {
                // Blank state: unselected and showing the cell's own id, which onDraw paints as a
                // faint hint.
                pixel.selected = false;
                pixel.curId = pixel.id;
            }
        }
        ops = opStreamManager.getOps();
        next = 0;
        // onStart runs synchronously, while the first frame is only posted and so runs after
        // restart returns.
        if (callBack != null) {
            callBack.onStart();
        }
        handler.post(step);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops pending frames so a detached view is not driven further; the grid stays at
        // whatever step it reached.
        handler.removeCallbacks(step);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (roundData == null) {
            return;
        }
        // Square cells sized by the tighter axis, with the leftover space split evenly: a 1080 by
        // 1920 view over 24 by 24 cells gives size 45, left 0 and top 420.
        float size = Math.min((float) getWidth() / roundData.col, (float) getHeight() / roundData.row);
        float left = (getWidth() - size * roundData.col) / 2;
        float top = (getHeight() - size * roundData.row) / 2;
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < roundData.row; i++) {
            for (int j = 0; j < roundData.col; j++) {
                Pixel pixel = roundData.map.get(i).get(j);
                if (pixel.selected) {
                    // setColor also takes alpha from the parsed colour, which undoes the alpha 100
                    // left over from an unselected cell drawn before.
                    paint.setColor(Color.parseColor(roundData.colors.get(pixel.curId)[0]));
                } else {
                    // Unpainted cells use the second colour entry of their own id, at alpha 100
                    // out of 255.
                    paint.setColor(Color.parseColor(roundData.colors.get(pixel.id)[1]));
                    paint.setAlpha(100);
                }
                canvas.drawRect(left + j * size, top + i * size, left + (j + 1) * size, top + (i + 1) * size, paint);
            }
        }
    }
}
