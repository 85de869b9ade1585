/*
 * Reads values from the application's manifest meta-data through the package manager. A private
 * lookup returns the raw value, or null if the package lookup fails, and each public getter either
 * casts that value to an int or turns it into a string.
 */
package landero.commercial;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestMetaInfoUtil {

    public static int getTuPrefix(Context context) {
        // The cast unboxes the value, so this manifest entry must hold an integer.
        return (Integer) getInfoFromManifest(context, "com.matrix.tu_prefix");
    }

    private static Object getInfoFromManifest(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // Bundle.get returns null for a key that is not present, which the string getters
            // below pass on.
            return bundle.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAdGateVersion(Context context) {
        // String.valueOf on a null result gives the text "null" rather than a null reference, so a
        // missing key reaches callers as "null".
        return String.valueOf(getInfoFromManifest(context, "ad_gate_version"));
    }

    public static String getAdGateAppName(Context context) {
        return String.valueOf(getInfoFromManifest(context, "ad_gate_app_name"));
    }

    public static String getStatPath(Context context) {
        return String.valueOf(getInfoFromManifest(context, "com.matrix.stat.path"));
    }

    public static String getStatUsageType(Context context) {
        return String
                .valueOf(getInfoFromManifest(context, "com.matrix.stat.usage_type"));
    }

    public static String getEdenActiveCode(Context context) {
        return String.valueOf(getInfoFromManifest(context, "EdenActiveCode"));
    }

    public static String getUpdatePackageName(Context context) {
        return String.valueOf(getInfoFromManifest(context, "UpdatePackageName"));
    }
}
