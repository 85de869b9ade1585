/*
 * Shows a paint-by-number grid taken from RoundData, lets the user zoom, scroll and colour cells,
 * and sends every cell change to a background looper thread that records it. init stores the data
 * and sets FIRST_TIME, and the first onDraw after layout then sizes the buffers and matrices and
 * switches to NORMAL. Each later frame runs drawFloors, which redraws only the cached layers
 * flagged in shouldDrawList and blends them according to the on-screen cell size. Gestures and
 * animations change matrix and bufferMatrix together and re-clamp them. Painting methods change
 * Pixel objects through updateSelected, which also notifies the activity and the record thread.
 */
package landero.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import landero.activity.DrawActivity;
import landero.bean.Pixel;
import landero.bean.Point;
import landero.bean.PosInfo;
import landero.bean.RecordBaseItem;
import landero.bean.RecordBaseItemWithPixel;
import landero.bean.RoundData;
import landero.manager.ShowBubbleManager;
import landero.manager.SoundManager;
import landero.util.ContextUtil;
import landero.util.Recorder;
import landero.util.Util;

public class DrawView extends View {

    public static final String TAG = "touchpal";

    /**
     * The view starts UNREADY and moves to FIRST_TIME when init is called. It becomes NORMAL once
     * the first setup pass in onDraw finishes without throwing.
     */
    public static final String UNREADY = "UNREADY";
    public static final String FIRST_TIME = "FIRST_TIME";
    public static final String NORMAL = "NORMAL";

    /**
     * Supplies row and col counts and map, a list of rows of Pixel. It also supplies colors,
     * indexed by id, where entry 0 is the paint colour and entry 1 is the colour code compared
     * against "#ffffff", and colorMap with the number printed in each cell.
     */
    RoundData roundData;

    /**
     * These are on-screen cell-size limits in pixels. maxCellSize caps zooming in doScale, while
     * middleCellSize and minCellSize decide which layers drawFloors shows and how it cross-fades
     * them.
     */
    public int maxCellSize = Util.dip2px(getContext(), 50);
    public int minCellSize = Util.dip2px(getContext(), 20);
    public int middleCellSize = Util.dip2px(getContext(), 30);

    /**
     * This holds the vertical offset of the grid's top edge. The starting 100 is replaced on the
     * first draw by canvasHeight - canvasWidth - 160dp, and doScroll uses it as the clamp bound.
     */
    int marginTop = 100;
    int canvasWidth, canvasHeight;
    /**
     * Set to canvasWidth, so at scale 1 the grid is a bitmapSize square and each cell is cellSize
     * pixels wide.
     */
    int bitmapSize;
    float cellSize;

    /**
     * matrix places the screen-space grid, which is bitmapSize pixels wide, into the view.
     * bufferMatrix places layers 1 to 3, which hold one bitmap pixel per cell. Every gesture
     * applies the same operation to both, so the two stay aligned.
     */
    Matrix matrix = new Matrix();
    Matrix bufferMatrix = new Matrix();  // 在buffer中使用的变换矩阵
    // 为了得到放大倍数使用的辅助工具
    float[] matrixValues = new float[9];
    /**
     * These are scratch arrays that getValues overwrites on every read. Any value taken from them
     * is only valid until the next getValues call.
     */
    float[] bufferMatrixValues = new float[9];

    /**
     * Index 0 is a canvas-sized layer holding borders and numbers, drawn directly in view
     * coordinates. Index 1 shades the cells of the current colour. Index 2 is a faint preview of
     * every colour. Index 3 holds the cells the user has painted.
     */
    List<Canvas> bufferCanvasList; // 这是四层floor

    List<Bitmap> bufferBitmapList;
    List<Paint> floorPaintList;

    String state = UNREADY;

    Paint clearPaint = new Paint();
    Paint whitePaint = new Paint();
    Paint bitmapPaint = new Paint();

    Bitmap bitmapBlur;

    // 降分辨率： 使用ARGB_4444
    Bitmap screenBufferBitmap; // 放大镜使用的屏幕缓存
    /**
     * Created on the first draw. While the magnifier is active, the whole frame is drawn here
     * first so drawMagnifier can sample it, and only then is it copied to the real canvas.
     */
    Canvas screenBufferCanvas;
    int magnifierRadius = Util.dip2px(getContext(), 100);
    /**
     * This square bitmap has a side of twice the radius and is reused for every magnifier frame,
     * so no new bitmap is allocated per touch.
     */
    Bitmap magnifierBitmap = Bitmap.createBitmap(2 * magnifierRadius, 2 * magnifierRadius, Bitmap.Config.ARGB_4444);
    Canvas magnifierCanvas = new Canvas(magnifierBitmap);
    /**
     * doHighlightImage fills this once through extractAlpha with the offset of the blurred shadow
     * relative to its source. drawMagnifier then adds it to place the combined image.
     */
    int[] offsetXY = new int[2];

    /**
     * Each entry is set to true when the data a layer depends on changes. The matching drawFloorN
     * clears it after redrawing, and skips its work entirely while it stays false.
     */
    boolean[] shouldDrawList = new boolean[4]; // 四层floor当前是不是需要重新绘制

    public boolean isDrawing = false;
    /**
     * The activity sets these fields. doUserPaint also overwrites drawOperation, and drawFloors
     * checks it together with longPressMode and isDrawing to decide whether to show the magnifier.
     */
    public int drawOperation = DrawActivity.OP_TAP;
    public int longPressMode = DrawActivity.LONG_PRESS_PEN;
    public boolean isProtected = false;
    public boolean isEraser = false;

    /**
     * This is the colour id the user is currently painting with. Layers 0 and 1 and goNextPosition
     * all depend on it.
     */
    int curId = 0; // 当前选择的颜色
    /**
     * Holds the last touch point, which is also the centre of the area the magnifier enlarges.
     */
    Point drawPoint = new Point();
    /**
     * RecordThread.run reads this flag once, when the thread starts.
     */
    boolean shouldRun = true;
    Recorder recorder;
    RecordThread recordRunable;

    DrawActivity mAttachActivity;
    Thread recordThread;

    /**
     * Runs a Looper on its own thread and passes each message to recorder.record, so recording
     * happens off the UI thread. mHandler stays null until run has executed on that thread.
     */
    public class RecordThread implements Runnable {

        public Handler mHandler = null;

