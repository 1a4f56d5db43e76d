/*
 * Holds one Bitmap in a static field, shared process-wide through a getter and setter.
 */
package com.garretix.sak;

import android.graphics.Bitmap;

public class BitmapCache {
	public static Bitmap mBitmap;	

	public static Bitmap getmBitmap() {
		return mBitmap;
	}

	public static void setmBitmap(Bitmap pMBitmap) {
		mBitmap = pMBitmap;
	}

}
