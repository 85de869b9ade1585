/*
 * A stored record of one started picture, with its progress and the time spent on it.
 */
package landero.data.dbmodel;

/**
 * A picture the user has started: progress from 0 to 1 and the time spent on it.
 */
public class ImageWorkInfo {
    private long id;
    private String image_id;
    private float progress;
    private long spentTime;
    /**
     * Deletion is kept as an int flag: any non-zero value counts as deleted.
     */
    private int deleted;

    public ImageWorkInfo() {
    }

    /**
     * This constructor leaves id unset.
     */
    public ImageWorkInfo(String imageId, float progress, long spentTime, int deleted) {
        this.image_id = imageId;
        this.progress = progress;
        this.spentTime = spentTime;
        this.deleted = deleted;
    }

    public String getImageId() {
        return image_id;
    }

    public void setImageId(String imageId) {
        this.image_id = imageId;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getSpentTime() {
        return spentTime;
    }

    public void setSpentTime(long spentTime) {
        this.spentTime = spentTime;
    }

    public boolean isDeleted() {
        return deleted != 0;
    }

    /**
     * A progress of exactly 1 or more counts as done; 0.99 does not.
     */
    public boolean isCompleted() {
        return progress >= 1;
    }
}
