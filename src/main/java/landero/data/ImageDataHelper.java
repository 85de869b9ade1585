/*
 * Holds the image catalog parsed from init_picture_list.json in assets, plus the set of unlocked
 * image ids read from the database through DbHelper. Both are loaded when get() first creates the
 * singleton. Lookups by id or by tab set a bean's unlock type to 0 when the image is unlocked or
 * the user is unlimited, and the tab lookup also does so for images in progress. These changes
 * stay on the shared bean objects until the catalog is parsed again. The refresh methods reload
 * just one source: the unlock ids after an ad unlock, or the catalog after a purchase.
 */
package landero.data;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import landero.bean.ImagesInfo;
import landero.common.Settings;
import landero.data.dbmodel.UnLockImageInfo;
import landero.util.Util;

public class ImageDataHelper {
    private static final String INIT_JSON_PATH = "init_picture_list.json";

    private static ImageDataHelper sInstance;

    public ImagesInfo mImageListInfo;
    /**
     * Used as a set; each key and value is the same image id.
     */
    private HashMap<String, String> mUnlockImageIds;

    public static ImageDataHelper get() {
        if (sInstance == null) {
            synchronized (ImageDataHelper.class) {
                if (sInstance == null) {
                    sInstance = new ImageDataHelper();
                }
            }
        }
        return sInstance;
    }

    private ImageDataHelper() {
        initData();
    }

    public void updateData() {
        initData();
    }

    private void initData() {
        //init json data from assets file
        initJsonData();

        //init unlocked imageIds
        initUnlockImageData();
    }

    private void initJsonData() {
        String json = Util.readAssetsFile(INIT_JSON_PATH, BaseUtil.getAppContext());
        // A fresh parse replaces every bean, discarding the unlock-type changes made to the
        // previous ones.
        mImageListInfo = new Gson().fromJson(json, ImagesInfo.class);
    }

    private void initUnlockImageData() {
        ArrayList<UnLockImageInfo> list = DbHelper.queryAllUnlockImageInfo();
        mUnlockImageIds = new HashMap<>();
        for (UnLockImageInfo info : list) {
            mUnlockImageIds.put(info.getImage_id(), info.getImage_id());
        }
    }

    public void refreshDataIfPurchaseUnlimited() {
        // Only the catalog is reparsed; the unlock id set is kept as it was.
        initJsonData();
    }

    public void refreshDataIfUnlockImageFromAd() {
        initUnlockImageData();
    }

    public ImagesInfo.ImagesBean getImageById(String imageId) {
        // Returns null when the catalog or its image list did not load, instead of throwing.
        if (mImageListInfo == null || mImageListInfo.getImages() == null) {
            return null;
        }

        for (ImagesInfo.ImagesBean imagesBean : mImageListInfo.getImages()) {
            if (imagesBean.getId().equals(imageId)) {
                // Both checks change the shared catalog bean itself, so later lookups of the same
                // image see unlock type 0 as well.
                if (mUnlockImageIds.containsKey(imagesBean.getId())) {
                    imagesBean.setUnlockType(0);
                }
                if (Settings.isUnlimitedUser()) {
                    imagesBean.setUnlockType(0);
                }
                return imagesBean;
            }
        }
        return null;
    }

    public List<String> getTabs() {
        // Requires the catalog to have parsed, because mImageListInfo is read without a null
        // check.
        return mImageListInfo.getTabTypes();
    }

    /**
     * Requires the JSON to have loaded. Marks in-progress and unlocked images, and every image for
     * an unlimited user, as type 0 across all tabs, not only the ones returned.
     */
    public List<ImagesInfo.ImagesBean> getImageByTabType(String tabType) {
        List<ImagesInfo.ImagesBean> images = mImageListInfo.getImages();
        List<ImagesInfo.ImagesBean> current = new ArrayList<>();
        for (ImagesInfo.ImagesBean bean : images) {
            // isInMyWork reads DbHelper's cached map, so after the first build the loop does not
            // query the database once per bean.
            if (DbHelper.isInMyWork(bean.getId())) {
                bean.setUnlockType(0);
            }
            if (mUnlockImageIds.containsKey(bean.getId())) {
                bean.setUnlockType(0);
            }
            if (Settings.isUnlimitedUser()) {
                bean.setUnlockType(0);
            }
            // A bean whose tab list includes several tabs is returned for each of those tabs.
            if (bean.getTabTypes().contains(tabType)) {
                current.add(bean);
            }
        }
        return current;
    }
}
