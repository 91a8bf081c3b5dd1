package com.ralvovex.cameraillusion.algorithm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ralvovex.photoillusion.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The native library through ImageProccesing, as the preview, the HD save and the crop screen
 * call it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageProccesingTest {

    static final int W = 40, H = 30;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Red left half, blue right half, a green band over the top quarter, a grey ramp row. */
    static int[] picture() {
        int[] pixels = new int[W * H];
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                pixels[y * W + x] = y < H / 4 ? 0xFF00C000 : y == H - 1 ? Color.rgb(x * 6, x * 6, x * 6)
                        : x < W / 2 ? 0xFFE00000 : 0xFF0000E0;
        return pixels;
    }

    String path(String name) {
        return new File(folder.getRoot(), name).getAbsolutePath();
    }

    String jpeg(int[] pixels, int w, int h) throws IOException {
        String path = path("in.jpg");
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return path;
    }

    String raw(int[] pixels) throws IOException {
        byte[] bytes = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            bytes[3 * i] = (byte) (pixels[i] >> 16);
            bytes[3 * i + 1] = (byte) (pixels[i] >> 8);
            bytes[3 * i + 2] = (byte) pixels[i];
        }
        String path = path("in.raw");
        Files.write(new File(path).toPath(), bytes);
        return path;
    }

    static int[] readRaw(String path) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        int[] pixels = new int[bytes.length / 3];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = Color.rgb(bytes[3 * i] & 255, bytes[3 * i + 1] & 255, bytes[3 * i + 2] & 255);
        return pixels;
    }

    @Test
    public void jpegRawJpegRoundTripKeepsSizeAndColours() throws IOException {
        int[] pixels = picture();
        ImageProccesing.JpegToRawFile(jpeg(pixels, W, H), path("a.raw"));
        assertEquals(W * H * 3, new File(path("a.raw")).length());
        ImageProccesing.RawToJpegFile(path("a.raw"), path("out.jpg"), W, H);
        Bitmap out = BitmapFactory.decodeFile(path("out.jpg"));
        assertEquals(W, out.getWidth());
        assertEquals(H, out.getHeight());
        for (int[] p : new int[][] { { 5, 2 }, { 5, 15 }, { 35, 15 } })
            Device.assertNear(pixels[p[1] * W + p[0]], out.getPixel(p[0], p[1]));
    }

    @Test
    public void cropGivesTheAskedRegion() throws IOException {
        ImageProccesing.JpegToCroppedRawFile(jpeg(picture(), W, H), path("c.raw"), 16, 10, 26, 16);
        int[] crop = readRaw(path("c.raw"));
        assertEquals(10 * 6, crop.length);
        Device.assertNear(0xFFE00000, crop[0]);
        Device.assertNear(0xFF0000E0, crop[9]);
    }

    @Test
    public void rotateTurnsLeftAndRightInPlace() throws IOException {
        String file = jpeg(picture(), W, H);
        ImageProccesing.NDKRotateRaw(file, file, W, H, true);
        Bitmap left = BitmapFactory.decodeFile(file);
        assertEquals(H, left.getWidth());
        assertEquals(W, left.getHeight());
        // turned left, the green top band is on the left and the blue right half on top
        Device.assertNear(0xFF00C000, left.getPixel(2, W / 2));
        Device.assertNear(0xFF0000E0, left.getPixel(H / 2, 5));
        ImageProccesing.NDKRotateRaw(file, path("r.jpg"), H, W, false);
        ImageProccesing.NDKRotateRaw(path("r.jpg"), path("r.jpg"), W, H, false);
        Bitmap half = BitmapFactory.decodeFile(path("r.jpg"));
        // two right turns after a left one: turned right, green band on the right, red on top
        assertEquals(H, half.getWidth());
        Device.assertNear(0xFF00C000, half.getPixel(H - 3, W / 2));
        Device.assertNear(0xFFE00000, half.getPixel(H / 2, 5));
    }

    @Test
    public void filtersChangePixelsAsNamed() {
        int red = 0xFFE00000, grey = Color.rgb(66, 66, 66);
        assertEquals(0xFF1FFFFF, filtered(red, p -> ImageProccesing.NDKFilterNegativeRGB(p, 1, 1)));
        int mono = filtered(red, p -> ImageProccesing.NDKFilterMonoRGB(p, 1, 1));
        assertTrue(Color.red(mono) == Color.green(mono) && Color.green(mono) == Color.blue(mono));
        assertEquals(Color.rgb(0, 66, 66), filtered(grey, p -> ImageProccesing.NDKFilterColorUVRGB(p, 1, 1, 0x0000FFFF)));
        assertEquals(0xFF000000, filtered(grey, p -> ImageProccesing.NDKFilterBWRGB(p, 1, 1)));
        assertEquals(red, filtered(red, p -> ImageProccesing.NDKFilterCustomizedRGB(p, 1, 1, 1f, 1f, 1f)));
        assertEquals(Color.rgb(132, 132, 132), filtered(grey, p -> ImageProccesing.NDKFilterCustomizedRGB(p, 1, 1, 1f, 1f, 2f)));
        int[] ascii = picture();
        ImageProccesing.NDKFilterAsciiRGB(ascii, W, H);
        for (int level : ascii)
            assertTrue(level >= 0 && level <= 255);
        assertEquals(0, ascii[(H - 1) * W]);
    }

    interface Filter {
        void apply(int[] pixels);
    }

    static int filtered(int colour, Filter filter) {
        int[] pixels = { colour };
        filter.apply(pixels);
        return pixels[0];
    }

    interface RawFilter {
        void apply(String src, String dst);
    }

    void assertRawMatchesPreview(Filter preview, RawFilter full) throws IOException {
        int[] pixels = picture();
        String src = raw(pixels);
        preview.apply(pixels);
        full.apply(src, path("out.raw"));
        assertArrayEquals(pixels, readRaw(path("out.raw")));
        assertFalse(Arrays.equals(picture(), pixels));
    }

    @Test
    public void rawFormsLookLikeThePreview() throws IOException {
        assertRawMatchesPreview(p -> ImageProccesing.NDKFilterNegativeRGB(p, W, H), (s, d) -> ImageProccesing.NDKFilterNegativeRaw(s, d, W, H));
        assertRawMatchesPreview(p -> ImageProccesing.NDKFilterMonoRGB(p, W, H), (s, d) -> ImageProccesing.NDKFilterMonoRaw(s, d, W, H));
        assertRawMatchesPreview(p -> ImageProccesing.NDKFilterBWRGB(p, W, H), (s, d) -> ImageProccesing.NDKFilterBWRaw(s, d, W, H));
        assertRawMatchesPreview(p -> ImageProccesing.NDKFilterOldPhotoRGB(p, W, H), (s, d) -> ImageProccesing.NDKFilterOldPhotoRaw(s, d, W, H));
        assertRawMatchesPreview(p -> ImageProccesing.NDKFilterLomoRGB(p, W, H), (s, d) -> ImageProccesing.NDKFilterLomoRaw(s, d, W, H));
        assertRawMatchesPreview(p -> ImageProccesing.NDKFilterXrayRGB(p, W, H), (s, d) -> ImageProccesing.NDKFilterXrayRaw(s, d, W, H));
        assertRawMatchesPreview(p -> ImageProccesing.NDKFilterThermalRGB(p, W, H), (s, d) -> ImageProccesing.NDKFilterThermalRaw(s, d, W, H));
        assertRawMatchesPreview(p -> ImageProccesing.NDKFilterOilRGB(p, W, H), (s, d) -> ImageProccesing.NDKFilterOilRaw(s, d, W, H));
        assertRawMatchesPreview(p -> ImageProccesing.NDKFilterColorUVRGB(p, W, H, 0x00BF905F), (s, d) -> ImageProccesing.NDKFilterColorRaw(s, d, W, H, 0x00BF905F));
        assertRawMatchesPreview(p -> ImageProccesing.NDKFilterCustomizedRGB(p, W, H, 1.5f, 0.5f, 1.2f), (s, d) -> ImageProccesing.NDKFilterCustomRaw(s, d, W, H, 1.5f, 0.5f, 1.2f));
        assertRawMatchesPreview(p -> ImageProccesing.NDKFilterEmbossRGB(p, new byte[W * H], W, H), (s, d) -> ImageProccesing.NDKFilterEmbossRaw(s, d, W, H));
        assertRawMatchesPreview(p -> ImageProccesing.NDKFilterPencilRGB(p, new byte[W * H], W, H, true), (s, d) -> ImageProccesing.NDKFilterPencilRaw(s, d, W, H, true));
        assertRawMatchesPreview(p -> ImageProccesing.NDKFilterPencilRGB(p, new byte[W * H], W, H, false), (s, d) -> ImageProccesing.NDKFilterPencilRaw(s, d, W, H, false));
        assertRawMatchesPreview(p -> ImageProccesing.NDKFilterComicRGB(p, new byte[W * H], W, H), (s, d) -> ImageProccesing.NDKFilterComicRaw(s, d, W, H));
        assertRawMatchesPreview(p -> ImageProccesing.NDKEffectMirror(p, W, H, 2, 1), (s, d) -> ImageProccesing.NDKEffectMirrorRaw(s, d, W, H, 1));
        assertRawMatchesPreview(p -> ImageProccesing.NDKEffectMirror(p, W, H, 2, 2), (s, d) -> ImageProccesing.NDKEffectMirrorRaw(s, d, W, H, 2));
        assertRawMatchesPreview(p -> ImageProccesing.NDKEffectPixelization(p, W, H), (s, d) -> ImageProccesing.NDKEffectPixelationRaw(s, d, W, H, 4));
        assertRawMatchesPreview(p -> ImageProccesing.mosaic(p, W, H), (s, d) -> ImageProccesing.NDKEffectMosaicRaw(s, d, W, H));
        ImageProccesing.filterBuffer = null; // magic before any other effect
        assertRawMatchesPreview(p -> ImageProccesing.magic(p, W, H, 1), (s, d) -> ImageProccesing.NDKEffectHorizontalMagicRaw(s, d, W, H, 1f, 1));
        ImageProccesing.filterBuffer = new int[4]; // left by a smaller image
        assertRawMatchesPreview(p -> ImageProccesing.magic(p, W, H, 4), (s, d) -> ImageProccesing.NDKEffectVerticalMagicRaw(s, d, W, H, 1f, 4));
    }

    @Test
    public void displacementEffectsMovePixelsAndKeepTheirCount() {
        Set<Integer> colours = new HashSet<>();
        for (int pixel : picture())
            colours.add(pixel);
        for (Filter effect : new Filter[] { p -> ImageProccesing.bubble(p, W, H), p -> ImageProccesing.twirl(p, W, H),
                p -> ImageProccesing.tunnel(p, W, H), p -> ImageProccesing.pinch(p, W, H), p -> ImageProccesing.noiseWarp(p, W, H) }) {
            int[] pixels = picture();
            effect.apply(pixels);
            assertEquals(W * H, pixels.length);
            assertFalse(Arrays.equals(picture(), pixels));
            for (int pixel : pixels)
                assertTrue(colours.contains(pixel));
        }
    }
}
