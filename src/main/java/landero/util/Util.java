/*
 * Shared helpers for unit conversion, activity checks, reading files and assets, making bitmaps
 * and saving a work's progress. Files are read whole into a UTF-8 string, and null is returned on
 * any IOException. Work files live in one folder per image under getAppRoot.
 */
package landero.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import landero.bean.Pixel;
import landero.bean.RoundData;

public class Util {

    /**
     * Uses the given context's density: 10 dp at density 3 gives 30 + 0.5, which truncates to 30.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    public static boolean activityIsAlive(Context context) {
        // Non-activity contexts, such as the application, count as not alive.
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Folder of the app's own files (works, uploads, shares), ending with a separator.
     */
    public static String getAppRoot(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    public static void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Creates the folder and the empty file in it, if they are not there yet.
     */
    public static File createFile(String dir, String name) throws IOException {
        File folder = new File(dir);
        // mkdirs and createNewFile return false when the folder or file already exists, and an
        // existing file keeps its content.
        folder.mkdirs();
        File file = new File(folder, name);
        // Throws IOException when the file cannot be made, for example when the folder could not
        // be created.
        file.createNewFile();
        return file;
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static String readSdCardFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readAssetsFile(String path, Context context) {
        try (InputStream in = context.getAssets().open(path)) {
            return readStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // The bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
        // between two buffers is still decoded whole.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            // decodeStream returns null for data it cannot decode, so callers get null in either
            // failure case.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Drawables without a fixed size report -1, and createBitmap rejects sizes below 1, hence
        // the floor of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Saves a work's progress in its folder: cache.json, read back when the work is opened again,
     * and cache.png, one pixel a cell, painted cells in the colour used and the others in grey.
     */
    public static void cacheRoundData(Context context, RoundData roundData, String imageId) {
        if (roundData == null) {
            return;
        }
        String dir = getAppRoot(context) + imageId;
        // One int per cell, row by row: cell (i, j) sits at i * col + j, as in RoundData's
        // constructor.
        int[] pixels = new int[roundData.row * roundData.col];
        for (int i = 0; i < roundData.row; i++) {
            for (int j = 0; j < roundData.col; j++) {
                Pixel pixel = roundData.map.get(i).get(j);
                // A painted cell shows the colour it has, and an unpainted one the grey of the
                // colour it should get. With id 2 and curId 5, a painted cell uses colors[5][0]
                // and an unpainted one colors[2][1].
                pixels[i * roundData.col + j] = Color.parseColor(pixel.selected
                        ? roundData.colors.get(pixel.curId)[0] : roundData.colors.get(pixel.id)[1]);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, roundData.col, roundData.row, Bitmap.Config.ARGB_8888);
        // createFile makes the folder if needed, and each FileOutputStream then truncates any
        // earlier save.
        try (OutputStream json = new FileOutputStream(createFile(dir, "cache.json"));
             OutputStream png = new FileOutputStream(createFile(dir, "cache.png"))) {
            json.write(new Gson().toJson(roundData).getBytes(StandardCharsets.UTF_8));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
