/*
 * Shows a finished pixel-art round and lets the user save or share it. onCreate reads the round
 * JSON stored under the material id from the intent, paints every cell plus a sign mark into an
 * off-screen bitmap, then resets the cells and hands the round to a ShareCanvasView for replay.
 * The play button is hidden by the view's onStart callback and shown again by onFinish. The
 * off-screen bitmap is what both buttons export: save inserts it into the media store at most once
 * per screen, and share writes it to share.png and sends it through a FileProvider URI. onResume
 * stamps the start time that onPause reads.
 */
package landero.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.permission.checker.PermissionListener;
import com.daltedex.permission.checker.PermissionUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import landero.R;
import landero.bean.RoundData;
import landero.manager.SoundManager;
import landero.util.OpStreamManager;
import landero.util.Util;
import landero.view.ShareCanvasView;

public class ShareActivity extends BaseAppCompatActivity {

    /**
     * Replay view. It receives roundData only after the snapshot is drawn and the cells are reset.
     */
    ShareCanvasView sv;
    OpStreamManager opStreamManager;
    /**
     * Parsed from cache.json. The snapshot loop reads its selection state before the reset loop
     * clears it.
     */
    RoundData roundData;
    /**
     * Off-screen snapshot exported by saveImg and generateShare. It stays null when onCreate
     * returns early on missing data.
     */
    Bitmap bitmap;
    Canvas canvas;
    /**
     * Edge length of one cell in pixels, derived from the column count so the snapshot is about
     * 400 pixels wide.
     */
    int size;
    /**
     * Material id from the intent. It names the cache folder and is the media store title on save.
     */
    String materailId;
    ImageView play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);

        play = (ImageView) findViewById(R.id.share_play);

        materailId = getIntent().getStringExtra("materialId");
        opStreamManager = new OpStreamManager(this, materailId);

        // The cache file lives at <app root><materialId>/cache.json. A missing or empty file makes
        // gson return null, which triggers the early return below.
        String json = Util.readSdCardFile(Util.getAppRoot(this) + materailId + "/cache.json");
        Gson gson = new Gson();
        roundData = gson.fromJson(json, RoundData.class);
        if (roundData == null) {
            return;
        }
        // Integer division, so the width is rounded down to a multiple of col: col 30 gives size
        // 13 and a 390-pixel-wide bitmap. A col of 0 throws ArithmeticException, and a col above
        // 400 gives size 0.
        size = 400 / roundData.col;
        float width = roundData.col * size;
        float height = roundData.row * size;
        bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#ffffff"));

        Paint p = new Paint();
        for (int i = 0; i < roundData.row; i++) {
            for (int j = 0; j < roundData.col; j++) {
                // Unpainted cells use the second color of their target palette entry at alpha 100,
                // so they look faded. Painted cells use the first color of the entry they were
                // painted with (curId) at full alpha. setAlpha runs after setColor because
                // setColor also resets the alpha.
                if (roundData.map.get(i).get(j).selected == false) {
                    p.setColor(Color.parseColor((roundData.colors.get(roundData.map.get(i).get(j).id)[1])));
                    p.setAlpha(100);
                } else {
                    p.setColor(Color.parseColor((roundData.colors.get(roundData.map.get(i).get(j).curId)[0])));
                    p.setAlpha(255);
                }
                canvas.drawRect(j * size, i * size, (j + 1) * size, (i + 1) * size, p);
            }
        }

        // Sign mark in the bottom-right corner
        Bitmap sign = BitmapFactory.decodeResource(getResources(),R.drawable.sign);
        Matrix matrix = new Matrix();
        // Scales the sign to 30% of the bitmap width. For a 390-pixel bitmap and a 200-pixel sign,
        // ws is 0.585, the sign is drawn 117 pixels wide, and its left edge is at 390 - 117 - 10 =
        // 263.
        float ws = 0.3f * roundData.col * size / sign.getWidth();
        matrix.postScale(ws, ws);
        // The translation runs after the scale, so it uses the scaled size. This keeps a 10-pixel
        // margin from the right and bottom edges.
        matrix.postTranslate(width - sign.getWidth() * ws - 10, height - sign.getHeight() * ws - 10);
        canvas.drawBitmap(sign, matrix, null);

        // Reset the cells so the replay starts from an unpainted state
        for (int i = 0; i < roundData.row; i++) {
            // This loop must run after the snapshot is drawn. It clears the selected flags and
            // curId values that the snapshot loop reads.
            for (int j = 0; j < roundData.col; j++) {
                roundData.map.get(i).get(j).selected = false;
                roundData.map.get(i).get(j).curId = roundData.map.get(i).get(j).id;
            }
        }

        sv = (ShareCanvasView) findViewById(R.id.share_canvas_view);
        // The callbacks keep the play button hidden while the view reports a replay in progress.
        sv.setData(roundData, opStreamManager, new ShareCanvasView.CallBack() {
            @Override
            public void onStart() {
                play.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                play.setVisibility(View.VISIBLE);
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the replay again from the reset state.
                sv.restart();
            }
        });
    }

    /**
     * True when at least one activity matches the intent under MATCH_DEFAULT_ONLY. The share path
     * uses it so it never starts a chooser that has nothing to offer.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Writes the snapshot as a lossless PNG to share.png in the app root, replacing the file if it
     * exists. An IOException is only printed, so the share intent still points at whatever file is
     * there.
     */
    private void generateShare() {
        String imagePath;
        imagePath = Util.getAppRoot(this) + "share.png";
        try {
            FileOutputStream fos = new FileOutputStream(new File(imagePath));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean saveImg() {
        // Inserts the snapshot into the media store, titled with the material id, then asks for
        // the returned URI to be scanned. Returns false when the media store took nothing.
        String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, materailId, "Pixel Art");
        if (url == null) {
            return false;
        }
        Intent intent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url));
        sendBroadcast(intent);
        return true;
    }

    /**
     * A single Toast is reused, so a new message replaces the shown text instead of queuing
     * another toast.
     */
    Toast toast;

    private void toast(int resId) {
        if(toast == null){
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toast.setText(resId);
        toast.show();
    }

    private void toast(String text) {
        if(toast == null){
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toast.setText(text);
        toast.show();
    }

    /**
     * Set after the first successful media-store insert. Later save taps only show the
     * already-saved toast, and the flag lasts only as long as this activity instance.
     */
    boolean saved = false;
    /**
     * Dispatches the three buttons by view id. The share.png path is built here for the share
     * branch and must match the one in generateShare.
     */
    public void onClick(View view){
        String imagePath;
        imagePath = Util.getAppRoot(this) + "share.png";
        int id = view.getId();
        if(id == R.id.save_btn){
            // Saving runs only after WRITE_EXTERNAL_STORAGE is granted. The sound plays before the
            // saved check, so repeat taps still make a sound.
            PermissionUtil.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionListener() {
                @Override
                public void onPermissionGranted(String permission) {
                    SoundManager.getSoundManager(ShareActivity.this).playShort(SoundManager.SHARE_SAVE);
                    if(saved){
                        toast(R.string.toast_already_save);
                    }else if(saveImg()){
                        toast(R.string.toast_save_to_album);
                        saved = true;
                    }
                }

                @Override
                public void onPermissionDenied(String permission) {
                    toast("Please check permission");
                }

                @Override
                public void onRequestComplete(List<String> granted, List<String> denied) {

                }
            });
        }else if(id == R.id.share_btn){
            SoundManager.getSoundManager(this).playShort(SoundManager.SHARE_SHARE);
            generateShare();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            // The FileProvider authority is the package name plus ".fileprovider".
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the file through that
            // URI.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                    getPackageName() + ".fileprovider", new File(imagePath)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if(isIntentAvailable(this, intent)){
                startActivity(Intent.createChooser(intent, getString(R.string.share_share)));
            }
        }else if(id == R.id.btn_back){
            SoundManager.getSoundManager(this).playShort(SoundManager.NORMAL_CLICK);
            onBackPressed();
        }

    }


    private void sendRoundData() {

        // First-open means the FIRST_OPEN_STATUS preference equals 0; the default -1 counts as not
        // first open.
        boolean firstOpen = PrefUtil.getKeyInt("FIRST_OPEN_STATUS", -1) == 0;
        // Time since the last onResume. onPause always follows onResume, so mStartTime is set by
        // then.
        long stayTime = System.currentTimeMillis() - mStartTime;
        Map<String, Object> params = new HashMap<>();
        params.put("stay_time", stayTime);
        params.put("is_first_open", firstOpen);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sendRoundData();
    }

    private long mStartTime;
    private boolean clickShareButton;

    @Override
    protected void onResume() {
        super.onResume();
        // Restarted on every resume, so each measured stay covers a single foreground period.
        mStartTime = System.currentTimeMillis();
    }

    private void requestBackToShareAds() {
        clickShareButton = true;
    }
}
