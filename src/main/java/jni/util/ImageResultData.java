package jni.util;

import landero.bean.ImageData;

/**
 * A pattern made by JniUtil.CrossStitchedImg: map holds row*col indices into colors (ARGB), row by
 * row.
 */
public class ImageResultData {
    public int row;
    public int col;
    public int[] colors;
    public int[] map;

    /**
     * The picture that drawing reads, its colours as "#rrggbb".
     */
    public ImageData toImageData() {
        String[] names = new String[colors.length];
        for (int i = 0; i < colors.length; i++) {
            names[i] = String.format("#%06x", colors[i] & 0xffffff);
        }
        return new ImageData(row, col, names, map);
    }
}
