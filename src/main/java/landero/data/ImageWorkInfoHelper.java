/*
 * Reads an image's saved progress from the first database row stored under its id, and returns 0
 * when no row exists.
 */
package landero.data;

import java.util.List;

import landero.data.dbmodel.ImageWorkInfo;

public class ImageWorkInfoHelper {

    public static float getImageProgress(String imageId) {
        List<ImageWorkInfo> list = DbHelper.queryImageProgressByImageId(imageId);
        if (list.size() > 0) {
            return list.get(0).getProgress();
        }
        return 0;
    }
}
