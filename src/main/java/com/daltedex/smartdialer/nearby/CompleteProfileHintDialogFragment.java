package com.daltedex.smartdialer.nearby;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.game.matrix_landero.R;

/**
 * Asks the user to complete the profile before the blocked action, which its kind names.
 */
public class CompleteProfileHintDialogFragment extends DialogFragment {
    private static final String ARG_KIND = "kind";
    private static final String ARG_AVATAR = "avatar";

    /** 2: look at a profile, 3: say hi, 4: praise. */
    @IntDef({2, 3, 4})
    public @interface CompleteProfileHintKindSpec {
    }

    public static CompleteProfileHintDialogFragment newInstance(@CompleteProfileHintKindSpec int kind, String avatar) {
        Bundle args = new Bundle();
        args.putInt(ARG_KIND, kind);
        args.putString(ARG_AVATAR, avatar);
        CompleteProfileHintDialogFragment fragment = new CompleteProfileHintDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContactPhotoView avatar = new ContactPhotoView(getActivity());
        avatar.setImage(getArguments().getString(ARG_AVATAR));
        // A fixed size: the dialog would lay the empty avatar out 0 px high, and it would never load.
        FrameLayout frame = new FrameLayout(getActivity());
        int size = DimentionUtil.dp2px(48);
        frame.addView(avatar, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return new AlertDialog.Builder(getActivity())
                .setMessage(getResources().getStringArray(R.array.nearby_complete_profile_hints)[getArguments().getInt(ARG_KIND) - 2])
                .setView(frame)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
