/*
 * Shows one library tab as a two-column image grid. onCreateView registers with the default
 * EventBus and builds the grid, while a background thread loads the tab's images and hands them to
 * the handler. Tapping an open image starts drawing, and tapping a locked one opens the unlock
 * dialog, whose button starts a reward video. Closing that video saves the unlock, broadcasts it
 * and opens the drawing. Bus events refresh, unlock or rebuild items until onDestroy unregisters
 * and releases the ad helper.
 */
package landero.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import landero.R;
import landero.activity.DrawActivity;
import landero.adapter.LibraryCategoryAdapter;
import landero.bean.ImagesInfo;
import landero.commercial.IVideoRewardCallback;
import landero.commercial.RewardVideoAdHelper;
import landero.common.Constans;
import landero.common.MessageEvent;
import landero.data.DbHelper;
import landero.data.ImageDataHelper;
import landero.dialog.UnlockPicDialog;
import landero.manager.SoundManager;

public class LibraryCategoryFragment extends Fragment {


    private View mRootView;
    private LibraryCategoryAdapter mLibraryCategoryAdapter;
    private static final int RECYCLE_VIEW_SPAN_COUNT = 2;
    public static final String ARGS_TAB_NAME = "tab_name";
    private View loadingView;
    private List<ImagesInfo.ImagesBean> images;



    /**
     * Bound to the Looper of the thread that creates the fragment. The loader thread's message
     * carries the loaded images here, so filling the list, the adapter refresh and hiding the
     * loading view happen on this thread, not on the loader.
     */
    public  Handler handler = new Handler(){
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loaded list is appended to the existing one. The adapter was built on this same
            // list instance, so notifying it is enough to show the new rows.
            images.addAll((List<ImagesInfo.ImagesBean>) msg.obj);
            mLibraryCategoryAdapter.notifyDataSetChanged();
            loadingView.setVisibility(View.GONE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_library_category,container,false);
        // The check stops a repeated onCreateView, such as after the view is recreated, from
        // registering the same subscriber twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        initWidget();
        initCommercial();
        return mRootView;
    }

    private RewardVideoAdHelper mRewardVideoHelper;
    private String clickLockedImageId;

    private void initCommercial() {
        mRewardVideoHelper = new RewardVideoAdHelper(getContext(),Constans.AD_FILTER_REWARD_VIDEO_TU);
        mRewardVideoHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View v) {
                // Acts only after a locked image was tapped in this fragment. The order is:
                // persist and broadcast the unlock, schedule the drawing screen 10 ms later, then
                // dismiss the open unlock dialog.
                if (!TextUtils.isEmpty(clickLockedImageId)){
                    notifyImageUnlock(clickLockedImageId);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DrawActivity.startActivity(getContext(), clickLockedImageId);
                        }
                    }, 10);
                    if (unlockPicDialog != null){
                        unlockPicDialog.dismiss();
                    }

                }
            }

            @Override
            public void onVideoFailed(View v) {

            }
        });
    }

    private void initWidget() {
        Bundle args = getArguments();

        // Without arguments the tab name is a single space, and with arguments that lack the key,
        // getString yields null.
        String tab_name = (args == null) ? " " : args.getString(ARGS_TAB_NAME);
        loadingView = mRootView.findViewById(R.id.loading);
        images = new ArrayList<>();
        RecyclerView recyclerView = mRootView.findViewById(R.id.recycler_View);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), RECYCLE_VIEW_SPAN_COUNT, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        mLibraryCategoryAdapter = new LibraryCategoryAdapter(getContext(), images);
        mLibraryCategoryAdapter.setOnItemClickListener(new LibraryCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, final ImagesInfo.ImagesBean image) {
                SoundManager.getSoundManager(getContext()).playShort(SoundManager.HOME_CHOOSE);
                Log.d("touchpal", "initWidget: " + image.getId());
                // There are three cases: normal images open directly, ad or subscribe images go
                // through the unlock dialog, and any other image only plays the sound.
                if (image.isNormal()) {
                    LibraryFragment.getLibraryFragment().clearAnimation(true);
                    // The drawing screen is started from a new Handler posting after 10 ms, so it
                    // runs after this click callback has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DrawActivity.startActivity(getContext(),  image.getId());
                        }
                    }, 10);
                    recordClick("image_click_normal", image.getId());
                } else if (image.isAd() || image.isSubscribe()) {
                    LibraryFragment.getLibraryFragment().clearAnimation(true);
                    // Remembered for onVideoClosed, which unlocks and opens this id once the
                    // reward video closes.
                    clickLockedImageId = image.getId();
                    // Each tap makes a new dialog and replaces this reference, so onVideoClosed
                    // dismisses the most recent one.
                    unlockPicDialog = new UnlockPicDialog(getContext());
                    unlockPicDialog.setId(image.getId());
                    unlockPicDialog.show();
                    unlockPicDialog.setListener(new UnlockPicDialog.ClickListener(){
                        @Override
                        public void onClick(View v) {
                            showRewardAdVideo(v);
                        }
                    });
                    // This fragment's own onMessageEvent has no branch for this event name.
                    EventBus.getDefault().post(new MessageEvent("CLICK_AD_IMAGE",image.getId()));

                    recordClick("image_click_ad", image.getId());
                }
            }
        });
        recyclerView.setAdapter(mLibraryCategoryAdapter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Background thread. The handler message hands the images over, and the grid
                // redraws once the list is filled.
                handler.obtainMessage(0, ImageDataHelper.get().getImageByTabType(tab_name)).sendToTarget();
            }
        }).start();
    }

    private UnlockPicDialog unlockPicDialog;

    private void recordClick(String action, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("image_id", id);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("LibraryCategoryFragment","onDestroy: ");
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if (mRewardVideoHelper != null){
            mRewardVideoHelper.onDestroy();
        }

    }


    /**
     * Delivered on the main thread, so the adapter can be touched directly. IMAGE_CACHE_CHANGED
     * refreshes one item, and unlock_ad_image unlocks one item. update_unlimited_state reruns
     * initWidget, which builds a new list and adapter and starts a new load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        Log.i("LibraryCategoryFragment","onMessageEvent: " + event.event);
        if ("IMAGE_CACHE_CHANGED".equals(event.event)){
            String id = event.msg;
            if (mLibraryCategoryAdapter != null){
                mLibraryCategoryAdapter.updateImage(id, "IMAGE_CACHE_CHANGED");
            }
        }else if ("update_unlimited_state".equals(event.event)){
            initWidget();
        }else if ("update_remove_ad_state".equals(event.event)){
        }else if("unlock_ad_image".equals(event.event)) {
            String id = event.msg;
            if (mLibraryCategoryAdapter != null) {
                mLibraryCategoryAdapter.unlockImageItem(id);
            }
        }
    }

    /**
     * Does nothing until initCommercial has run. The view passed is the unlock dialog's button.
     */
    private void showRewardAdVideo(View v){
        if (mRewardVideoHelper != null){
            mRewardVideoHelper.startRewardAD(v);
        }
    }

    /**
     * Saves first, then posts unlock_ad_image. Every registered category fragment, this one
     * included, receives the event and unlocks the item in its own grid.
     */
    private void notifyImageUnlock(String image){
        DbHelper.saveUnlockImageInfo(image);
        EventBus.getDefault().post(new MessageEvent("unlock_ad_image",image));
    }
}
