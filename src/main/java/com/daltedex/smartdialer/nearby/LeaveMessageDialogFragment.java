package com.daltedex.smartdialer.nearby;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.game.matrix_landero.R;

/**
 * Leaves a message to a nearby person.
 */
public class LeaveMessageDialogFragment extends DialogFragment {
    private static final String ARG_PERSON = "person";

    public static LeaveMessageDialogFragment newInstance(NearbyPerson person) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PERSON, person);
        LeaveMessageDialogFragment fragment = new LeaveMessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        NearbyPerson person = (NearbyPerson) getArguments().getSerializable(ARG_PERSON);
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.nearby_leave_message_title, person.nickName))
                .setView(new EditText(getActivity()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
