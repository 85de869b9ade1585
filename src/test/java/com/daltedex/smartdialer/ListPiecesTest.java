/*
 * Robolectric tests that inflate or construct list cells, bind them with hand-built models, check
 * their text, colours, visibility and backgrounds, then click them. The cells covered are the hot
 * video cell, the task-centre box row, the bottom-sheet rows, the play badge and the nearby-person
 * cell. The inflate and bind helpers set the shared cell field that view, text, shown, colored and
 * click search. nextStarted and nextScreen read what a click started, and dialog finds fragments
 * by class name. IO work runs on the calling thread, so effects on HometownServer can be checked
 * straight after a click.
 */
package com.daltedex.smartdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.hometown.fragments.TaskCenterBoxRedpacketFragment;
import com.daltedex.smartdialer.hometown.gsyPlayer.render.view.MultiplePlayView;
import com.daltedex.smartdialer.hometown.gsyPlayer.render.view.MultiplePlayView.MultiplePlayState;
import com.daltedex.smartdialer.hometown.holder.HolderHotVideo;
import com.daltedex.smartdialer.hometown.holder.HolderSheetDialogItem;
import com.daltedex.smartdialer.hometown.holder.HolderSheetSubItem;
import com.daltedex.smartdialer.hometown.holder.HolderTaskCenterBox;
import com.daltedex.smartdialer.hometown.module.SheetItem;
import com.daltedex.smartdialer.nearby.CompleteProfileHintDialogFragment;
import com.daltedex.smartdialer.nearby.LeaveMessageDialogFragment;
import com.daltedex.smartdialer.nearby.NearbyPersonAdapter;
import com.daltedex.smartdialer.nearby.ReportNearbyDialogFragment;
import com.daltedex.smartdialer.nearby.holder.HolderNearbyPerson;
import com.daltedex.smartdialer.retrofit.HometownServer;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskBean;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.daltedex.smartdialer.widget.PraiseView;
import com.game.matrix_landero.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import landero.testing.AppState;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** The maker's list pieces, bound and clicked as their lists do. */
@RunWith(RobolectricTestRunner.class)
public class ListPiecesTest {
    private AppCompatActivity activity;
    private FrameLayout parent;
    /**
     * The view the lookup helpers search; each inflate or bind replaces it, so later checks always
     * read the newest cell.
     */
    private View cell;
    /**
     * Last award posted on the default EventBus while this test was registered.
     */
    private HometownReceiveRewardBean notified;

    @Before
    public void setUp() {
        AppState.reset();
        // Schedulers.io() now returns the immediate scheduler, so server calls made on IO finish
        // before the click that started them returns.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
    }

    @After
    public void tearDown() {
        // Removes the hook so other test classes get the real IO scheduler back.
        RxJavaHooks.reset();
    }

    @Subscribe
    public void onAward(HometownReceiveRewardBean award) {
        notified = award;
    }

    private View inflate(int layout) {
        // attachToRoot false gives the cell FrameLayout layout params from parent without adding
        // it, which lets the hot video test read the width the holder sets.
        return cell = LayoutInflater.from(activity).inflate(layout, parent, false);
    }

