/*
 * Keeps the remaining count of four game props, ids 0 to 3, in the private "props"
 * SharedPreferences file, with one int key per prop named after its constant. A read of a prop
 * that was never saved returns DEFAULT_PROPERTY_COUNT, so each prop starts at 3.
 */
package landero.data;

import android.content.Context;
import android.content.SharedPreferences;

public class GameProps {

    private static final int DEFAULT_PROPERTY_COUNT = 3;

    public static final int BOMB = 0;
    public static final int MAGIC_ERASER = 1;
    public static final int PROMPT = 2;
    public static final int PROTECT = 3;

    public static int getPropStorage(int propertyId, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("props", Context.MODE_PRIVATE);
        switch (propertyId) {
            case BOMB:
                return preferences.getInt("BOMB", DEFAULT_PROPERTY_COUNT);
            case MAGIC_ERASER:
                return preferences.getInt("MAGIC_ERASER", DEFAULT_PROPERTY_COUNT);
            case PROMPT:
                return preferences.getInt("PROMPT", DEFAULT_PROPERTY_COUNT);
            case PROTECT:
                return preferences.getInt("PROTECT", DEFAULT_PROPERTY_COUNT);
        }
        // Reached only for an id outside 0 to 3, which reads as a count of 0.
        return 0;
    }

    public static void savePropStorage(int propertyId, int storage, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("props", Context.MODE_PRIVATE).edit();
        switch (propertyId) {
            case BOMB:
                editor.putInt("BOMB", storage);
                break;
            case MAGIC_ERASER:
                editor.putInt("MAGIC_ERASER", storage);
                break;
            case PROMPT:
                editor.putInt("PROMPT", storage);
                break;
            case PROTECT:
                editor.putInt("PROTECT", storage);
                break;
        }
        // commit writes synchronously on the calling thread; for an unknown id no key is put, and
        // the commit still runs.
        editor.commit();
    }
}
