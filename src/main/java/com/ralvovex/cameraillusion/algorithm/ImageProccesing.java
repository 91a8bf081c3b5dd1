/*
 * Bridges Java pixel arrays and image files to native routines in the camera-illusion library and
 * adds Java-side effects on top of them. The displacement effects (bubble, twirl, mosaic, tunnel,
 * pinch, noiseWarp) first fill the shared filterBuffer with one int per pixel. applyCustomRgb then
 * hands that map and the pixels to NDKEffectCustomRGB and copies filterBuffer back over the
 * caller's array. asciiArt turns a buffer of 0–255 values into a character grid and renders it
 * back into the same buffer. All state is static, so filterBuffer, the cached character table and
 * the typeface are shared by every caller.
 */
package com.ralvovex.cameraillusion.algorithm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class ImageProccesing {

    public static boolean stop = false;

    public static int[] filterBuffer;
    public static int[] scratchBuffer;

    /**
     * Divisor applied to pixel coordinates before sampling noise in noiseWarp; with 4, pixel x = 8
     * samples noise at 2.0, so larger values give broader, smoother warps.
     */
    public static float noiseScale = 4.0f;
    /**
     * Length in pixels of the displacement in noiseWarp; because the table values are truncated to
     * int, offsets at the default range from -4 to 4.
     */
    public static float radius = 4.0f;

    /**
     * Lookup from a 0–255 pixel value to a character, built on the first asciiArt call and kept
     * afterwards.
     */
    public static char[] asciiChars;
    public static char[][] asciiRows;

    /**
     * Font for asciiArt, loaded from assets on first use and reused afterwards.
     */
    public static Typeface typeface;


    /**
     * These declarations are linked by the static block below. The RGB and effect variants take an
     * int pixel array with its width and height, while the Raw variants take source and
     * destination file paths.
     */
    native public static void RawToJpegFile(String rawFileName, String jpegFileName, int width, int height);

    native public static void JpegToRawFile(String jpegFileName, String rawFileName);

    native public static void JpegToCroppedRawFile(String jpegFileName, String rawFileName, int left, int top, int right, int bottom);

    native public static void NDKFilterNegativeRGB(int[] buffer, int width, int height);

    native public static void NDKFilterMonoRGB(int[] buffer, int width, int height);

    native public static void NDKFilterLomoRGB(int[] buffer, int width, int height);

    native public static void NDKFilterXrayRGB(int[] buffer, int width, int height);

    native public static void NDKFilterOldPhotoRGB(int[] buffer, int width, int height);

    native public static void NDKFilterThermalRGB(int[] buffer, int width, int height);

    native public static void NDKFilterBWRGB(int[] buffer, int width, int height);

    native public static void NDKFilterCustomizedRGB(int[] buffer, int width, int height, float contrast, float saturation, float brightness);

    native public static void NDKFilterOilRGB(int[] buffer, int width, int height);

    native public static void NDKFilterColorUVRGB(int[] buffer, int width, int height, int color);

    native public static void NDKFilterEmbossRGB(int[] buffer, byte[] buf, int width, int height);

    native public static void NDKFilterPencilRGB(int[] buffer, byte[] buf, int width, int height, boolean isColor);

    native public static void NDKFilterComicRGB(int[] buffer, byte[] buf, int width, int height);

    native public static void NDKFilterAsciiRGB(int[] buffer, int width, int height);

    native public static void NDKEffectMirror(int[] buffer, int width, int height, int hori, int vert);

    native public static void NDKRotateRaw(String srcPath, String dstPath, int width, int height, boolean left);

    native public static void NDKEffectPixelization(int[] buffer, int width, int height);

    native public static void NDKEffectFirstBubble(int[] buffer, int width, int height);

    native public static void NDKEffectFirstTwirl(int[] buffer, int width, int height);

    native public static void NDKEffectFirstTunnel(int[] buffer, int width, int height);

    native public static void NDKEffectFirstPinch(int[] buffer, int width, int height);

    native public static void NDKEffectFirstMosaic(int[] buffer, int width, int height);

    native public static void NDKEffectMagic(int[] buf, int[] buffer, int width, int height, int enlarge, int level);

    native public static void NDKEffectCustomRGB(int[] buffer, int[] buffer2, int width, int height);

    native public static void NDKFilterComicRaw(String srcPath, String dstPath, int width, int height);

    native public static void NDKFilterEmbossRaw(String srcPath, String dstPath, int width, int height);

    native public static void NDKFilterBWRaw(String srcPath, String dstPath, int width, int height);

    native public static void NDKFilterColorRaw(String srcPath, String dstPath, int width, int height, int color);

    native public static void NDKFilterPencilRaw(String srcPath, String dstPath, int width, int height, boolean isColor);

    native public static void NDKFilterOldPhotoRaw(String srcPath, String dstPath, int width, int height);

    native public static void NDKFilterLomoRaw(String srcPath, String dstPath, int width, int height);

    native public static void NDKFilterXrayRaw(String srcPath, String dstPath, int width, int height);

    native public static void NDKFilterOilRaw(String srcPath, String dstPath, int width, int height);

    native public static void NDKFilterCustomRaw(String srcPath, String dstPath, int width, int height, float contrast, float saturation, float brightness);

    native public static void NDKFilterNegativeRaw(String srcPath, String dstPath, int width, int height);

    native public static void NDKFilterMonoRaw(String srcPath, String dstPath, int width, int height);

    native public static void NDKFilterThermalRaw(String srcPath, String dstPath, int width, int height);

    native public static void NDKEffectMirrorRaw(String srcPath, String dstPath, int width, int height, int mode);

    native public static void NDKEffectPixelationRaw(String srcPath, String dstPath, int width, int height, int level);

    native public static void NDKEffectHorizontalMagicRaw(String srcPath, String dstPath, int width, int height, float ratio, int level);

    native public static void NDKEffectVerticalMagicRaw(String srcPath, String dstPath, int width, int height, float ratio, int level);

    native public static void NDKEffectMosaicRaw(String srcPath, String dstPath, int width, int height);

    static {
        // Runs when the class is first used, so the library is loaded before any native method can
        // be called; if the library is missing, loading fails here with UnsatisfiedLinkError.
        System.loadLibrary("camera-illusion");
    }


    /**
     * Allocates a fresh map on each call and replaces any shared filterBuffer, so its length
     * always equals width * height before the native generator fills it.
     */
    public static void bubble(int[] buf, int width, int height) {
        filterBuffer = new int[width * height];
        NDKEffectFirstBubble(filterBuffer, width, height);
        applyCustomRgb(buf, filterBuffer, width, height);
    }

    public static void magic(int[] buf, int width, int height, int level) {
        // Reuses the shared buffer when it is large enough, so a buffer left by an earlier effect
        // is recycled instead of reallocated.
        if (filterBuffer == null || filterBuffer.length < buf.length) {
            filterBuffer = new int[buf.length];
        }
        System.arraycopy(buf, 0, filterBuffer, 0, buf.length);

        // The copy of the input is passed as the second array and the enlarge argument is fixed at
        // 2. Nothing is copied back afterwards, so buf keeps whatever the native call leaves in
        // it.
        NDKEffectMagic(buf, filterBuffer, width, height, 2, level);
    }

    /**
     * The parameter shadows the static field. The native routine receives the map first and the
     * pixels second; whatever it leaves in the map array then overwrites buf element for element,
     * so buf must be at least as long as the map.
     */
    private static void applyCustomRgb(int[] buf, int[] filterBuffer, int width, int height) {
        NDKEffectCustomRGB(filterBuffer, buf, width, height);
        System.arraycopy(filterBuffer, 0, buf, 0, filterBuffer.length);
    }

    public static char[][] asciiArt(Context context, int[] buf, int width, int height) {
        // Each character cell covers 5 x 8 pixels, and leftover pixels at the right and bottom
        // edges are dropped; for example, width 643 gives 128 columns.
        int cols = width / 5, rows = height / 8;

        char[][] asciiArt = new char[rows][];
        for (int i = 0; i < asciiArt.length; i++) {
            char[] row = new char[cols];
            asciiArt[i] = row;
        }

        if (asciiChars == null) {
            asciiChars = new char[256];
            for (int i = 0; i < asciiChars.length; i++) {
                // Inverting the index maps bright pixels to dense characters, which suits white
                // text on a dark bitmap. Pixel 255 gives val 0 and '@', pixel 100 gives val 155
                // and 'o', and pixel 0 gives val 255 and a space.
                int val = 255 - i;
                if (val >= 230)
                    asciiChars[i] = ' ';
                else if (val >= 200)
                    asciiChars[i] = '.';
                else if (val >= 180)
                    asciiChars[i] = '*';
                else if (val >= 160)
                    asciiChars[i] = ':';
                else if (val >= 130)
                    asciiChars[i] = 'o';
                else if (val >= 100)
                    asciiChars[i] = '&';
                else if (val >= 70)
                    asciiChars[i] = '8';
                else if (val >= 50)
                    asciiChars[i] = '#';
                else
                    asciiChars[i] = '@';
            }
        }
        for (int i = 0; i < rows; i++) {
            char[] row = asciiArt[i];

            for (int j = 0; j < row.length; j++) {
                // Samples the single pixel near each cell's centre, 2 across and 4 down. That
                // value indexes asciiChars directly, so buf must hold values from 0 to 255 or the
                // lookup throws.
                int pixel = buf[(i * 8 + 4) * width + j * 5 + 2];
                row[j] = asciiChars[pixel];
            }
        }

        if (typeface == null) {
            // The context is needed only on the first call, while the font is still unloaded.
            typeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/font.ttf");
        }

        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setColor(Color.WHITE);
        paint.setTextSize(8);
        paint.setTextScaleX(1.f);
        paint.setTextAlign(Paint.Align.LEFT);

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        for (int i = 0; i < asciiArt.length; i++) {
            char[] line = asciiArt[i];
            String s = new String(line);
            // A baseline at y = i * 8 + 8 places row i's text in pixel rows i*8 to i*8+7 at text
            // size 8.
            canvas.drawText(s, 0, i * 8 + 8, paint);
        }

        // Overwrites the first width * height entries of buf with the rendered pixels, so the
        // caller's input is replaced by the picture of the text.
        bitmap
                .getPixels(buf, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
                        bitmap.getHeight());

        return asciiArt;
    }


    public static void twirl(int[] buf, int width, int height) {
        filterBuffer = new int[width * height];
        NDKEffectFirstTwirl(filterBuffer, width, height);
        applyCustomRgb(buf, filterBuffer, width, height);
    }

    public static void mosaic(int[] buf, int width, int height) {
        filterBuffer = new int[width * height];
        NDKEffectFirstMosaic(filterBuffer, width, height);
        applyCustomRgb(buf, filterBuffer, width, height);
    }

    public static void tunnel(int[] buf, int width, int height) {
        filterBuffer = new int[width * height];
        NDKEffectFirstTunnel(filterBuffer, width, height);
        applyCustomRgb(buf, filterBuffer, width, height);
    }


    /**
     * Builds the displacement map in Java instead of natively. Each pixel picks one of 256
     * directions from Perlin noise and stores the relative index of the source pixel radius pixels
     * away in that direction.
     */
    public static void noiseWarp(int[] buf, int width, int height) {
        filterBuffer = new int[width * height];
        float value;
        int dxtable[] = new int[256];
        int dytable[] = new int[256];

        for (int i = 0; i < 256; i++) {
            // Spreads 256 directions over one full turn. At radius 4, index 0 gives dx 0 and dy 4,
            // and index 64, a quarter turn later, gives dx -4 and dy 0.
            value = 6.2831855f * i / 256.0f;
            dxtable[i] = (int) (-radius * Math.sin(value));
            dytable[i] = (int) (radius * Math.cos(value));
        }

        // A width or height under 4 makes a tile dimension 0, and the modulo below then throws
        // ArithmeticException.
        int tileWidth = width / 4;
        int tileHeight = height / 4;
        // Noise is computed for the top-left tile only and repeated over the image
        int iyindex[][] = new int[tileWidth][tileHeight];

        // Row-major order writes every tile entry before it is read. Rows inside the tile fill
        // their first tileWidth columns before the wrapped lookups further right, and later rows
        // only read.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index;
                if (y < tileHeight && x < tileWidth) {
                    // noise can exceed ±1 after its 1.5 scaling, so 127 * (1 + n) can fall outside
                    // 0–255 and is clamped; n = 0 gives index 127.
                    index = (int) (127.0f * (1.0f + PerlinNoise.noise(x / noiseScale, y / noiseScale)));
                    if (index < 0)
                        index = 0;
                    else if (index > 255)
                        index = 255;
                    iyindex[x][y] = index;
                } else {
                    index = iyindex[x % tileWidth][y % tileHeight];
                }
                int col = dxtable[index] + x;
                int row = dytable[index] + y;
                // Stores the source pixel as an offset from the destination index; an out-of-range
                // source stores 0, which points back at the pixel itself. For example, with width
                // 100, dx 0 and dy 4 store 400.
                if (col >= 0 && col < width && row >= 0 && row < height)
                    filterBuffer[y * width + x] = row * width + col - (y * width + x);
                else
                    filterBuffer[y * width + x] = 0;
            }
        }
        applyCustomRgb(buf, filterBuffer, width, height);
    }

    public static void pinch(int[] buf, int width, int height) {
        filterBuffer = new int[width * height];
        NDKEffectFirstPinch(filterBuffer, width, height);
        applyCustomRgb(buf, filterBuffer, width, height);
    }


}
