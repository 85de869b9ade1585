/*
 * Lets the user position a photo under a fixed square crop frame and returns the framed part.
 * After init supplies the bitmap, the first draw scales the photo to cover the view and sets the
 * frame side to 80% of the view width; later draws reuse one matrix. Drags and pinches change that
 * matrix through doScale and doScroll, which undo or adjust moves to keep the photo at least frame
 * size with its edges outside the frame. rotate quarter-turns the source and refits it.
 */
package landero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import landero.bean.Point;
import landero.util.Util;

public class ImagePreHandleView extends View{
	Paint bmpPaint = new Paint();
	//图片缩放模式开关
	public final static int PINCH_MODE_FREE = 0;
	/**
	 * SCALE holds from a second finger going down until the gesture ends; only then does a lifted
	 * finger rebuild the pinch reference.
	 */
	public final static int PINCH_MODE_SCALE = 1;
	
	//各种元素的宽度
	float cWidth, cHeight, bWidth, bHeight, cutSize;
	
	
	//绘制蒙版相关成员变量
	Paint mMaskPaint = new Paint();
    Paint borderPaint = new Paint();
    PorterDuffXfermode mMaskXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    
	//最原始的图片
	Bitmap sourceBitmap;
	
	//是否初始化过了
	boolean isInited = false;
	//第一次渲染是用来切换为自适应模式的
	boolean isFirstRender = true;
	
	//图片最重要的matrix
	Matrix matrix = new Matrix();
	/**
	 * Reused buffer that getValues fills after each matrix change.
	 */
	float[] matrixValues = new float[9];
	
	//用于计算移动缩放等的参数
	Point lastCenter = new Point(); //最后的中点
	Point scaleCenter = new Point(); //用于缩放的中点
	/**
	 * Finger spread at the previous pinch event; each move divides the new spread by it for that
	 * step's zoom.
	 */
	float lastDistance; //用于计算缩放大小
	int pinchMode = PINCH_MODE_FREE; //缩放检测模式
	
	public ImagePreHandleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public ImagePreHandleView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = measureDimension(200, widthMeasureSpec);
		int height = measureDimension(200, heightMeasureSpec);
		setMeasuredDimension(width, height);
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
	
	//初始化函数
	public void init(Bitmap baseBitmap) {
		isInited = true;
		this.sourceBitmap = baseBitmap;
		invalidate();
	}
	
	//第一次渲染，获得一些必要的东西
	private void firstRender(Canvas canvas) {
		cWidth = getMeasuredWidth();
		cHeight = getMeasuredHeight();
		bWidth = sourceBitmap.getWidth();
		bHeight = sourceBitmap.getHeight();
		
		float resize;
		// A bitmap relatively wider than the view is scaled to the view height, otherwise to its
		// width: for a 1000×800 view and a 2000×1000 bitmap, 2 > 1.25, so resize is 0.8, giving
		// 1600×800 shifted left by 300.
		if (bWidth/bHeight > cWidth/cHeight) {
			resize = cHeight/bHeight;
		}else {
			resize = cWidth/bWidth;
		}
		cutSize = cWidth*0.8f;
		
		matrix.postScale(resize, resize);
		matrix.postTranslate(-(bWidth*resize-cWidth)/2, -(bHeight*resize-cHeight)/2);
		
		
		// Cleared so the fit runs once; rotate sets it again.
		isFirstRender = false;
		
		canvas.drawBitmap(sourceBitmap, matrix, bmpPaint);
		drawMask(canvas);
	}
	
	//正常渲染
	private void normalRender(Canvas canvas) {
		canvas.drawBitmap(sourceBitmap, matrix, bmpPaint);
		drawMask(canvas);		
	}
	
	private void drawMask(Canvas canvas) {
        // CLEAR must act on this offscreen layer, not on the photo beneath it: it empties the
        // square, so the crop keeps the photo's colours.
        int layerId = canvas.saveLayer(0,  0,  cWidth,  cHeight, null, Canvas.ALL_SAVE_FLAG);
        mMaskPaint.setStyle(Paint.Style.FILL);
        mMaskPaint.setColor(Color.BLACK);
        mMaskPaint.setAlpha(150);
        canvas.drawPaint(mMaskPaint);
        mMaskPaint.setXfermode(mMaskXfermode);
        
        float cutMLeft = (cWidth-cutSize)/2;
        float cutMRight = (cWidth-cutSize)/2+cutSize;
        float cutMTop = (cHeight-cutSize)/2;
        float cutMBottom = (cHeight-cutSize)/2+cutSize;
        canvas.drawRect(cutMLeft, cutMTop, cutMRight, cutMBottom, mMaskPaint);
        mMaskPaint.setXfermode(null);
        canvas.restoreToCount(layerId);
        
        //绘制裁剪框边界
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(Util.dip2px(getContext(), 2));
        borderPaint.setAlpha(150);
        // Drawn after the layer is restored so CLEAR does not erase it; the stroke straddles the
        // frame edge, so getResultBitmap trims 2 dp per side.
        canvas.drawRect(cutMLeft, cutMTop, cutMRight, cutMBottom, borderPaint);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if (!isInited) return;
		
		bmpPaint.setAntiAlias(false);
		
		//初始化
		if (isFirstRender) {
			firstRender(canvas);
		}else {
			normalRender(canvas);
		}
	}
	
