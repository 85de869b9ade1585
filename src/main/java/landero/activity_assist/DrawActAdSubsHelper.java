package landero.activity_assist;

import android.app.Activity;

/**
 * The ad and subscription side of the drawing screen, tied to the screen and its picture until
 * destroy.
 */
public class DrawActAdSubsHelper {
    private Activity activity;
    private String materialId;

    public DrawActAdSubsHelper(Activity activity, String materialId) {
        this.activity = activity;
        this.materialId = materialId;
    }

    public void destroy() {
        activity = null;
        materialId = null;
    }
}
