/*
 * Drives the photo import path from start to finish under Robolectric. The import page inside
 * MainActivity starts a camera capture or an album pick, and the returned picture goes to
 * ImagePreHandleActicity. From there it goes to UserUploadActivity, which writes the puzzle files
 * and hands an id to DrawActivity. Each step is checked through the intent the previous screen
 * started, replayed with receiveResult, and the next activity is built from that captured intent.
 * The slider and missing-file tests build UserUploadActivity directly from a path extra.
 */
package landero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import landero.bean.ImageData;
import landero.bean.RoundData;
import landero.common.Settings;
import landero.data.ImageFileHelper;
import landero.fragment.UserImportFragment;
import landero.testing.AppState;
import landero.util.Util;

@RunWith(RobolectricTestRunner.class)
public class ImportFlowTest {

    /**
     * Runs before every test so that settings and uploads written by one test cannot reach the
     * next, and so that MainActivity opens the library instead of the offer screen.
     */
    @Before
    public void setUp() {
        AppState.reset();
        Settings.setShowSubscribeGuide(false);
    }

    /**
     * Searches MainActivity's attached fragments for the first UserImportFragment. Throwing
     * AssertionError instead of returning null turns a missing page into a clear failure rather
     * than a NullPointerException on the click.
     */
    private View importPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserImportFragment) return f.getView();
        }
        throw new AssertionError("no import page");
    }

    @Test
    public void cameraPhotoGoesThroughTheFileProviderToPreHandleByPath() {
        // Granting CAMERA first lets the click start the capture at once instead of asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        importPage(main).findViewById(landero.R.id.btn_from_camera).performClick();
        // The capture intent carries an EXTRA_OUTPUT URI under the app's file provider authority,
        // so the camera writes into a file the app can reach.
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.game.matrix_landero.fileprovider", output.getAuthority());
        // The result carries no data intent, because the photo is expected where EXTRA_OUTPUT
        // pointed. The forwarded intent names it by path (the app root plus temp.jpg) with type 3.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);

        Intent toPreHandle = shadowOf(main).getNextStartedActivity();
        assertEquals(3, toPreHandle.getIntExtra("type", 0));
        assertEquals(Util.getAppRoot(main) + "temp.jpg", toPreHandle.getStringExtra("path"));
    }

    @Test
    public void albumPictureBecomesAnUploadThatOpensInDrawing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        importPage(main).findViewById(landero.R.id.btn_from_albums).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A 60 by 40 solid red PNG is registered with the shadow content resolver under the
        // content URI, so opening that URI returns these bytes.
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        Intent toPreHandle = shadowOf(main).getNextStartedActivity();
        // Unlike the camera route, the album route hands the content URI on as a string extra
        // rather than a file path.
        assertEquals(ImagePreHandleActicity.class.getName(), toPreHandle.getComponent().getClassName());
        assertEquals(uri.toString(), toPreHandle.getStringExtra("uri"));
        ImagePreHandleActicity preHandle = Robolectric.buildActivity(ImagePreHandleActicity.class, toPreHandle).setup().get();
        // The crop square is cut clear out of the mask, so the crop keeps the photo's colours.
        View crop = preHandle.findViewById(landero.R.id.pre_handle_view);
        Canvas canvas = new Canvas(Bitmap.createBitmap(crop.getWidth(), crop.getHeight(), Bitmap.Config.ARGB_8888));
        crop.draw(canvas);
        // The first rectangle drawn on the canvas is the crop square, painted with
        // BlendMode.CLEAR.
        assertEquals(BlendMode.CLEAR, shadowOf(canvas).getDrawnRect(0).paint.getBlendMode());
        preHandle.findViewById(landero.R.id.btn_next).performClick();

        Intent toUpload = shadowOf(preHandle).getNextStartedActivity();
        assertEquals(UserUploadActivity.class.getName(), toUpload.getComponent().getClassName());
        UserUploadActivity upload = Robolectric.buildActivity(UserUploadActivity.class, toUpload).setup().get();
        upload.findViewById(landero.R.id.btn_finished).performClick();

        // Finishing the upload starts DrawActivity with an id that begins with up_.
        Intent toDraw = shadowOf(upload).getNextStartedActivity();
        String id = toDraw.getStringExtra(DrawActivity.IMAGE_ID);
        assertTrue(id.startsWith("up_"));
        // What DrawActivity reads for an uploaded id. (Drawing itself is not opened here: without
        // real graphics the scaled photo comes out blank, a single white colour.)
        String json = ImageFileHelper.getUserUploadFileJson(upload, id);
        RoundData round = new RoundData(new Gson().fromJson(json, ImageData.class));
        // Whatever the picture's 60 by 40 shape, the default size gives 100 rows, and the map
        // entry for key 99 holds 100 items.
        assertEquals(100, round.row);
        assertEquals(100, round.map.get(99).size());
        String root = Util.getAppRoot(upload) + "user_upload/" + id + "/";
        // The colour and gray images saved beside the JSON are also 100 pixels on a side; the test
        // checks width for one and height for the other.
        assertEquals(100, BitmapFactory.decodeFile(root + "color.png").getWidth());
        assertEquals(100, BitmapFactory.decodeFile(root + "gray.png").getHeight());
        // Both earlier screens finish once the drawing is started.
        assertTrue(upload.isFinishing());
        assertTrue(preHandle.isFinishing());
    }

    /**
     * Builds UserUploadActivity with only a path extra, feeding it a file without passing through
     * the earlier screens.
     */
    private UserUploadActivity upload(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserUploadActivity.class);
        return Robolectric.buildActivity(UserUploadActivity.class, intent.putExtra("path", path)).setup().get();
    }

    @Test
    public void slidersMapToSideAndColourCountAndRebuildOnRelease() throws Exception {
        // A blank 300 by 300 PNG in the files directory is enough for the activity to build its
        // first result.
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/photo.png";
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UserUploadActivity upload = upload(path);
        SeekBar size = (SeekBar) upload.findViewById(landero.R.id.size_seek_bar);
        SeekBar colors = (SeekBar) upload.findViewById(landero.R.id.color_seek_bar);
        TextView sizeText = (TextView) upload.findViewById(landero.R.id.size_text);
        TextView colorText = (TextView) upload.findViewById(landero.R.id.color_num_text);
        // Defaults: size progress 28 shows a side of 100 and builds a 100-row result, and colour
        // progress starts at 50.
        assertEquals(28, size.getProgress());
        assertEquals(50, colors.getProgress());
        assertEquals("100", sizeText.getText().toString());
        assertEquals(100, upload.result.row);

        // Each case is {progress for both bars, expected side, expected colour count}. Progress 0
        // gives 60 and 10, 50 gives 130 and 20, and 100 gives 200 and 30, so the side spans 60 to
        // 200 and the colour count 10 to 30.
        int[][] cases = {{0, 60, 10}, {50, 130, 20}, {100, 200, 30}};
        for (int[] c : cases) {
            size.setProgress(c[0]);
            colors.setProgress(c[0]);
            assertEquals(String.valueOf(c[1]), sizeText.getText().toString());
            assertEquals(String.valueOf(c[2]), colorText.getText().toString());
        }
        // Calling the listener's onStopTrackingTouch directly plays the end of a drag. The last
        // case left size progress at 100, which is side 200, so the rebuilt result is 200 by 200.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(200, upload.result.row);
        assertEquals(200, upload.result.col);
    }

    @Test
    public void aPathThatGivesNoPictureEndsTheScreen() {
        // As on a device: no file, no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // With invalid image data disallowed, BitmapFactory yields no bitmap for a null or missing
        // path, and the activity finishes during setup instead of staying open empty.
        assertTrue(upload(null).isFinishing());
        assertTrue(upload("/no/such/photo.png").isFinishing());
    }
}