	//缩放图片
	private void doScale(float scale, float tranX, float tranY) {
		matrix.postScale(scale, scale, tranX, tranY);
		//限定不能小于裁剪框大小
		matrix.getValues(matrixValues); //取出新的matrix值
		// Rejects a step that shrinks either side below the frame: a 2000 px wide bitmap at scale
		// 0.39 is 780 px, under an 800 px frame.
		if ((matrixValues[Matrix.MSCALE_X] * bWidth) < cutSize | (matrixValues[Matrix.MSCALE_Y] * bHeight) < cutSize ) {
			// Scaling by the reciprocal about the same point restores the previous matrix, without
			// redrawing.
			matrix.postScale(1/scale, 1/scale, tranX, tranY);
			return;
		}
		
		//未超出限制时重绘
		invalidate();
	}
	
	//平移图片
	private void doScroll(float tranX, float tranY) {
		// The arguments give how far the view scrolls, hence the negation; callers pass previous
		// minus current position, so the photo follows the finger.
		matrix.postTranslate(-tranX, -tranY);
		
		//校正边界
		matrix.getValues(matrixValues); //取出新的matrix值
		float realImageY = matrixValues[Matrix.MTRANS_Y];
		float realImageYBottom = realImageY + matrixValues[Matrix.MSCALE_Y] * bHeight;
		
		float realImageX = matrixValues[Matrix.MTRANS_X];
		float realImageXRight = realImageX + matrixValues[Matrix.MSCALE_X] * bWidth;
		
		
		float cutMLeft = (cWidth-cutSize)/2;
		float cutMRight = (cWidth-cutSize)/2+cutSize;
		float cutMTop = (cHeight-cutSize)/2;
		float cutMBottom = (cHeight-cutSize)/2+cutSize;
		
		 // An edge that crossed into the frame is pulled back: frame left 100, image left 130
		 // gives tranX 30, shifting it to 100. All four checks use positions read before any
		 // correction.
		 if( realImageX > cutMLeft)  
         {  
             tranX = realImageX - cutMLeft;  
             matrix.postTranslate(-tranX, 0);  
         }  
         if( realImageXRight < cutMRight)  
         {  
             tranX = realImageXRight - cutMRight;  
             matrix.postTranslate(-tranX, 0);  
         }  
         if( realImageY > cutMTop)  
         {  
             tranY = realImageY - cutMTop;  
             matrix.postTranslate(0, -tranY);  
         }  
         if( realImageYBottom < cutMBottom)  
         {  
             tranY = realImageYBottom - cutMBottom;  
             matrix.postTranslate(0, -tranY);  
         }  
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index bits so second-finger events match their plain action
		// codes.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP | action == MotionEvent.ACTION_CANCEL) {
			
			pinchMode = PINCH_MODE_FREE;
		
		}else if (action == MotionEvent.ACTION_DOWN) {
			lastCenter.set(event.getX(), event.getY());
			
			
		}else if(action == MotionEvent.ACTION_MOVE) {
			//多点触摸，进行缩放
			if (event.getPointerCount()>1) {
				float scaleX = 1;
				float distance = Util.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
				//中点位置
				scaleCenter.set(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
				
				// From 200 px to 220 px apart, the step zoom is 1.1.
				scaleX = distance/lastDistance;
				
				doScale(scaleX, scaleCenter.x, scaleCenter.y); //执行缩放
				lastDistance = distance;
				
				
				// The photo also moves by how far the two-finger reference point travelled.
				doScroll(-(scaleCenter.x-lastCenter.x), -(scaleCenter.y-lastCenter.y));
				lastCenter.set(scaleCenter);
			}
			
			//单点触摸，进行移动
			if (event.getPointerCount()==1) {
				doScroll(lastCenter.x - event.getX(), lastCenter.y - event.getY());
				lastCenter.set(event.getX(), event.getY());
			}
		}
		else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			// Resetting point and spread here makes the first pinch move start near ratio 1
			// instead of a stale distance.
			pinchMode = PINCH_MODE_SCALE;
			scaleCenter.set(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
			lastCenter.set(scaleCenter);
			lastDistance = Util.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
		}else if (action == MotionEvent.ACTION_POINTER_UP) {
			//两指的触摸
			if (pinchMode==PINCH_MODE_SCALE) {
				// The count still includes the lifting finger, so more than two means at least two
				// remain.
				if (event.getPointerCount()>2) {
					// Shifting by 8 extracts the index of the lifted pointer. The center and
					// distance are rebuilt from the two pointers that remain among the first three.
					if ((event.getAction()>>MotionEvent.ACTION_POINTER_INDEX_SHIFT)==0) {
						//抬起的是第一根手指
						scaleCenter.set(event.getX(1), event.getY(1), event.getX(2), event.getY(2));
						lastCenter.set(scaleCenter);
						lastDistance = Util.getDistance(event.getX(1), event.getY(1), event.getX(2), event.getY(2));
					}else if((event.getAction()>>MotionEvent.ACTION_POINTER_INDEX_SHIFT)==1) {
						//抬起的是第二根手指
						scaleCenter.set(event.getX(0), event.getY(0), event.getX(2), event.getY(2));
						lastCenter.set(scaleCenter);
						lastDistance = Util.getDistance(event.getX(0), event.getY(0), event.getX(2), event.getY(2));
					}
				}else {
					// The remaining finger becomes the drag reference, so panning continues
					// without a jump.
					if ((event.getAction()>>MotionEvent.ACTION_POINTER_INDEX_SHIFT)==0) {
						lastCenter.set(event.getX(1), event.getY(1));
					}else if ((event.getAction()>>MotionEvent.ACTION_POINTER_INDEX_SHIFT)==1) {
						lastCenter.set(event.getX(0), event.getY(0));
					}
				}

			}
		}		
		return true;
	}

