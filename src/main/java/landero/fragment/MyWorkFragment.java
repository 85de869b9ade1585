/*
 * Shows the user's saved works in a two-column grid, with counters for total works, works in
 * progress and time spent, and keeps them current through EventBus. onCreateView loads the
 * non-deleted progress records from DbHelper, builds the grid and fills the counters, in that
 * order, because each step reads what the one before it set. Tapping a work opens a MyworkDialog
 * whose listener continues, restarts or deletes it. Restart and delete first ask for confirmation
 * in a NormalDialog and then post IMAGE_CACHE_CHANGED, which this fragment also receives and uses
 * to reload. If any work is unfinished, loading also schedules a reminder alarm one day ahead.
 */
package landero.fragment;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import landero.R;
import landero.activity.DrawActivity;
import landero.adapter.MyWorkAdapter;
import landero.common.MessageEvent;
import landero.data.DbHelper;
import landero.data.ImageDataHelper;
import landero.data.ImageFileHelper;
import landero.data.dbmodel.ImageWorkInfo;
import landero.dialog.MyworkDialog;
import landero.dialog.NormalDialog;
import landero.manager.SoundManager;
import landero.receiver.AlarmReceiver;

public class MyWorkFragment extends Fragment {
    private static final int RECYCLE_VIEW_SPAN_COUNT = 2;

    private TextView mCompleted;

    private TextView mMaking;

    private TextView mPlayingTime;

    private long mTotalPlayingTime;

    private List<ImageWorkInfo> mImageWorkInfos;

    private int mMakingCount;

    private int mCompletedCount;

    private View mRootView;

    private RecyclerView mRecyclerView;

    private MyWorkAdapter mMyWorkAdapter;

    /**
     * Static handle returned by getFragment; only the first instance to create its view sets it,
     * and nothing here clears it.
     */
    public static MyWorkFragment myWorkFragment = null;

    private View emptyBg;

    private MyworkDialog myworkDialog;

    /**
     * Shared by every MyworkDialog this fragment creates, and also called directly after a
     * confirmed restart, so each method has to work whether or not a dialog is open.
     */
    MyworkDialog.ClickListener listener =new MyworkDialog.ClickListener() {
        @Override
        public void onContinue(int position,String imageId) {
            // Ids containing "up" open the drawing screen with no image lookup. Other ids are
            // looked up through ImageDataHelper, and a subscription image is handed off as a
            // CLICK_SUBS_IMAGE event instead of being opened here.
            if (imageId.contains("up")){
                DrawActivity.startActivity(getContext(),imageId);
            } else {
                if(ImageDataHelper.get().getImageById(imageId).isSubscribe()){
                    EventBus.getDefault().post(new MessageEvent("CLICK_SUBS_IMAGE"
                            , imageId));
                } else {
                    DrawActivity.startActivity(getContext(),imageId);
                }
            }
            // Restart from the grid continues with no MyworkDialog open.
            if (myworkDialog != null) {
                myworkDialog.dismiss();
            }
        }

        @Override
        public void onRestart(int position,String imageId) {
            // Asks for confirmation first; nothing is reset until the user confirms.
            showRefreshDialog(position,imageId);

        }

        @Override
        public void onDelete(int position,String imageId) {
            showDeleteDialog(position,imageId);
        }

        @Override
        public void onSave(int position, String imageId) {
        }
    };

    public static MyWorkFragment getFragment() {
        return myWorkFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A later instance leaves an existing static instance in place rather than replacing it.
        if (myWorkFragment == null) {
            myWorkFragment = this;
        }
        mRootView = inflater.inflate(R.layout.fragment_mywork, container, false);
        // The guard prevents a second registration when the view is recreated, which EventBus
        // rejects, since the fragment stays registered until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initData has to run before initWidget, which hands mImageWorkInfos to the adapter, and
        // initWidget before updateWorkInfo, which writes to the TextViews that initWidget looks
        // up.
        initData();
        initWidget();
        updateWorkInfo();
        return mRootView;
    }

    /**
     * Rebuilds the list and counters from scratch on each call and replaces mImageWorkInfos with a
     * new list, so an adapter that still holds the old list sees no change until it is given the
     * new one.
     */
    private void initData() {
        mImageWorkInfos = new ArrayList<>();
        mMakingCount = 0;
        mCompletedCount = 0;
        mTotalPlayingTime = 0L;
        boolean finished = true;
        for (ImageWorkInfo imageWorkInfo : DbHelper.queryAllImageProgress()) {
            if (!imageWorkInfo.isDeleted()) {
                mImageWorkInfos.add(imageWorkInfo);
                if (imageWorkInfo.isCompleted()) {
                    mCompletedCount++;
                } else {
                    mMakingCount++;
                    finished = false;
                }
            }
            // Spent time is summed over every record, deleted ones included, so the time shown
            // does not drop when a work is deleted.
            mTotalPlayingTime += imageWorkInfo.getSpentTime();
        }
        // Runs on every load while any non-deleted work is unfinished, so each reload schedules
        // the reminder again.
        if(!finished){
            promptNotFinished();
        }
    }

