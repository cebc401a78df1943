package com.pribenix.player.util;

import java.math.BigDecimal;
import java.net.URI;

public class StringUtils {

	/**
	 * Rounds half up to the given decimal places: 3.14159 to 2 places gives 3.14.
	 */
	public static double round(double value, int scale) {
		// Going through Double.toString makes 2.675 round to 2.68. A BigDecimal built straight
		// from the double holds 2.67499… and would round to 2.67.
		return new BigDecimal(Double.toString(value)).setScale(scale,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * A chapter's length in seconds as mm:ss; 125 gives "02:05".
	 */
	public static String getTimeString(int seconds) {
		// Minutes are not capped at 59: 3725 gives "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * The audio path without scheme, host or leading slash: "http://h:1/a/b.mp3" gives
	 * "a/b.mp3", and "/a/b.mp3" gives "a/b.mp3".
	 */
	public static String parsePath(String url) {
		// A string without "://" is taken as a path as it is. URI.create throws
		// IllegalArgumentException on a malformed URL.
		String path = url.contains("://") ? URI.create(url).getPath() : url;
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return path;
	}
}
