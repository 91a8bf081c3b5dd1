/*
 * Pairs a name with a Bitmap; the constructor stores both as given, and both fields stay public
 * and mutable.
 */
package com.ralvovex.photoillusion.config;

import android.graphics.Bitmap;

public final class BitmapEntry {
	/**
	 * 图片名称
	 */
	public String name;
	/**
	 * 图片
	 */
	public Bitmap bitmap;

	public BitmapEntry(String name, Bitmap bitmap) {
		this.name = name;
		this.bitmap = bitmap;
	}
}
