/*
 * Builds the whole BMP in one byte array, a 54-byte header followed by bottom-up pixel rows, and
 * writes it with a single call. save fills the header through putInt, which stores integers
 * little-endian.
 */
package com.fenvevo.fenvevo2.visualcomponents;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a Bitmap as an uncompressed 24-bit BMP file, which BitmapFactory reads back.
 */
public class AndroidBMPUtil {
    private static final int HEADER_SIZE = 54;

    /**
     * Writes the bitmap to the stream and closes it. Returns false when the stream fails.
     */
    public static boolean save(Bitmap bitmap, OutputStream out) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rows are padded to a multiple of 4 bytes; width 5 gives 15 bytes, and (15 + 3) & ~3 =
        // 18.
        int rowSize = (width * 3 + 3) & ~3;
        int imageSize = rowSize * height;
        byte[] data = new byte[HEADER_SIZE + imageSize];
        data[0] = 'B';
        data[1] = 'M';
        putInt(data, 2, data.length);
        putInt(data, 10, HEADER_SIZE);
        putInt(data, 14, 40);
        putInt(data, 18, width);
        // A positive height means the rows are stored bottom-up, which is why the loop reads
        // bitmap row height − 1 − y.
        putInt(data, 22, height);
        data[26] = 1;
        data[28] = 24;
        putInt(data, 34, imageSize);
        int[] pixels = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(pixels, 0, width, 0, height - 1 - y, width, 1);
            int offset = HEADER_SIZE + y * rowSize;
            for (int x = 0; x < width; x++) {
                // ARGB ints are stored as blue, green, red; alpha is dropped, and the padding
                // bytes stay 0 from the array's creation.
                data[offset++] = (byte) pixels[x];
                data[offset++] = (byte) (pixels[x] >> 8);
                data[offset++] = (byte) (pixels[x] >> 16);
            }
        }
        try {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The stream is closed even when the write fails; an IOException from close still
            // propagates.
            out.close();
        }
    }

    private static void putInt(byte[] data, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            data[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
