package jni.util;

/**
 * A pattern made by JniUtil.CrossStitchedImg: map holds row*col indices into colors (ARGB), row by
 * row.
 */
public class ImageResultData {
    public int row;
    public int col;
    public int[] colors;
    public int[] map;
}
