/*
 * Loads the guide clip from the app's raw resources into a VideoView and starts it. Looping is
 * switched on once the player is prepared, and the close button only finishes the activity.
 */
package landero.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.daltedex.dialer.base.activity.BaseAppCompatActivity;

import landero.R;

/**
 * Plays the video that shows how to paint, over and over until the screen is closed.
 */
public class DrawGuideVideoActivity extends BaseAppCompatActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, DrawGuideVideoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_guide_video);
        VideoView video = (VideoView) findViewById(R.id.guide_video);
        // Looping is set in onPrepared because that is where the MediaPlayer is handed to the
        // caller.
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        // An android.resource URI built from the package name and resource id lets VideoView read
        // the clip straight from the app's own resources.
        video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.draw_guide));
        video.start();
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
