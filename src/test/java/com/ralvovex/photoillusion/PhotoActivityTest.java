/*
 * Drives PhotoActivity under Robolectric from loading a picture to saving it, and also serves as a
 * helper library. ImageViewerActivityTest and MenuScreensTest create an instance and call launch,
 * load, idle and waitForThumbnail on it. launch builds the activity and keeps its controller so
 * tests can recreate or destroy it. pick answers the gallery request by hand, and load first
 * inserts a media-store row so the answer is a content Uri. Rendering tests compare the preview
 * bitmap with originalPixels run through the same ImageProccesing calls, and save tests check the
 * files in PhotoIllusion/ and the latest toasts.
 */
package com.ralvovex.photoillusion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.ralvovex.cameraillusion.algorithm.ImageProccesing;
import com.ralvovex.photoillusion.config.AppConfig;
import com.ralvovex.photoillusion.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The main screen's jobs, through PhotoActivity and its listeners as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    /**
     * Kept so tests can pause, stop, destroy or recreate the same activity.
     */
    ActivityController<PhotoActivity> controller;
    PhotoActivity activity;

    @Before
    public void setUp() {
        Device.setUp();
    }

    void launch() {
        controller = Robolectric.buildActivity(PhotoActivity.class).setup();
        activity = controller.get();
        // Runs anything the activity posted while being set up before tests look at its views.
        idle();
    }

    static void idle() {
        // Runs main-looper tasks due within 100 ms of fake time; longer delays, such as the HD
        // countdown, need their own idleFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Writes straight to the default shared preferences; values other than Boolean are cast to
     * String, so only those two types fit.
     */
    static void settings(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else
            editor.putString(key, (String) value);
        // commit writes synchronously, so a launch right after sees the value.
        editor.commit();
    }

    /** The load button asks the gallery; it answers with this Uri. */
    void pick(Uri picked) {
        activity.loadButton.performClick();
        // The load button must ask the gallery with ACTION_PICK under SELECT_PICTURE_BACK before a
        // result can be returned.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(PhotoActivity.SELECT_PICTURE_BACK, request.requestCode);
        // Returns RESULT_OK with the picked Uri as data, then idles so the decode and preview run.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    /** Picks a picture that the gallery holds. */
    void load(String path) {
        // The DATA column holds the file path, so the activity can resolve the content Uri back to
        // the file as it would for a gallery pick.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, path);
        pick(activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
    }

    void choose(int filterPosition, int effectPosition) {
        // Takes spinner positions, not ids; for example, positions 2 and 5 select filter3 and
        // effect6, and idling runs the render.
        activity.filterSpinner.setSelection(filterPosition);
        activity.effectSpinner.setSelection(effectPosition);
        idle();
    }

    int[] preview() {
        // Copies the pixels the preview currently shows, row by row, for exact array comparison.
        Bitmap shown = ((BitmapDrawable) activity.previewImage.getDrawable()).getBitmap();
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        return pixels;
    }

    static File[] saved() {
        // listFiles returns null while the folder does not exist, as before the first save, so an
        // empty array keeps the length checks working.
        File[] files = new File(AppConfig.photoIllusionDir).listFiles();
        return files == null ? new File[0] : files;
    }

    /** Waits for the HD save's thread and its message to the main screen. */
    void waitForThumbnail() throws InterruptedException {
        // Polls up to 400 times at 50 ms (20 s), idling each round so the save thread's message is
        // handled; it returns early once the thumbnail shows and does not fail on timeout.
        for (int i = 0; i < 400 && activity.thumbButton.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void loadButtonPreviewsAPictureFromTheGallery() throws Exception {
        launch();
        load(Device.picture("DCIM/a.jpg", 800, 600));
        assertEquals(View.INVISIBLE, activity.selectPictureText.getVisibility());
        assertEquals(View.VISIBLE, activity.shotButton.getVisibility());
        assertEquals(View.VISIBLE, activity.editButton.getVisibility());
        assertEquals(View.VISIBLE, activity.resolutionText.getVisibility());
        // 800x600 is 480000 pixels, shown as 0.5 Mpx, while the 100x80 case below shows 0 Mpx.
        assertEquals("800x600 (0.5 Mpx)", activity.resolutionText.getText().toString());
        // The working bitmap is scaled so its width equals the screen's longer side.
        assertEquals(Math.max(AppConfig.screenWidth, AppConfig.screenHeight), activity.bitmapWidth);
        // With no filter or effect chosen, the preview equals the original pixels.
        assertArrayEquals(activity.originalPixels, preview());
    }

    @Test
    public void filePathsLoadAndUndecodableFilesAreNotSupported() throws Exception {
        launch();
        // A plain file Uri loads too; for this PNG the edit button stays hidden.
        pick(Uri.fromFile(new File(Device.picture("b.png", 100, 80))));
        assertEquals("100x80 (0 Mpx)", activity.resolutionText.getText().toString());
        assertEquals(View.INVISIBLE, activity.editButton.getVisibility());
        File text = new File(AppConfig.storageRoot, "c.jpg");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a picture");
        }
        // A .jpg that does not decode gives a not-supported toast naming its path.
        pick(Uri.fromFile(text));
        assertEquals("File " + text.getAbsolutePath() + " is not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spinnersPreviewTheChosenFilterAndEffect() throws Exception {
        launch();
        load(Device.picture("a.jpg", 200, 150));
        activity.findViewById(R.id.illusion_id).performClick();
        assertEquals(View.VISIBLE, activity.illusionView.getVisibility());
        choose(2, 5);
        assertEquals(R.id.filter3, activity.selectedFilter);
        assertEquals(R.id.effect6, activity.selectedEffect);
        // Applies the negative filter and then the mirror effect to a copy, which must match the
        // preview pixel for pixel.
        int[] expected = activity.originalPixels.clone();
        ImageProccesing.NDKFilterNegativeRGB(expected, 200, 150);
        ImageProccesing.NDKEffectMirror(expected, 200, 150, 2, 1);
        assertArrayEquals(expected, preview());
        // The plus button shows only for some filters; position 19, which the slider test uses, is
        // one of them.
        assertEquals(View.INVISIBLE, activity.plusButton.getVisibility());
        choose(19, 5);
        assertEquals(View.VISIBLE, activity.plusButton.getVisibility());
    }

    @Test
    public void slidersRenderTheirGainsResetAndStepBack() throws Exception {
        launch();
        load(Device.picture("a.jpg", 200, 150));
        activity.findViewById(R.id.illusion_id).performClick();
        choose(19, 0);
        activity.plusButton.performClick();
        assertEquals(View.VISIBLE, activity.slidersView.getVisibility());
        // each bar, released at 100, renders its own gain at 2.0: brightness, contrast, saturation
        float[][] gains = { { 1f, 1f, 2f }, { 2f, 1f, 2f }, { 2f, 2f, 2f } };
        int[] bars = { R.id.SeekBar01, R.id.SeekBar02, R.id.SeekBar03 };
        for (int i = 0; i < 3; i++) {
            SeekBar bar = activity.slidersView.findViewById(bars[i]);
            bar.setProgress(100);
            // Fires the release callback by hand after setting progress; the expected gains show
            // that earlier bars keep their 2.0 as later bars move.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            int[] expected = activity.originalPixels.clone();
            ImageProccesing.NDKFilterCustomizedRGB(expected, 200, 150, gains[i][0], gains[i][1], gains[i][2]);
            assertArrayEquals(expected, preview());
        }

        // Reset returns every bar to 50 and the preview to the originals, which matches the
        // untouched bars' gain of 1.0 in the table above.
        activity.slidersView.findViewById(R.id.reseteo).performClick();
        for (int id : bars)
            assertEquals(50, ((SeekBar) activity.slidersView.findViewById(id)).getProgress());
        assertArrayEquals(activity.originalPixels, preview());

        // OK on the sliders returns to the illusion panel.
        activity.slidersView.findViewById(R.id.ok).performClick();
        assertEquals(View.VISIBLE, activity.illusionView.getVisibility());
        activity.plusButton.performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back steps out one panel at a time: from the sliders to the illusion panel, then from
        // that panel to the camera view.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.VISIBLE, activity.illusionView.getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.VISIBLE, activity.cameraView.getVisibility());
        activity.findViewById(R.id.illusion_id).performClick();
        // The illusion panel's OK also returns to the camera view.
        activity.illusionView.findViewById(R.id.ok).performClick();
        assertEquals(View.VISIBLE, activity.cameraView.getVisibility());
        assertEquals(View.INVISIBLE, activity.illusionView.getVisibility());
    }

    @Test
    public void diceRendersARandomFilterAndEffect() throws Exception {
        launch();
        load(Device.picture("a.jpg", 200, 150));
        boolean changed = false;
        for (int i = 0; i < 4; i++) {
            activity.diceButton.performClick();
            idle();
            // Each roll sets spinner positions, and the selected ids must follow them through
            // filterIds and effectIds.
            assertEquals((int) activity.filterIds.get(activity.filterSpinner.getSelectedItemPosition()), activity.selectedFilter);
            assertEquals((int) activity.effectIds.get(activity.effectSpinner.getSelectedItemPosition()), activity.selectedEffect);
            // Four rolls are made because a single roll could leave the pixels as they were; at
            // least one must change the preview.
            changed |= !java.util.Arrays.equals(activity.originalPixels, preview());
        }
        assertTrue(changed);
    }

    @Test
    public void screenSaveAsksTheQualityThenWritesThePreview() throws Exception {
        launch();
        load(Device.picture("a.jpg", 800, 600));
        activity.shotButton.performClick();
        assertTrue(activity.qualityDialog.isShowing());
        // The dialog offers the scaled bitmap size for screen quality and the original 800x600 for
        // HD.
        assertTrue(activity.screenResText.getText().toString().startsWith("Screen - " + activity.bitmapWidth + "x" + activity.bitmapHeight + " ("));
        assertEquals("HD - 800x600 (0.5 Mpx)", activity.hdResText.getText().toString());
        activity.screenQualityButton.performClick();
        idle();
        assertFalse(activity.qualityDialog.isShowing());
        // A screen save writes one file, registers it as savedUri, keeps the preview's width,
        // toasts its path and shows the thumbnail.
        assertEquals(1, saved().length);
        String path = saved()[0].getPath();
        assertEquals(path, FileUtils.getPathFromUri(activity, activity.savedUri));
        assertEquals(activity.bitmapWidth, BitmapFactory.decodeFile(path).getWidth());
        assertEquals("Saved: " + path, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.thumbButton.getVisibility());
    }

    @Test
    public void screenSettingSavesWithoutAskingAndAsciiWritesTheText() throws Exception {
        // Screen quality as the setting skips the dialog, and with ascii on a .txt file is written
        // beside the picture.
        settings("qualityquestion", "screen");
        settings("ascii", true);
        launch();
        load(Device.picture("a.jpg", 200, 150));
        choose(15, 0);
        activity.shotButton.performClick();
        idle();
        assertFalse(activity.qualityDialog.isShowing());
        assertEquals(2, saved().length);
        File text = new File(AppConfig.photoIllusionDir, FileUtils.getBaseName(FileUtils.getPathFromUri(activity, activity.savedUri)) + ".txt");
        // One text line per 8 rows of pixels: 150 / 8 = 18 lines.
        assertEquals(150 / 8, Files.readAllLines(text.toPath()).size());
    }

    @Test
    public void hdSaveCountsDownThenWritesTheFullSizePicture() throws Exception {
        launch();
        load(Device.picture("a.jpg", 800, 600));
        choose(2, 5);
        activity.shotButton.performClick();
        activity.hdQualityButton.performClick();
        // HD first shows a 10 s wait with the continue button hidden; after 5.5 s the text reads 5
        // seconds, and 5 s later the button shows.
        assertTrue(activity.freeWaitDialog.isShowing());
        assertEquals(View.INVISIBLE, activity.freeButton.getVisibility());
        assertEquals("Please wait 10 seconds...", activity.freeWaitText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("Please wait 5 seconds...", activity.freeWaitText.getText().toString());
        assertEquals(View.INVISIBLE, activity.freeButton.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, activity.freeButton.getVisibility());

        activity.freeButton.performClick();
        // After the wait, the save runs off the main thread behind the processing dialog, which is
        // gone once the thumbnail shows.
        assertTrue(activity.processingDialog.isShowing());
        waitForThumbnail();
        assertFalse(activity.processingDialog.isShowing());
        String path = FileUtils.getPathFromUri(activity, activity.savedUri);
        assertEquals("Saved: " + path, ShadowToast.getTextOfLatestToast());
        Bitmap full = BitmapFactory.decodeFile(path);
        // HD keeps the full 800x600 size rather than the preview's.
        assertEquals(800, full.getWidth());
        assertEquals(600, full.getHeight());
        // negative, then the left half mirrored onto the right: (700, 300) shows (99, 300) inverted
        Device.assertNear(0xFF000000 | (255 - 99 * 255 / 800) << 16 | (255 - 300 * 255 / 600) << 8 | (255 - 96), full.getPixel(700, 300));
        // The HD save also leaves a .raw file in editCacheDir, which the viewer passes on to the
        // HD gallery.
        assertTrue(new File(AppConfig.editCacheDir, FileUtils.getBaseName(path) + ".raw").exists());
    }

    @Test
    public void hdRefusalsGiveTheirMessageAndTheShotButtonSavesAtScreenSizeInstead() throws Exception {
        // With HD as the setting, each refusal toasts its reason, and most fall back to a
        // screen-size save, adding one file each.
        settings("qualityquestion", "hd");
        launch();
        pick(Uri.fromFile(new File(Device.picture("b.png", 100, 80))));
        activity.shotButton.performClick();
        assertTrue(ShadowToast.showedToast("HD is only available for JPEG pictures"));
        assertEquals(1, saved().length);

        load(Device.picture("a.jpg", 800, 600));
        choose(0, 8);
        activity.shotButton.performClick();
        assertTrue(ShadowToast.showedToast("HD is not available for Bubble effect"));
        assertEquals(2, saved().length);
        // Tapping the HD button after a refusal writes nothing more.
        activity.hdQualityButton.performClick();
        assertEquals(2, saved().length);

        choose(15, 0);
        activity.shotButton.performClick();
        assertTrue(ShadowToast.showedToast("HD is not available for ASCII filter"));
        assertEquals(3, saved().length);

        choose(0, 0);
        // Shrinking the registered free space makes the space check refuse; unlike the other
        // refusals, this one writes no file and opens no wait dialog.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);
        activity.shotButton.performClick();
        assertTrue(ShadowToast.showedToast("Not enough space: 4 MB required"));
        assertEquals(3, saved().length);
        assertFalse(activity.freeWaitDialog.isShowing());
    }

    @Test
    public void cancellingTheProcessingDialogStopsTheHdSaveBetweenStages() throws Exception {
        launch();
        load(Device.picture("a.jpg", 200, 150));
        // an HD save is running (saveHdImage holds busy) when its dialog is cancelled
        activity.busy = true;
        // Cancelling while busy marks a cancel request, so a new HD request is turned away with a
        // toast until the save reacts.
        activity.cancelButton.performClick();
        idle();
        activity.hdQualityButton.performClick();
        assertEquals("Cancelling the previous task, try again", ShadowToast.getTextOfLatestToast());

        // Runs the save's runnable on the test thread; it sees the cancel, clears busy and
        // cancelRequested, writes no file and leaves the thumbnail hidden.
        new ThreadPriorityRunnable(activity).run();
        idle();
        assertFalse(activity.busy);
        assertFalse(activity.cancelRequested);
        assertEquals(0, saved().length);
        assertEquals(View.INVISIBLE, activity.thumbButton.getVisibility());
    }

    @Test
    public void touchTogglesTheResolution() throws Exception {
        launch();
        load(Device.picture("a.jpg", 200, 150));
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // The same down event, sent twice, hides and then shows the resolution text.
        activity.onTouchEvent(down);
        assertEquals(View.INVISIBLE, activity.resolutionText.getVisibility());
        activity.onTouchEvent(down);
        assertEquals(View.VISIBLE, activity.resolutionText.getVisibility());
    }

    @Test
    public void choicesComeBackAfterARestartOnlyWithTheRememberSetting() {
        settings("remember", true);
        launch();
        // Positions 5 and 3 select filter6 and effect4; saturation is moved off its default of 50.
        choose(5, 3);
        activity.saturationBar.setProgress(70);
        // Full teardown, so the next launch starts from preferences rather than saved instance
        // state.
        controller.pause().stop().destroy();

        launch();
        assertEquals(R.id.filter6, activity.selectedFilter);
        assertEquals(R.id.effect4, activity.selectedEffect);
        assertEquals(5, activity.filterSpinner.getSelectedItemPosition());
        assertEquals(70, activity.saturationBar.getProgress());
        controller.pause().stop().destroy();

        // With remember off, the defaults return: filter1 and saturation 50.
        settings("remember", false);
        launch();
        assertEquals(R.id.filter1, activity.selectedFilter);
        assertEquals(50, activity.saturationBar.getProgress());
    }

    @Test
    public void rotationKeepsThePictureAndTheChoices() throws Exception {
        launch();
        load(Device.picture("a.jpg", 200, 150));
        choose(2, 5);
        int[] original = activity.originalPixels;
        // recreate passes through saved state; assertSame shows the pixel array object itself
        // comes back, along with the choices and the shot button.
        controller.recreate();
        activity = controller.get();
        idle();
        assertSame(original, activity.originalPixels);
        assertEquals(R.id.filter3, activity.selectedFilter);
        assertEquals(R.id.effect6, activity.selectedEffect);
        assertEquals(View.VISIBLE, activity.shotButton.getVisibility());
    }
}