    private TextView view(int id) {
        // The generic lookup casts to TextView on return, so every id passed to view, text, shown
        // or colored must name a TextView or a subclass, or a ClassCastException follows.
        return cell.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private int shown(int id) {
        return view(id).getVisibility();
    }

    private boolean colored(int id, int color) {
        // Compares against the resolved colour resource, so a match means the exact ARGB value.
        return view(id).getCurrentTextColor() == activity.getColor(color);
    }

    private void click(int id) {
        // Moves the clock 400 ms first, so an earlier click no longer counts as a fast repeat (the
        // nearby test shows an immediate second click is dropped); the idle after runs whatever
        // the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        cell.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        // Removes and returns one recorded start, or null when nothing was started, so each call
        // sees a start only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The text of the screen that the next started intent opens. */
    private static String nextScreen() throws ClassNotFoundException {
        // The intent must name its component explicitly, and the target screen must put a TextView
        // first in its content, since that text is what gets returned.
        Intent intent = nextStarted();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ViewGroup content = Robolectric.buildActivity(screen, intent).setup().get().findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    private Fragment dialog(Class<?> dialogClass) {
        // Finds only dialogs shown with their simple class name as tag; anything else comes back
        // null.
        return activity.getSupportFragmentManager().findFragmentByTag(dialogClass.getSimpleName());
    }

    private static void network(int type) {
        // A negative type clears the active network so the app sees no connection; any other value
        // is a connected network of that type.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private HolderHotVideo hotVideo(int playCount) {
        TweetModel model = new TweetModel();
        model.tweet = new TweetModel.Tweet();
        model.tweet.id = "t1";
        model.tweet.content = "river at dusk";
        model.tweet.video = new TweetModel.Video();
        model.tweet.video.playCount = playCount;
        model.user = new TweetModel.User();
        model.user.userId = "u1";
        HolderHotVideo holder = new HolderHotVideo(inflate(R.layout.holder_hot_video));
        // 1080 and 3 are passed straight through; the screens opened from this cell report 3 as
        // their source.
        holder.bindHolder(model, 1080, 3);
        return holder;
    }

    @Test
    public void hotVideoCellBindsMarksReadAndOpensItsPages() throws Exception {
        // 12345 plays: the time field shows it abbreviated to one decimal with the unit 万, as the
        // next check expects.
        hotVideo(12345);
        assertEquals("river at dusk", text(R.id.holder_hot_video_content));
        assertEquals("1.2万", text(R.id.holder_hot_video_time));
        assertEquals(539, cell.getLayoutParams().width);
        // Binding alone marks the tweet read on the server, before any click.
        assertTrue(HometownServer.get().isRead("t1"));

        click(R.id.holder_hot_video_content);
        // Content and image open different screens for the same tweet, both carrying the source 3
        // given at bind time, while the avatar's profile screen reports 7.
        assertEquals("动态 t1（来源 3）", nextScreen());
        click(R.id.holder_hot_video_image);
        assertEquals("river at dusk（来源 3）", nextScreen());
        click(R.id.holder_hot_video_avatar);
        assertEquals("用户 u1（来源 7）", nextScreen());
        click(R.id.holder_hot_video_rank);
        assertTrue(nextScreen().startsWith("任务规则"));

        // No active network: the image click starts nothing and shows the offline toast instead.
        network(-1);
        click(R.id.holder_hot_video_image);
        assertNull(nextStarted());
        assertEquals("无网络，请检查网络配置", ShadowToast.getTextOfLatestToast());

        // Ten thousand and below are plain digits.
        hotVideo(10000);
        assertEquals("10000", text(R.id.holder_hot_video_time));
    }

    private void boxRow(String type, int status) {
        HolderTaskCenterBox holder = new HolderTaskCenterBox(inflate(R.layout.holder_task_center_box));
        // Must come before bind, so the red-packet dialog the row shows lands in the activity's
        // manager, where dialog looks for it.
        holder.setFragmentManager(activity.getSupportFragmentManager());
        TaskBean task = new TaskBean();
        task.type = type;
        task.status = status;
        holder.bindHolder(task);
    }

    @Test
    public void claimableBoxOpensTheRedPacketAndNotifiesTheVideoTask() throws Exception {
        // Primes box1 on the server with 88 coins, the amount the award event must carry.
        HometownServer.get().openBox("box1", 88);
        boxRow("box1", 200);
        // Registered only around the click, and unregistered in finally even if it throws, so the
        // bus keeps no reference to this test.
        EventBus.getDefault().register(this);
        try {
            click(R.id.holder_task_center_box_action);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertNotNull(dialog(TaskCenterBoxRedpacketFragment.class));
        assertEquals(88, notified.coins);
        // The first stat log line names the clicked task type at its end.
        assertTrue(ShadowLog.getLogsForTag("StatRecorder").get(0).msg.endsWith("task_center_item_click_box1"));

        // Claimed: the box no longer opens, so the video task's page comes up instead.
        click(R.id.holder_task_center_box_action);
        // The video-task screen shows its title as its first text.
        assertEquals("看视频领宝箱", nextScreen());

        boxRow("box2", 100);
        click(R.id.holder_task_center_box_action);
        // Status 100 is not yet open: the click shows this toast and opens nothing.
        assertEquals("完成所有观看任务才可开启宝箱哦", ShadowToast.getTextOfLatestToast());
        // Three clicks, three log lines: each click is logged whatever it leads to.
        assertEquals(3, ShadowLog.getLogsForTag("StatRecorder").size());
    }

    @Test
    public void boxRowIsStyledByStatus() {
        // Each row holds a status, the expected title colour and the expected action background
        // resource, where 0 stands for no background.
        int[][] expected = {{100, R.color.grey_900, R.drawable.selector_bg_task_center_open_box},
                {200, R.color.grey_900, R.drawable.selector_task_center_item_can_receive_btn_bg},
                {400, R.color.grey_200, 0}};
        for (int[] row : expected) {
            // Each pass inflates a new row, so the lookups below read that row alone.
            boxRow("box", row[0]);
            assertTrue(colored(R.id.holder_task_center_box_title, row[1]));
            View action = view(R.id.holder_task_center_box_action);
            assertEquals(row[2], action.getBackground() == null ? 0 : shadowOf(action.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void sheetRowsAreNamedAndBackedByPosition() {
        // Each row holds a position, a count and the expected background: a lone row, then the
        // first, middle and last of three.
        int[][] expected = {{0, 1, R.drawable.selector_item_bg}, {0, 3, R.drawable.selector_item_bg_top},
                {1, 3, R.drawable.selector_item_bg_center}, {2, 3, R.drawable.selector_item_bg_bottom}};
        for (int[] row : expected) {
            HolderSheetDialogItem item = new HolderSheetDialogItem(activity);
            item.bind(new SheetItem("Share", null), row[0], row[1]);
            HolderSheetSubItem sub = new HolderSheetSubItem(activity);
            sub.bind(new SheetItem("Report", "Spam"), row[0], row[1]);
            for (View view : new View[]{item, sub}) {
                assertEquals(row[2], shadowOf(view.getBackground()).getCreatedFromResId());
                // The divider line is hidden only on the last row, where position equals count
                // minus 1.
                assertEquals(row[0] == row[1] - 1 ? View.GONE : View.VISIBLE, view.findViewById(R.id.view_line).getVisibility());
            }
            assertEquals("Share", ((TextView) item.findViewById(R.id.txt_name)).getText().toString());
            assertEquals("Spam", ((TextView) sub.findViewById(R.id.txt_sub_name)).getText().toString());
        }
    }

    @Test
    public void playViewShowsEachState() {
        MultiplePlayView play = new MultiplePlayView(activity);
        // 1 by 1 params give the badge layout params for bind to resize.
        parent.addView(play, new FrameLayout.LayoutParams(1, 1));
        // The badge is searched directly, since it is not inflated through the helper.
        cell = play;
        // A missing size, the text "null" and "0" all hide the size text and set the width to 40.
        for (String size : new String[]{null, "null", "0"}) {
            play.bind(MultiplePlayState.Play, size);
            assertEquals(View.GONE, shown(R.id.layout_mutiple_play_text));
            assertEquals(40, play.getLayoutParams().width);
        }
        play.bind(MultiplePlayState.Play, "12.5");
        // A real size is shown in megabytes of traffic, and the badge widens to wrap it.
        assertEquals("12.5M流量", text(R.id.layout_mutiple_play_text));
        assertEquals(FrameLayout.LayoutParams.WRAP_CONTENT, play.getLayoutParams().width);
        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi, setting a size hides the traffic text.
        play.setVideoSize("3.0");
        assertEquals(View.GONE, shown(R.id.layout_mutiple_play_text));

        play.bind(MultiplePlayState.Pause, null);
        // Pause puts "9" in the icon field.
        assertEquals("9", text(R.id.layout_mutiple_play_icon));
        network(ConnectivityManager.TYPE_MOBILE);
        // Paused on mobile data, setting a size still leaves the text hidden.
        play.setVideoSize("3.0");
        assertEquals(View.GONE, shown(R.id.layout_mutiple_play_text));

        play.bind(MultiplePlayState.Progress, "00:12 / 01:00");
        // Progress hides the icon and shows the given time text as is.
        assertEquals(View.GONE, shown(R.id.layout_mutiple_play_icon));
        assertEquals("00:12 / 01:00", text(R.id.layout_mutiple_play_text));
        play.bind(MultiplePlayState.Replay, null);
        assertEquals("重播", text(R.id.layout_mutiple_play_text));
        // Replay also leaves the badge with no background.
        assertNull(play.getBackground());
    }

    /**
     * canBePraise 1 allows a praise; sameTag "0" leads to the tags being hidden.
     */
    private static NearbyPerson person(String gender, int praiseCount, int canBePraise) {
        NearbyPerson person = new NearbyPerson();
        person.userId = "u1";
        person.gender = gender;
        person.ageGroup = "90后";
        person.lastOnlineTime = "在线";
        person.sameTag = "0";
        person.praiseCount = praiseCount;
        person.canBePraise = canBePraise;
        return person;
    }

    private void bind(NearbyPerson person) {
        // Uses the real adapter to create and bind, so the holder is wired the same way the list
        // wires it.
        NearbyPersonAdapter adapter = new NearbyPersonAdapter(activity, new ArrayList<>(Arrays.asList(person)));
        HolderNearbyPerson holder = adapter.createViewHolder(parent, 0);
        // The item view is attached to the window, which the praise overlay and the long-click
        // dialog below work from.
        parent.addView(cell = holder.itemView);
        adapter.bindViewHolder(holder, 0);
        // Runs work the bind posted, so assertions see the finished cell.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nearbyCellBindsOpensProfileSendsMessagePraisesAndReports() throws Exception {
        // A complete profile lets the actions through; the next test shows what an incomplete one
        // blocks.
        HometownServer.get().setProfileComplete(true);
        NearbyPerson person = person("男", 3, 1);
        bind(person);
        assertEquals("♂", text(R.id.holder_nearby_person_item_gender));
        assertTrue(colored(R.id.holder_nearby_person_item_last_online_time, R.color.light_blue_500));
        assertEquals(View.GONE, shown(R.id.holder_nearby_person_item_tags));
        assertEquals("3", text(R.id.holder_nearby_person_item_praise));
        assertEquals(View.VISIBLE, shown(R.id.holder_nearby_person_item_hi));
        // No avatar address is set, so the default contact photo is shown.
        assertEquals(R.drawable.contact_photo_default, shadowOf(((ImageView)
                cell.findViewById(R.id.holder_nearby_person_item_avatar)).getDrawable()).getCreatedFromResId());

        click(R.id.holder_nearby_person_item_nickname);
        // The nickname opens the profile with source 8, and a separate chat source 5 is stored per
        // user.
        assertEquals("用户 u1（来源 8）", nextScreen());
        assertEquals(5, PrefUtil.getKeyInt("chat_user_source_u1", 0));
        // No clock advance before this click, so it is a fast repeat.
        cell.findViewById(R.id.holder_nearby_person_item_avatar).performClick();
        assertNull("a fast second click is dropped", nextStarted());
        // Opens the leave-message dialog; the steps below fill its text field and confirm.
        click(R.id.holder_nearby_person_item_hi);
        // Sending the message greets the person for today, and the cell hides its hi button.
        AlertDialog leave = (AlertDialog) ((DialogFragment) dialog(LeaveMessageDialogFragment.class)).getDialog();
        ((EditText) ((ViewGroup) leave.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("hello");
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The server got the typed text, and the greeting date is today in the default date
        // format.
        assertEquals("hello", HometownServer.get().messageTo("u1"));
        assertEquals(DateFormat.getDateInstance().format(new Date()), HometownServer.get().greetedOn("u1"));
        assertEquals(View.GONE, shown(R.id.holder_nearby_person_item_hi));

        // Moves past the repeat window; performClick is then called directly, without idling, so
        // the praise overlay is still attached for the check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        cell.findViewById(R.id.holder_nearby_person_item_praise_icon).performClick();
        assertEquals("4", text(R.id.holder_nearby_person_item_praise));
        // The bound model itself is updated, so a rebind would show the praised state.
        assertEquals(0, person.canBePraise);
        assertEquals(1, HometownServer.get().praiseCount("u1"));
        // The "+1" rises over the cell, then goes once its animation ends.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is added as a second child of the content view.
        assertTrue(content.getChildAt(1) instanceof PraiseView);
        // Idling lets the overlay's animation end, which removes it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content.getChildCount());

        // Praised already: refused with a toast, nothing sent.
        click(R.id.holder_nearby_person_item_praise);
        assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, HometownServer.get().praiseCount("u1"));

        // A long click on the whole cell opens the report dialog; the idle lets its fragment
        // commit.
        cell.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ((DialogFragment) dialog(ReportNearbyDialogFragment.class)).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HometownServer.get().isReported("u1"));
        assertEquals("举报已发送", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anIncompleteProfileShowsTheHintOfTheBlockedAction() {
        bind(person("男", 0, 1));
        // Index kind minus 2 pairs each control with the hint kind it must produce: tags 2, hi 3,
        // praise 4.
        int[] ids = {R.id.holder_nearby_person_item_tags_container, R.id.holder_nearby_person_item_hi,
                R.id.holder_nearby_person_item_praise};
        for (int kind = 2; kind <= 4; kind++) {
            click(ids[kind - 2]);
            assertEquals(kind, dialog(CompleteProfileHintDialogFragment.class).getArguments().getInt("kind"));
        }
        // The blocked actions send nothing and start no screen.
        assertEquals(0, HometownServer.get().praiseCount("u1"));
        assertNull(nextStarted());
    }

    @Test
    public void genderPraiseAndGreetingBranches() {
        bind(person("女", 0, 0));
        assertEquals("♀", text(R.id.holder_nearby_person_item_gender));
        assertTrue(colored(R.id.holder_nearby_person_item_age, R.color.nearby_warm_pink));
        // A count of 0 shows the word 赞 instead of a number; with praise spent the icon is pink.
        assertEquals("赞", text(R.id.holder_nearby_person_item_praise));
        assertTrue(colored(R.id.holder_nearby_person_item_praise_icon, R.color.pink_400));

        // Greeting u1 before binding makes the cell hide the hi button from the start.
        HometownServer.get().greet("u1", "hi");
        NearbyPerson other = person("?", 2, 1);
        // An unknown gender and a null age group each hide their field; with praise allowed, the
        // icon is grey.
        other.ageGroup = null;
        bind(other);
        assertEquals(View.GONE, shown(R.id.holder_nearby_person_item_gender));
        assertEquals(View.GONE, shown(R.id.holder_nearby_person_item_age));
        assertTrue(colored(R.id.holder_nearby_person_item_praise_icon, R.color.grey_300));
        assertEquals(View.GONE, shown(R.id.holder_nearby_person_item_hi));
    }
}
