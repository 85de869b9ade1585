/*
 * Shows a bitmap fetched by id on a background thread, scaled into the view with a 30 dp inset.
 * Loader threads store their result under a lock on the view and post message 0 to drawHandler,
 * which calls invalidate on the handler's thread.
 */
package landero.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import landero.manager.BitmapManager;
import landero.util.Util;

public class ImageCardView extends View {
	ImageCardView self = this;
	volatile String id;
	Bitmap bitmap;
	private Paint mPaint;
	public ImageCardView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	init();
    }
    public ImageCardView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	init();
    }
    public ImageCardView(Context context) {
    	super(context);
    	init();
    }
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(false);
    }
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureDimension(200, widthMeasureSpec);
        int height = measureDimension(200, heightMeasureSpec);
        // Height is computed but the width is passed twice, so the view is always square at the
        // measured width.
        setMeasuredDimension(width, width);
    }
	public int measureDimension(int default_size, int measureSpec) {
        int result = default_size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        
        if(specMode == MeasureSpec.EXACTLY) {
        	result = specSize;
        }else if(specMode == MeasureSpec.AT_MOST){
        	result = Math.min(default_size, specSize);
        }
        
        return result;
    }

	@Override
	protected void onDraw(Canvas canvas) {
		int dp30 = Util.dip2px(getContext(), 30); //图片和视图边界的内边距
		// Nothing is drawn until a loader thread has stored a bitmap.
		if (bitmap == null) return;
		Matrix mtx = new Matrix();
		// X and Y are scaled separately to fill the inset box, so a non-square bitmap is
		// stretched: on a 200 px view with 30 dp = 60 px, a 100×50 bitmap scales by 0.8 and 1.6 to
		// fill 80×80.
		mtx.postScale((float)(getMeasuredWidth()-dp30*2) / bitmap.getWidth(), (float)(getMeasuredHeight()-dp30*2) / bitmap.getHeight());
		mtx.postTranslate(dp30, dp30);
		canvas.drawBitmap(bitmap, mtx, mPaint);
	}
	
	//收到消息后刷新画面
	@SuppressLint("HandlerLeak")
	Handler drawHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler is bound to the looper of the thread that constructs the
			// view, so invalidate runs there rather than on a loader thread.
			if (msg.what==0) {
				invalidate();
			}
			super.handleMessage(msg);
		}
	};

	//设置异步加载的图片id，避免UI阻塞
	public void setId(final String id) {
		// Each call starts a new thread. When loading finishes, message 0 triggers the redraw
		// through drawHandler. A load for an id that has since been replaced is dropped.
		this.id = id;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = BitmapManager.getBitmap(id, self.getContext());
				synchronized (self) {
					if (id.equals(self.id)) {
						bitmap = loaded;
					}
				}
				drawHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	//更新图片
	public void update() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The id is read when the thread runs, so a later setId wins; the result is kept
				// only if that id still matches after getUpdate returns.
				String updateId = id;
				Bitmap loaded = BitmapManager.getUpdate(updateId, self.getContext());
				synchronized (self) {
					if (updateId.equals(self.id)) {
						bitmap = loaded;
					}
				}
				drawHandler.sendEmptyMessage(0);
			}
		}).start();
	}
}
