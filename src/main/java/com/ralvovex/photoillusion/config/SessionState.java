package com.ralvovex.photoillusion.config;

import android.net.Uri;

/**
 * What PhotoActivity hands over to its next instance across a configuration change.
 */
public final class SessionState {
	public long elapsed;
	public int selectedFilter;
	public int selectedEffect;
	public String imagePath;
	public Uri savedUri;
	public int[] originalPixels;
	public int bitmapWidth;
	public int bitmapHeight;
	public boolean showResolution;

	public SessionState(long elapsed, int selectedFilter, int selectedEffect, String imagePath, Uri savedUri,
			int[] originalPixels, int bitmapWidth, int bitmapHeight, boolean showResolution) {
		this.elapsed = elapsed;
		this.selectedFilter = selectedFilter;
		this.selectedEffect = selectedEffect;
		this.imagePath = imagePath;
		this.savedUri = savedUri;
		this.originalPixels = originalPixels;
		this.bitmapWidth = bitmapWidth;
		this.bitmapHeight = bitmapHeight;
		this.showResolution = showResolution;
	}
}
