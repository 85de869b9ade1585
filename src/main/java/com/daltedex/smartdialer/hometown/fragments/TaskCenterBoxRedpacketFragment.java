/*
 * Builds a dialog that shows the coins of an opened box. It takes the award, the title and the
 * source from its arguments, and logs the award type and the source when the dialog is shown.
 */
package com.daltedex.smartdialer.hometown.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;
import com.game.matrix_landero.R;

/**
 * Red packet showing the award of an opened box. With no title the default one is shown.
 */
public class TaskCenterBoxRedpacketFragment extends DialogFragment {
    private static final String ARG_AWARD = "award";
    private static final String ARG_TITLE = "title";
    private static final String ARG_FROM = "from";

    /**
     * The values go into the arguments bundle, which the framework keeps when it recreates the
     * fragment, so the dialog can be rebuilt from it; award must not be null, because
     * onCreateDialog reads its fields.
     */
    public static TaskCenterBoxRedpacketFragment newInstance(HometownReceiveRewardBean award,
            String title, String from) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_AWARD, award);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_FROM, from);
        TaskCenterBoxRedpacketFragment fragment = new TaskCenterBoxRedpacketFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        HometownReceiveRewardBean award = (HometownReceiveRewardBean) getArguments().getSerializable(ARG_AWARD);
        String title = getArguments().getString(ARG_TITLE);
        TLog.i("TaskCenterBoxRedpacket", "award [%s] opened from [%s]", award.type, getArguments().getString(ARG_FROM));
        // A null title falls back to the default red packet title; only the OK button is set, and
        // it just closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title == null ? getString(R.string.hometown_redpacket_title) : title)
                .setMessage(getString(R.string.hometown_redpacket_award, award.coins))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
