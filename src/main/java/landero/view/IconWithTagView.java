/*
 * Draws an item icon, larger when active, with a counter badge at its lower right that shows the
 * stock count (capped at 99) or a plus sign when it is zero or less. init must run before the
 * first draw because onDraw uses the bitmaps it decodes; updateStorage and render redraw, while
 * setActive and toggleActive only change the flag.
 */
package landero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import landero.R;

public class IconWithTagView extends View {
	int bitmapId = R.drawable.bomb;
	int storage = 0;
	boolean active = false;

	Bitmap bitmap;
	Bitmap mCounterBitmap; // 计数角标图片
	Paint counterPaint; // 计数角标画笔

	public IconWithTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconWithTagView(Context context) {
		super(context);

	}

	public void init(int bitmapId, int storage, boolean active) {
		this.bitmapId = bitmapId;
		this.storage = storage;
		this.active = active;
		invalidate();
		bitmap = BitmapFactory.decodeResource(getResources(), bitmapId);

		// 初始化角标
		mCounterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.property_count_bg);
		counterPaint = new Paint();
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void toggleActive() {
		active = !active;
	}

	public boolean getActive() {
		return active;
	}

	public void updateStorage(int storage) {
		this.storage = storage;
		invalidate();
	}

	public void render() {
		invalidate();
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

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(default_size, specSize);
		}

		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		float measuredWidth = getMeasuredWidth();
		float measuredHeight = getMeasuredHeight();

		Matrix mtx = new Matrix();
		// The icon is first scaled to the view width, then shrunk about the centre: a 200 px view
		// and a 100 px icon give scale 2, and the active factor 0.85 leaves 170 px centred, or 130
		// px when inactive.
		float mtxScale = measuredWidth / bitmap.getWidth();
		mtx.postScale(mtxScale, mtxScale);
		float activeScale;
		if (active) {
			activeScale = 0.85f;
		} else {
			activeScale = 0.65f;
		}
		mtx.postScale(activeScale, activeScale, measuredWidth / 2, measuredHeight / 2);

		canvas.drawBitmap(bitmap, mtx, new Paint());

		// 文字尺寸基准
		float textHeight = measuredWidth / 5.2f;

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.DEFAULT);

		paint.setTextSize(1.2f * textHeight);

		// 用于文字垂直居中
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		paint.setColor(Color.parseColor("#080b08"));

		// 开始绘制
		if (storage > 0) {
			// 如果存储值大于0,绘制角标和数量
			canvas.drawBitmap(mCounterBitmap, measuredWidth * 0.65f - mCounterBitmap.getWidth() / 2f,
					measuredHeight * 0.75f - mCounterBitmap.getWidth() / 2f, counterPaint);
			// 计算文字基线
			int baseline = (int) (((measuredHeight * 0.75f - textHeight) * 2 + textHeight * 2 - fm.bottom - fm.top) / 2);
			int fontStorage = storage;
			if (fontStorage >= 100) {
				// Counts of 100 or more show as 99, keeping at most two digits.
				fontStorage = 99;
			}
			canvas.drawText(String.valueOf(fontStorage), measuredWidth * 0.65f, baseline, paint);

		} else {
			// 如果存储值<=0，绘制+号
			canvas.drawBitmap(mCounterBitmap, measuredWidth * 0.65f - mCounterBitmap.getWidth() / 2f,
					measuredHeight * 0.75f - mCounterBitmap.getWidth() / 2f, counterPaint);
			// 计算文字基线
			int baseline = (int) (((measuredHeight * 0.75f - textHeight) * 2 + textHeight * 2 - fm.bottom - fm.top) / 2);
			canvas.drawText("+", measuredWidth * 0.65f, baseline, paint);
		}
	}
}
