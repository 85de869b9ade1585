/*
 * A guide dialog that plays a bundled video on a loop. Every way it closes runs through one
 * dismiss listener, which stops the video and then tells the close listener, so callers need only
 * setCloseListener. playVideo must be called to start the video after the dialog is built.
 */
package landero.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.VideoView;

import landero.R;

/**
 * First-run guide over the library: a looping how-to video with a close icon. The close listener
 * hears every dismissal.
 */
public class HomeGuideDialog extends Dialog {

    public interface CloseListener {
        void onClose();
    }

    private VideoView mVideoView;
    private CloseListener mCloseListener;

    public HomeGuideDialog(Context context) {
        super(context, R.style.dialog_ad);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_home_guide, null);
        setContentView(view);
        // Taps outside do nothing. The close icon, the back key and dismiss from code still close
        // it, and each goes through the dismiss listener.
        setCanceledOnTouchOutside(false);
        mVideoView = view.findViewById(R.id.guide_video);
        view.findViewById(R.id.guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mVideoView.stopPlayback();
                // A null close listener is allowed; playback is still stopped.
                if (mCloseListener != null) {
                    mCloseListener.onClose();
                }
            }
        });
    }

    public void setCloseListener(CloseListener listener) {
        mCloseListener = listener;
    }

    public void playVideo() {
        // Set before the video URI so it is in place when the player is prepared; looping is set
        // there because it needs the prepared player.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        mVideoView.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.home_guide));
        mVideoView.start();
    }
}
