/*
 * Turns a string into a QR code bitmap with the ZXing writer. createQrAsBitmap is the entry point
 * and returns null for null input or a WriterException. encodeAsBitmap pads the text, picks a
 * character set through guessAppropriateEncoding, encodes the text and maps each module to a pixel
 * colour.
 */
package com.fenvevo.fenvevo2.qr;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class QR_Code {

    /**
    *   Create QR code from input string
    * */
    public static Bitmap createQrAsBitmap(String postData, boolean isBlack) {
        if (postData == null)
            return null;
        try {
            // Asks for 32 by 32 pixels; the bitmap takes the matrix's actual size, which the
            // writer can make larger to fit the code.
            return encodeAsBitmap(postData, BarcodeFormat.QR_CODE, 32, 32, isBlack);
        }
        catch (WriterException e) {
            return null;
        }
    }

    /**
    *   Encode as Bitmap
    * */
    private static Bitmap encodeAsBitmap(String str, BarcodeFormat format, int w, int h, boolean isBlack) throws WriterException {

        // Pad the content to at least 50 characters
        int i = 50 - str.length();
        // For example, a 23-character input gets 27 trailing spaces; inputs of 50 or more
        // characters are left as they are.
        if (i > 0) {
            for (int x=0;x<i;++x)
                str += " ";
        }

        String contentsToEncode = str;
        if (contentsToEncode == null) {
            return null;
        }
        Map<EncodeHintType,Object> hints = new EnumMap<>(EncodeHintType.class);
        // Leaves a one-module quiet zone around the symbol.
        hints.put(EncodeHintType.MARGIN, 1);

        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contentsToEncode, format, w, h, hints);
        }
        catch (IllegalArgumentException iae) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int yPos=0; yPos<height; ++yPos) {
            int offset = yPos * width;
            for (int xPos=0; xPos<width; ++xPos) {
                // Set modules become opaque black, or opaque white when isBlack is false; unset
                // modules are fully transparent, so whatever lies behind shows through.
                if (isBlack)
                    pixels[offset + xPos] = result.get(xPos, yPos) ? 0xFF000000 : 0x00000000;
                else
                    pixels[offset + xPos] = result.get(xPos, yPos) ? 0xFFFFFFFF : 0x00000000;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        // Any character above Latin-1 needs UTF-8
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        // Returning null sets no hint, which leaves the writer's default character set in effect.
        return null;
    }

}
