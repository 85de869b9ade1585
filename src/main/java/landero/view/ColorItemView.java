/*
 * Draws one selectable colour swatch shaped like a pen: the pen bitmap is tinted with the colour
 * string in an offscreen buffer, a number is written on it, and a finished or protected badge may
 * go at the top right before the buffer is copied to the screen. setFinished and setProtected
 * redraw only when the value changes, while setColor, setText and toggleActive just store the
 * value for the next redraw.
 */
package landero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import landero.R;
import landero.util.DensityUtil;

public class ColorItemView extends View{
	boolean active = false;
	boolean isFirstTime = true;
	String color = "#000000";
	String text = "0";
	boolean isFinished = false;
	boolean isProtected = false;
	
	Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.drawable_pen);
	Bitmap finishedIcon = BitmapFactory.decodeResource(getResources(), R.drawable.finished_icon);
	Bitmap protectIcon = BitmapFactory.decodeResource(getResources(), R.drawable.pen_protect_icon);
	Bitmap bmpBorder = BitmapFactory.decodeResource(getResources(), R.drawable.drawable_pen_seleted_border);
	float bWidth, bHeight;
	int canvasWidth, canvasHeight;
	Canvas bufferCanvas;
	Bitmap bufferBitmap;
	Paint clearPaint = new Paint();
	Matrix matrix = new Matrix();
	Matrix matrixBorder = new Matrix();
	Paint defaultPaint = new Paint();
	
	public ColorItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ColorItemView(Context context) {
		super(context);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = measureDimension(200, widthMeasureSpec);
		int height = measureDimension(200, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	/**
	 * EXACTLY takes the given size, AT_MOST caps the 200 px default at the limit (150 gives 150,
	 * 300 gives 200), and UNSPECIFIED keeps 200.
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
		// CLEAR makes drawPaint wipe the buffer to transparent, so nothing from the previous frame
		// stays under the new pen.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); 
		
		Paint bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		//第一次渲染，初始化一些成员变量
		if(isFirstTime) {
			
			canvasWidth = getMeasuredWidth();
			canvasHeight = getMeasuredHeight();
			bufferBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444);
			bufferCanvas = new Canvas(bufferBitmap);
			
			bWidth = bmp.getWidth();
			bHeight = bmp.getHeight();
		}
		
		//清理画布
		bufferCanvas.drawPaint(clearPaint);
		
		//绘制基本笔刀
		bufferCanvas.drawBitmap(bmp, matrix, bitmapPaint);
		//绘制颜色图案
		bitmapPaint.setXfermode(null);
		// SRC_IN keeps the rectangle's colour only where the pen bitmap left alpha, so the fill
		// takes the pen's outline instead of covering the whole view.
		bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
		// because parsing happens here, a bad value from setColor surfaces while drawing.
		bitmapPaint.setColor(Color.parseColor(color));
		bufferCanvas.drawRect(0, 0, canvasWidth, canvasHeight, bitmapPaint);
		
		//绘制文本
		bitmapPaint.setXfermode(null);
		bitmapPaint.setColor(Color.WHITE);
		bitmapPaint.setTextSize(DensityUtil.sp2px(24));
		bitmapPaint.setTextAlign(Paint.Align.CENTER);
		// Centre alignment makes x the middle of the text; the baseline sits at 65% of the height.
		bufferCanvas.drawText(text, canvasWidth/2, canvasHeight*0.65f, bitmapPaint);
		
		//绘制完成
		if(isFinished) {
			Matrix mtx = new Matrix();
			// The badge is scaled to a quarter of the view width and placed in the last quarter: a
			// 200 px view and a 40 px icon give scale 1.25, spanning x 150 to 200, 2 dp below the
			// top. Finished takes priority over protected.
			float mtxScale = canvasWidth*0.25f /finishedIcon.getWidth();
			mtx.postScale(mtxScale, mtxScale);
			mtx.postTranslate(canvasWidth*0.75f, DensityUtil.dp2px(2));
			bufferCanvas.drawBitmap(finishedIcon, mtx, bitmapPaint);
		}else if(isProtected) {
			Matrix mtx = new Matrix();
			float mtxScale = canvasWidth*0.25f /protectIcon.getWidth();
			mtx.postScale(mtxScale, mtxScale);
			mtx.postTranslate(canvasWidth*0.75f, DensityUtil.dp2px(2));
			bufferCanvas.drawBitmap(protectIcon, mtx, bitmapPaint);
		}
		
		//绘制激活框
		if (active) {
			bitmapPaint.setColor(Color.BLACK);
			// The border goes onto the screen canvas before the buffer, so the tinted pen is
			// composited on top of it.
			canvas.drawBitmap(bmpBorder, matrix, bitmapPaint);
		}

		canvas.drawBitmap(bufferBitmap, 0, 0, defaultPaint);
	}
	//切换笔刀选择状态
	public void toggleActive() {
		active = !active;
	}
	//返回笔刀是否激活了
	public boolean getActive() {
		return active;
	}
	
	//设置颜色
	public void setColor(String color) {
		this.color = color;
	}
	
	//设置文本
	public void setText(String text) {
		this.text = text;
	}
	
	//设置完成状态
	public void setFinished(boolean finished) {
		if (isFinished != finished) {
			isFinished = finished;
			invalidate();
		}
	}
	//获得锁定值
	public boolean getProtected() {
		return isProtected;
	}
	
	//获得完成状态
	public boolean getFinished() {
		return isFinished;
	}
	//设置锁定值
	public void setProtected(boolean isProtected) {
		if (this.isProtected != isProtected) {
			this.isProtected = isProtected;
			invalidate();
		}
	}
}
