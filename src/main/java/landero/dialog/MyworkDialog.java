/*
 * A dialog for one work in the My Work list, showing its picture and three action buttons. It
 * keeps the list position and the image id it was made with and hands both back with each tap.
 * That way the listener can find the list item and act on the right work.
 */
package landero.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import landero.R;
import landero.view.ImageCardView;

/**
 * Actions on one work: continue, restart or delete. The dialog stays open after a tap; the
 * listener decides when to dismiss it.
 */
public class MyworkDialog extends Dialog implements View.OnClickListener {

    private final int mPosition;

    private final String mImageId;

    private ClickListener listener;

    public interface ClickListener {
        void onContinue(int position, String imageId);

        void onRestart(int position, String imageId);

        void onDelete(int position, String imageId);

        void onSave(int position, String imageId);
    }

    public MyworkDialog(Context context, int position, String imageId) {
        super(context, R.style.dialog_ad);
        mPosition = position;
        mImageId = imageId;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_mywork, null);
        setContentView(view);
        ((ImageCardView) view.findViewById(R.id.iv)).setId(imageId);
        view.findViewById(R.id.btn_continue).setOnClickListener(this);
        view.findViewById(R.id.btn_restart).setOnClickListener(this);
        view.findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Until setListener is called, taps on the buttons do nothing.
        if (listener == null) {
            return;
        }
        // Routes by the tapped view's id; only the three buttons registered in the constructor
        // reach here.
        switch (v.getId()) {
            case R.id.btn_continue:
                listener.onContinue(mPosition, mImageId);
                break;
            case R.id.btn_restart:
                listener.onRestart(mPosition, mImageId);
                break;
            case R.id.btn_delete:
                listener.onDelete(mPosition, mImageId);
                break;
        }
    }
}
