package com.daltedex.smartdialer.hometown.handler;

import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the video task, through the event bus, of an award claimed elsewhere.
 */
public class VideoTaskManager {
    private static final VideoTaskManager sInstance = new VideoTaskManager();

    public static VideoTaskManager getInstance() {
        return sInstance;
    }

    public void notifyVideoTask(HometownReceiveRewardBean bean) {
        EventBus.getDefault().post(bean);
    }
}
