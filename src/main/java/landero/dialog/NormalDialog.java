/*
 * A centered two-button dialog. The constructor inflates the layout and wires the cancel and
 * confirm views to the listener, onCreate sizes the window, and setTitle fills the tips text.
 * Builder collects a context, a title and a listener, then builds, fills and shows the dialog in
 * one call.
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
import android.widget.TextView;

import landero.R;
import landero.util.Util;

public class NormalDialog extends Dialog {

    private TextView cancelBtn;
    private TextView confirmBtn;
    private TextView tvTitle;

    public String title;

    public int mStyle;
    public onListener listener;
    /**
     * Both callbacks receive the dialog itself, and neither click dismisses it, so an
     * implementation must call dismiss when it wants the dialog closed.
     */
    public interface onListener{
        void onCancel(Dialog dialog);
        void onComnfirm(Dialog dialog);
    }

    public void setListener(onListener listener){
        this.listener = listener;
    }

    public NormalDialog(Context context) {
        this(context, 0);
    }

    public NormalDialog(Context context, int style) {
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
        // Height is 160 passed through Util.dip2px. Width is 13/20 of the display width, so a 1080
        // px wide display gives 1080 * 13 / 20 = 702 px, with integer division dropping any
        // fraction.
        lp.height=Util.dip2px(getContext(),160);
        lp.width = d.getWidth() * 13 /20;
        getWindow().setAttributes(lp);
    }

    private void initDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_normal,null);


        // The view is inflated and set in the constructor, so the lookups below and setTitle work
        // before show is called.
        setContentView(view);
        cancelBtn = view.findViewById(R.id.cancel);
        confirmBtn = view.findViewById(R.id.confirm);
        tvTitle = view.findViewById(R.id.tv_tips);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks are ignored. The field is read at click time, so a
                // listener set after show still takes effect.
                if (listener != null){
                    listener.onCancel(NormalDialog.this);
                }
            }
        });


        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onComnfirm(NormalDialog.this);
                }
            }
        });
    }

    /**
     * Overloads Dialog.setTitle for String arguments and writes into the tips text view, not the
     * window title.
     */
    public void setTitle(String title){
        tvTitle.setText(title);
    }


    public static class Builder{
        public Context mContext;
        public int mStyle;
        public String mTitle;
        public onListener mlistener;


        public Builder(Context context){
            this(context, 0);
        }

        public Builder(Context context, int style){
            mContext = context;
            mStyle = style;
        }

        public Builder setTitle(String title){
            mTitle = title;
            return this;
        }

        public Builder setListener(onListener listener){
            mlistener = listener;
            return this;
        }

        /**
         * setListener and setTitle run before dialog.show, so the dialog already has its text when
         * it first appears. A title never set leaves mTitle null, and that null reaches
         * TextView.setText.
         */
        public NormalDialog show(){
            NormalDialog dialog = new NormalDialog(mContext);
            dialog.setListener(mlistener);
            dialog.setTitle(mTitle);
            dialog.show();
            return dialog;
        }
    }
}
