/*
 * Stand-in for the phone's native JPEG encoder of camera frames, which Robolectric leaves empty:
 * turns the NV21 rectangle that YuvImage.compressToJpeg hands over into pixels (full-range
 * BT.601, as camera frames are) and encodes them with Bitmap.compress. Registered for every run
 * in robolectric.properties.
 */
package com.zaltevik.oncolormeasure.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(YuvImage.class)
public class ShadowYuvImage {

	/**
	 * Ignores format and reads every frame as NV21; Android's YuvImage also encodes YUY2.
	 */
	@Implementation
	protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height,
			int[] offsets, int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int luma = yuv[offsets[0] + y * strides[0] + x] & 0xFF;
				int vu = offsets[1] + (y / 2) * strides[1] + (x / 2) * 2;
				int v = (yuv[vu] & 0xFF) - 128;
				int u = (yuv[vu + 1] & 0xFF) - 128;
				pixels[y * width + x] = Color.rgb(clamp(luma + 1.402 * v),
						clamp(luma - 0.344136 * u - 0.714136 * v), clamp(luma + 1.772 * u));
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.JPEG, quality, stream);
	}

	static int clamp(double c) {
		return (int) Math.max(0, Math.min(255, Math.round(c)));
	}
}
