package com.ralvovex.photoillusion;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.ralvovex.photoillusion.config.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import media.MediaStoreProvider;

/**
 * The device's part under Robolectric: mounted storage with free space, the media store stand-in,
 * and AppConfig's folders under target/; and the pictures and colour checks that tests share.
 */
public final class Device {

    static void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File root = new File("target/sdcard");
        delete(root);
        AppConfig.storageRoot = root.getAbsolutePath() + "/";
        AppConfig.photoIllusionDir = AppConfig.storageRoot + "PhotoIllusion/";
        AppConfig.appCacheDir = AppConfig.storageRoot + "Android/data/com.ralvovex.photoillusion/cache/";
        AppConfig.cropCacheDir = AppConfig.appCacheDir + "crop/";
        AppConfig.editCacheDir = AppConfig.appCacheDir + "edit/";
    }

    /** A width x height picture, red growing to the right and green downwards; PNG by its name, else JPEG. */
    static String picture(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                bitmap.setPixel(x, y, Color.rgb(x * 255 / width, y * 255 / height, 96));
        File file = new File(AppConfig.storageRoot, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    /** Each channel within 24 levels: what JPEG keeps of a colour. */
    public static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8)
            assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual),
                    Math.abs((expected >> shift & 255) - (actual >> shift & 255)) <= 24);
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null)
            for (File child : files)
                delete(child);
        file.delete();
    }
}
