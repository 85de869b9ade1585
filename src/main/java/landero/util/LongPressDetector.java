package landero.util;

/**
 * Long-press detection for the drawing canvas; DrawActivity holds a field of this type.
 */
public class LongPressDetector {
}
