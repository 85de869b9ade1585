/*
 * Checks the native cross-stitch conversion through JniUtil. stitch turns an int pixel array into
 * a bitmap and passes its bytes, its size and a colour limit. It then checks the result holds one
 * palette index per pixel in a row by col grid. One test feeds a many-coloured gradient and checks
 * palette size and use; the other feeds a few exact colours plus a transparent cell.
 */
package jni.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrossStitchTest {
    private final JniUtil jni = new JniUtil();

    @BeforeClass
    public static void load() {
        // Loaded once before any test, since JniUtil's native methods need the library.
        System.loadLibrary("ImgPixel-lib");
    }

    private ImageResultData stitch(int[] pixels, int width, int colorNum) {
        // Pixels are row-major, so the length must be a whole multiple of width.
        int height = pixels.length / width;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        ImageResultData result = jni.CrossStitchedImg(jni.Bitmap2Bytes(bitmap), width, height, colorNum);
        assertEquals(height, result.row);
        assertEquals(width, result.col);
        assertEquals(pixels.length, result.map.length);
        return result;
    }

    @Test
    public void manyColoursAreReducedToAtMostTheAskedNumberAndAllIndicesHitAColour() {
        int[] pixels = new int[40 * 30];
        for (int i = 0; i < pixels.length; i++) {
            // Red and green step along the columns and rows and blue cycles with the index, so 40
            // by 30 cells hold far more colours than either limit.
            pixels[i] = Color.rgb(i % 40 * 6, i / 40 * 8, (i * 37) % 256);
        }
        for (int colorNum : new int[]{10, 30}) {
            ImageResultData result = stitch(pixels, 40, colorNum);
            // The palette may not exceed the limit, and must keep more than half of it: for 10
            // that means 6 to 10 colours.
            assertTrue(result.colors.length <= colorNum && result.colors.length > colorNum / 2);
            boolean[] used = new boolean[result.colors.length];
            for (int index : result.map) {
                assertTrue(index >= 0 && index < result.colors.length);
                used[index] = true;
            }
            for (boolean u : used) {
                assertTrue("every colour has cells", u);
            }
        }
    }

    @Test
    public void fewColoursStayExactAndTransparentCellsTurnWhite() {
        // A mid green, not Color.GREEN.
        int red = Color.RED, blue = Color.BLUE, green = Color.rgb(0, 128, 0);
        int[] pixels = {red, blue, green, Color.TRANSPARENT, red, blue};
        ImageResultData result = stitch(pixels, 3, 20);
        // Three colours plus white for the transparent cell: the limit of 20 is not reached, so
        // nothing is merged.
        assertEquals(4, result.colors.length);
        int[] shown = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            shown[i] = result.colors[result.map[i]];
        }
        assertArrayEquals(new int[]{red, blue, green, Color.WHITE, red, blue}, shown);
    }
}
