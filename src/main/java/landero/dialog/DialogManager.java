package landero.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import landero.R;

/**
 * Dialogs of the drawing screen that offer or hand out props. Prop types: 0 bomb, 1 magic
 * eraser, 2 prompt, 3 protect.
 */
public class DialogManager {
    private static final int[] ICONS = {R.drawable.bomb, R.drawable.magic_eraser, R.drawable.light, R.drawable.protect};
    private static final int[] NAMES = {R.string.prop_bomb, R.string.prop_magic_eraser, R.string.prop_prompt, R.string.prop_protect};

    /**
     * Offers count props of the type for a reward video. The claim view (tv_click_to_claim) closes
     * the dialog and is handed to the listener.
     */
    public static Dialog showInDrawingAdDialog(Activity activity, int type, int count, int messageRes,
                                               View.OnClickListener listener) {
        return show(activity, type, activity.getString(messageRes),
                activity.getString(R.string.dialog_watch_to_claim, count, activity.getString(NAMES[type])), listener);
    }

    /**
     * Tells that count props of the type were received.
     */
    public static Dialog showRewardPropertyDialog(Activity activity, int type, int count, View.OnClickListener listener) {
        return show(activity, type, activity.getString(R.string.dialog_got_property, count, activity.getString(NAMES[type])),
                activity.getString(R.string.dialog_confirm), listener);
    }

    private static Dialog show(Activity activity, int type, String message, String claim,
                               final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.dialog_ad);
        dialog.setContentView(R.layout.dialog_property);
        ((ImageView) dialog.findViewById(R.id.dialog_icon)).setImageResource(ICONS[type]);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        TextView claimView = (TextView) dialog.findViewById(R.id.tv_click_to_claim);
        claimView.setText(claim);
        claimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
