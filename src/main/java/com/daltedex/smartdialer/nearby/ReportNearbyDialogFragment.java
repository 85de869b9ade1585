/*
 * Asks the user to confirm a report about one nearby person. On OK it passes that person's user id
 * to NearbyManager and shows a toast. The person travels in the fragment's arguments, so instances
 * must come from newInstance.
 */
package com.daltedex.smartdialer.nearby;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.game.matrix_landero.R;

/**
 * Reports a nearby person.
 */
public class ReportNearbyDialogFragment extends DialogFragment {
    private static final String ARG_PERSON = "person";

    public static ReportNearbyDialogFragment newInstance(NearbyPerson person) {
        Bundle args = new Bundle();
        // Arguments survive the fragment being recreated, so the person is stored here rather than
        // in a field. NearbyPerson is Serializable so it can be stored this way.
        args.putSerializable(ARG_PERSON, person);
        ReportNearbyDialogFragment fragment = new ReportNearbyDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NearbyPerson person = (NearbyPerson) getArguments().getSerializable(ARG_PERSON);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.nearby_report_title, person.nickName))
                .setMessage(R.string.nearby_report_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The toast is shown right after report() returns; nothing here waits on
                        // an outcome.
                        NearbyManager.getInst().report(person.userId);
                        ToastUtil.showMessage(getActivity(), getString(R.string.nearby_report_sent_toast));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
