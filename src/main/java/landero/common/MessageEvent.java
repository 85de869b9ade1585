/*
 * Defines event key strings and a plain holder that pairs one event key with a message string.
 */
package landero.common;

public class MessageEvent {

    public static final String HOME_GUIDE_HAS_SHOWED = "home_guide_has_showed";
    public static final String UPDATE_UNLIMITED_STATE = "update_unlimited_state";
    public static final String UPDATE_REMOVE_AD_STATE = "update_remove_ad_state";
    public static final String REFRESH_IMAGE = "refresh_image";

    public static final String CLICK_NORMAL_IMAGE = "click_normal_image";
    public static final String UNLOCK_AD_IMAGE = "unlock_ad_image";
    /**
     * Key values differ in case, so compare against the constants rather than retyped text.
     */
    public static final String CLICK_AD_IMAGE = "CLICK_AD_IMAGE";
    public static final String CLICK_SUBS_IMAGE = "CLICK_SUBS_IMAGE";

    public static final String IMAGE_CACHE_CHANGED = "IMAGE_CACHE_CHANGED";
    public static final String IMAGE_MAKING_ADD = "IMAGE_MAKING_ADD";

    public String msg;
    public String event;

    /**
     * Takes the event first and the message second, the reverse of the field declaration order.
     */
    public MessageEvent(String event, String msg) {
        this.event = event;
        this.msg = msg;
    }

}
