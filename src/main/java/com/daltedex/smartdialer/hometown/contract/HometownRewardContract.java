/*
 * Declares the callbacks a hometown reward view receives: a claimed award, a reason an award
 * cannot be claimed, the award status, and extra task center data.
 */
package com.daltedex.smartdialer.hometown.contract;

import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownRewardStatusBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskCenterExtraInfoResult;

public interface HometownRewardContract {

    /**
     * HometownRewardPresenter calls the first two methods on the main thread.
     */
    interface IHometownRewardView {
        void onApplyHometownAwardResult(HometownReceiveRewardBean hometownReceiveRewardBean);

        void onUnableReceiveAward(String reason);

        void onHometownAwardStatusResult(HometownRewardStatusBean hometownRewardStatusBean);

        void onTaskCenterExtraInfoResult(TaskCenterExtraInfoResult taskCenterExtraInfoResult);
    }
}
