/*
 * Drives the real main screen under Robolectric to check the My Work page. It covers the grid of
 * saved works, the completed, in-progress and minutes counters, the empty note, the continue,
 * restart and delete dialogs, and the reminder alarm and notification for unfinished work. Each
 * test stores works through DbHelper, with three files per work under the app root, before
 * openMyWork builds MainActivity and picks up the page's view, so storage must be set up first.
 * Main-looper tasks are run by hand with idle(), and the grid is measured and laid out by hand so
 * that its rows get view holders.
 */
package landero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import landero.R;
import landero.activity.DrawActivity;
import landero.activity.MainActivity;
import landero.common.Settings;
import landero.data.DbHelper;
import landero.data.ImageWorkInfoHelper;
import landero.dialog.MyworkDialog;
import landero.receiver.AlarmReceiver;
import landero.testing.AppState;
import landero.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MyWorkFragmentTest {
    /**
     * These are the files saveWork writes into a work's folder and anyFile looks for; deleting or
     * restarting a work is expected to remove all three.
     */
    private static final String[] FILES = {"cache.json", "cache.png", "record.txt"};
    private Application app;
    private MainActivity main;
    /**
     * This is the root view of the My Work fragment, reassigned by each openMyWork.
     */
    private View page;

    @Before
    public void setUp() {
        AppState.reset();
        Settings.setShowSubscribeGuide(false);
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private void openMyWork() {
        // Each call builds a new MainActivity; if no MyWorkFragment is among its fragments, page
        // keeps the view of the previous screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks that setup posted to the main looper before the page is read.
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyWorkFragment) page = f.getView();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private RecyclerView grid() {
        RecyclerView grid = page.findViewById(R.id.recycler_View);
        // A RecyclerView binds rows only during layout, so without this explicit 960 by 1600 pixel
        // measure and layout findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 960, 1600);
        return grid;
    }

    private View row(int position, int id) {
        // The position is an adapter position; a row with no bound holder makes this throw a
        // NullPointerException.
        return grid().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Time is in milliseconds and the page shows whole minutes rounded down: 150000 plus a short
     * drawing shows 2, and 59999 shows 0.
     */
    private void saveWork(String id, float progress, long time) throws Exception {
        DbHelper.saveOrUpdateImageProgress(id, progress);
        DbHelper.saveOrUpdateImagePlayTime(id, time);
        for (String name : FILES) {
            // The work folder is the app root plus the image id, joined with no separator, and
            // anyFile builds the same path.
            Util.createFile(Util.getAppRoot(app) + id, name);
        }
    }

    private boolean anyFile(String id) {
        for (String name : FILES) {
            if (new File(Util.getAppRoot(app) + id, name).exists()) return true;
        }
        return false;
    }

    private static void confirm() {
        // Clicks confirm on whichever dialog was shown last, so it must follow the click that
        // opens the confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    @Test
    public void aWorkSavedByDrawingIsListedWithTheTotals() throws Exception {
        // A completed work is already stored, so the counters read 1 completed and 0 in progress
        // before any drawing.
        saveWork("c0012", 1f, 150000);
        openMyWork();
        assertEquals("1", text(R.id.completed));
        assertEquals("0", text(R.id.making));

        // A DrawActivity for the unsaved image c0079 is set up and paused. After idling, the page
        // is expected to list it as a second row without the page being rebuilt.
        ActivityController<DrawActivity> draw = Robolectric.buildActivity(DrawActivity.class,
                new Intent(main, DrawActivity.class).putExtra(DrawActivity.IMAGE_ID, "c0079")).setup();
        draw.pause();
        idle();

        assertEquals(2, grid().getAdapter().getItemCount());
        assertEquals("2", text(R.id.completed));
        assertEquals("1", text(R.id.making));
        // 150 s and the short drawing make two whole minutes.
        assertEquals("2", text(R.id.playing_time));
        // The page hides the empty note with INVISIBLE, not GONE, while it has works.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.empty_bg).getVisibility());
    }

    @Test
    public void continueOpensTheWorkInDrawing() throws Exception {
        saveWork("c0079", 0.5f, 1000);
        openMyWork();
        // Clicking a row's image opens the MyworkDialog rather than starting drawing directly.
        row(0, R.id.iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MyworkDialog);
        dialog.findViewById(R.id.btn_continue).performClick();

        // Robolectric only records the started intent, so no DrawActivity is created here.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("c0079", started.getStringExtra(DrawActivity.IMAGE_ID));
        // Continue also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void restartFromTheGridClearsProgressAndFilesAndReopensIt() throws Exception {
        saveWork("c0079", 0.5f, 1000);
        saveWork("c0012", 1f, 1000);
        openMyWork();
        // The grid's own refresh button asks for confirmation. Row 0 is c0079 here, whose files
        // are expected to be gone while c0012's stay.
        row(0, R.id.refresh).performClick();
        confirm();

        assertEquals(0f, ImageWorkInfoHelper.getImageProgress("c0079"), 0f);
        assertFalse(anyFile("c0079"));
        assertTrue(anyFile("c0012"));
        // The restarted work keeps its row, counts as in progress and is opened again in drawing.
        assertEquals(2, grid().getAdapter().getItemCount());
        assertEquals("1", text(R.id.making));
        assertEquals("c0079", shadowOf(main).getNextStartedActivity().getStringExtra(DrawActivity.IMAGE_ID));
    }

    @Test
    public void deleteRemovesTheRowAndFilesAndTheLastLeavesTheEmptyNote() throws Exception {
        saveWork("c0079", 0.5f, 1000);
        saveWork("c0012", 1f, 1000);
        openMyWork();
        // Row 1 is the completed c0012, as the checks below show; the delete goes through the work
        // dialog and then its confirmation.
        row(1, R.id.iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_delete).performClick();
        confirm();

        assertTrue(DbHelper.queryImageProgressByImageId("c0012").isEmpty());
        assertFalse(anyFile("c0012"));
        assertTrue(anyFile("c0079"));
        assertEquals(1, grid().getAdapter().getItemCount());
        assertEquals("1", text(R.id.completed));
        assertFalse(dialog.isShowing());

        // On a main screen made again, the grid's own Delete removes the last work: this screen's
        // empty note shows.
        openMyWork();
        // On the rebuilt page row 0 is c0079, the only work left.
        row(0, R.id.delete).performClick();
        confirm();
        assertEquals(0, grid().getAdapter().getItemCount());
        // With no works left, the empty note becomes visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_bg).getVisibility());
    }

    @Test
    public void anUnfinishedWorkSchedulesTheReminderThatPostsANotification() throws Exception {
        saveWork("c0079", 0.5f, 1000);
        // The time is taken before the screen is built, so an alarm a day after building is also
        // at least a day after this moment.
        long now = System.currentTimeMillis();
        openMyWork();

        // Building the main screen with an unfinished work is expected to schedule an alarm whose
        // PendingIntent holds a broadcast; sending that intent by hand plays the part of the alarm
        // going off.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 24 * 3600 * 1000L is one day in milliseconds; the L keeps the product a long.
        assertTrue(alarm.triggerAtTime >= now + 24 * 3600 * 1000L);
        Intent push = shadowOf(alarm.operation).getSavedIntent();
        app.sendBroadcast(push);
        // The broadcast is delivered on the main looper, so idling runs the receiver before the
        // notifications are read.
        idle();

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
                .getAllNotifications();
        assertEquals(1, posted.size());
        // Tapping the notification is expected to open MainActivity.
        Intent back = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void finishedWorksOrNoneScheduleNothingAndOtherBroadcastsPostNothing() throws Exception {
        // With no works, the page shows the empty note and zero counters.
        openMyWork();
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_bg).getVisibility());
        assertEquals("0", text(R.id.completed));
        // 59999 ms is one millisecond short of a minute, so the minutes counter stays 0; the work
        // is complete, so no alarm is expected.
        saveWork("c0012", 1f, 59999);
        // A second main screen is built so that the page reads the newly stored work.
        openMyWork();
        assertEquals("0", text(R.id.playing_time));
        AlarmManager am = app.getSystemService(AlarmManager.class);
        assertNull(shadowOf(am).getNextScheduledAlarm());

        // A broadcast with an action the receiver is not expected to handle posts no notification.
        new AlarmReceiver().onReceive(app, new Intent("other"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
