/*
 * Runs the paint-by-number screen. It loads a picture's RoundData from the cache, a user upload or
 * an asset, renders it into DrawView, and builds a palette of ColorItemView entries and four prop
 * buttons whose counts come from GameProps. Canvas touches go through MOnTouchListener, which
 * separates taps, one-finger strokes and two-finger pinch or scroll, then hands points to
 * DrawView. Progress and per-colour completion are counted on background threads that post Bundles
 * to drawHandler, which updates the progress bar, saves progress, offers ad dialogs at 30% and
 * 60%, and moves to the next unfinished colour. onPause caches the round data and posts an
 * IMAGE_CACHE_CHANGED event.
 */
package landero.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import landero.R;
import landero.activity_assist.DrawActAdSubsHelper;
import landero.bean.ImageData;
import landero.bean.Pixel;
import landero.bean.Point;
import landero.bean.RoundData;
import landero.commercial.IVideoRewardCallback;
import landero.commercial.RewardVideoAdHelper;
import landero.common.Constans;
import landero.common.MessageEvent;
import landero.data.DbHelper;
import landero.data.GameProps;
import landero.data.ImageFileHelper;
import landero.data.dbmodel.ImageWorkInfo;
import landero.dialog.DialogManager;
import landero.manager.ShowBubbleManager;
import landero.manager.SoundManager;
import landero.util.LongPressDetector;
import landero.util.Util;
import landero.view.ColorItemView;
import landero.view.DrawView;
import landero.view.EraserView;
import landero.view.IconWithTagView;
import landero.view.ProgressView;

/**
 * 涂色界面
 */
public class DrawActivity extends BaseAppCompatActivity {
    public static final String TAG = "DrawActivity";
    public static final String IMAGE_ID = "image_id";
    /**
     * Message codes for drawHandler. UPDATE_PROGRESS carries "progress", "wrong" and "from";
     * UPDATE_COLOR_STATUS carries a colour index "id" and a "finished" flag.
     */
    final int UPDATE_PROGRESS = 0;
    final int UPDATE_COLOR_STATUS = 1;
    public String materialId;
    /**
     * Values for the "from" field of progress messages. Only UPDATE_FROM_PROGRESS_CHANGED, and
     * only with rising progress, can open the in-drawing ad dialogs, so the first count made by
     * init never opens one.
     */
    public static int UPDATE_FROM_INIT = 0;
    public static int UPDATE_FROM_PROGRESS_CHANGED = 1;
    RoundData roundData;
    DrawView drawView;
    LinearLayout colorGroup;
    /**
     * When false, onTouch returns false for one-finger moves before any stroke is painted; pinch
     * and tap handling are not affected.
     */
    public boolean allowOperation = true;
    LongPressDetector detector = null;
    Gson gson = new Gson();
    Context context = this;
    /**
     * Maps each GameProps prop constant to its button, so refreshToolView and updateToolStatus can
     * reach all four props by key; init fills it before anything reads it.
     */
    HashMap<Integer, IconWithTagView> toolViewHashMap = new HashMap<>();
    /**
     * Becomes true after the first UPDATE_PROGRESS message is handled. Until then the finish
     * sound, shrink and toast are held back, so opening a picture that is already complete does
     * not replay them.
     */
    boolean hasInitProgress = false;
    boolean hasInitColorFinished = false;
    /**
     * Set once the user paints by tap or stroke. The automatic jump to ShareActivity at 100%
     * requires it, so merely opening a finished picture does not jump.
     */
    boolean hasPained = false;
    /**
     * One reusable toast per screen edge. toast() cancels the opposite one, so at most one of them
     * is on screen at a time.
     */
    Toast topToast = null;
    Toast bottomToast = null;
    public Vibrator vibrator;
    /**
     * canJumpShare is set again in onResume and cleared by the share button or by the delayed jump
     * itself; hasJump limits the automatic jump to once per activity instance.
     */
    boolean canJumpShare = true;
    boolean hasJump = false;
    DrawActAdSubsHelper drawActAdSubsHelper;
    //多点触控相关
    public static final int PINCH_MODE_FREE = 0;
    public static final int PINCH_MODE_SCALE = 1;
    /**
     * Becomes PINCH_MODE_SCALE when a second finger lands and returns to free on the final up or
     * cancel. It decides which gesture counter the up event bumps and whether pointer-up rebuilds
     * the centre.
     */
    private int pinchMode = PINCH_MODE_FREE;
    /**
     * Finger spread at the last applied scale step; each zoom ratio is measured against it, not
     * against the previous move event.
     */
    private float lastDistance;
    /**
     * scaleCenter is the current two-finger centre, lastCenter the previous reference point for
     * scroll deltas and stroke filling, and downCenter the first finger's landing spot for the tap
     * test.
     */
    private Point scaleCenter = new Point();
    private Point lastCenter = new Point();
    private Point downCenter = new Point();

    /**
     * While false, the up event counts the gesture as single- or double-finger; it is cleared on
     * every up or cancel.
     */
    private boolean hasLongPressed = false;
    /**
     * True from the first touch until the finger moves more than 5 px from downCenter or a second
     * finger lands. An up or cancel with it still true is handled as a tap.
     */
    private boolean isTap = true;

    public static final int TAP_MODE_NORMAL = 0;//正常涂色,长按/长按移动涂色效果一样
    public static final int TAP_MODE_BOOM = 1;//炸弹模式
    /**
     * updateToolStatus sets TAP_MODE_BOOM when the bomb is armed, which makes the next qualifying
     * tap detonate instead of painting.
     */
    private int tapMode = TAP_MODE_NORMAL;

    /**
     * Latest fraction of non-white cells painted correctly, from 0 to 1, written only in
     * drawHandler from updateProgress results.
     */
    private float mProgress;
    /**
     * Count of wrongly selected cells from the last progress scan; it is passed to the bubble
     * manager to decide on the magic eraser hint.
     */
    private int wrongCount;

    /**
     * Two helpers with different ad placements: the first refills an empty prop from onClick, the
     * second pays the bonus offered in the 30% and 60% dialogs.
     */
    private RewardVideoAdHelper mRewardVideoHelper;
    private RewardVideoAdHelper mInDrawingVideoHelper;

    /**
     * Each flag lets its milestone dialog open at most once per activity instance. The flag is
     * cleared before checking whether another dialog is showing, so a milestone skipped that way
     * is not offered again.
     */
    private boolean shouldShowAdAt30 = true;
    private boolean shouldShowAdAt60 = true;

