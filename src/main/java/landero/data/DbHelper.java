/*
 * Persists per-image work records (progress and spent time) and unlock records through DbManager's
 * LiteOrm database, and keeps an id-keyed map of work records in a static field that is built on
 * demand. Reads by id go straight to the database, while isInMyWork reads the map. The write
 * methods first look up rows by the image_id column, then update the first match or save a new
 * row. Each write method ends by setting the map to null, so the next queryAllImageProgressHS call
 * rebuilds it from the database.
 */
package landero.data;

import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import landero.data.dbmodel.ImageWorkInfo;
import landero.data.dbmodel.UnLockImageInfo;

public class DbHelper {

    /**
     * Cache of work records keyed by image id; null means it must be rebuilt, and every write
     * method here resets it to null.
     */
    public static HashMap<String, ImageWorkInfo> myWorkImages;

    public static List<ImageWorkInfo> queryImageProgressByImageId(String imageId) {
        return DbManager
                .getInstance()
                .getDb()
                .query(new QueryBuilder<>(ImageWorkInfo.class)
                        .whereEquals("image_id", imageId));
    }

    public static List<ImageWorkInfo> queryAllImageProgress() {
        return DbManager
                .getInstance()
                .query(ImageWorkInfo.class);
    }

    /**
     * Synchronized so that concurrent first callers build the map only once; later callers get the
     * same map until a write clears the field.
     */
    public static synchronized HashMap<String, ImageWorkInfo> queryAllImageProgressHS() {
        // Filled in a local map, so a write that nulls the cache meanwhile cannot break the fill.
        HashMap<String, ImageWorkInfo> images = myWorkImages;
        if (images == null) {
            images = new HashMap();
            List<ImageWorkInfo> list = DbManager
                    .getInstance()
                    .query(ImageWorkInfo.class);
            for (ImageWorkInfo tempInfo : list) {
                // If two rows share an image id, the later one in query order replaces the earlier
                // one in the map.
                images.put(tempInfo.getImageId(), tempInfo);
            }
            myWorkImages = images;
        }

        return images;
    }

    public static boolean isInMyWork(String imageId) {
        return queryAllImageProgressHS().containsKey(imageId);
    }

    /**
     * save ImageWorkInfo to db
     */
    public static void saveImageWorkInfo(ImageWorkInfo imageWorkInfo) {
        List<ImageWorkInfo> imageWorkInfoList = queryImageProgressByImageId(imageWorkInfo.getImageId());
        if (imageWorkInfoList.size() > 0) {
            ImageWorkInfo temp = imageWorkInfoList.get(0);
            DbManager.getInstance().update(temp);
        } else {
            // No row exists for this id yet, so the passed object itself is stored as a new row.
            DbManager.getInstance().save(imageWorkInfo);
        }

        myWorkImages = null;

    }

    /**
     * save or update ImageProgress to db
     */
    public static void saveOrUpdateImageProgress(String imageId, float progress) {
        List<ImageWorkInfo> imageWorkInfoList = queryImageProgressByImageId(imageId);
        if (imageWorkInfoList.size() > 0) {
            ImageWorkInfo temp = imageWorkInfoList.get(0);
            // Progress is overwritten, not added; refreshMyworkImage relies on this to reset it to
            // 0.
            temp.setProgress(progress);
            DbManager.getInstance().update(temp);
        } else {
            ImageWorkInfo imageWorkInfo = new ImageWorkInfo();
            imageWorkInfo.setProgress(progress);
            imageWorkInfo.setImageId(imageId);
            DbManager.getInstance().save(imageWorkInfo);
        }
        myWorkImages = null;
    }

    /**
     * save or update image total play time
     */
    public static void saveOrUpdateImagePlayTime(String imageId, long time) {
        List<ImageWorkInfo> imageWorkInfoList = queryImageProgressByImageId(imageId);
        if (imageWorkInfoList.size() > 0) {
            ImageWorkInfo temp = imageWorkInfoList.get(0);
            // Time accumulates across calls, e.g. a stored 120 plus a new 30 gives 150; a new row
            // starts at exactly the passed time.
            temp.setSpentTime(temp.getSpentTime() + time);
            DbManager.getInstance().update(temp);
        } else {
            ImageWorkInfo imageWorkInfo = new ImageWorkInfo();
            imageWorkInfo.setImageId(imageId);
            imageWorkInfo.setSpentTime(time);
            DbManager.getInstance().save(imageWorkInfo);
        }
        myWorkImages = null;
    }

    public static void updateMyworkImageDeletedState(String imageId, boolean deleted) {
        List<ImageWorkInfo> imageWorkInfoList = queryImageProgressByImageId(imageId);
        if (imageWorkInfoList.size() > 0) {
            // Every row stored under the id is deleted, not only the first one.
            int size = imageWorkInfoList.size();
            for (int i = 0; i < size; i++) {
                ImageWorkInfo temp = imageWorkInfoList.get(i);
                DbManager.getInstance().delete(temp);
            }
        }
        myWorkImages = null;
    }

    public static ArrayList<UnLockImageInfo> queryAllUnlockImageInfo() {
        return DbManager
                .getInstance()
                .query(UnLockImageInfo.class);
    }

    public static void saveUnlockImageInfo(String imageId) {
        List<UnLockImageInfo> list = DbManager.getInstance().getDb().query(new QueryBuilder<>(UnLockImageInfo.class).whereEquals("image_id", imageId));

        // A row is saved only when none exists for the id, so repeated calls keep the first unlock
        // timestamp.
        if (list.size() <= 0) {
            DbManager.getInstance().save(new UnLockImageInfo(imageId, System.currentTimeMillis()));
        }
        myWorkImages = null;
    }

}
