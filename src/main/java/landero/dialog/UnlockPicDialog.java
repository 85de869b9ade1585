/*
 * A centered dialog that Back and outside touches cannot cancel. Only its close view dismisses it,
 * while the unlock view forwards its click to a ClickListener and leaves the dialog open. onCreate
 * sizes the window, and setId passes an id on to the image card view.
 */
package landero.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import landero.R;
import landero.util.Util;
import landero.view.ImageCardView;

public class UnlockPicDialog extends Dialog {

    private ImageView close;
    private  LinearLayout unLockBtn;
    private ClickListener listener;
    private ImageCardView iv;

    public interface ClickListener{
        void onClick(View v);
    }
    public UnlockPicDialog(Context context) {
        this(context, 0);
    }

    public UnlockPicDialog(Context context, int style) {
        super(context, R.style.dialog_ad);
        initDialog(context);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        //指定window所在的gravity
        window.setGravity(Gravity.CENTER);
        Display  d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Uses the same sizing rule as the two-button dialog but is taller: the height is 335
        // through Util.dip2px, and the width is 13/20 of the display width, so a 720 px display
        // gives 468 px.
        lp.height=Util.dip2px(getContext(),335);
        lp.width = d.getWidth() * 13 /20;
        getWindow().setAttributes(lp);
    }

    private void initDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_unlolck,null);

        setContentView(view);
        // Together these leave the close view as the only way for the user to dismiss the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        close = view.findViewById(R.id.close);
        unLockBtn = view.findViewById(R.id.iv_unlock);
        iv = view.findViewById(R.id.iv);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }

        });

        unLockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view passed on is the unlock layout itself, and the dialog stays open. A
                // listener set after show is still seen because the field is read at click time.
                if (listener != null){
                    listener.onClick(v);
                }
            }
        });
    }

    public void setId(String id){
        iv.setId(id);
    }

    public void setListener(ClickListener listener){
        this.listener = listener;
    }


}
