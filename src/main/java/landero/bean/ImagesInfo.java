/*
 * Holds the parsed picture library: the list of tab names and, for each picture, its id, the tabs
 * it shows under and how it unlocks. Only unlockType has a setter, and each of the three is-checks
 * compares it to one Constans value.
 */
package landero.bean;

import java.util.List;

import landero.common.Constans;

/**
 * The library of init_picture_list.json: its tabs and its pictures.
 */
public class ImagesInfo {
    private List<String> tabTypes;
    private List<ImagesBean> images;

    public List<String> getTabTypes() {
        return tabTypes;
    }

    public List<ImagesBean> getImages() {
        return images;
    }

    public static class ImagesBean {
        private String id;
        private List<String> tabTypes;
        /**
         * Stays 0 until setUnlockType is called, as with any unset int field.
         */
        private int unlockType;

        public String getId() {
            return id;
        }

        public List<String> getTabTypes() {
            return tabTypes;
        }

        public void setUnlockType(int unlockType) {
            this.unlockType = unlockType;
        }

        public boolean isNormal() {
            return unlockType == Constans.IMAGE_UNLOCK_TYPE_NORMAL;
        }

        public boolean isAd() {
            return unlockType == Constans.IMAGE_UNLOCK_TYPE_AD;
        }

        public boolean isSubscribe() {
            return unlockType == Constans.IMAGE_UNLOCK_TYPE_SUBSCRIBE;
        }
    }
}
