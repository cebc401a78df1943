package com.pribenix.player.util;

import android.content.Context;

/**
 * Convert UI metrics and densities
 */
public class DensityUtil {
	
	/** 
	 * Convert DP to PX according to given resolution 
	 * @param context
	 * @param dpVaule
	 * @return
	 */  
	public static int dip2px(Context context, float dpVaule) {  
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive values, e.g. 10dp at
		// density 1.5 gives 15.5, so 15.
		return (int) (dpVaule * scale + 0.5f);  
	}  
	  
	/** 
	 * Convert PX to DP according to given resolution 
	 * @param context
	 * @param pxVaule
	 * @return
	 */  
	public static int px2dp(Context context, float pxVaule) {  
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse, e.g. 15px at density 1.5 gives 10.5, so 10; zero density would
		// make the result overflow the cast.
		return (int) (pxVaule / scale + 0.5f);  
	}  
}
