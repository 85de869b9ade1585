/*
 * Drives the painting screen end to end on one picture. open starts DrawActivity the way callers
 * do, lays the DrawView out and waits for its setup; tap turns grid coordinates into a touch down
 * and up at a cell centre. Tests then check cell flags in roundData, stored progress, the
 * wrong-cell count, prop counts and the share screen. await polls while letting main-looper work
 * run, because painting results arrive from other threads.
 */
package landero.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.daltedex.permission.checker.PermissionUtil;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import landero.R;
import landero.bean.ImageData;
import landero.bean.Pixel;
import landero.bean.RoundData;
import landero.data.GameProps;
import landero.data.ImageFileHelper;
import landero.data.ImageWorkInfoHelper;
import landero.manager.ShowBubbleManager;
import landero.testing.AppState;
import landero.util.Util;
import landero.view.DrawView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * c0079 is 24 cells a side, so on a 480 dp screen a cell is 20 dp and a tap paints at once. Its
 * colour 1 (the face, painted first) covers (12, 12); the eye at (11, 8) is colour 2; (0, 0) is
 * white.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class DrawActivityTest {
    private static final String ID = "c0079";
    private Application app;
    /**
     * Kept so a test can pause or destroy the screen it opened.
     */
    private ActivityController<DrawActivity> controller;

    @Before
    public void setUp() {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        // The raw sounds play as one-second clips.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private DrawActivity open() throws InterruptedException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Going through startActivity builds the same intent and extras a real caller would send.
        DrawActivity.startActivity(caller, ID);
        controller = Robolectric.buildActivity(DrawActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        DrawActivity activity = controller.get();
        DrawView view = activity.drawView;
        // The first frame lays the picture out.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Both flags must be set before a tap, or the tap meets a screen that is not ready.
        await(() -> activity.hasInitProgress && activity.hasInitColorFinished);
        return activity;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 polls of 10 ms, about ten seconds, idling the main looper after each so
        // results posted from other threads get applied.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void tap(DrawActivity activity, int row, int col) {
        DrawView view = activity.drawView;
        float cell = view.getCurSize();
        // Takes the grid's top edge as the view height minus its width minus 160 dp, then aims at
        // the middle of the cell.
        float top = view.getHeight() - view.getWidth() - Util.dip2px(activity, 160);
        float x = (col + 0.5f) * cell;
        float y = top + (row + 0.5f) * cell;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time form a tap, with no movement in between.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int wrongCount(DrawActivity activity) {
        try {
            Field field = DrawActivity.class.getDeclaredField("wrongCount");
            field.setAccessible(true);
            return field.getInt(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Pixel cell(DrawActivity activity, int row, int col) {
        return activity.roundData.map.get(row).get(col);
    }

    private static boolean white(RoundData roundData, Pixel pixel) {
        // An exact string match on the first colour entry: only "#ffffff" counts as white.
        return roundData.colors.get(pixel.id)[0].equals("#ffffff");
    }

    private RoundData asset() {
        // Built fresh from the asset, so it never carries saved progress.
        return new RoundData(new Gson().fromJson(ImageFileHelper.getAssetFileJson(app, ID), ImageData.class));
    }

    private int albumCount() {
        // Counts media-store images whose title is the picture id, which is how a saved picture is
        // found.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.TITLE + " = ?", new String[]{ID}, null)) {
            return cursor.getCount();
        }
    }

    private static int props(Activity activity, int type) {
        return GameProps.getPropStorage(type, activity);
    }

    @Test
    public void paintingRightAndWrongCellsMovesProgressAndMarksTheWrongOnes() throws Exception {
        DrawActivity activity = open();
        int total = 0;
        // Total counts the cells that can be painted right; one right cell moves progress by one
        // over that total.
        for (List<Pixel> line : activity.roundData.map) {
            for (Pixel pixel : line) {
                total += white(activity.roundData, pixel) ? 0 : 1;
            }
        }
        float one = 1f / total;

        tap(activity, 12, 12);
        await(() -> Math.abs(ImageWorkInfoHelper.getImageProgress(ID) - one) < 1e-6);
        // Each paint counts on its own thread: waiting in between keeps their results in order.
        tap(activity, 11, 8);
        // The eye has colour 2, so painting it with colour 1 counts as wrong and raises the count.
        await(() -> wrongCount(activity) == 1);
        tap(activity, 0, 0);
        // A white cell painted also counts as wrong.
        await(() -> wrongCount(activity) == 2);

        // Wrong taps leave the stored progress where the one right tap put it.
        assertEquals(one, ImageWorkInfoHelper.getImageProgress(ID), 1e-6);
        Pixel eye = cell(activity, 11, 8);
        assertTrue(eye.selected);
        // A wrong cell keeps its true id and records the painted colour in curId.
        assertEquals(1, eye.curId);
        assertEquals(2, eye.id);
        assertTrue(cell(activity, 0, 0).selected);

        // A slow drag, 3 px a move, ends 30 px from where it began: no tap paints on release.
        DrawView view = activity.drawView;
        // Starts at row 14, a quarter cell into column 12.
        float x = 12.25f * view.getCurSize();
        float y = view.getHeight() - view.getWidth() - Util.dip2px(activity, 160) + 14.5f * view.getCurSize();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + 3 * i, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + 30, y, 0));
        // The cell near the release point stays blank.
        assertFalse(cell(activity, 14, 13).selected);
    }

    @Test
    public void aPictureThatCannotBeReadClosesItsScreen() {
        Intent intent = new Intent(app, DrawActivity.class).putExtra(DrawActivity.IMAGE_ID, "c9999");
        // An id with no readable picture closes the screen during setup.
        assertTrue(Robolectric.buildActivity(DrawActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void aPromptBubbleWaitsForTheBubbleShowingAndThenShows() throws Exception {
        DrawActivity activity = open();
        ShowBubbleManager bubbles = ShowBubbleManager.getShowBubbleManager();
        bubbles.triggerBomb();
        bubbles.triggerPrompt();
        View prompt = activity.findViewById(R.id.bubble_prompt);
        // The prompt bubble stays hidden while the bomb bubble is up.
        assertEquals(View.GONE, prompt.getVisibility());
        // hintTime plus 500 ms covers the bomb bubble's time, after which the prompt shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ShowBubbleManager.hintTime + 500));
        assertEquals(View.VISIBLE, prompt.getVisibility());
    }

    @Test
    public void aUsedPropLowersItsCountAndAnEmptyOnePlaysARewardVideo() throws Exception {
        DrawActivity activity = open();
        activity.findViewById(R.id.boom).performClick();
        // Arms the bomb, then drops it on (20, 12).
        tap(activity, 20, 12);
        assertEquals(2, props(activity, GameProps.BOMB));
        // The bomb paints every coloured cell within 5 cells, in its own colour.
        for (int i = 14; i < 24; i++) {
            // Rows 14 to 23 and columns 6 to 18 cover the whole radius-5 disc around (20, 12):
            // (15, 12) is hit at distance squared 25, while (15, 13) at 26 is not.
            for (int j = 6; j <= 18; j++) {
                Pixel pixel = cell(activity, i, j);
                boolean hit = (i - 20) * (i - 20) + (j - 12) * (j - 12) <= 25 && !white(activity.roundData, pixel);
                assertEquals(i + "," + j, hit, pixel.selected);
                // curId always equals id, so the bomb gives each cell its own colour and leaves
                // the rest untouched.
                assertEquals(pixel.id, pixel.curId);
            }
        }
        activity.findViewById(R.id.prompt).performClick();
        assertEquals(2, props(activity, GameProps.PROMPT));

        GameProps.savePropStorage(GameProps.MAGIC_ERASER, 0, activity);
        // With none stored, the click brings up a dialog, and the stored count reads 2 afterwards.
        activity.findViewById(R.id.magic_eraser).performClick();
        assertEquals(2, props(activity, GameProps.MAGIC_ERASER));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void finishingOpensShareThatReplaysSavesToTheMediaStoreAndSharesThePicture() throws Exception {
        RoundData saved = asset();
        for (List<Pixel> line : saved.map) {
            for (Pixel pixel : line) {
                pixel.selected = !white(saved, pixel);
            }
        }
        // Every coloured cell is painted except (12, 12), so one right tap finishes the picture.
        saved.map.get(12).get(12).selected = false;
        Util.cacheRoundData(app, saved, ID);
        DrawActivity activity = open();
        tap(activity, 12, 12);
        await(() -> ImageWorkInfoHelper.getImageProgress(ID) == 1f);
        // Three seconds on the clock lets the screen move on to sharing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        File record = new File(Util.getAppRoot(app) + ID + "/record.txt");
        // The record is written in the background; waiting until it is non-empty makes the replay
        // have steps to show.
        await(() -> record.length() > 0);
        controller.pause();

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        View play = share.findViewById(R.id.share_play);
        play.performClick();
        // The play button hides while the replay runs, and the replay first blanks every cell.
        assertEquals(View.GONE, play.getVisibility());
        assertFalse(share.roundData.map.get(12).get(12).selected);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, play.getVisibility());
        // Only the recorded tap is replayed.
        assertTrue(share.roundData.map.get(12).get(12).selected);
        // (12, 11) was painted in the cached round but not by a recorded tap, so the replay leaves
        // it blank.
        assertFalse(share.roundData.map.get(12).get(11).selected);

        View save = share.findViewById(R.id.save_btn);
        save.performClick();
        // Without the permission, save starts the permission screen; denying there saves nothing.
        Intent ask = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(PermissionUtil.RequestActivity.class, ask).setup().get()
                .onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, albumCount());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two clicks give one album entry; the second only reports that the picture is already
        // saved.
        save.performClick();
        save.performClick();
        assertEquals(1, albumCount());
        assertEquals(share.getString(R.string.toast_already_save), ShadowToast.getTextOfLatestToast());

        // Share: share.png holds the snapshot; a chooser opens only when something takes images.
        View shareButton = share.findViewById(R.id.share_btn);
        // Clears earlier starts, so the next check sees only what the share button started.
        shadowOf(share).clearNextStartedActivities();
        shareButton.performClick();
        // No app takes image/png sends yet, so nothing is started.
        assertNull(shadowOf(share).getNextStartedActivity());
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), mail);
        shareButton.performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.game.matrix_landero.fileprovider/app_files/share.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Decoding share.png and copying it to the same config must give back the snapshot
        // exactly.
        assertTrue(share.bitmap.sameAs(BitmapFactory.decodeFile(Util.getAppRoot(app) + "share.png")
                .copy(share.bitmap.getConfig(), false)));
    }

    @Test
    public void pausingAndReopeningRestoresTheCells() throws Exception {
        DrawActivity activity = open();
        tap(activity, 12, 12);
        await(() -> ImageWorkInfoHelper.getImageProgress(ID) > 0);
        tap(activity, 11, 8);
        await(() -> wrongCount(activity) == 1);
        // Destroying the screen is what saves the cells read on reopening.
        controller.pause().stop().destroy();
        // The record thread ends with the screen.
        Thread record = ReflectionHelpers.getField(activity.drawView, "recordThread");
        record.join(5000);
        assertFalse(record.isAlive());

        DrawActivity again = open();
        // The right cell and the wrong cell, with its painted colour, come back; an untouched
        // neighbour stays blank.
        assertTrue(cell(again, 12, 12).selected);
        assertEquals(1, cell(again, 11, 8).curId);
        assertTrue(cell(again, 11, 8).selected);
        assertFalse(cell(again, 12, 13).selected);
        // The number table is rebuilt the same as a fresh asset's.
        assertEquals(asset().colorMap, again.roundData.colorMap);
    }

    @Test
    public void roundDataTakesColoursGreysAndNumbersFromImageData() {
        // A 2 by 2 grid over black, white and red, with indices 0, 1, 2 and 2 in row-major order.
        ImageData data = new ImageData(2, 2, new String[]{"#000000", "#ffffff", "#ff0000"}, new int[]{0, 1, 2, 2});
        RoundData roundData = new RoundData(data);
        // Each colour entry holds the colour, the grey used for unpainted cells and a flag that
        // starts as "n"; white keeps white as its grey.
        assertArrayEquals(new String[]{"#000000", "#606060", "n"}, roundData.colors.get(0));
        assertArrayEquals(new String[]{"#ffffff", "#ffffff", "n"}, roundData.colors.get(1));
        // White gets no number, so red is number 2.
        assertEquals(2, (int) roundData.colorMap.get(2));
        assertNull(roundData.colorMap.get(1));
        // Data index 2 is row 1, column 0, which starts with both id and curId set to that colour.
        assertEquals(2, roundData.map.get(1).get(0).id);
        assertEquals(2, roundData.map.get(1).get(0).curId);

        RoundData back = new Gson().fromJson(new Gson().toJson(roundData), RoundData.class);
        // The number table comes back null after a JSON round trip, so initColors must run after
        // loading.
        assertNull(back.colorMap);
        back.initColors();
        assertEquals(roundData.colorMap, back.colorMap);
    }

    @Test
    public void erasersClearPaintedCellsAndTheMagicOneEveryWrongCell() throws Exception {
        DrawActivity activity = open();
        tap(activity, 12, 12);
        // The two right taps and the wrong one are not awaited here.
        tap(activity, 12, 13);
        tap(activity, 11, 8);
        activity.findViewById(R.id.normal_eraser).performClick();
        tap(activity, 12, 13);
        // The normal eraser clears a right cell.
        assertFalse(cell(activity, 12, 13).selected);

        activity.findViewById(R.id.magic_eraser).performClick();
        // The magic eraser asks first; confirming and idling applies it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, props(activity, GameProps.MAGIC_ERASER));
        Pixel eye = cell(activity, 11, 8);
        assertFalse(eye.selected);
        // The wrong cell is cleared and reset to its own colour, while the right one stays
        // painted.
        assertEquals(eye.id, eye.curId);
        assertTrue(cell(activity, 12, 12).selected);
    }

    @Test
    public void theShieldKeepsOtherNumbersFromBeingPaintedButNotWhileErasing() throws Exception {
        DrawActivity activity = open();
        activity.findViewById(R.id.protect).performClick();
        assertEquals(2, props(activity, GameProps.PROTECT));
        // Raising the shield turns the current colour's flag to "y".
        assertEquals("y", activity.roundData.colors.get(1)[2]);
        tap(activity, 11, 8);
        tap(activity, 12, 12);
        // Under the shield a cell of another number is not painted, while a matching one still is.
        assertFalse(cell(activity, 11, 8).selected);
        assertTrue(cell(activity, 12, 12).selected);

        activity.findViewById(R.id.normal_eraser).performClick();
        activity.findViewById(R.id.protect).performClick();
        assertEquals(2, props(activity, GameProps.PROTECT));
        // While the eraser is active the shield is refused with a toast and its count stays at 2.
        assertEquals("Erase can't use shield.", ShadowToast.getTextOfLatestToast());
    }
}
