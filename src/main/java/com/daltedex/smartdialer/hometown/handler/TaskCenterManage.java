package com.daltedex.smartdialer.hometown.handler;

import com.daltedex.smartdialer.retrofit.HometownServer;

/**
 * The task center's box state: the box type last bound and the type the server lets open.
 */
public class TaskCenterManage {
    private static TaskCenterManage sInstance;
    private String mBoxRewardType;

    public static synchronized TaskCenterManage getInstance() {
        if (sInstance == null) {
            sInstance = new TaskCenterManage();
        }
        return sInstance;
    }

    public void setBoxRewardType(String type) {
        mBoxRewardType = type;
    }

    public String getCurrentBoxRewardType() {
        return mBoxRewardType;
    }

    public String getCanReceiveType() {
        return HometownServer.get().openBoxType();
    }
}