	//旋转图片，并重新渲染
	public void rotate() {
		// A fresh matrix and the first-render flag make the next draw refit the rotated bitmap.
		isInited = true;
		//重置各种设置
		isFirstRender = true;
		
		matrix = new Matrix();
		
		sourceBitmap = adjustPhotoRotation(sourceBitmap);
		
		invalidate();
	}
	
	private Bitmap adjustPhotoRotation(Bitmap bm) {
		Matrix matrix = new Matrix();
		// Rotating 90° about the centre moves the top-left of a 400×300 bitmap to (350, -50); the
		// translation puts it at (300, 0), so the result fits the swapped 300×400 bitmap.
		matrix.setRotate(90, (float)bm.getWidth()/2, (float)bm.getHeight()/2);
		float targetX, targetY;
		
		targetX = bm.getHeight();
		targetY = 0;
		
		final float[] values = new float[9];
		matrix.getValues(values);
		
		float x1 = values[Matrix.MTRANS_X];
		float y1 = values[Matrix.MTRANS_Y];
		
		matrix.postTranslate(targetX - x1, targetY - y1);
		
		Bitmap rotatedBitmap = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.ARGB_4444);
		
		Paint paint = new Paint();
		Canvas canvas = new Canvas(rotatedBitmap);
		canvas.drawBitmap(bm,  matrix, paint);
		
		return rotatedBitmap;		
	}
	
	//获得裁剪框内的图片
	public Bitmap getResultBitmap() {
		this.setDrawingCacheEnabled(true);
		this.buildDrawingCache();
		// The snapshot shows the view as drawn, mask and border included.
		Bitmap screenBitmap = Bitmap.createBitmap(getDrawingCache());
		
		this.setDrawingCacheEnabled(false);
		//需要减去蒙版的border部分
		int dp2 = Util.dip2px(getContext(), 2);
		
		// On a 1000×800 view with an 800 px frame and 2 dp = 4 px, the crop starts at (104, 4) and
		// is 792 px square.
		int cutMLeft = (int) ((cWidth-cutSize)/2) + dp2;
        int cutMTop = (int) ((cHeight-cutSize)/2) + dp2;
        int width = (int) cutSize - dp2*2;
        int height = width;
        
        Bitmap resizeBitmap = null;
        
        try {
        	resizeBitmap = Bitmap.createBitmap(screenBitmap, cutMLeft, cutMTop, width, height);
        }catch(Exception e) {
        	e.printStackTrace();
        }
        
        return resizeBitmap;
	}
}