    /**
     * Sets a wake-up alarm 24 hours from now that broadcasts to AlarmReceiver. The request code is
     * the target day of month plus 10: a target on the 15th gives 25. With FLAG_UPDATE_CURRENT,
     * repeated calls aimed at the same day reuse one PendingIntent, and AlarmManager.set replaces
     * the earlier alarm, so only the latest time stays scheduled.
     */
    private void promptNotFinished() {
        Context context = getContext();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 24);
        AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("from", 2);
        intent.setAction("pixel.draw.coloring.number.unicorn.art.ALARM_PUSH");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                calendar.get(Calendar.DAY_OF_MONTH) + 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    private void initWidget() {
        mCompleted = (TextView) mRootView.findViewById(R.id.completed);
        mMaking = (TextView) mRootView.findViewById(R.id.making);
        mPlayingTime = (TextView) mRootView.findViewById(R.id.playing_time);
        emptyBg = mRootView.findViewById(R.id.empty_bg);
        // An empty list only shows the background overlay; the grid is still built and simply has
        // no items.
        if(mImageWorkInfos.size()==0){
            showEmptyBg();
        } else {
            hideEmptyBg();
        }
        // 设置RecycleView显示配置
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_View);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),
                RECYCLE_VIEW_SPAN_COUNT, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // 添加adapter
        mMyWorkAdapter = new MyWorkAdapter(getContext(), mImageWorkInfos);
        mMyWorkAdapter.setOnItemClickListener(new MyWorkAdapter.onItemClickListener() {

            @Override
            public void onItemClick(int position,String imageId) {
                SoundManager.getSoundManager(getContext()).playShort(SoundManager.HOME_CHOOSE);
                // Taps are ignored while a MyworkDialog is showing, so quick repeated taps do not
                // stack dialogs; otherwise each tap creates a new dialog and replaces the
                // reference.
                if(myworkDialog!=null&&myworkDialog.isShowing()){
                    return;
                }
                myworkDialog = new MyworkDialog(getContext(),position,imageId);
                myworkDialog.setListener(listener);
                myworkDialog.show();
            }

            @Override
            public void onDeleteClick(int position,String imageId) {
                showDeleteDialog(position,imageId);
            }

            @Override
            public void onRefreshClick(int position,String imageId) {
                showRefreshDialog(position,imageId);
            }
        });
        mRecyclerView.setAdapter(mMyWorkAdapter);
    }

    private void updateWorkInfo() {
        // The completed counter shows all non-deleted works, completed plus in progress: 3
        // completed and 2 making show 5 and 2.
        mCompleted.setText(String.valueOf(mCompletedCount + mMakingCount));
        mMaking.setText(String.valueOf(mMakingCount));
        mPlayingTime.setText(formatSpentTime(mTotalPlayingTime));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("MyWorkFragment","onActivityResult: "+requestCode+" "+resultCode+" "+data);
    }

    private void showDeleteDialog(final int position, final String imageId) {
        NormalDialog.Builder builder = new NormalDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_delete_message))
                .setListener(new NormalDialog.onListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onComnfirm(Dialog dialog) {
                        mMyWorkAdapter.deleteImageByPosition(position);
                        ImageFileHelper.deleteMyworkImage(getContext(), imageId);
                        // A MAIN-mode event posted from the main thread is delivered at once, so
                        // onMessageEvent reloads the list, resets the adapter data and toggles the
                        // empty background before the next line runs; initData and updateWorkInfo
                        // then repeat the reload.
                        EventBus.getDefault().post(new MessageEvent("IMAGE_CACHE_CHANGED", imageId));
                        initData();
                        updateWorkInfo();
                        dialog.dismiss();
                        // The grid's own restart and delete actions open no MyworkDialog.
                        if (myworkDialog != null) {
                            myworkDialog.dismiss();
                        }

                    }
                })
                .show();
    }

    private void showRefreshDialog(final int position, final String imageId) {
        NormalDialog.Builder builder = new NormalDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_refresh_message))
                .setListener(new NormalDialog.onListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onComnfirm(Dialog dialog) {
                        mMyWorkAdapter.refreshImageByPosition(position);
                        ImageFileHelper.refreshMyworkImage(getContext(), imageId);
                        EventBus.getDefault().post(new MessageEvent("IMAGE_CACHE_CHANGED", imageId));
                        initData();
                        updateWorkInfo();
                        // Continuing right after the reset opens the freshly cleared work, or
                        // posts CLICK_SUBS_IMAGE for a subscription image, and this call already
                        // dismisses any open MyworkDialog.
                        listener.onContinue(position,imageId);
                        dialog.dismiss();
                        // The grid's own restart and delete actions open no MyworkDialog.
                        if (myworkDialog != null) {
                            myworkDialog.dismiss();
                        }
                    }
                })
                .show();
    }

    /**
     * Divides by 60000 and truncates toward zero: 150000 gives 2.5, shown as "2", and any value
     * under 60000 shows "0".
     */
    private String formatSpentTime(final long time) {
        final float t = 1.0f * time / 60000;
        return String.valueOf((int) t);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("MyWorkFragment","onDestroy: ");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent event) {
        Log.i("MyWorkFragment","onMessageEvent: "+event.event);
        // Both events reload the same way; event.msg carries the image id that the adapter
        // refreshes.
        if ("IMAGE_MAKING_ADD".equals(event.event)
                || "IMAGE_CACHE_CHANGED".equals(event.event)) {
            initData();
            // setData is needed because initData swapped in a new list that the adapter does not
            // hold yet.
            mMyWorkAdapter.setData(mImageWorkInfos);
            updateWorkInfo();
            if (mMyWorkAdapter != null){
                mMyWorkAdapter.updateImage(event.msg);
            }
            if (mImageWorkInfos.size() == 0) {
                showEmptyBg();
            } else {
                hideEmptyBg();
            }
        }else if ("update_unlimited_state".equals(event.event)){
            // Also rebuilds the widgets, which creates a new layout manager and a new adapter over
            // the fresh list.
            initData();
            updateWorkInfo();
            initWidget();
        }
    }

    public void hideEmptyBg() {
        // INVISIBLE hides the overlay but keeps its layout space, unlike GONE.
        emptyBg.setVisibility(View.INVISIBLE);
    }

    public void showEmptyBg() {
        emptyBg.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            SoundManager.getSoundManager(getContext()).playShort(SoundManager.HOME_SCROLL);
        }
    }
}
