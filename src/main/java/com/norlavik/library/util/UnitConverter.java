/*
 * Converts between density-independent pixels and pixels using the system display density, where
 * 160 dpi means one pixel per dp. For example, at 480 dpi, 10 dp becomes 30 px.
 */
package com.norlavik.library.util;

import android.content.res.Resources;

public class UnitConverter {
	
	public static float convertDpToPixel(float dp){
		return Resources.getSystem().getDisplayMetrics().densityDpi/160f * dp;
	}

	public static float convertPixelsToDp(float px){
		return px / (Resources.getSystem().getDisplayMetrics().densityDpi/160f);
	}
	
}
