/*
 * Holds one saved colour reading: the packed colour, its display strings, image paths and bitmap,
 * and a sample point that defaults to (200, 200).
 */
package com.zaltevik.oncolormeasure;

import android.content.Context;
import android.graphics.Bitmap;

public class ColorItem {
	public int color = 0;
	public String rgbName = "";
	public String hsvName = "";
	public String colorName = "";
	public String hexName = "";
	public String imagePath = "";
	public String filePath = "";
	public Bitmap bitPicture;
	public int point_x = 200;
	public int point_y = 200;
	private Context context;

	public ColorItem(Context c) {
		context = c;
	}

}
