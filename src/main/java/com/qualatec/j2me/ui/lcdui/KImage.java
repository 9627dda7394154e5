/*
 * Static factories that build Android Bitmaps from encoded bytes, a stream, a file path, packed
 * pixel arrays, a blank size, or a copied or transformed region of another bitmap. The
 * transforming variant sets up a Matrix for each transform code and copies the region through
 * Bitmap.createBitmap with filtering on. Codes 1, 4 and 7 mirror the region first and then rotate
 * that intermediate bitmap in a second pass.
 */
package com.qualatec.j2me.ui.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.InputStream;

/**
 * canvas image
 */
public class KImage {

	public static Bitmap createImage(byte[] imageData, int imageOffset,
			int imageLength) {
		// Decodes imageLength bytes starting at imageOffset; the result is null when those bytes
		// cannot be decoded.
		return BitmapFactory.decodeByteArray(imageData, imageOffset,
				imageLength);
	}

	public static Bitmap createImage(Bitmap source) {
		return Bitmap.createBitmap(source);
	}

	/**
	 * Transforms 0-7 are handled; any other value returns null. The region is x, y, width, height
	 * for every transform.
	 */
	public static Bitmap createImage(Bitmap image, int x, int y, int width,
			int height, int transform) {
		Bitmap bmp = null;
		Matrix matrix = new Matrix();
		Bitmap tempBmp;

		switch (transform) {
		case 0:
			bmp = Bitmap.createBitmap(image, x, y, width, height, matrix, true);
			break;
		case 1:
			// A horizontal mirror followed by a 180-degree turn amounts to a vertical flip of the
			// region.
			matrix.setScale(-1, 1); // Horizontal Flip
			matrix.postTranslate(0, image.getWidth());

			tempBmp = Bitmap.createBitmap(image, x, y, width, height,
					matrix, true);

			matrix.reset();
			matrix.setRotate(180);

			bmp = Bitmap.createBitmap(tempBmp, 0, 0, tempBmp.getWidth(),
					tempBmp.getHeight(), matrix, true);
			break;
		case 2:
			matrix.setScale(-1, 1);
			matrix.postTranslate(0, image.getWidth());

			bmp = Bitmap.createBitmap(image, x, y, width, height,
					matrix, true);
			break;
		case 3:
			matrix.setRotate(180);
			bmp = Bitmap.createBitmap(image, x, y, width, height,
					matrix, true);
			break;
		case 4:
			matrix.setScale(-1, 1); // Horizontal Flip
			matrix.postTranslate(0, image.getWidth());
			tempBmp = Bitmap.createBitmap(image, x, y, width, height,
					matrix, true);

			matrix.reset();
			matrix.setRotate(270);
			bmp = Bitmap.createBitmap(tempBmp, 0, 0, tempBmp.getWidth(),
					tempBmp.getHeight(), matrix, true);
			break;
		case 5:
			// Turns of 90 or 270 degrees swap the sides, so a 40x30 region comes out 30x40.
			matrix.setRotate(90);
			bmp = Bitmap.createBitmap(image, x, y, width, height,
					matrix, true);
			break;
		case 6:
			matrix.setRotate(270);
			bmp = Bitmap.createBitmap(image, x, y, width, height,
					matrix, true);
			break;
		case 7:
			matrix.setScale(-1, 1);
			matrix.postTranslate(0, image.getWidth());
			tempBmp = Bitmap.createBitmap(image, x, y, width, height,
					matrix, true);

			matrix.reset();
			matrix.setRotate(90);

			bmp = Bitmap.createBitmap(tempBmp, 0, 0, tempBmp.getWidth(),
					tempBmp.getHeight(), matrix, true);
			break;
		}

		return bmp;
	}

	public static Bitmap createImage(InputStream stream) {
		return BitmapFactory.decodeStream(stream);
	}

	public static Bitmap createImage(int width, int height) {
		// RGB_565 stores 16 bits per pixel and has no alpha channel.
		return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	}

	public static Bitmap createImage(String name) {
		return BitmapFactory.decodeFile(name);
	}

	public static Bitmap createRGBImage(int[] rgb, int width, int height,
			boolean processAlpha) {
		Bitmap mBitmap;
		// rgb holds one packed ARGB int per pixel, row by row; when processAlpha is false the
		// RGB_565 bitmap drops the alpha bytes.
		if (processAlpha == true) {
			mBitmap = Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888);
		} else {
			mBitmap = Bitmap.createBitmap(rgb, width, height, Bitmap.Config.RGB_565);
		}
		return mBitmap;
	}
}
