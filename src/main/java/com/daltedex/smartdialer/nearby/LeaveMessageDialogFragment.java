/*
 * Builds a dialog with a text box, titled with the person's nickname. Send passes the typed text
 * and the onSent action to NearbyManager.greet, which sends the message off the main thread and
 * then runs the action.
 */
package com.daltedex.smartdialer.nearby;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.game.matrix_landero.R;

import rx.functions.Action0;

/**
 * Leaves a message to a nearby person.
 */
public class LeaveMessageDialogFragment extends DialogFragment {
    private static final String ARG_PERSON = "person";
    /**
     * Held only in this field and not in the arguments, so it must be set on the instance that is
     * shown.
     */
    private Action0 mOnSent;

    public static LeaveMessageDialogFragment newInstance(NearbyPerson person) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PERSON, person);
        LeaveMessageDialogFragment fragment = new LeaveMessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Runs on the main thread once the message is sent. */
    public void setOnSent(Action0 onSent) {
        mOnSent = onSent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The person comes from the arguments, so it survives recreation; it must not be null,
        // because its nickname and id are read.
        final NearbyPerson person = (NearbyPerson) getArguments().getSerializable(ARG_PERSON);
        final EditText message = new EditText(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.nearby_leave_message_title, person.nickName))
                .setView(message)
                .setPositiveButton(R.string.nearby_send_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when Send is pressed, not when the dialog is built.
                        NearbyManager.getInst().greet(person.userId, message.getText().toString(), mOnSent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
