/*
 * Turns an image file from the intent's "path" extra into a cross-stitch pattern that the user
 * tunes with two seek bars: pattern size and number of colors. Each time a bar is released, the
 * source is scaled into a square bitmap of the chosen size. The native library then reduces that
 * bitmap to a palette and a cell map, and the result is drawn as one pixel per cell in the
 * preview. The finish button saves the last result as image.json, color.png and gray.png under
 * user_upload/<id>/. It then opens DrawActivity with that id and closes both the pre-handle screen
 * and this one.
 */
package landero.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import jni.util.ImageResultData;
import jni.util.JniUtil;

import landero.R;
import landero.bean.ImageData;
import landero.util.Util;
import landero.view.UserUploadPreviewView;

public class UserUploadActivity extends BaseAppCompatActivity {
    Bitmap sourceImage;
    /**
     * Wrapper for the native ImgPixel-lib. The static block loads the library when the class is
     * initialized, before any of these calls run.
     */
    JniUtil jni = new JniUtil();
    /**
     * Defaults and ranges for the two seek bars. Progress 0..100 maps linearly onto
     * colorMin..colorMax and sizeMin..sizeMax.
     */
    int colorNum = 20;
    int size = 100;
    int colorMin = 10;
    int colorMax = 30;
    int sizeMin = 60;
    int sizeMax = 200;
    UserUploadPreviewView imageHolder;
    TextView colorNumTextView;
    TextView sizeTextView;
    /**
     * Latest native result. The finish button serializes it, so it always reflects the last
     * released bar position.
     */
    ImageResultData result;
    Bitmap tempPixelImage;
    /**
     * Same object as this. Kept so the anonymous listeners can pass the activity without a
     * qualified this.
     */
    UserUploadActivity context;
    View btnBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_user_upload);
        // The decode result may be null. updateImageData finishes the activity in that case.
        sourceImage = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        imageHolder = (UserUploadPreviewView) findViewById(R.id.image_holder);
        imageHolder.setImage(sourceImage);
        initSeekBar();
        initEvents();
        jni.initImgStitcher();
    }

    static {
        System.loadLibrary("ImgPixel-lib");
    }

    private void initEvents() {
        findViewById(R.id.btn_finished).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids use the current time in milliseconds, so each save gets its own folder.
                String id = "up_" + System.currentTimeMillis();
                ImageData data = result.toImageData();
                Gson gson = new Gson();
                String json = gson.toJson(data);
                Bitmap color = data.getColorBitmap();
                Bitmap gray = data.getGrayBitmap();
                String root = Util.getAppRoot(context) + "user_upload/" + id + "/";
                // The files are written in this order. An IOException skips the remaining writes,
                // and this screen stays.
                try {
                    Util.createFile(root, "image.json");
                    try (BufferedWriter writer = new BufferedWriter(new FileWriter(root + "image.json"))) {
                        writer.write(json);
                        writer.flush();
                    }
                    try (FileOutputStream fos = new FileOutputStream(new File(root + "color.png"))) {
                        color.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    }
                    try (FileOutputStream fos = new FileOutputStream(new File(root + "gray.png"))) {
                        gray.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                DrawActivity.startActivity(context, id);
                // Closes the earlier pre-handle screen through its static accessor, so back from
                // DrawActivity skips it.
                ImagePreHandleActicity.getActivity().finish();
                context.finish();
            }
        });

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
    }

    private void initSeekBar() {

        SeekBar sizeSeekBar = (SeekBar) findViewById(R.id.size_seek_bar);
        SeekBar colorSeekBar = (SeekBar) findViewById(R.id.color_seek_bar);


        // Converts the defaults to progress. colorNum 20 gives (10/20)*100 = 50. size 100 gives
        // (40/140)*100 = 28.57, which is cut to 28.
        int colorNumProgress = (int) (((float)(colorNum - colorMin) / (colorMax - colorMin)) * 100 );
        int sizeProgress = (int)(((float)(size - sizeMin) / (sizeMax - sizeMin)) * 100 );

        colorSeekBar.setProgress(colorNumProgress);
        sizeSeekBar.setProgress(sizeProgress);

        sizeTextView = (TextView) findViewById(R.id.size_text);
        colorNumTextView = (TextView) findViewById(R.id.color_num_text);

        sizeTextView.setText(size + "");
        colorNumTextView.setText(colorNum + "");

        // Builds the first preview right away with the default values.
        updateImageData(colorNum, size, sourceImage);

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress back to a size. Progress 28 gives 60 + 0.28*140 = 99.2, which is
                // cut to 99, so the bar's start position maps to 99 rather than the default 100.
                // Only the field and label change here.
                size = (int) (sizeMin + ( ((float)progress) / 100 * (sizeMax - sizeMin)));
                sizeTextView.setText(size + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The costly native recompute runs only when the finger lifts, not on every
                // progress tick.
                updateSize();
            }
        });

        colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 50 gives 10 + 0.5*20 = 20 colors, and progress 100 gives 30.
                colorNum = (int) (colorMin + ( ((float)progress) / 100 * (colorMax - colorMin)));
                colorNumTextView.setText(colorNum + "");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateColorNum();
            }
        });
    }

    /**
     * This and updateSize run the same recompute from the current fields. Each call uses the
     * latest values of both bars.
     */
    private void updateColorNum() {
        updateImageData(colorNum, size, sourceImage);
    }

    private void updateSize() {
        updateImageData(colorNum, size, sourceImage);
    }

    private void updateImageData(int colorNum, int size , Bitmap bitmap) {
        // A null source means the file could not be decoded. The screen closes, since there is
        // nothing to convert.
        if(bitmap == null) {
            finish();
            return;
        }
        Bitmap sizeNew ;
        try {
            // The target is square. The scale comes from the longer side, so a 1000x500 source
            // drawn at size 100 fills only the top 50 rows, and a 500x1000 one the left 50
            // columns.
            sizeNew = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        } catch (Exception e) {
            e.printStackTrace();
            // When the target bitmap cannot be created, the previous result and preview are kept.
            return;
        }

        Canvas canvas = new Canvas(sizeNew);

        Matrix matrix = new Matrix();
        // A 1000x500 source at size 100 gets scale 0.1.
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());

        matrix.postScale(scale, scale);
        Paint paint = new Paint();
        // Anti-aliasing and filtering are off so downscaling blends no extra colors into the input.
        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
        canvas.drawBitmap(bitmap, matrix, paint);

        byte [] src = jni.Bitmap2Bytes(sizeNew);
        // Passes the actual bitmap dimensions with the requested color count. The returned row and
        // col define the grid that the preview and the saved files use.
        result = jni.CrossStitchedImg(src, sizeNew.getWidth(), sizeNew.getHeight(), colorNum);
        updateImageView(result);
    }



    private void updateImageView(ImageResultData resultData) {
        // One pixel per cell, so the preview bitmap is col by row pixels. The view handles scaling
        // it for display.
        tempPixelImage = Bitmap.createBitmap(resultData.col, resultData.row, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(tempPixelImage);
        Paint paint = new Paint();
        for (int i = 0; i < resultData.row; ++i) {
            for (int j = 0; j < resultData.col; ++j) {
                // map is a row-major flat array of palette indices. With col 100, the cell at row
                // 2, column 5 reads map[205], and its value indexes colors.
                paint.setColor(resultData.colors[resultData.map[i * resultData.col + j]]);
                canvas.drawRect(j, i, j + 1, i + 1, paint);
            }
        }
        imageHolder.setImage(tempPixelImage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
