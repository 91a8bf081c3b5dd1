/*
 * Holds app-wide settings as mutable static fields: save and display flags, storage paths, and the
 * screen size. The cache paths are built from storageRoot once, when the class loads, so changing
 * storageRoot later leaves them unchanged. screenWidth and screenHeight stay 0 until something
 * assigns them.
 */
package com.ralvovex.photoillusion.config;

public final class AppConfig {
	public static String saveQuality;
	public static boolean hideStatusBar;
	public static boolean saveAscii;
	public static boolean rememberChoices;
	public static String photoFolderName = "photo";
	public static boolean enableLogging = false;
	public static boolean enableDebugView = false;
	public static String storageRoot = "/sdcard/";
	public static String photoIllusionDir = storageRoot + "PhotoIllusion/";
	public static String appCacheDir = storageRoot + "Android/data/com.ralvovex.photoillusion/cache/";
	public static String cropCacheDir = appCacheDir + "crop" + "/";
	public static String editCacheDir = appCacheDir + "edit" + "/";
	public static int screenWidth = 0;
	public static int screenHeight = 0;
}
