package landero.callback;

/**
 * A screen part that handles back itself: it returns true when it consumed the press.
 */
public interface OnBackHandler {
    boolean onBackPressed();
}
