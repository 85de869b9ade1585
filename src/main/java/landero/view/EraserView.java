/*
 * Shows an eraser icon on a white background, choosing the pressed or normal bitmap from the
 * active flag. toggleActive only flips the flag, so the caller must invalidate for the change to
 * appear.
 */
package landero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import landero.R;
import landero.util.Util;

public class EraserView extends View{
	boolean active = false;
	boolean isFirstTime = true;
	
	/**
	 * Both bitmaps are built from vector drawables while the view is being constructed, using the
	 * view's context.
	 */
	Bitmap bmp = Util.getBitmapFromVectorDrawable(getContext(), R.drawable.xiangpicha_normal);
	Bitmap bmpSelected = Util.getBitmapFromVectorDrawable(getContext(), R.drawable.xiangpicha_pressed);
	float bWidth, bHeight;
	int canvasWidth, canvasHeight;
	Paint paint = new Paint();
	Matrix matrix = new Matrix();
	
	public EraserView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = measureDimension(200, widthMeasureSpec);
		int height = measureDimension(200, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	/**
	 * Exact size when given, 200 px capped by an AT_MOST limit, or 200 px when unspecified.
	 */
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
		super.onDraw(canvas);
		
	
		canvas.drawColor(Color.WHITE);
		
		//第一次渲染，初始化一些成员变量
		if(isFirstTime) {
			canvasWidth = getMeasuredWidth();
			canvasHeight = getMeasuredHeight();
			
			bWidth = bmp.getWidth();
			bHeight = bmp.getHeight();
		}

		if (active) {
			// With the identity matrix the bitmap appears at its own pixel size from the top-left
			// corner, not scaled to the view.
			canvas.drawBitmap(bmpSelected, matrix, paint);
		}else {
			canvas.drawBitmap(bmp, matrix, paint);
		}
		
	}
	
	public boolean getActive() {
		return active;
	}
	public void toggleActive() {
		active = !active;
	}
}
