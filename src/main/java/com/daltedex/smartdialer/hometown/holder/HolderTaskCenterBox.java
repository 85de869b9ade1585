/*
 * Shows one task-center box row and handles its action button, which either claims a box reward
 * through the presenter or opens the video screen. bindHolder styles the row from the task status
 * and records the task type as the current box type in the shared TaskCenterManage singleton.
 * onClick compares that shared value with the receivable type to choose a path. A claimed reward
 * comes back through onApplyHometownAwardResult, which shows a red-packet dialog fragment using
 * the FragmentManager from setFragmentManager and then notifies VideoTaskManager.
 */
package com.daltedex.smartdialer.hometown.holder;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltedex.andes.TPApplication;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.hometown.FancyBrowserVideoActivity;
import com.daltedex.smartdialer.hometown.contract.HometownRewardContract;
import com.daltedex.smartdialer.hometown.fragments.TaskCenterBoxRedpacketFragment;
import com.daltedex.smartdialer.hometown.handler.TaskCenterManage;
import com.daltedex.smartdialer.hometown.handler.VideoTaskManager;
import com.daltedex.smartdialer.hometown.presenter.HometownRewardPresenter;
import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownRewardStatusBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskCenterExtraInfoResult;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.game.matrix_landero.R;

public class HolderTaskCenterBox extends HolderBase<TaskBean> implements View.OnClickListener,
        HometownRewardContract.IHometownRewardView {
    private final TextView mTitleTv;
    private final TextView mAwardTv;
    private final TextView mActionTv;
    private final View mTopDivider;
    private Context mContext;
    private TaskBean mTaskBean;
    /**
     * Created on the first claim click only, with this holder as its view, and reused for later
     * clicks.
     */
    private HometownRewardPresenter mHometownRewardPresenter;
    /**
     * Must be set before a claim result arrives; onApplyHometownAwardResult uses it without a null
     * check.
     */
    private FragmentManager mFragmentManager;

    public HolderTaskCenterBox(View itemView) {
        super(itemView);

        mTopDivider = itemView.findViewById(R.id.holder_task_center_box_top_divider);
        mTitleTv = itemView.findViewById(R.id.holder_task_center_box_title);
        mAwardTv = itemView.findViewById(R.id.holder_task_center_box_award);
        mActionTv = itemView.findViewById(R.id.holder_task_center_box_action);
        mContext = itemView.getContext();

        mActionTv.setOnClickListener(this);
    }

    @Override
    public void bindHolder(TaskBean taskBean) {
        super.bindHolder(taskBean);
        TLog.i(TAG, "bindHolder taskBean = [%s]", taskBean);
        this.mTaskBean = taskBean;

        mTitleTv.setText(mTaskBean.title);
        mAwardTv.setText(mTaskBean.addOn);
        mActionTv.setText(mTaskBean.statusDesc);

        // Only statuses 100, 400 and 200 restyle the row. Any other status keeps the colours and
        // backgrounds left from the previous bind of this recycled holder, although the three
        // texts above are always replaced.
        if (mTaskBean.status == 100) {
            mTitleTv.setTextColor(mContext.getResources().getColor(landero.R.color.grey_900));
            mAwardTv.setTextColor(mContext.getResources().getColor(landero.R.color.task_center_light_color));
            mActionTv.setTextColor(mContext.getResources().getColor(landero.R.color.white));
            mActionTv.setBackground(mContext.getResources()
                    .getDrawable(R.drawable.selector_bg_task_center_open_box));

            mTopDivider.setBackgroundColor(mContext.getResources().getColor(landero.R.color.grey_50));
        } else if (mTaskBean.status == 400) {
            mTitleTv.setTextColor(mContext.getResources().getColor(landero.R.color.grey_200));
            mAwardTv.setTextColor(mContext.getResources().getColor(landero.R.color.grey_200));

            mActionTv.setTextColor(mContext.getResources().getColor(landero.R.color.task_center_light_color));
            mActionTv.setBackground(null);

            mTopDivider.setBackgroundColor(mContext.getResources()
                    .getColor(landero.R.color.task_center_light_color));
        } else if (mTaskBean.status == 200) {
            mTitleTv.setTextColor(mContext.getResources().getColor(landero.R.color.grey_900));
            mAwardTv.setTextColor(mContext.getResources().getColor(landero.R.color.task_center_light_color));

            mActionTv.setTextColor(mContext.getResources().getColor(landero.R.color.white));
            mActionTv.setBackground(mContext.getResources()
                    .getDrawable(R.drawable.selector_task_center_item_can_receive_btn_bg));

            mTopDivider.setBackgroundColor(mContext.getResources()
                    .getColor(landero.R.color.task_center_light_color));
        }

        // Writes shared state on every bind, so the value onClick reads is the type of the most
        // recently bound row, not necessarily this one.
        TaskCenterManage.getInstance().setBoxRewardType(mTaskBean.type);
    }

    @Override
    public void onClick(View v) {
        // Clicks before the first bind are ignored.
        if (mTaskBean == null) {
            return;
        }

        if (mTaskBean.status == 200) {
            // A claim is sent only when the shared current box type equals the receivable type.
            // Otherwise the video screen opens with the application context, no tweet and source
            // type 7.
            if (TextUtils.equals(TaskCenterManage.getInstance().getCurrentBoxRewardType(),
                    TaskCenterManage.getInstance().getCanReceiveType())) {

                if (mHometownRewardPresenter == null) {
                    mHometownRewardPresenter = new HometownRewardPresenter(this);
                }

                mHometownRewardPresenter.applyHometownAward(mTaskBean.type);
            } else {
                // 看视频去领取按钮
                FancyBrowserVideoActivity
                        .start(TPApplication.getAppContext(), null, 7);
            }
        } else if (mTaskBean.status == 100) {
            ToastUtil.showMessage(mContext, "完成所有观看任务才可开启宝箱哦");
        }

        // Every click on a bound row is recorded, whatever its status, including statuses that
        // trigger no action.
        StatRecorder.record("path_hometown",
                "hometown_behaviour_2",
                "task_center_item_click_" + mTaskBean.type);

    }

    @Override
    public void onApplyHometownAwardResult(HometownReceiveRewardBean hometownReceiveRewardBean) {
        TLog.i(TAG, "onApplyHometownAwardResult hometownReceiveRewardBean = [%s]",
                hometownReceiveRewardBean);
        TaskCenterBoxRedpacketFragment taskCenterBoxDialogFragment =
                TaskCenterBoxRedpacketFragment.newInstance(hometownReceiveRewardBean,
                        null, HolderTaskCenterBox.class.getSimpleName());
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, at the cost that the addition may be lost on restore. VideoTaskManager is
        // notified after the dialog is queued.
        mFragmentManager.beginTransaction()
                .add(taskCenterBoxDialogFragment,
                        TaskCenterBoxRedpacketFragment.class.getSimpleName())
                .commitAllowingStateLoss();

        VideoTaskManager.getInstance().notifyVideoTask(hometownReceiveRewardBean);
    }

    @Override
    public void onUnableReceiveAward(String reason) {
        // The presenter's reason text is shown to the user unchanged.
        ToastUtil.showMessage(mContext, reason);
    }

    /**
     * The status and extra-info callbacks are required by the view contract, but this holder
     * ignores them.
     */
    @Override
    public void onHometownAwardStatusResult(HometownRewardStatusBean hometownRewardStatusBean) {

    }

    @Override
    public void onTaskCenterExtraInfoResult(TaskCenterExtraInfoResult taskCenterExtraInfoResult) {

    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }
}
