/*
 * Turns an image into a 32 by 32 bitmap. The Uri overload decodes the content through the
 * application context's content resolver, closes the stream, and then passes the decoded image to
 * the Bitmap overload. That overload crops the centered square of the shorter side and scales it,
 * recycling the source when a new bitmap was made.
 */
package com.fenvevo.fenvevo2.extansions;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.fenvevo.fenvevo2.app.App;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageConverter {

	public Bitmap resizeBitmap32x32(Bitmap srcBitmap) {
		if (srcBitmap == null) return null;

		int w = srcBitmap.getWidth();
		int h = srcBitmap.getHeight();

		// True when the image is taller than wide; the crop then keeps the full width and trims
		// top and bottom equally, e.g. 60x100 gives top 20, size 60, scale 32/60.
		boolean horizontalMode = w < h;

		int squareSize = horizontalMode ? w : h;

		float scaleSize = 32.0f / squareSize;

		int left = horizontalMode ? 0 : Math.abs(h - w) / 2;
		int top = horizontalMode ? Math.abs(w - h) / 2 : 0;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleSize, scaleSize);

		Bitmap finBitmap = Bitmap.createBitmap(
				srcBitmap, left, top, squareSize, squareSize, matrix, false
		);

		if (finBitmap != srcBitmap) srcBitmap.recycle();

		return finBitmap;
	}

	public Bitmap resizeBitmap32x32(Uri uri) throws FileNotFoundException, OutOfMemoryError {
		Context context = App.Companion.getContext();

		ContentResolver contentResolver = context.getContentResolver();

		InputStream inputStream = contentResolver.openInputStream(uri);
		Bitmap originalImage;
		try {
			originalImage = BitmapFactory.decodeStream(inputStream);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
			}
		}

		if (originalImage == null) return null;

		return resizeBitmap32x32(originalImage);
	}

}
