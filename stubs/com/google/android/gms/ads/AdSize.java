/* Stand-in for Google Mobile Ads' AdSize (see AdView). */
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	private final int _width, _height;

	public AdSize(int width, int height) {
		_width = width;
		_height = height;
	}
}
