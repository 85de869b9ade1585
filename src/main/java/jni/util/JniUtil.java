package jni.util;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Calls into the native library ImgPixel-lib, which its user loads.
 */
public class JniUtil {

    public native void initImgStitcher();

    /**
     * Reduces width*height pixels, as Bitmap2Bytes gives them, to at most colorNum colours.
     */
    public native ImageResultData CrossStitchedImg(byte[] src, int width, int height, int colorNum);

    /**
     * The bitmap's pixels, row by row, as A, R, G, B bytes.
     */
    public byte[] Bitmap2Bytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer buffer = ByteBuffer.allocate(pixels.length * 4);
        buffer.asIntBuffer().put(pixels);
        return buffer.array();
    }
}
