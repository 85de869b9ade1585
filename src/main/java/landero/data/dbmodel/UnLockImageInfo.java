package landero.data.dbmodel;

/**
 * A locked picture the user has unlocked, with the time of the unlock.
 */
public class UnLockImageInfo {
    private long id;
    private String image_id;
    private long unlockTime;

    public UnLockImageInfo() {
    }

    public UnLockImageInfo(String imageId, long unlockTime) {
        this.image_id = imageId;
        this.unlockTime = unlockTime;
    }

    public String getImage_id() {
        return image_id;
    }
}
