package landero.bean;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A picture as stored in image.json (assets and user uploads): its size in cells, its colours as
 * "#rrggbb" (white is "#ffffff") and, row by row, the colour index of each cell.
 */
public class ImageData {
    public int row;
    public int col;
    public String[] colors;
    public int[] map;

    public ImageData(int row, int col, String[] colors, int[] map) {
        this.row = row;
        this.col = col;
        this.colors = colors;
        this.map = map;
    }

    /**
     * The grey a colour is shown in before it is painted. White stays "#ffffff"; every other
     * colour becomes a grey between #606060 and #f0f0f0 by its lightness.
     */
    public static String grayOf(String color) {
        if (color.equals("#ffffff")) {
            return color;
        }
        int c = Color.parseColor(color);
        int light = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
        int gray = 96 + light * 144 / 255;
        return String.format("#%02x%02x%02x", gray, gray, gray);
    }

    /**
     * One pixel a cell, in the picture's colours.
     */
    public Bitmap getColorBitmap() {
        return toBitmap(false);
    }

    /**
     * One pixel a cell, in the greys of the picture's colours.
     */
    public Bitmap getGrayBitmap() {
        return toBitmap(true);
    }

    private Bitmap toBitmap(boolean gray) {
        int[] pixels = new int[row * col];
        for (int i = 0; i < pixels.length; i++) {
            String color = colors[map[i]];
            pixels[i] = Color.parseColor(gray ? grayOf(color) : color);
        }
        return Bitmap.createBitmap(pixels, col, row, Bitmap.Config.ARGB_8888);
    }
}
