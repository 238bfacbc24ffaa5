// Stand-in for the ad SDK, which no registry serves: the banner sizes that the screens choose, in dp.
package com.google.ads;

public class AdSize {
	/** A width of -1 takes the screen's whole width. */
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize IAB_BANNER = new AdSize(468, 60);
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
