/*
 * Loads the source bitmap before any view work, so a picture that cannot be decoded closes the
 * screen at once, before any buttons are wired. Rotation and cropping happen in
 * ImagePreHandleView; this class only loads the picture, saves the result and forwards it. Each
 * onCreate overwrites sActivity, so it points at the newest instance.
 */
package landero.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import landero.R;
import landero.util.Util;
import landero.view.ImagePreHandleView;

/**
 * Crops and rotates an imported picture: "path" (a camera photo, type 3) or "uri" (an album pick,
 * type 4). Next writes the cropped square to a file and hands its path to UserUploadActivity,
 * which finishes this screen when the pattern is done.
 */
public class ImagePreHandleActicity extends AppCompatActivity {
    private static ImagePreHandleActicity sActivity;
    ImagePreHandleView preHandleView;

    /**
     * The last one created; it stays set so that a late finish() is harmless.
     */
    public static ImagePreHandleActicity getActivity() {
        return sActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before the source is loaded, so even a screen that finishes right away is
        // the one getActivity() returns.
        sActivity = this;
        setContentView(R.layout.activity_image_pre_handle);
        Bitmap source = loadSource();
        if (source == null) {
            finish();
            return;
        }
        preHandleView = (ImagePreHandleView) findViewById(R.id.pre_handle_view);
        preHandleView.init(source);
        findViewById(R.id.btn_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preHandleView.rotate();
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A "path" extra wins over "uri". The result is null when neither extra is present or when
     * decoding fails.
     */
    private Bitmap loadSource() {
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            return BitmapFactory.decodeFile(path);
        }
        String uri = getIntent().getStringExtra("uri");
        if (uri == null) {
            return null;
        }
        // openInputStream throws FileNotFoundException, an IOException, for a missing item, and
        // SecurityException when read access is lacking. Both cases return null, and
        // try-with-resources closes the stream.
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(uri))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void next() {
        Bitmap result = preHandleView.getResultBitmap();
        // When the view yields no result, Next does nothing.
        if (result == null) {
            return;
        }
        // Every Next uses the same file name, so it overwrites the last saved square. getAppRoot's
        // value is joined as it is, with no separator added.
        String path = Util.getAppRoot(this) + "pre_handle.png";
        try (FileOutputStream fos = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            result.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(this, UserUploadActivity.class);
        intent.putExtra("path", path);
        startActivity(intent);
    }
}