    private Dialog inDrawingAdDialog;

    @SuppressLint("HandlerLeak")
    Handler drawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    // Kept only to compare with the new value; the ad milestones open only when
                    // progress has risen.
                    float lastProgress = mProgress;
                    mProgress = msg.getData().getFloat("progress");
                    wrongCount = msg.getData().getInt("wrong");
                    int from = msg.getData().getInt("from");
                    ShowBubbleManager.getShowBubbleManager().triggerMagicEraser(wrongCount, mProgress);
                    // Progress is saved on every message, including the one from init, so the
                    // stored value follows erasures as well as gains.
                    DbHelper.saveOrUpdateImageProgress(materialId, mProgress);
                    // On the first message after opening, hasInitProgress is still false, so a
                    // picture already at 1.0 skips the finish sound, shrink and toast.
                    if (mProgress >= 1 && hasInitProgress) {
                        SoundManager.getSoundManager(context).playShort(SoundManager.THROUGH);
                        drawView.shrink(true);
                        toast(getResources().getString(R.string.toast_finished_work), true);
                    }
                    ProgressView progressView = (ProgressView) findViewById(R.id.progress_view);
                    progressView.setProgress(mProgress);
                    progressView.invalidate();

                    // Random prop type from 0 to 3; for example 0.73 × 4 = 2.92 truncates to 2.
                    // The listener tags the claim view with it so the reward callback knows which
                    // prop to credit.
                    int type = (int) (Math.random() * 4);
                    // The 30% window is 0.3 ≤ p < 0.6. A rise from 0.25 to 0.31 opens it; a jump
                    // from 0.25 straight to 0.65 misses it and only meets the 60% check below.
                    if (mProgress >= 0.3 && mProgress < 0.6 && shouldShowAdAt30 && from == UPDATE_FROM_PROGRESS_CHANGED && mProgress > lastProgress) {
                        TLog.i(TAG, "UPDATE_PROGRESS type = [%s]", type);
                        shouldShowAdAt30 = false;
                        // Returning here ends handling of this message, so the progress bar, share
                        // icon, auto-jump and hasInitProgress updates below wait for the next
                        // progress message.
                        if (inDrawingAdDialog != null && inDrawingAdDialog.isShowing()) {
                            return;
                        }
                        // The dialog gets the prop type and the amount 3. A tap on its claim
                        // button starts the in-drawing video, whose close callback adds 3 of that
                        // prop.
                        inDrawingAdDialog = DialogManager.showInDrawingAdDialog(DrawActivity.this, type, 3, R.string.pixel_painting_progress_30, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (view != null) {
                                    int viewId = view.getId();
                                    if (viewId == R.id.tv_click_to_claim) {
                                        view.setTag(R.id.property_type, type);
                                        playInDrawingIncentiveAd(view);
                                    }
                                }
                            }
                        });
                    }

                    // The 60% window is 0.6 ≤ p ≤ 1, with the same rising-progress and single-use
                    // rules as the 30% window.
                    if (mProgress >= 0.6 && mProgress <= 1 && shouldShowAdAt60 && from == UPDATE_FROM_PROGRESS_CHANGED && mProgress > lastProgress) {
                        TLog.i(TAG, "UPDATE_PROGRESS type = [%s]", type);
                        shouldShowAdAt60 = false;
                        if (inDrawingAdDialog != null && inDrawingAdDialog.isShowing()) {
                            return;
                        }
                        inDrawingAdDialog = DialogManager.showInDrawingAdDialog(DrawActivity.this, type, 3, R.string.pixel_painting_progress_60, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (view != null) {
                                    int viewId = view.getId();
                                    if (viewId == R.id.tv_click_to_claim) {
                                        view.setTag(R.id.property_type, type);
                                        playInDrawingIncentiveAd(view);
                                    }
                                }
                            }
                        });
                    }

                    // The share/save button shows the green check icon at 100% and the save icon
                    // below that, and is refreshed on every progress message.
                    ImageView caozuo = (ImageView) findViewById(R.id.btn_share);
                    if (mProgress >= 1) {
                        caozuo.setImageDrawable(getResources().getDrawable(R.drawable.correct_green));
                    } else {
                        caozuo.setImageDrawable(getResources().getDrawable(R.drawable.pixel_painting_save));
                    }
                    // Automatic jump: the button bounces 5 times, then ShareActivity opens after 3
                    // s. This happens unless the share button cleared canJumpShare in the
                    // meantime, which stops a second ShareActivity from opening.
                    if (hasPained && mProgress >= 1 && canJumpShare && !hasJump) {
                        hasJump = true;
                        YoYo.with(Techniques.Bounce).duration(600).repeat(5).playOn(caozuo);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (canJumpShare) {
                                    Intent intent = new Intent();
                                    intent.setClass(context, ShareActivity.class);
                                    intent.putExtra("materialId", materialId);
                                    startActivity(intent);
                                }
                                canJumpShare = false;
                            }
                        }, 3000);
                    }
                    // Set last, so every check above still saw the value from before this message.
                    hasInitProgress = true;
                    break;
                case UPDATE_COLOR_STATUS:
                    // A palette view's id is its colour index, set in addColorToGroup, so
                    // findViewById(id) reaches the matching palette item.
                    int id = msg.getData().getInt("id");
                    boolean finished = msg.getData().getBoolean("finished");
                    ColorItemView colorItemView = (ColorItemView) findViewById(id);
                    colorItemView.setFinished(finished);
                    hasInitColorFinished = true;
                    ColorItemView curColorItemView = (ColorItemView) findViewById(drawView.getCurId());
                    // The palette advances only when the colour that just finished is the one
                    // currently active; finishing another colour only marks its item.
                    if (curColorItemView.getFinished() && drawView.getCurId() == id) {
                        // Picks the first unfinished non-white index, but prefers curId + 1. For
                        // example, with active 3 finished and unfinished {1, 4, 6}: 1 is taken
                        // first, 4 replaces it because 4 = 3 + 1, and 6 changes nothing. With all
                        // colours finished it stays -1 and no switch happens.
                        int nextPaintId = -1;
                        for (int i = 0; i < roundData.colors.size(); i++) {
                            if (!roundData.colors.get(i)[0].equals("#ffffff")) {
                                ColorItemView candidateView = (ColorItemView) findViewById(i);
                                if (!candidateView.getFinished()) {
                                    if (nextPaintId == -1 || i == drawView.getCurId() + 1) {
                                        nextPaintId = i;
                                    }
                                }
                            }
                        }
                        if (nextPaintId >= 0) {
                            final int finalNextPaintId = nextPaintId;
                            // The switch to the next colour waits 200 ms before setActiveColor
                            // runs.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setActiveColor(finalNextPaintId);
                                }
                            }, 200);
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Gesture and control counters for the session. onResume clears them, and sendRoundData turns
     * them into per-30-second rates.
     */
    private int switchColorCount = 0;//切换颜色
    private int tapPaintCount = 0;//点击涂色 不含长按 不含长按移动
    private int longPressPaintCount = 0;//长按涂色/长按移动涂色
    private int switchModeCount = 0;

    private int singleFingerCount = 0;
    private int doubleFingerCount = 0;
    private int enlargeCount = 0;
    private int shrinkCount = 0;//缩小,缩回去

    /**
     * Set in onResume; sendRoundData subtracts it to get the play time of this foreground stretch.
     */
    private long mStartTime;
    public static final String SWITCH_COLOR_COUNT = "switch_color_count";
    public static final String TAP_PAINT_COUNT = "tap_paint_count";
    public static final String LONG_PRESS_PAINT_COUNT = "long_press_paint_count";
    public static final String SWITCH_MODE_COUNT = "switch_mode_count";//切换绘画模式

    public static final String SINGLE_FINGER_COUNT = "single_finger_count";//单指
    public static final String DOUBLE_FINGER_COUNT = "double_finger_count";//双指
    public static final String ENLARGE_COUNT = "enlarge_count";//放大
    public static final String SHRINK_COUNT = "shrink_count";//缩小,缩回去

    //放大模式,画笔模式
    public static final int LONG_PRESS_PEN = 0;//画笔,能够绘画
    public static final int LONG_PRESS_MAGNIFIER = 1;//能够放大

    public static final int OP_SCROLL = 0;
    public static final int OP_TAP = 1;

    /**
     * Called from onResume, so the counters cover the same stretch as mStartTime.
     */
    private void initDataCount() {
        switchColorCount = 0;
        tapPaintCount = 0;
        longPressPaintCount = 0;
        switchModeCount = 0;
        singleFingerCount = 0;
        doubleFingerCount = 0;
        enlargeCount = 0;
        shrinkCount = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // May be null or empty; init checks for that and finishes the activity before using it.
        materialId = getIntent().getStringExtra(IMAGE_ID);
        setContentView(R.layout.activity_draw);
        init();
        drawActAdSubsHelper = new DrawActAdSubsHelper(this, materialId);
        // The two placement constants separate prop refill videos from the in-drawing bonus
        // videos.
        mRewardVideoHelper = new RewardVideoAdHelper(this, Constans.AD_REWARD_PROPERTY_TU);
        mInDrawingVideoHelper = new RewardVideoAdHelper(this, Constans.AD_IN_DRAW_TU);
    }

    /**
     * 作画中奖励广告
     */
    private void playInDrawingIncentiveAd(View view) {
        // On close, the callback reads the prop type from the view's property_type tag, set by the
        // dialog listener, adds 3 to that prop's stored count and refreshes the counters. A failed
        // video only logs.
        TLog.i(TAG, "playInDrawingIncentiveAd");
        if (mInDrawingVideoHelper != null) {
            mInDrawingVideoHelper.setCallback(new IVideoRewardCallback() {
                @Override
                public void onVideoClosed(View view) {
                    TLog.i(TAG, "onVideoClosed view = [%s]", view);
                    GameProps.savePropStorage((Integer) view.getTag(R.id.property_type),
                            GameProps.getPropStorage((Integer) view.getTag(R.id.property_type), getApplicationContext()) + 3,
                            getApplicationContext());
                    refreshToolView();
                }

                @Override
                public void onVideoFailed(View view) {
                    TLog.w(TAG, "onVideoFailed view = [%s]", view);
                }
            });
            mInDrawingVideoHelper.startRewardAD(view);
        }
    }

    /**
     * Launch helper. The id travels as the IMAGE_ID extra that onCreate reads into materialId.
     */
    public static void startActivity(Context context, String materialId) {
        Intent intent = new Intent(context, DrawActivity.class);
        intent.putExtra(IMAGE_ID, materialId);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting canJumpShare again lets the automatic jump fire after returning from another
        // screen, as long as hasJump is still false.
        canJumpShare = true;
        mStartTime = System.currentTimeMillis();
        SoundManager.getSoundManager(this).playLongBgm(SoundManager.PAINT_BGM);
        initDataCount();
    }

    protected void init() {
        // Without an id nothing can be loaded, so the activity ends before any view is touched.
        if (TextUtils.isEmpty(materialId)) {
            finish();
            return;
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        drawView = (DrawView) findViewById(R.id.canvas);
        drawView.setOnTouchListener(new MOnTouchListener());
        colorGroup = (LinearLayout) findViewById(R.id.color_list);
        String jsonString;
        // Source order: a cached RoundData JSON, which holds saved painting state, comes first.
        // Otherwise ids containing "up" load a user upload and all others load an asset, each
        // parsed as ImageData and wrapped in a new RoundData. A null ImageData finishes the
        // activity.
        if (ImageFileHelper.hasCacheFile(this, materialId)) {
            jsonString = ImageFileHelper.getCacheFileJson(this, materialId);
            roundData = gson.fromJson(jsonString, RoundData.class);
            // Only the cached path calls initColors; the other two paths build RoundData through
            // its ImageData constructor.
            roundData.initColors();
        } else {
            if (materialId.contains("up")) {
                //user upload
                jsonString = ImageFileHelper.getUserUploadFileJson(this, materialId);
                ImageData imageData = gson.fromJson(jsonString, ImageData.class);
                if (imageData == null) {
                    finish();
                    return;
                }
                roundData = new RoundData(imageData);
            } else {
                //asset
                jsonString = ImageFileHelper.getAssetFileJson(this, materialId);
                ImageData imageData = gson.fromJson(jsonString, ImageData.class);
                if (imageData == null) {
                    finish();
                    return;
                }
                roundData = new RoundData(imageData);
            }
        }

        // Uses the first colour index whose hex is not "#ffffff"; for example, [white, red, blue]
        // gives 1. Each colour entry is a String array where [0] is the hex and [2] is "y" when
        // the colour is protected. If every colour is white, the starting value 1 stays.
        int defaultCurId = 1;
        for (int i = 0; i < roundData.colors.size(); i++) {
            if (!roundData.colors.get(i)[0].equals("#ffffff")) {
                defaultCurId = i;
                break;
            }
        }
        // The default colour's protection flag is passed to both DrawView and the shield button,
        // so they agree from the start.
        boolean isProtected = roundData.colors.get(defaultCurId)[2].equals("y");

        //1.进入页面, 绘制画作内容
        drawView.init(roundData, defaultCurId, isProtected);
        drawView.render();

        //2.设置道具类型和道具数量
        IconWithTagView boomView = (IconWithTagView) findViewById(R.id.boom);
        // The property_type tag on each prop button tells the reward-ad callbacks which prop to
        // refill when the button itself is passed as the ad view.
        boomView.setTag(R.id.property_type, GameProps.BOMB);

        IconWithTagView magicEraser = (IconWithTagView) findViewById(R.id.magic_eraser);
        magicEraser.setTag(R.id.property_type, GameProps.MAGIC_ERASER);

        IconWithTagView protectView = (IconWithTagView) findViewById(R.id.protect);
        protectView.setTag(R.id.property_type, GameProps.PROTECT);

        IconWithTagView promptView = (IconWithTagView) findViewById(R.id.prompt);
        promptView.setTag(R.id.property_type, GameProps.PROMPT);

        toolViewHashMap.put(GameProps.BOMB, boomView);
        toolViewHashMap.put(GameProps.MAGIC_ERASER, magicEraser);
        toolViewHashMap.put(GameProps.PROTECT, protectView);
        toolViewHashMap.put(GameProps.PROMPT, promptView);

        // Each button gets its icon and stored count. Only the shield can start active, and only
        // when the default colour is already protected.
        toolViewHashMap.get(GameProps.BOMB).init(R.drawable.bomb, GameProps.getPropStorage(GameProps.BOMB, this), false);
        toolViewHashMap.get(GameProps.MAGIC_ERASER).init(R.drawable.magic_eraser, GameProps.getPropStorage(GameProps.MAGIC_ERASER, this), false);
        toolViewHashMap.get(GameProps.PROTECT).init(R.drawable.protect, GameProps.getPropStorage(GameProps.PROTECT, this), isProtected);
        toolViewHashMap.get(GameProps.PROMPT).init(R.drawable.light, GameProps.getPropStorage(GameProps.PROMPT, this), false);

        //3.添加颜色列表
        addColorToGroup(roundData, defaultCurId);

        //4.设置提示气泡
        ShowBubbleManager showBubbleManager = ShowBubbleManager.getShowBubbleManager();
        // The bubble manager gets the same four prop buttons plus their bubble views, so it can
        // show hints beside them.
        showBubbleManager.setPropsViewMap(GameProps.MAGIC_ERASER, toolViewHashMap.get(GameProps.MAGIC_ERASER));
        showBubbleManager.setPropsViewMap(GameProps.BOMB, toolViewHashMap.get(GameProps.BOMB));
        showBubbleManager.setPropsViewMap(GameProps.PROTECT, toolViewHashMap.get(GameProps.PROTECT));
        showBubbleManager.setPropsViewMap(GameProps.PROMPT, toolViewHashMap.get(GameProps.PROMPT));

        showBubbleManager.setBubbleViewMap(GameProps.MAGIC_ERASER, findViewById(R.id.bubble_magic_eraser));
        showBubbleManager.setBubbleViewMap(GameProps.BOMB, findViewById(R.id.bubble_bomb));
        showBubbleManager.setBubbleViewMap(GameProps.PROTECT, findViewById(R.id.bubble_protect));
        showBubbleManager.setBubbleViewMap(GameProps.PROMPT, findViewById(R.id.bubble_prompt));

        // Long press starts in pen mode, with the brush icon shown as active.
        ImageView brushImage = (ImageView) findViewById(R.id.brush);
        brushImage.setImageDrawable(getResources().getDrawable(R.drawable.brush_active));
        drawView.longPressMode = LONG_PRESS_PEN;
        // The first progress and colour-status counts run in the background. UPDATE_FROM_INIT
        // keeps the ad dialogs from opening for this count.
        updateProgress(UPDATE_FROM_INIT);
        updateColorStatus();

        // Stores an ImageWorkInfo for this material with zeroed values each time the screen is
        // initialised.
        DbHelper.saveImageWorkInfo(new ImageWorkInfo(materialId, 0, 0L, 0));
    }

    public void updateColorStatus() {
        // A single background thread checks each non-white colour in turn and posts one
        // UPDATE_COLOR_STATUS message per colour; white colours get no message. It reads roundData
        // while the UI thread may change it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int k = 0; k < roundData.colors.size(); k++) {
                    if (!roundData.colors.get(k)[0].equals("#ffffff")) {
                        boolean finished = true;
                        for (int i = 0; i < roundData.row; i++) {
                            for (int j = 0; j < roundData.col; j++) {
                                Pixel pixel = roundData.map.get(i).get(j);
                                // A colour is unfinished as soon as one of its cells is unselected
                                // or holds another colour id. The scan breaks out of both loops at
                                // that first miss, so finished colours cost a full row × col pass.
                                if (pixel.id == k && (pixel.curId != pixel.id || !pixel.selected)) {
                                    finished = false;
                                    break;
                                }
                            }
                            if (!finished) {
                                break;
                            }
                        }
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", k);
                        if (finished) {
                            bundle.putBoolean("finished", true);
                        } else {
                            bundle.putBoolean("finished", false);
                        }
                        message.setData(bundle);
                        message.what = UPDATE_COLOR_STATUS;
                        drawHandler.sendMessage(message);
                    }
                }
            }
        }).start();
    }

    /**
     * Scans the whole grid on a new thread. total counts non-white cells, my counts cells selected
     * with the right colour, and the wrong count covers selected white cells plus selected cells
     * with the wrong colour. The result goes to drawHandler together with the caller's from tag.
     */
    public void updateProgress(final int from) {
        TLog.i(TAG, "updateProgress from  = [%s]", from);
        //计算进度
        new Thread(new Runnable() {
            @Override
            public void run() {
                int my = 0;
                int total = 0;
                int wrongSelectCount = 0;
                for (int i = 0; i < roundData.row; i++) {
                    for (int j = 0; j < roundData.col; j++) {
                        Pixel pixel = roundData.map.get(i).get(j);
                        boolean isWhite = roundData.colors.get(pixel.id)[0].equals("#ffffff");
                        if (!isWhite) {
                            total++;
                        }
                        if (!isWhite && pixel.id == pixel.curId && pixel.selected) {
                            my++;
                        }
                        if ((isWhite && pixel.selected) || (!isWhite && pixel.selected && pixel.id != pixel.curId)) {
                            wrongSelectCount++;
                        }
                    }
                }
                Message message = new Message();
                Bundle bundle = new Bundle();
                // For example, 120 correct out of 400 non-white cells gives 0.3. A picture with no
                // non-white cells gives 0f / 0, which is NaN in float arithmetic.
                bundle.putFloat("progress", ((float) my) / total);
                bundle.putInt("wrong", wrongSelectCount);
                bundle.putInt("from", from);
                message.setData(bundle);
                message.what = UPDATE_PROGRESS;
                drawHandler.sendMessage(message);
            }
        }).start();
    }

    private void addColorToGroup(RoundData roundData, int curId) {
        // Every new palette item shares the layout params of the color_item view from the layout,
        // read before the group is cleared.
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) ((ColorItemView) findViewById(R.id.color_item)).getLayoutParams();
        colorGroup.removeAllViews();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter and the click sound run even when a stroke is in progress and the
                // switch is then ignored.
                switchColorCount++;
                SoundManager.getSoundManager(context).playShort(SoundManager.PAINT_CHOOSE_COLOR);
                if (drawView.isDrawing) {
                    return;
                }
                setActiveColor(view.getId());
            }
        };
        for (int i = 0; i < roundData.colors.size(); i++) {
            if (!roundData.colors.get(i)[0].equals("#ffffff")) {
                ColorItemView colorItemView = new ColorItemView(this);
                // The colour index becomes the view id; setActiveColor and drawHandler rely on
                // this to find items with findViewById. White colours get no palette item.
                colorItemView.setId(i);
                // The label comes from colorMap, the number shown for this colour index, which is
                // also the number used in the shield toasts.
                colorItemView.setText(String.valueOf(roundData.colorMap.get(i)));
                colorItemView.setColor(roundData.colors.get(i)[0]);
                colorItemView.setOnClickListener(onClickListener);
                colorItemView.setLayoutParams(layoutParams);
                // Items for colours already marked "y" start with the protected marker.
                if (roundData.colors.get(i)[2].equals("y")) {
                   colorItemView.setProtected(true);
                }
                if (i == curId) {
                    colorItemView.toggleActive();
                }
                colorGroup.addView(colorItemView);
            }
        }
    }

    public void setActiveColor(int id) {
        // DrawView switches to the new colour even when its item is already active; the view
        // updates below run only on a real switch.
        drawView.setUserPaintColorId(id);
        ColorItemView newColorItemView = (ColorItemView) findViewById(id);
        // Choosing a colour turns the eraser off in both DrawView and its button, so eraser and
        // colour are never active together.
        if (!newColorItemView.getActive()) {
            //先取消橡皮擦的active
            EraserView eraser = (EraserView) findViewById(R.id.normal_eraser);
            if (eraser.getActive()) {
                drawView.isEraser = false;
                eraser.toggleActive();
                eraser.invalidate();
            }
            //取消原来颜色的选中
            for (int i = 0; i < colorGroup.getChildCount(); i++) {
                ColorItemView colorItemView = (ColorItemView) colorGroup.getChildAt(i);
                if (colorItemView.getActive()) {
                    colorItemView.toggleActive();
                    colorItemView.invalidate();
                    break;
                }
            }
            //设置新的颜色选中
            if (newColorItemView.getProtected()) {
                updateToolStatus(GameProps.PROTECT, true);
            } else {
                updateToolStatus(GameProps.PROTECT, false);
            }
            newColorItemView.toggleActive();
            newColorItemView.invalidate();
            //触发气泡
            if (!newColorItemView.getProtected()) {
                ShowBubbleManager.getShowBubbleManager().calcNeedProtectBubble(roundData, id);
            }
        }
    }

    private void handleTap(MotionEvent me) {
        if (drawView == null) return;
        float x = me.getX();
        float y = me.getY();
        //格子太小时先放大
        if (drawView.getCurSize() < drawView.minCellSize) {
            enlargeCount++;
            drawView.doAnimate(drawView.middleCellSize / drawView.getCurSize(), x, y, 300);
        } else {
            // Detonating disarms the bomb and takes one from storage here; the stock was only
            // checked to be above zero when the bomb was armed in onClick.
            if (tapMode == TAP_MODE_BOOM) {
                SoundManager.getSoundManager(this).playShort(SoundManager.ITEM_BOMB);
                drawView.boomAt(x, y);
                updateToolStatus(GameProps.BOMB, false);
                GameProps.savePropStorage(GameProps.BOMB, GameProps.getPropStorage(GameProps.BOMB, this) - 1, this);
                refreshToolView(); //刷新道具栏的道具的数量状态
            } else if (tapMode == TAP_MODE_NORMAL) {
                tapPaintCount++;
                drawView.doUserPaint(x, y, OP_TAP);
                hasPained = true;
            }
        }
    }

    public void onClick(View v) {
        // All buttons are ignored while a stroke is in progress. Each prop branch uses the prop
        // when its stock is above zero; with no stock it starts a refill video and returns.
        if (drawView.isDrawing) return;
        int id = v.getId();
        //发射炸弹道具
        if (id == R.id.boom) {
            SoundManager.getSoundManager(context).playShort(SoundManager.NORMAL_CLICK);
            int propCount = GameProps.getPropStorage(GameProps.BOMB, this);
            if (propCount > 0) {
                // The bomb button only toggles the armed state; the stock is taken at detonation
                // in handleTap.
                if (tapMode == TAP_MODE_BOOM) {
                    //已经选中
                    updateToolStatus(GameProps.BOMB, false);
                } else {
                    //没有选中
                    toast("点击大块区域进行涂色。", false);
                    updateToolStatus(GameProps.BOMB, true);
                }
            } else {
                playRewardPropertyAds(v);
                return;
            }
        }
        //点击 保护 道具按钮
        else if (id == R.id.protect) {
            // The shield cannot be used in eraser mode.
            if (drawView.isEraser) {
                toast("Erase can't use shield.", false);
                return;
            }
            IconWithTagView iconWithTagView = (IconWithTagView) v;
            int propCount = GameProps.getPropStorage(GameProps.PROTECT, this);
            if (propCount > 0) {
                // An active shield cannot be switched off by tapping it; it only changes when
                // another colour is chosen.
                if (iconWithTagView.getActive()) {//不能取消, 只能切换
                    toast("数字 " + roundData.colorMap.get(drawView.getCurId()) + " 已经被保护", false);
                } else {
                    SoundManager.getSoundManager(this).playShort(SoundManager.ITEM_SHIELD);
                    drawView.setShouldProtect(true);
                    updateToolStatus(GameProps.PROTECT, true);
                    //更新drawView的数据
                    roundData.colors.get(drawView.getCurId())[2] = "y";
                    toast("已经保护了数字" + roundData.colorMap.get(drawView.getCurId()), false);
                    GameProps.savePropStorage(GameProps.PROTECT, propCount - 1, this);
                    refreshToolView(); //刷新道具栏的道具的数量状态
                }
            } else {
                playRewardPropertyAds(v);
                return;
            }
        }
        //点击 灯泡 道具按钮
        else if (id == R.id.prompt) {
            int propCount = GameProps.getPropStorage(GameProps.PROMPT, this);
            if (propCount > 0) {
                // A finished colour is refused before a prompt is spent; otherwise DrawView moves
                // to the next position and one prompt is taken.
                ColorItemView colorItemView = (ColorItemView) findViewById(drawView.getCurId());
                if (colorItemView.getFinished()) {
                    toast("This Color Has Already Finished", false);
                    return;
                }
                drawView.goNextPosition();
                GameProps.savePropStorage(GameProps.PROMPT, propCount - 1, this);
                refreshToolView(); //刷新道具栏的道具的数量状态
            } else {
                playRewardPropertyAds(v);
                return;
            }
        }
        //点击 橡皮擦 道具按钮
        else if (id == R.id.magic_eraser) {
            SoundManager.getSoundManager(context).playShort(SoundManager.NORMAL_CLICK);
            int propCount = GameProps.getPropStorage(GameProps.MAGIC_ERASER, this);
            if (propCount > 0) {
                // The magic eraser runs only after the dialog is confirmed. propCount is captured
                // when the dialog opens, so confirming stores that value minus one.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                AlertDialog alertDialog = builder
                        .setTitle(getResources().getString(R.string.dialog_use_magic_eraser))
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                drawView.doMagicEraser();
                                SoundManager.getSoundManager(context).playShort(SoundManager.ITEM_MAGICERASER);
                                // Clears wrong cells through DrawView, then stores the captured
                                // count minus one and refreshes the counters.
                                GameProps.savePropStorage(GameProps.MAGIC_ERASER, propCount - 1, context);
                                refreshToolView(); //刷新道具栏的道具的数量状态
                                toast("所有的错误都已经被清除了", false);
                            }
                        })
                        .create();
                alertDialog.show();
            } else {
                playRewardPropertyAds(v);
                return;
            }
        }
        //切换放大模式
        else if (id == R.id.magnifier) {
            SoundManager.getSoundManager(context).playShort(SoundManager.NORMAL_CLICK);
            switchModeCount++;
            // The toast appears only on an actual change from pen to magnifier, but the counter
            // and icons update on every tap.
            if (drawView.longPressMode == LONG_PRESS_PEN) {
                toast(getResources().getString(R.string.toast_change_to_magnifier), true);
            }
            drawView.longPressMode = LONG_PRESS_MAGNIFIER;
            ImageView brush = (ImageView) findViewById(R.id.brush);
            brush.setImageDrawable(getResources().getDrawable(R.drawable.brush));
            ImageView magnifier = (ImageView) findViewById(R.id.magnifier);
            magnifier.setImageDrawable(getResources().getDrawable(R.drawable.magnifier_active));
        }
        //切换画笔模式
        else if (id == R.id.brush) {
            SoundManager.getSoundManager(context).playShort(SoundManager.NORMAL_CLICK);
            switchModeCount++;
            if (drawView.longPressMode == LONG_PRESS_MAGNIFIER) {
                toast(getResources().getString(R.string.toast_change_to_brush), true);
            }
            drawView.longPressMode = LONG_PRESS_PEN;
            ImageView magnifier = (ImageView) findViewById(R.id.magnifier);
            magnifier.setImageDrawable(getResources().getDrawable(R.drawable.magnifier));
            ImageView brush = (ImageView) findViewById(R.id.brush);
            brush.setImageDrawable(getResources().getDrawable(R.drawable.brush_active));
        }
        //缩小按钮
        else if (id == R.id.shrink) {
            SoundManager.getSoundManager(context).playShort(SoundManager.SPECIAL_CLICK);
            shrinkCount++;
            drawView.shrink(false);
        }
        //放大按钮
        else if (id == R.id.enlarge) {
            SoundManager.getSoundManager(context).playShort(SoundManager.SPECIAL_CLICK);
            enlargeCount++;
            drawView.enlarge();
        }
        //选择橡皮擦
        else if (id == R.id.normal_eraser) {
            SoundManager.getSoundManager(context).playShort(SoundManager.PAINT_CHOOSE_ERASER);
            EraserView eraserView = (EraserView) v;
            // Tapping the active eraser does nothing; only choosing a colour in setActiveColor
            // turns it off.
            if (eraserView.getActive()) { //不能取消, 不做处理
                return;
            }
            //取消原来颜色的选中
            for (int i = 0; i < colorGroup.getChildCount(); i++) {
                ColorItemView colorItemView = (ColorItemView) colorGroup.getChildAt(i);
                if (colorItemView.getActive()) {
                    colorItemView.toggleActive();
                    colorItemView.invalidate();
                    break;
                }
            }
            // Entering eraser mode clears the active palette item and the shield button's look,
            // but leaves DrawView's protect flag as it was.
            drawView.isEraser = true;
            eraserView.toggleActive();
            eraserView.invalidate();

            IconWithTagView protect = (IconWithTagView) findViewById(R.id.protect);
            protect.setActive(false);
            protect.invalidate();
        }
        //分享,保存操作
        else if (id == R.id.btn_share) {
            SoundManager.getSoundManager(this).playShort(SoundManager.NORMAL_CLICK);
            // Clearing canJumpShare makes a pending automatic jump skip its own ShareActivity
            // launch.
            canJumpShare = false;
            Intent intent = new Intent();
            intent.setClass(this, ShareActivity.class);
            intent.putExtra("materialId", materialId);
            startActivity(intent);
        } else if (id == R.id.btn_back) {
            SoundManager.getSoundManager(this).playShort(SoundManager.NORMAL_CLICK);
            finish();
        } else if (id == R.id.btn_question) {
            DrawGuideVideoActivity.startActivity(this);
        }
    }

    /**
     * 道具不足时的奖励广告
     */
    private void playRewardPropertyAds(View view) {
        // Used only when a prop's stock is not above zero.
        TLog.i(TAG, "playRewardPropertyAds");
        if (mRewardVideoHelper != null) {
            mRewardVideoHelper.setCallback(new IVideoRewardCallback() {
                @Override
                public void onVideoClosed(View view) {
                    TLog.i(TAG, "onVideoClosed view = [%s]", view);
                    // On close, the tagged prop's stock is set to 2, not increased by 2, and the
                    // reward dialog then reports 2. A failed video only logs.
                    GameProps.savePropStorage((Integer) view.getTag(R.id.property_type), 2, getApplicationContext());
                    refreshToolView();
                    DialogManager.showRewardPropertyDialog(DrawActivity.this, (Integer) view.getTag(R.id.property_type), 2, null);
                }

                @Override
                public void onVideoFailed(View view) {
                    TLog.w(TAG, "onVideoFailed view = [%s]", view);
                }
            });
            mRewardVideoHelper.startRewardAD(view);
        }
    }

    public void toast(String str, boolean top) {
        // Two Toast objects are created on first use and reused. Each call cancels the opposite
        // one, replaces the text and shows it 100 dp from the top or 140 dp from the bottom.
        Toast t;
        if (top) {
            if (bottomToast != null) {
                bottomToast.cancel();
            }
            if (topToast == null) {
                topToast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
            }
            topToast.setGravity(Gravity.TOP, 0, Util.dip2px(context, 100));
            t = topToast;
        } else {
            if (topToast != null) {
                topToast.cancel();
            }
            if (bottomToast == null) {
                bottomToast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
            }
            bottomToast.setGravity(Gravity.BOTTOM, 0, Util.dip2px(context, 140));
            t = bottomToast;
        }
        t.setText(str);
        t.setDuration(Toast.LENGTH_SHORT);
        t.show();
    }

    public void refreshToolView() {
        // Reloads all four stored counts into their buttons; it is called after every change to
        // any prop.
        toolViewHashMap.get(GameProps.BOMB).updateStorage(GameProps.getPropStorage(GameProps.BOMB, this));
        toolViewHashMap.get(GameProps.MAGIC_ERASER).updateStorage(GameProps.getPropStorage(GameProps.MAGIC_ERASER, this));
        toolViewHashMap.get(GameProps.PROTECT).updateStorage(GameProps.getPropStorage(GameProps.PROTECT, this));
        toolViewHashMap.get(GameProps.PROMPT).updateStorage(GameProps.getPropStorage(GameProps.PROMPT, this));
    }

    public void updateToolStatus(int index, boolean isActive) {
        IconWithTagView iconWithTagView = toolViewHashMap.get(index);
        // Arming the bomb also shows the magic eraser button as inactive. Disarming only resets
        // tapMode and the bomb's look.
        if (index == GameProps.BOMB) {
            if (isActive) {
                iconWithTagView.setActive(true);
                toolViewHashMap.get(GameProps.MAGIC_ERASER).setActive(false);
                toolViewHashMap.get(GameProps.MAGIC_ERASER).render();
                tapMode = TAP_MODE_BOOM;
            } else {
                tapMode = TAP_MODE_NORMAL;
                iconWithTagView.setActive(false);
            }
        } else if (index == GameProps.PROTECT) {
            // Keeps three things in step: DrawView's protect flag, the current palette item's
            // marker, and the shield button.
            ColorItemView curColorItemView = (ColorItemView) findViewById(drawView.getCurId());
            drawView.setShouldProtect(isActive);
            curColorItemView.setProtected(isActive);
            iconWithTagView.setActive(isActive);
        }
        iconWithTagView.render();
    }

    private void sendRoundData() {
        // True only when the stored FIRST_OPEN_STATUS is 0; a missing key defaults to -1 and gives
        // false.
        boolean isFirstOpen = PrefUtil.getKeyInt("FIRST_OPEN_STATUS", -1) == 0;
        long playTime = System.currentTimeMillis() - mStartTime;
        // Play time in 30-second units, never below 1, so the counters become rates. For example,
        // 90,000 ms gives 3, and 12 colour switches become 4.0. A 10 s session keeps the raw
        // counts.
        float divideFactor = playTime / (1000 * 30.0f);
        if (divideFactor < 1.0f) {
            divideFactor = 1.0f;
        }
        // Play time is saved on every pause, counted from the last onResume.
        DbHelper.saveOrUpdateImagePlayTime(materialId, playTime);
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("image_id", materialId);
        customParams.put("playing_time", playTime);
        customParams.put("progress", mProgress);
        customParams.put("switch_color_count", switchColorCount / divideFactor);
        customParams.put("tap_paint_count", tapPaintCount / divideFactor);
        customParams.put("long_press_paint_count", longPressPaintCount / divideFactor);
        customParams.put("switch_mode_count", switchModeCount / divideFactor);
        customParams.put("single_finger_count", singleFingerCount / divideFactor);
        customParams.put("double_finger_count", doubleFingerCount / divideFactor);
        customParams.put("enlarge_count", enlargeCount / divideFactor);
        customParams.put("shrink_count", shrinkCount / divideFactor);
        customParams.put("is_first_open", isFirstOpen);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Order on pause: stats, then the round data cache with painted cells and protection
        // flags, then the change event so other screens can reload that image, then the music
        // stops.
        sendRoundData();
        Util.cacheRoundData(this, roundData, materialId);
        EventBus.getDefault().post(new MessageEvent("IMAGE_CACHE_CHANGED", materialId));
        SoundManager.getSoundManager(this).stopLongBgm(SoundManager.PAINT_BGM);
    }

    @Override
    public void finish() {
        super.finish();
    }


    class MOnTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent me) {
            // ACTION_MASK strips the pointer index, so pointer down and up events match their
            // cases whichever finger is involved.
            switch (me.getAction() & MotionEvent.ACTION_MASK) {
                // Both the stroke start and the tap reference are set to the first touch point.
                case MotionEvent.ACTION_DOWN:
                    lastCenter.set(me.getX(), me.getY());
                    downCenter.set(me.getX(), me.getY());
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger ends any chance of a tap. The starting centre and spread for
                    // the pinch are recorded here.
                    isTap = false;
                    pinchMode = PINCH_MODE_SCALE;
                    //记录手指落下时候的两个坐标  和原来放大倍数
                    scaleCenter.set(me.getX(0), me.getY(0), me.getX(1), me.getY(1));
                    lastCenter.set(scaleCenter);
                    lastDistance = Util.getDistance(me.getX(0), me.getY(0), me.getX(1), me.getY(1));
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (me.getPointerCount() > 1) {
                        //缩放, 双指触摸
                        float distance = Util.getDistance(me.getX(0), me.getY(0), me.getX(1), me.getY(1));
                        //计算缩放中心点（两个手指的中心点）作为参数填入,
                        scaleCenter.set(me.getX(0), me.getY(0), me.getX(1), me.getY(1));
                        // Zoom applies only when the spread has changed by more than 30 px since
                        // the last applied step; for example, 200 to 260 scales by 1.3. Because
                        // lastDistance moves only then, a slow pinch builds up until it passes the
                        // threshold.
                        if (Math.abs(distance - lastDistance) > 30) {
                            drawView.doScale(distance / lastDistance, scaleCenter.x, scaleCenter.y);
                            lastDistance = distance;
                        } //滚动
                        // The canvas scrolls by the opposite of the centre's movement since the
                        // last event.
                        float dx = scaleCenter.x - lastCenter.x;
                        float dy = scaleCenter.y - lastCenter.y;
                        drawView.doScroll(-dx, -dy);
                        lastCenter.set(scaleCenter);
                    }
                    // Also runs for the finger left after a pinch, with lastCenter moved to that
                    // finger in the pointer-up branch, so the stroke carries on from there.
                    if (me.getPointerCount() == 1) {
                        if (isTap) {
                            float x = me.getX();
                            float y = me.getY();
                            if (Util.getDistance(downCenter.x, downCenter.y, x, y) > 5) {
                                isTap = false;
                            }
                        }
                        // The tap test above still runs before this check, so a small move cancels
                        // a tap even when operations are disabled.
                        if (!allowOperation) {
                            return false;
                        }
                        hasPained = true;
                        //一根手指移动
                        float x = me.getX();
                        float y = me.getY();
                        //拿上一次和这一次处理
                        drawView.isDrawing = true;
                        ArrayList<Point> arrayList = new ArrayList<>();
                        //计算两点距离d
                        float d = Util.getDistance(lastCenter.x, lastCenter.y, x, y);
                        // Only moves longer than 15 px paint. Points are filled in every 10 px;
                        // for example, d = 47 gives n = 4 points at 10, 20, 30 and 40 px, plus the
                        // endpoint. lastCenter still moves after a shorter step, so that short
                        // segment itself is never painted.
                        if (d > 15) {
                            //计算中间需要填补的点 d/10个
                            int n = (int) (d / 10);
                            for (int i = 0; i < n; i++) {
                                Point p = new Point();
                                // Linear interpolation: step i + 1 lies (i + 1) × 10 / d of the
                                // way from lastCenter to the finger.
                                p.x = lastCenter.x + (x - lastCenter.x) * (i + 1) * (10 / d);
                                p.y = lastCenter.y + (y - lastCenter.y) * (i + 1) * (10 / d);
                                arrayList.add(p);
                            }
                            //添加最后手指当前点到list的l中
                            arrayList.add(new Point(x, y));
                            //依次处理每个点  要处理范围内的
                            drawView.doUserPaint(arrayList, OP_SCROLL);
                        }
                        //存储当前手指坐标
                        lastCenter.set(me.getX(), me.getY());
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    //抬起一根手指后, 以剩下的手指重新计算中心点
                    if (pinchMode == PINCH_MODE_SCALE) {
                        // ACTION_MASK hides the pointer index, so it is taken from the upper bits
                        // here. The pointer count still includes the finger being lifted, so more
                        // than two means at least two remain. The center and distance are rebuilt
                        // from the remaining fingers so the next move does not scroll or zoom by a
                        // jump.
                        int pointerIndex = me.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        if (me.getPointerCount() > 2) {
                            if (pointerIndex == 0) {
                                scaleCenter.set(me.getX(1), me.getY(1), me.getX(2), me.getY(2));
                                lastCenter.set(scaleCenter);
                                lastDistance = Util.getDistance(me.getX(1), me.getY(1), me.getX(2), me.getY(2));
                            } else if (pointerIndex == 1) {
                                scaleCenter.set(me.getX(0), me.getY(0), me.getX(2), me.getY(2));
                                lastCenter.set(scaleCenter);
                                lastDistance = Util.getDistance(me.getX(0), me.getY(0), me.getX(2), me.getY(2));
                            }
                        } else if (pointerIndex == 0) {
                            lastCenter.set(me.getX(1), me.getY(1));
                        } else if (pointerIndex == 1) {
                            lastCenter.set(me.getX(0), me.getY(0));
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only a gesture with no long press is counted: as single-finger if it never
                    // pinched, otherwise as double-finger.
                    if (!hasLongPressed && pinchMode == PINCH_MODE_FREE) {
                        //单指
                        singleFingerCount++; //统计
                    } else if (!hasLongPressed && pinchMode == PINCH_MODE_SCALE) {
                        doubleFingerCount++;      //统计 单指抬起算 双指之后抬起算
                    }
                    hasLongPressed = false;
                    pinchMode = PINCH_MODE_FREE;
                    drawView.isDrawing = false;
                    // The magnifier direction is set from where the finger lifted.
                    drawView.setMagnifierDirect(me.getX(), me.getY());
                    // Runs after isDrawing is cleared and before isTap is reset for the next
                    // gesture.
                    if (isTap) {
                        handleTap(me);
                    }
                    isTap = true;
                    break;
            }
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bubble manager and the ad subscription helper created in onCreate.
        ShowBubbleManager.destroy();
        drawActAdSubsHelper.destroy();
    }
}
