/*
 * Resolves where an image's files live: the grayscale, color and per-image JSON assets are bundled
 * under data/<id>/, and the user's working files (cache.png, cache.json and record.txt) sit under
 * the app root returned by Util. It also reads those JSON files as strings. deleteMyworkImage and
 * refreshMyworkImage change the database record through DbHelper and then remove the working
 * files, so the image shows as fresh. The two differ in the database step: delete drops the rows,
 * while refresh keeps the row with its progress set to 0.
 */
package landero.data;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import landero.util.Util;

public class ImageFileHelper {

    /**
     * A saved cache.png takes precedence; without it the bundled gray asset is shown.
     */
    public static Uri getImageUriIfCache(Context context, String imageId) {
        File file = getCacheImagePath(context, imageId);
        if (file != null) {
            return Uri.fromFile(file);
        }
        return getGrayImageAssetsUri(imageId);
    }

    public static Uri getGrayImageAssetsUri(String imageId) {
        return Uri.parse("file:///android_asset/data/" + imageId + "/gray.png");
    }

    public static File getCacheImagePath(Context context, String imageId) {
        File file = new File(Util.getAppRoot(context) + imageId + "/cache.png");
        if (file.exists()) {
            return file;
        } else {
            // Null signals no cached drawing; getImageUriIfCache then falls back to the gray
            // asset.
            return null;
        }
    }

    public static Uri getColorImageAssetsUri(String imageId) {
        return Uri.parse("file:///android_asset/data/" + imageId + "/color.png");
    }

    public static boolean hasCacheFile(Context context, String imageId) {
        // Only cache.json is checked, so a stray cache.png alone does not count as a saved
        // drawing.
        return Util.isFileExist(Util.getAppRoot(context) + imageId + "/cache.json");
    }

    /**
     * delete the cached json, cached png and record file
     */
    public static void removeCacheFile(Context context, String imageId) {
        String jsonPath = Util.getAppRoot(context) + imageId + "/cache.json";
        String cachePath = Util.getAppRoot(context) + imageId + "/cache.png";
        String recordPath = Util.getAppRoot(context) + imageId + "/record.txt";
        File cacheJson = new File(jsonPath);
        File cachePng = new File(cachePath);
        File recordTxt = new File(recordPath);
        // The three deletions share one try, so an exception from one skips the deletions after
        // it.
        try {
            Util.deleteFile(cacheJson);
            Util.deleteFile(cachePng);
            Util.deleteFile(recordTxt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCacheFileJson(Context context, String imageId) {
        return Util.readSdCardFile(Util.getAppRoot(context) + imageId + "/cache.json");
    }

    public static String getUserUploadFileJson(Context context, String imageId) {
        // User uploads use their own user_upload folder under the app root, apart from per-image
        // cache folders.
        return Util.readSdCardFile(Util.getAppRoot(context) + "user_upload/" + imageId + "/image.json");
    }

    public static String getAssetFileJson(Context context, String imageId) {
        return Util.readAssetsFile("data/" + imageId + "/image.json", context);
    }

    public static void deleteMyworkImage(Context context, String imageId) {

        // Database rows for the image are removed first, then its cached files.
        DbHelper.updateMyworkImageDeletedState(imageId, true);

        removeCacheFile(context, imageId);

    }

    public static void refreshMyworkImage(Context context, String imageId) {
        // Keeps the row, so accumulated spent time survives; only progress goes back to 0.
        DbHelper.saveOrUpdateImageProgress(imageId, 0f);

        removeCacheFile(context, imageId);
    }

}
