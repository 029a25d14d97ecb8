/*
 * Converts a bitmap to a new black-and-white ARGB_8888 copy; the input bitmap is not modified.
 */
package com.example.myerrortopic;

import android.graphics.Bitmap;
import android.graphics.Color;

public class imagedeal {

	// 先灰度化，再按阈值二值化(灰度<=阈值为黑，否则为白)，返回新图
	public static Bitmap newgray2Binary(Bitmap bmp, int threshold) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			// The weights are 0.30 R + 0.59 G + 0.11 B in integer math, and alpha is ignored. For
			// example, pure red gives 255*30/100 = 76, which turns black for any threshold of 76
			// or above.
			int gray = (((c >> 16) & 0xff) * 30 + ((c >> 8) & 0xff) * 59 + (c & 0xff) * 11) / 100;
			pixels[i] = gray <= threshold ? Color.BLACK : Color.WHITE;
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}
}
