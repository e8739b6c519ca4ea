/*
 * Blurs by averaging. fastblur copies the bitmap into a mutable ARGB_8888 one and runs a
 * one-dimensional box blur over every row, then every column, of its pixel array. It writes the
 * result back and paints a translucent black layer over it. The source bitmap is left unchanged,
 * and the context is not used.
 */
package com.belvinor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/** Blurs a picture for a background that text stands on. */
public class Blur {
	/**
	 * A copy of the bitmap, box-blurred across and down by the radius (in pixels), then darkened by
	 * a black layer of the given alpha (0-255).
	 */
	public static Bitmap fastblur(Context context, Bitmap src, int radius, int dimAlpha) {
		Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// Rows have length w with pixels 1 apart and rows w apart; the column pass swaps these,
		// with length h and pixels w apart.
		blur(pixels, w, h, radius, 1, w);
		blur(pixels, h, w, radius, w, 1);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		new Canvas(bitmap).drawColor(Color.argb(dimAlpha, 0, 0, 0));
		return bitmap;
	}

	// Averages each line of "length" pixels (step apart) over the window of 2 * radius + 1.
	private static void blur(int[] pixels, int length, int lines, int radius, int step, int lineStep) {
		// Each line is copied first, so the averages read the values from before this pass and not
		// ones already blurred.
		int[] line = new int[length];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < length; i++) {
				line[i] = pixels[l * lineStep + i * step];
			}
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is cut at the line's ends, and n counts the pixels actually summed:
				// with radius 2, pixel 0 averages pixels 0 to 2, so n is 3.
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
					// The unsigned shift keeps alpha from 0 to 255; a signed shift would make high
					// alpha values negative.
					a += line[k] >>> 24;
					r += (line[k] >> 16) & 0xff;
					g += (line[k] >> 8) & 0xff;
					b += line[k] & 0xff;
				}
				pixels[l * lineStep + i * step] = Color.argb(a / n, r / n, g / n, b / n);
			}
		}
	}
}