        @Override
        @SuppressLint("HandlerLeak")
        public void run() {
            // The no-argument Handler binds to the looper of the current thread, so Looper.prepare
            // has to come before the handler is created.
            Looper.prepare();
            if (!shouldRun) {
                return;
            }
            mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    boolean selected = bundle.getBoolean("selected");
                    // updateSelected stores a one-element list under "list" that wraps the real
                    // record list, and get(0) unwraps it here.
                    ArrayList list = (ArrayList) bundle.getParcelableArrayList("list").get(0);
                    recorder.record(list, selected);
                }
            };
            // This call blocks and dispatches messages until onDetachedFromWindow quits the
            // looper.
            Looper.loop();
        }
    }

    /**
     * Starts the record thread as soon as the view is built. The context is cast to DrawActivity,
     * so the view only works inside that activity. recorder is created only while the activity is
     * alive.
     */
    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The CLEAR transfer mode makes clear() erase a layer to fully transparent pixels.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        whitePaint.setColor(Color.parseColor("#ffffff"));
        bitmapPaint.setAntiAlias(false);
        recordRunable = new RecordThread();
        recordThread = new Thread(recordRunable);
        recordThread.start();
        this.mAttachActivity = (DrawActivity) context;
        if (ContextUtil.activityIsAlive(mAttachActivity)) {
            recorder = new Recorder(getContext(), mAttachActivity.materialId);
        }
    }

    /**
     * Both dimensions go through measureDimension with a default of 200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureDimension(200, widthMeasureSpec),
                measureDimension(200, heightMeasureSpec));//这里是自定义view时必须要调用的自测方法
    }

    /**
     * EXACTLY returns the spec size, and AT_MOST returns the smaller of the default and the spec
     * size. UNSPECIFIED falls through to the default. For example, AT_MOST with 1080 gives 200,
     * and EXACTLY with 1080 gives 1080.
     */
    public int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // While the magnifier is showing, the frame is drawn off-screen so the magnifier can read
        // its pixels, and the result is copied to the real canvas at the end. screenBufferCanvas
        // is still null before the first setup, which is why drawCanvas is checked below.
        boolean useDoubleBuffer = false;
        Canvas drawCanvas = canvas;
        if (longPressMode == DrawActivity.LONG_PRESS_MAGNIFIER
                && drawOperation == DrawActivity.OP_SCROLL
                && isDrawing) {
            // 画放大镜功能缓存
            useDoubleBuffer = true;
            drawCanvas = screenBufferCanvas;
        }
        if (drawCanvas != null) {
            drawCanvas.drawPaint(whitePaint);
        }

        // An UNREADY view only shows the white background, because there is no grid data yet.
        switch (state) {
            case UNREADY: {
                return;
            }
            case FIRST_TIME: { // 第一次绘图需要缓冲处理
                try {
                    // A retry after a failed attempt starts again from untouched matrices.
                    matrix.reset();
                    bufferMatrix.reset();
                    // The measured size is read here, so this branch depends on layout having run
                    // first. All sizes below are derived from canvasWidth and canvasHeight.
                    canvasWidth = getMeasuredWidth();
                    canvasHeight = getMeasuredHeight();

                    screenBufferBitmap = Bitmap.createBitmap(
                            canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444);
                    screenBufferCanvas = new Canvas(screenBufferBitmap);

                    bitmapSize = canvasWidth;
                    // The grid sits 160dp above the bottom edge. For example, on a 1080×1920 view
                    // where 160dp comes to 480px, marginTop is 1920 - 1080 - 480 = 360.
                    marginTop = canvasHeight - canvasWidth - Util.dip2px(getContext(), 160);
                    matrix.postTranslate(0, marginTop); // 处理margin

                    // 创建四层floor
                    bufferBitmapList = new ArrayList<Bitmap>();

                    int width = roundData.col, height = roundData.row;

                    // Each cell layer pixel is scaled to one cell width. For example, canvasWidth
                    // 1080 with col 40 gives 27, the same value cellSize gets below. The two
                    // translate calls then clear any translation and move the result down by the
                    // margin, so it lines up with matrix.
                    float scaleX = (float) canvasWidth / width;
                    bufferMatrix.postScale(scaleX, scaleX);
                    bufferMatrix.getValues(bufferMatrixValues);
                    bufferMatrix.postTranslate(-bufferMatrixValues[Matrix.MTRANS_X], -bufferMatrixValues[Matrix.MTRANS_Y]);
                    bufferMatrix.postTranslate(0, marginTop); // 处理margin

                    // Layer 0 is drawn in view coordinates, so it matches the view size. Layers 1
                    // to 3 use one pixel per cell and are col pixels on each side.
                    bufferBitmapList.add(Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444));
                    bufferBitmapList.add(Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_4444));
                    bufferBitmapList.add(Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_4444));
                    bufferBitmapList.add(Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_4444));

                    bufferCanvasList = new ArrayList<Canvas>();

                    bufferCanvasList.add(new Canvas(bufferBitmapList.get(0)));
                    bufferCanvasList.add(new Canvas(bufferBitmapList.get(1)));
                    bufferCanvasList.add(new Canvas(bufferBitmapList.get(2)));
                    bufferCanvasList.add(new Canvas(bufferBitmapList.get(3)));

                    floorPaintList = new ArrayList<Paint>();
                    floorPaintList.add(new Paint());
                    floorPaintList.add(new Paint());
                    floorPaintList.add(new Paint());
                    floorPaintList.add(new Paint());
                    // Unfiltered, so the scaled-up cell layers keep sharp cells.
                    for (Paint floorPaint : floorPaintList) {
                        floorPaint.setFilterBitmap(false);
                    }

                    // The on-screen cell width at scale 1. getCurSize multiplies it by the current
                    // zoom.
                    cellSize = (float) (canvasWidth) / roundData.col;

                    // All four flags are set so every layer is filled on the first frame.
                    for (int i = 0; i < shouldDrawList.length; ++i) {
                        shouldDrawList[i] = true;
                    }
                    // NORMAL is set only after every buffer above has been created. An exception
                    // or OutOfMemoryError during setup therefore leaves FIRST_TIME in place, and
                    // the next onDraw repeats the setup.
                    state = NORMAL;
                    drawFloors(drawCanvas);
                } catch (Exception exception) {
                    exception.printStackTrace();
                } catch (Error error) {
                    error.printStackTrace();
                }
                break;
            }
            case NORMAL: { // 第一次绘图后进入不需要buffer
                drawFloors(drawCanvas);
                break;
            }
        }
        // Copies the off-screen frame, with the magnifier already on it, to the real canvas.
        if (useDoubleBuffer) {
            canvas.drawBitmap(screenBufferBitmap, 0, 0, new Paint());
        }
    }

    protected void drawFloors(Canvas canvas) {
        // Works out which part of the screen-space grid is visible, then converts that into a
        // range of cell indices. For example, at scale 2 with translate x -540 on a 1080-wide
        // view, clipX0 is 540 and clipX2 is 1620. scaleX0 = 540/2160 = 0.25 and scaleX2 = 0.75, so
        // with col 40 the visible cells run from 10 to 30.
        matrix.getValues(matrixValues);
        float clipX0 = -matrixValues[Matrix.MTRANS_X];
        float clipY0 = -matrixValues[Matrix.MTRANS_Y];
        float clipX2 = clipX0 + canvasWidth;
        float clipY2 = clipY0 + canvasHeight;

        float scaleX0 = clipX0 / (bitmapSize * matrixValues[Matrix.MSCALE_X]);
        float scaleX2 = clipX2 / (bitmapSize * matrixValues[Matrix.MSCALE_X]);
        float scaleY0 = clipY0 / (bitmapSize * matrixValues[Matrix.MSCALE_Y]);
        float scaleY2 = clipY2 / (bitmapSize * matrixValues[Matrix.MSCALE_Y]);

        // Both axes multiply by col, because the grid is square in screen space (bitmapSize in
        // both directions).
        int realX0 = (int) (roundData.col * scaleX0);
        int realY0 = (int) (roundData.col * scaleY0);
        int realX2 = (int) (roundData.col * scaleX2);
        int realY2 = (int) (roundData.col * scaleY2);

        // When a view edge lies at or beyond a grid edge, the index is pinned to the first or last
        // cell, so drawFloor1 never reads outside the map.
        if (scaleX0 <= 0) {
            realX0 = 0;
        }
        if (scaleX2 >= 1) {
            realX2 = roundData.col - 1;
        }
        if (scaleY0 <= 0) {
            realY0 = 0;
        }
        if (scaleY2 >= 1) {
            realY2 = roundData.row - 1;
        }

        // Large cells show numbers and borders with full opacity. Middle-sized cells cross-fade
        // numbers with the colour preview, and small cells show only the preview. For example,
        // with minCellSize 60 and middleCellSize 90, a curSize of 75 gives alpha 0.5, so layers 0
        // and 2 are each drawn at alpha 127.
        float curSize = getCurSize();

        // 按当前格子大小选择要绘制的floor
        if (curSize > middleCellSize) { // 当前放大倍数
            // The alphas are reset to full here because the middle branch may have faded these
            // paints on an earlier frame.
            floorPaintList.get(0).setAlpha(255);
            floorPaintList.get(1).setAlpha(255);

            drawFloor1(clipX0, clipY0, curSize, realX0, realX2, realY0, realY2);
            drawFloor2();
            drawFloor4();
            canvas.drawBitmap(bufferBitmapList.get(0), 0, 0, floorPaintList.get(0));
            // Layers 1 and 3 are drawn last so the current-colour shading and the painted cells
            // sit above the numbers or the preview.
            canvas.drawBitmap(bufferBitmapList.get(1), bufferMatrix, floorPaintList.get(1));
            canvas.drawBitmap(bufferBitmapList.get(3), bufferMatrix, floorPaintList.get(3));
        } else if (curSize > minCellSize) {
            drawFloor1(clipX0, clipY0, curSize, realX0, realX2, realY0, realY2);
            drawFloor2();
            drawFloor3();
            drawFloor4();
            float alpha = (curSize - minCellSize) / (middleCellSize - minCellSize);
            floorPaintList.get(0).setAlpha((int) (alpha * 255));
            floorPaintList.get(2).setAlpha((int) ((1 - alpha) * 255));

            canvas.drawBitmap(bufferBitmapList.get(0), 0, 0, floorPaintList.get(0));
            canvas.drawBitmap(bufferBitmapList.get(2), bufferMatrix, floorPaintList.get(2));
            canvas.drawBitmap(bufferBitmapList.get(1), bufferMatrix, floorPaintList.get(1));
            canvas.drawBitmap(bufferBitmapList.get(3), bufferMatrix, floorPaintList.get(3));
        } else {
            floorPaintList.get(2).setAlpha(255);
            drawFloor2();
            drawFloor3();
            drawFloor4();

            canvas.drawBitmap(bufferBitmapList.get(2), bufferMatrix, floorPaintList.get(2));
            canvas.drawBitmap(bufferBitmapList.get(1), bufferMatrix, floorPaintList.get(1));
            canvas.drawBitmap(bufferBitmapList.get(3), bufferMatrix, floorPaintList.get(3));
        }
        // The magnifier is drawn onto the same canvas after the layers, which at this point is
        // screenBufferCanvas. The pixels it samples therefore already include this frame.
        if (longPressMode == DrawActivity.LONG_PRESS_MAGNIFIER
                && drawOperation == DrawActivity.OP_SCROLL
                && isDrawing) {
            drawMagnifier(canvas);
        }
    }

    /**
     * Adds a dark blurred shadow around the given bitmap. The blurred alpha mask and offsetXY are
     * computed only on the first call and reused afterwards, so every later call is expected to
     * pass a bitmap of the same size, as magnifierBitmap always is. Each call allocates a new
     * bitmap 100 rows taller than the shadow, draws the shadow, and then draws the source shifted
     * by -offsetXY so it sits centred within the blur margin.
     */
    public Bitmap doHighlightImage(Bitmap bitmap) {
        if (bitmapBlur == null) {
            Paint paint = new Paint();
            paint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
            Bitmap alphaBitmap = bitmap.extractAlpha(paint, offsetXY);
            bitmapBlur = Bitmap.createBitmap(alphaBitmap.getWidth(), alphaBitmap.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas magnifierBlurCanvas = new Canvas(bitmapBlur);
            Paint bgp = new Paint();
            bgp.setColor(Color.parseColor("#222222"));
            // Drawing the alpha-only mask with this paint fills the mask with the paint colour
            // #222222, which produces the shadow.
            magnifierBlurCanvas.drawBitmap(alphaBitmap, 0, 0, bgp);
        }
        Bitmap dst = Bitmap.createBitmap(bitmapBlur.getWidth(), bitmapBlur.getHeight() + 100, Bitmap.Config.ARGB_4444);
        Canvas dstCanvas = new Canvas(dst);
        dstCanvas.drawBitmap(bitmapBlur, 0, 0, bitmapPaint);
        dstCanvas.drawBitmap(bitmap, -offsetXY[0], -offsetXY[1], bitmapPaint);
        return dst;
    }

    /**
     * Builds a circular magnifier centred on drawPoint with a crosshair, then draws it with its
     * shadow above the finger.
     */
    protected void drawMagnifier(Canvas canvas) {
        float x = drawPoint.x;
        float y = drawPoint.y;
        Paint paint = new Paint();
        paint.setXfermode(null);
        paint.setAntiAlias(true);
        // Fills an opaque circle first. SRC_IN then keeps the screen pixels only inside that
        // circle, and the corners stay transparent. The screen buffer is offset so the touch point
        // lands at the circle's centre.
        magnifierCanvas.drawCircle(magnifierRadius, magnifierRadius, magnifierRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        magnifierCanvas.drawBitmap(screenBufferBitmap,
                magnifierRadius - x, magnifierRadius - y, paint);
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(Util.dip2px(getContext(), 1.0F));
        int crossOffset = Util.dip2px(getContext(), 6.0F);
        // The crosshair arms extend 6dp from the centre in each direction.
        magnifierCanvas.drawLine(magnifierRadius - crossOffset, magnifierRadius,
                magnifierRadius + crossOffset, magnifierRadius, paint);
        magnifierCanvas.drawLine(magnifierRadius, magnifierRadius - crossOffset,
                magnifierRadius, magnifierRadius + crossOffset, paint);
        // Adding offsetXY makes up for the blur margin, so the circle's centre sits 1.5
        // maxCellSize above the touch point rather than underneath the finger.
        canvas.drawBitmap(doHighlightImage(magnifierBitmap), x - magnifierRadius + offsetXY[0],
                y - magnifierRadius + offsetXY[1] - maxCellSize * 1.5f, bitmapPaint);
    }

    /**
     * Redraws borders and numbers for the visible cells only, in view coordinates measured from
     * the clip origin. That is why this layer must be redrawn after every scroll or zoom, unlike
     * layers 1 to 3.
     */
    protected void drawFloor1(
            float clipX0, float clipY0, float curSize,
            int realX0, int realX2, int realY0, int realY2) {
        if (!shouldDrawList[0]) {
            return;
        }

        Canvas canvas = bufferCanvasList.get(0);
        clear(canvas);
        Paint textPaint = new Paint();
        Paint rectPaint = new Paint();
        textPaint.setColor(Color.parseColor("#000000"));
        // 生成数字
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT);
        // The text height is half the cell size. For example, a curSize of 60 gives 30px text.
        textPaint.setTextSize(40 * curSize / 80);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();

        rectPaint.setAntiAlias(false);
        rectPaint.setStrokeWidth(Util.dip2px(getContext(), 0.6F));
        rectPaint.setStyle(Paint.Style.STROKE);
        textPaint.setAntiAlias(true);

        boolean hasCurId = false;
        for (int y = realY0; y < realY2 + 1; y++) {
            for (int x = realX0; x < realX2 + 1; x++) {
                Pixel pixel = roundData.map.get(y).get(x);
                int id = pixel.id;
                String colorCode = roundData.colors.get(id)[1];
                // 绘制图框
                rectPaint.setColor(Color.parseColor("#000000"));
                rectPaint.setAlpha(100);
                // Cells whose colour code is white are treated as background. They get only a
                // faint border and no number.
                if (colorCode.equals("#ffffff")) {
                    rectPaint.setAlpha(20);
                    canvas.drawRect(x * curSize - clipX0,
                            y * curSize - clipY0,
                            (x + 1) * curSize - clipX0,
                            (y + 1) * curSize - clipY0, rectPaint);
                } else {
                    canvas.drawRect(x * curSize - clipX0,
                            y * curSize - clipY0,
                            (x + 1) * curSize - clipX0,
                            (y + 1) * curSize - clipY0, rectPaint);
                    // The baseline is placed so the glyphs are centred vertically in the cell:
                    // cell centre minus (top + bottom) / 2. Because top is negative, the baseline
                    // falls below the centre.
                    float x_center = curSize / 2.0f + x * curSize - clipX0;
                    float y_center = (int) ((curSize + 2 * y * curSize
                            - 2 * clipY0 - fontMetrics.bottom - fontMetrics.top) / 2.0f);
                    // 是否还有当前颜色未正确涂色的格子
                    if (curId == id && (pixel.selected == false
                            || pixel.selected == true && pixel.curId != pixel.id)) {
                        hasCurId = true;
                    }
                    // In protected mode, numbers of every other colour are dimmed to alpha 100,
                    // while numbers of the current colour stay fully opaque.
                    if (curId != id && isProtected) { // 保护模式下只保护不是当前颜色的数字
                        textPaint.setAlpha(100);
                    } else {
                        textPaint.setAlpha(255);
                    }
                    canvas.drawText("" + roundData.colorMap.get(id), x_center, y_center, textPaint);
                }
            }
        }
        shouldDrawList[0] = false;
        if (!hasCurId) {
            ShowBubbleManager.getShowBubbleManager().triggerPrompt();
        }
    }

    /**
     * Shades every cell of the current colour with translucent black, one layer pixel per cell,
     * across the whole grid. setUserPaintColorId flags it for a redraw.
     */
    protected void drawFloor2() {
        if (!shouldDrawList[1]) {
            return;
        }
        Canvas canvas = bufferCanvasList.get(1);
        clear(canvas);

        Paint rectPaint = new Paint();

        for (int y = 0; y < roundData.row; ++y) {
            for (int x = 0; x < roundData.col; ++x) {
                if (roundData.map.get(y).get(x).id == curId) {
                    rectPaint.setColor(Color.parseColor("#000000"));
                    rectPaint.setAlpha(40);
                    canvas.drawRect(x, y, x + 1, y + 1, rectPaint);
                }
            }
        }

        shouldDrawList[1] = false;
    }

    /**
     * Tints every non-white cell with its colour at alpha 60 as a preview. Its flag is set only
     * during the first-draw setup, so it is drawn once and then reused.
     */
    protected void drawFloor3() {
        if (!shouldDrawList[2]) {
            return;
        }
        Canvas canvas = bufferCanvasList.get(2);
        clear(canvas);

        Paint rectPaint = new Paint();
        for (int y = 0; y < roundData.row; ++y) {
            for (int x = 0; x < roundData.col; ++x) {
                int id = roundData.map.get(y).get(x).id;
                String colorCode = roundData.colors.get(id)[1];
                if (!colorCode.equals("#ffffff")) {
                    rectPaint.setColor(Color.parseColor(colorCode));
                    rectPaint.setAlpha(60);
                    canvas.drawRect(x, y, x + 1, y + 1, rectPaint);
                }
            }
        }

        shouldDrawList[2] = false;
    }

    /**
     * Fills each selected cell with colour entry 0 of the id it was painted with. Correct cells
     * are drawn fully opaque and wrong ones at alpha 100, so mistakes show as faded.
     */
    protected void drawFloor4() {
        if (!shouldDrawList[3]) {
            return;
        }
        Canvas canvas = bufferCanvasList.get(3);
        clear(canvas);

        Paint rectPaint = new Paint();
        for (int y = 0; y < roundData.row; ++y) {
            for (int x = 0; x < roundData.col; ++x) {
                Pixel pixel = roundData.map.get(y).get(x);
                if (pixel.selected) {
                    rectPaint.setColor(
                            Color.parseColor(roundData.colors.get(pixel.curId)[0]));
                    if (pixel.id == pixel.curId) {
                        rectPaint.setAlpha(255);
                    } else {
                        rectPaint.setAlpha(100);
                    }
                    canvas.drawRect(x, y, x + 1, y + 1, rectPaint);
                }
            }
        }

        shouldDrawList[3] = false;
    }

    /**
     * Zooms both matrices about the focus point, then applies two corrections. First, if the grid
     * has become narrower than the view, it is scaled back up to exactly the view width; for
     * example, from scale 1 a factor of 0.8 gives 864 < 1080, so a further 1.25 restores scale 1.
     * Second, it is scaled down if a cell would exceed maxCellSize. Translation is not clamped
     * here.
     */
    public void doScale(float scaleFactor, float focusX, float focusY) {
        matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        bufferMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);

        matrix.getValues(matrixValues);
        // curSize is read after the user's scale but before the width correction, and the
        // maxCellSize cap further down uses this value.
        float curSize = getCurSize();
        float curClipSize = bitmapSize * matrixValues[Matrix.MSCALE_X];

        if (curClipSize < canvasWidth) {
            float bufferScaleFactor = canvasWidth / curClipSize;
            matrix.postScale(bufferScaleFactor, bufferScaleFactor, focusX, focusY);
            bufferMatrix.postScale(bufferScaleFactor, bufferScaleFactor, focusX, focusY);
        }

        if (curSize > maxCellSize) {
            matrix.postScale(maxCellSize / curSize, maxCellSize / curSize, focusX, focusY);
            bufferMatrix.postScale(maxCellSize / curSize, maxCellSize / curSize, focusX, focusY);
        }

        // Only layer 0 depends on the viewport. The cell layers follow bufferMatrix without being
        // redrawn.
        shouldDrawList[0] = true;
        render();
    }

    /**
     * Moves both matrices by the drag and then clamps them. The top edge may not go below
     * marginTop, the bottom edge may not rise above bitmapSize + marginTop, and the left and right
     * edges must cover the view width. At scale 1 the grid exactly fills this box and cannot move.
     * Calling it with (0, 0) only clamps and redraws.
     */
    public void doScroll(float distanceX, float distanceY) {

        matrix.postTranslate(-distanceX, -distanceY);
        bufferMatrix.postTranslate(-distanceX, -distanceY);

        // 边界检测
        matrix.getValues(matrixValues);
        float realX0 = matrixValues[Matrix.MTRANS_X];
        float realX2 = matrixValues[Matrix.MTRANS_X] + bitmapSize * matrixValues[Matrix.MSCALE_X];
        float realY0 = matrixValues[Matrix.MTRANS_Y];
        // All four bounds are read before any correction is applied, so each check compares
        // against the position as it was before clamping.
        float realY2 = matrixValues[Matrix.MTRANS_Y] + bitmapSize * matrixValues[Matrix.MSCALE_Y];

        if (realY0 > marginTop) {
            matrix.postTranslate(0, -realY0 + marginTop);
            bufferMatrix.postTranslate(0, -realY0 + marginTop);
        }
        if (realY2 < bitmapSize + marginTop) {
            matrix.postTranslate(0, bitmapSize - realY2 + marginTop);
            bufferMatrix.postTranslate(0, bitmapSize - realY2 + marginTop);
        }
        if (realX0 > 0) {
            matrix.postTranslate(-realX0, 0);
            bufferMatrix.postTranslate(-realX0, 0);
        }
        if (realX2 < canvasWidth) {
            matrix.postTranslate(canvasWidth - realX2, 0);
            bufferMatrix.postTranslate(canvasWidth - realX2, 0);
        }
        shouldDrawList[0] = true;
        render();
    }

    public void clear(Canvas canvas) {
        canvas.drawPaint(clearPaint);
    }

    /**
     * Has to be called before the grid can be drawn. Setting FIRST_TIME makes the next onDraw
     * rebuild every buffer and reset the matrices for this round.
     */
    public void init(RoundData r, int paintColor, boolean shouldProtect) {
        roundData = r;
        isProtected = shouldProtect;
        curId = paintColor;
        state = FIRST_TIME;
    }

    /**
     * Animates a zoom by the factor scaleTo about a fixed focus point and blocks user operations
     * on the activity for the duration. Each frame divides out the previous frame's scale about
     * the same focus and then applies the new cumulative scale. For example, with scaleTo 2,
     * percent 0.5 gives 1.5, and the next frame at percent 1 divides by 1.5 and multiplies by 2.
     * The lastDistance fields stay 0 in this version, so the translate calls do not move anything.
     */
    public void doAnimate(final float scaleTo, final float focusX, final float focusY, final int duration) {

        ShowBubbleManager.getShowBubbleManager().addShrinkCount(1);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(duration);

        // If the activity is gone, the method returns before locking or animating, although the
        // shrink count has already been increased.
        if (drawActivityNotAvailable()) {
            return;
        }

        if (ContextUtil.activityIsAlive(mAttachActivity)) {
            mAttachActivity.allowOperation = false;
        }
        // 动画结束后解除锁定
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (drawActivityNotAvailable()) {
                    return;
                }
                if (ContextUtil.activityIsAlive(mAttachActivity)) {
                    mAttachActivity.allowOperation = true;
                }
            }
        }, duration);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            float lastScale = 1;
            float lastDistanceX = 0;
            float lastDistanceY = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (Float) animation.getAnimatedValue();
                float curScale = 1 + (scaleTo - 1) * percent;
                matrix.postTranslate(-lastDistanceX, -lastDistanceY);
                matrix.postScale(1 / lastScale, 1 / lastScale, focusX, focusY);
                bufferMatrix.postTranslate(-lastDistanceX, -lastDistanceY);
                bufferMatrix.postScale(1 / lastScale, 1 / lastScale, focusX, focusY);

                matrix.postScale(curScale, curScale, focusX, focusY);
                bufferMatrix.postScale(curScale, curScale, focusX, focusY);
                lastScale = curScale;
                // Clamps the matrices and redraws after every frame, so the zoom never shows the
                // grid outside its bounds.
                doScroll(0, 0);
            }
        });
        valueAnimator.start();
    }

    /**
     * Animates a pan by a total distance using the same undo-then-apply pattern. For example, a
     * distance of 300 at percent 0.4 is offset 120; at the next frame, percent 0.7 removes the 120
     * and applies 210.
     */
    public void doAnimate(final float distanceX, final float distanceY, final int duration) {

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(duration);

        if (drawActivityNotAvailable()) {
            return;
        }

        if (ContextUtil.activityIsAlive(mAttachActivity)) {
            mAttachActivity.allowOperation = false;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (drawActivityNotAvailable()) {
                    return;
                }
                if (ContextUtil.activityIsAlive(mAttachActivity)) {
                    mAttachActivity.allowOperation = true;
                }
            }
        }, duration);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            float lastDistanceX = 0;
            float lastDistanceY = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (Float) animation.getAnimatedValue();
                float curDistanceX = distanceX * percent;
                float curDistanceY = distanceY * percent;
                matrix.postTranslate(-lastDistanceX, -lastDistanceY);
                bufferMatrix.postTranslate(-lastDistanceX, -lastDistanceY);
                matrix.postTranslate(curDistanceX, curDistanceY);
                bufferMatrix.postTranslate(curDistanceX, curDistanceY);
                lastDistanceX = curDistanceX;
                lastDistanceY = curDistanceY;
                doScroll(0, 0);
            }
        });
        valueAnimator.start();
    }

    private boolean drawActivityNotAvailable() {
        return !ContextUtil.activityIsAlive(mAttachActivity);
    }

    /**
     * Both the current-colour shading and the numbers layer, which handles dimming and the
     * unpainted check, depend on curId, so both are flagged.
     */
    public void setUserPaintColorId(int colorId) {
        curId = colorId;
        shouldDrawList[1] = true;
        shouldDrawList[0] = true;
        render();
    }

    /**
     * Maps a view point back into grid indices by removing the matrix translation and dividing by
     * the grid's on-screen size. The fractional parts say where inside the cell the point fell.
     * For example, at scale 1 with translate (0, 360), col 40 and touch x 100: 100/1080 × 40 =
     * 3.70, giving col 3 and coverRateX 0.70.
     */
    protected PosInfo getPosInfo(float ux, float uy) {
        PosInfo posInfo = new PosInfo();
        matrix.getValues(matrixValues);
        float curSizeX = bitmapSize * matrixValues[Matrix.MSCALE_X];
        float curSizeY = bitmapSize * matrixValues[Matrix.MSCALE_Y];
        float offsetX = matrixValues[Matrix.MTRANS_X];
        float offsetY = matrixValues[Matrix.MTRANS_Y];
        float scaleX = (ux - offsetX) / curSizeX;
        float scaleY = (uy - offsetY) / curSizeY;
        int row = (int) (roundData.row * scaleY);
        int col = (int) (roundData.col * scaleX);
        float coverRateX = (roundData.col * scaleX) % 1;
        float coverRateY = (roundData.row * scaleY) % 1;
        posInfo.row = row;
        posInfo.col = col;
        posInfo.coverRateX = coverRateX;
        posInfo.coverRateY = coverRateY;
        return posInfo;
    }

    /**
     * Handles one touch point. It checks, in order: whether the point is on the grid, the eraser,
     * cells already painted with the current colour, the coverage test, and protection. Only then
     * does it paint the cell with curId. Early exits still call render() where the magnifier has
     * to follow the finger.
     */
    public void doUserPaint(float ux, float uy, int operation) {
        // 获取准确的坐标
        drawPoint.set(ux, uy);
        PosInfo posInfo = getPosInfo(ux, uy);
        int row = posInfo.row;
        int col = posInfo.col;
        float coverRateX = posInfo.coverRateX;
        float coverRateY = posInfo.coverRateY;

        // 判断是否涂到了临近的格子
        boolean coverEnough = (coverRateX >= 0.1 && coverRateX <= 0.9 && coverRateY >= 0.1 && coverRateY <= 0.9);
        // 操作1的特殊处理：涂到周围的格子也会换色
        coverEnough = coverEnough || (operation == DrawActivity.OP_TAP);

        // 没有触碰到图片上
        if (row < 0 || col < 0 || row > roundData.row - 1 || col > roundData.col - 1) {
            return;
        }
        // 当前格子
        Pixel pixel = roundData.map.get(row).get(col);
        // 橡皮擦
        if (isEraser) {
            if (pixel.selected == false) {
                if (longPressMode == DrawActivity.LONG_PRESS_MAGNIFIER) {
                    render(); // 更新放大镜
                }
                return;
            }
            ArrayList<RecordBaseItemWithPixel> list = new ArrayList<RecordBaseItemWithPixel>();
            // Erasing records the cell's own id, so updateSelected clears the selection and resets
            // curId back to the cell's correct id.
            list.add(new RecordBaseItemWithPixel(row, col, pixel.id, pixel));
            updateSelected(list, false);
            shouldDrawList[3] = true;
            render();
            return;
        }
        // 过滤掉已经涂色的格子
        if (pixel.curId == curId && pixel.selected) {
            if (longPressMode == DrawActivity.LONG_PRESS_MAGNIFIER) {
                render(); // 更新放大镜
            }
            return;
        }
        if (!coverEnough && pixel.id != curId) {
            render();
            return;
        }
        // 设置当前的操作
        drawOperation = operation;

        // 保护模式，点到其他格子不给涂
        if (isProtected && pixel.id != curId) {
            render(); // 更新放大镜
            return;
        }

        ArrayList<RecordBaseItemWithPixel> list = new ArrayList<RecordBaseItemWithPixel>();
        // Records curId rather than the cell's id, so painting a wrong colour is stored as a
        // mismatch. updateSelected reacts to that, and drawFloor4 shows it faded.
        list.add(new RecordBaseItemWithPixel(row, col, curId, pixel));
        updateSelected(list, true);
        shouldDrawList[3] = true;

        render();
    }

    /**
     * Applies the same checks as the single-point version to each point in order, calling
     * updateSelected once per changed cell. It stops at the first point outside the grid, ignoring
     * any points after it, and redraws only once at the end.
     */
    public void doUserPaint(ArrayList<Point> points, int operation) {
        for (int i = 0; i < points.size(); ++i) {
            drawPoint.set(points.get(i).x, points.get(i).y);
            PosInfo posInfo = getPosInfo(points.get(i).x, points.get(i).y);
            int row = posInfo.row;
            int col = posInfo.col;
            float coverRateX = posInfo.coverRateX;
            float coverRateY = posInfo.coverRateY;
            // 触碰到了图片
            if (row >= 0 && col >= 0 && row <= roundData.row - 1 && col <= roundData.col - 1) {
                // 判断是否涂到了临近的格子
                boolean coverEnough = (coverRateX >= 0.1 && coverRateX <= 0.9 && coverRateY >= 0.1 && coverRateY <= 0.9);
                // 操作1的特殊处理：涂到周围的格子也会换色
                coverEnough = coverEnough || (operation == DrawActivity.OP_TAP);
                // 当前格子
                Pixel pixel = roundData.map.get(row).get(col);
                // 橡皮擦经常要用到，单独处理
                if (isEraser) {
                    ArrayList<RecordBaseItemWithPixel> alist = new ArrayList<RecordBaseItemWithPixel>();
                    if (pixel.selected) {
                        alist.add(new RecordBaseItemWithPixel(row, col, pixel.id, pixel));
                        updateSelected(alist, false);
                        shouldDrawList[3] = true;
                    }
                    continue;
                }
                // 过滤掉已经涂色的格子
                if (pixel.curId == curId && pixel.selected) {
                    continue;
                }
                if (!coverEnough && pixel.id != curId) {
                    continue;
                }
                // 设置当前的操作
                drawOperation = operation;

                if (isProtected && pixel.id != curId) {
                    continue; // 处于保护模式下则不给涂上颜色
                }
                ArrayList<RecordBaseItemWithPixel> alist = new ArrayList<RecordBaseItemWithPixel>();
                alist.add(new RecordBaseItemWithPixel(row, col, curId, pixel));
                updateSelected(alist, true);
                shouldDrawList[3] = true;
            } else {
                // 没有触碰到图片上
                break;
            }
        }
        render();
    }

    /**
     * Looks in row-major order for the first cell of the current colour that is unpainted or
     * painted wrong. If none exists, it does nothing and plays no sound. While cells are smaller
     * than minCellSize, it zooms in first and then calls itself again after 400ms, once enlarge's
     * 300ms animation has finished. Otherwise it pans so the top-left corner of that cell moves to
     * the centre of the view.
     */
    public void goNextPosition() {

        matrix.getValues(matrixValues);
        float curOffsetX = matrixValues[Matrix.MTRANS_X];
        float curOffsetY = matrixValues[Matrix.MTRANS_Y];
        float curSize = getCurSize();

        boolean findPosition = false;
        int desColId = 0;
        int desRowId = 0;

        for (int i = 0; i < roundData.row; ++i) {
            boolean findThisRow = false;
            for (int j = 0; j < roundData.col; ++j) {
                Pixel pixel = roundData.map.get(i).get(j);
                if (pixel.id == curId && (pixel.selected == false || pixel.id != pixel.curId)) {
                    findThisRow = true;
                    findPosition = true;
                    desRowId = i;
                    desColId = j;
                    break;
                }
            }
            if (findThisRow) {
                break;
            }
        }

        if (findPosition) {
            SoundManager.getSoundManager(getContext()).playShort(SoundManager.ITEM_HINT);
            if (getCurSize() < minCellSize) {
                enlarge();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goNextPosition();
                    }
                }, 400);
            } else {
                float distanceX = canvasWidth / 2 - (curOffsetX + desColId * curSize);
                float distanceY = canvasHeight / 2 - (curOffsetY + desRowId * curSize);
                doAnimate(distanceX, distanceY, 300);
            }
        }
    }

    /**
     * Unselects every cell whose recorded colour differs from its correct id and resets that
     * colour, all in one batch and one record message.
     */
    public void doMagicEraser() {
        ArrayList<RecordBaseItemWithPixel> list = new ArrayList<RecordBaseItemWithPixel>();
        for (int y = 0; y < roundData.row; ++y) {
            for (int x = 0; x < roundData.col; ++x) {
                Pixel pixel = roundData.map.get(y).get(x);
                if (pixel.curId != pixel.id) {
                    list.add(new RecordBaseItemWithPixel(y, x, pixel.id, pixel));
                }
            }
        }
        updateSelected(list, false);
        shouldDrawList[3] = true;
        render();
    }

    /**
     * Paints every non-white cell inside a disc of radius 5 cells around the touched cell, giving
     * each its correct id. The test is squared distance up to 25, which covers 81 cells when the
     * disc lies fully inside the grid. Because every item is correct, updateSelected plays a
     * success sound.
     */
    public void boomAt(float ux, float uy) {
        matrix.getValues(matrixValues);

        PosInfo posInfo = getPosInfo(ux, uy);
        int row = posInfo.row;
        int col = posInfo.col;
        ArrayList<RecordBaseItemWithPixel> list = new ArrayList<RecordBaseItemWithPixel>();

        for (int i = row - 5; i < row + 5 + 1; ++i) {
            for (int j = col - 5; j < col + 5 + 1; ++j) {
                if (i < 0 || j < 0 || i > roundData.row - 1 || j > roundData.col - 1) {
                    continue;
                }
                if ((i - row) * (i - row) + (j - col) * (j - col) <= 25) {
                    Pixel pixel = roundData.map.get(i).get(j);
                    String colorCode = roundData.colors.get(pixel.id)[1];
                    if (!colorCode.equals("#ffffff")) {
                        list.add(new RecordBaseItemWithPixel(i, j, pixel.id, pixel));
                    }
                }
            }
        }

        updateSelected(list, true);
        shouldDrawList[3] = true;

        render();
    }

    /**
     * Moves the magnifier centre without painting anything.
     */
    public void setMagnifierDirect(float x, float y) {
        drawPoint.set(x, y);
        render();
    }

    /**
     * Returns the on-screen cell width in pixels. For example, cellSize 27 at scale 2 gives 54.
     */
    public float getCurSize() {
        matrix.getValues(matrixValues);
        return cellSize * matrixValues[Matrix.MSCALE_X];
    }

    /**
     * The numbers layer has to be redrawn because protection changes how the other colours'
     * numbers are dimmed.
     */
    public void setShouldProtect(boolean shouldProtect) {
        isProtected = shouldProtect;
        shouldDrawList[0] = true;
        render();
    }

    /**
     * Does nothing without an attached activity or while an animation has operations locked. When
     * the scale is above 1.1, the focus is derived from the current scale and translation; for x,
     * this is the view point the current transform leaves in place. Near scale 1, where dividing
     * by scale - 1 would blow up, or when a value comes out as exactly 0, the focus falls back to
     * the centre of the width and of the area below marginTop. For example, a height of 1920 with
     * marginTop 360 gives a focusY of 1140.
     */
    public void shrink(boolean instant) {
        if (mAttachActivity != null) {
            if (!mAttachActivity.allowOperation) {
                return;
            }
        } else {
            return;
        }

        matrix.getValues(matrixValues);
        float dx = -matrixValues[Matrix.MTRANS_X];
        float dy = -matrixValues[Matrix.MTRANS_Y] + marginTop;

        float focusX = 0;
        float focusY = 0;
        if (matrixValues[Matrix.MSCALE_X] > 1.1) {
            focusX = dx / (matrixValues[Matrix.MSCALE_X] - 1);
        }
        if (matrixValues[Matrix.MSCALE_Y] > 1.1) {
            focusY = (dy + marginTop * (1 + matrixValues[Matrix.MSCALE_Y])) / (matrixValues[Matrix.MSCALE_Y] - 1);
        }
        if (focusX == 0) {
            focusX = canvasWidth / 2;
        }
        if (focusY == 0) {
            focusY = marginTop + (canvasHeight - marginTop) / 2;
        }
        if (instant) {
            // A factor of 1 over the current scale brings the grid back to exactly the view width,
            // which is fully zoomed out.
            doAnimate(canvasWidth / (bitmapSize * matrixValues[Matrix.MSCALE_X]), focusX, focusY, 400);
        } else {
            // Without instant, a large zoom first steps down to middleCellSize. The 20 added here
            // is in pixels, not dp.
            if (getCurSize() > middleCellSize + 20) {
                doAnimate(middleCellSize / getCurSize(), focusX, focusY, 300);
            } else {
                doAnimate(canvasWidth / (bitmapSize * matrixValues[Matrix.MSCALE_X]), focusX, focusY, 400);
            }

        }
    }

    /**
     * Uses the same locking and focus rules as shrink. Small cells step up to middleCellSize, and
     * anything from about that size upward goes to maxCellSize.
     */
    public void enlarge() {
        if (mAttachActivity != null) {
            if (!mAttachActivity.allowOperation) {
                return;
            }
        } else {
            return;
        }
        matrix.getValues(matrixValues);
        float dx = -matrixValues[Matrix.MTRANS_X];
        float dy = -matrixValues[Matrix.MTRANS_Y] + marginTop;

        float focusX = 0;
        float focusY = 0;
        if (matrixValues[Matrix.MSCALE_X] > 1.1) {
            focusX = dx / (matrixValues[Matrix.MSCALE_X] - 1);
        }
        if (matrixValues[Matrix.MSCALE_Y] > 1.1) {
            focusY = (dy + marginTop * (1 + matrixValues[Matrix.MSCALE_Y])) / (matrixValues[Matrix.MSCALE_Y] - 1);
        }
        if (focusX == 0) {
            focusX = canvasWidth / 2;
        }
        if (focusY == 0) {
            focusY = marginTop + (canvasHeight - marginTop) / 2;
        }
        if (getCurSize() < middleCellSize - 20) {
            doAnimate(middleCellSize / getCurSize(), focusX, focusY, 300);
        } else {
            doAnimate(maxCellSize / getCurSize(), focusX, focusY, 300);

        }
    }

    /**
     * Changes the given Pixel objects in place. It sets selected and sets curId to each item's id,
     * which is what later layer redraws and the activity read. Callers still have to set the layer
     * 3 flag and call render(). Then it gives feedback, updates the activity's progress and colour
     * status, and sends the records to the record thread.
     */
    public void updateSelected(ArrayList<RecordBaseItemWithPixel> list, boolean selected) {
        if (drawActivityNotAvailable()) {
            return;
        }
        ArrayList<RecordBaseItem> rest = new ArrayList<RecordBaseItem>();
        boolean rightClick = true;
        for (int i = 0; i < list.size(); ++i) {
            RecordBaseItemWithPixel item = list.get(i);
            Pixel p = item.pixel;
            p.selected = selected;
            p.curId = list.get(i).id;
            // Each item painted with the wrong colour vibrates for 100ms and suppresses the
            // success sound for the whole batch.
            if (selected && p.curId != p.id) {
                if (ContextUtil.activityIsAlive(mAttachActivity)) {
                    mAttachActivity.vibrator.vibrate(100);
                }
                rightClick = false;
            }
            rest.add(new RecordBaseItem(item.row, item.col, item.id));
        }
        if (selected && rightClick) {
            // The random value lies in 0 to 3 and picks one of the four success sounds. An empty
            // batch with selected set to true also plays one.
            int rand = (int) (Math.random() * 4);
            SoundManager.getSoundManager(getContext()).playShort(
                    new int[] { SoundManager.RIGHT_1, SoundManager.RIGHT_2, SoundManager.RIGHT_3, SoundManager.RIGHT_4 }[rand]);
        }
        if (mAttachActivity != null) {
            if (ContextUtil.activityIsAlive(mAttachActivity)) {
                mAttachActivity.updateProgress(DrawActivity.UPDATE_FROM_PROGRESS_CHANGED);
            }
            if (ContextUtil.activityIsAlive(mAttachActivity)) {
                mAttachActivity.updateColorStatus();
            }
        }
        Message mMessage = new Message();
        Bundle bundle = new Bundle();
        // The record list is wrapped in an outer list that RecordThread unwraps with get(0).
        ArrayList nestRest = new ArrayList();
        nestRest.add(rest);

        bundle.putParcelableArrayList("list", nestRest);
        bundle.putBoolean("selected", selected);
        mMessage.setData(bundle);
        recordRunable.mHandler.sendMessage(mMessage);
    }

    /**
     * Only schedules onDraw. The work done on the next frame depends on which shouldDrawList
     * entries are set.
     */
    public void render() {
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // shouldRun is read only once, at the start of RecordThread.run, before the looper is set
        // up. A loop already running ends once the records sent so far are written.
        shouldRun = false;
        if (recordRunable.mHandler != null) {
            recordRunable.mHandler.getLooper().quitSafely();
        }
    }

    /**
     * Returns the colour id currently used for painting.
     */
    public int getCurId() {
        return curId;
    }
}
