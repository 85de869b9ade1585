package landero.util;

import android.content.Context;

public class ContextUtil {

    /**
     * True for an activity that is neither finishing nor destroyed.
     */
    public static boolean activityIsAlive(Context context) {
        return Util.activityIsAlive(context);
    }
}
