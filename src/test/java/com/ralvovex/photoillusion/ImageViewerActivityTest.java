/*
 * Drives the picture viewer the way the main screen opens it. Each test launches the main screen
 * through a PhotoActivityTest instance and saves a generated picture at screen size or in HD. It
 * then taps the thumbnail and builds ImageViewerActivity from the intent the main screen started
 * for a result. saveAndOpen fills request, viewer and saved, and the later steps of every test
 * read them, so it must run first. The click helpers idle the main looper after each tap so posted
 * work finishes before the assertions.
 */
package com.ralvovex.photoillusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.ralvovex.photoillusion.config.AppConfig;
import com.ralvovex.photoillusion.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The viewer, opened from the thumbnail of the main screen after a save.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

    /**
     * Reuses the main-screen test's helpers on its own activity; setUp calls launch on it, so
     * main.activity exists before any test body runs.
     */
    PhotoActivityTest main = new PhotoActivityTest();
    /**
     * The result request the thumbnail tap started; its intent builds the viewer, and the delete
     * test hands the viewer's result back through it.
     */
    IntentForResult request;
    ImageViewerActivity viewer;
    /**
     * Absolute path of the saved file, resolved from the main screen's savedUri.
     */
    String saved;

    @Before
    public void setUp() {
        Device.setUp();
        main.launch();
    }

    /** Saves the picture at screen size or in HD, then taps the thumbnail. */
    void saveAndOpen(int width, int height, boolean hd) throws Exception {
        // The picture is inserted into the media store and picked through the gallery request, as
        // a user's pick would be.
        main.load(Device.picture("a.jpg", width, height));
        main.activity.shotButton.performClick();
        if (hd) {
            main.activity.hdQualityButton.performClick();
            // The HD choice starts a countdown before the continue button shows; 10.5 s of looper
            // time passes the 10 s wait that PhotoActivityTest checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
            main.activity.freeButton.performClick();
            // The HD save runs on its own thread, so real time has to pass before the thumbnail
            // becomes visible.
            main.waitForThumbnail();
        } else
            main.activity.screenQualityButton.performClick();
        saved = FileUtils.getPathFromUri(main.activity, main.activity.savedUri);
        main.activity.thumbButton.performClick();
        // The thumbnail starts the viewer for a result, so the request is taken from the result
        // queue, not the plain one.
        request = shadowOf(main.activity).getNextStartedActivityForResult();
        viewer = Robolectric.buildActivity(ImageViewerActivity.class, request.intent).setup().get();
        // Drains intents started while the viewer was set up, so later getNextStartedActivity
        // calls return only what the test itself triggered.
        while (shadowOf(viewer).getNextStartedActivity() != null)
            ;
    }

    /**
     * Taps one of the DialogInterface.BUTTON_* buttons on the most recent alert dialog, then
     * idles; a dialog must already be showing.
     */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        PhotoActivityTest.idle();
    }

    /**
     * Clicks a viewer view by id and idles so anything the click posted runs before the caller
     * asserts.
     */
    void click(int id) {
        viewer.findViewById(id).performClick();
        PhotoActivityTest.idle();
    }

    /**
     * Registers a launcher activity with the HD gallery's package, so the viewer finds it
     * installed and opens it instead of asking about the store.
     */
    void installGalleryHd() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.ralvovex.galleryillusionHD";
        shadowOf(viewer.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    @Test
    public void thumbnailShowsTheSavedPictureAndATapTogglesTheBars() throws Exception {
        saveAndOpen(800, 600, false);
        // The thumbnail must use DELETE_THUMB_BACK so a deletion in the viewer can be reported
        // back to the main screen.
        assertEquals(PhotoActivity.DELETE_THUMB_BACK, request.requestCode);
        assertEquals(saved, viewer.imagePath);
        assertTrue(((ImageView) viewer.findViewById(R.id.imagefull)).getDrawable() instanceof BitmapDrawable);
        assertEquals(FileUtils.getResolutionText(saved), viewer.<android.widget.TextView>findViewById(R.id.resolution).getText().toString());
        // 4 is View.INVISIBLE: after a screen-size save the HD gallery button stays hidden.
        assertEquals(4, viewer.findViewById(R.id.gallery_illusion_hd).getVisibility());
        click(R.id.imagefull);
        // The first tap on the picture hides both bars and the second shows them again
        // (View.VISIBLE is 0).
        assertEquals(4, viewer.topBar.getVisibility());
        assertEquals(4, viewer.bottomBar.getVisibility());
        click(R.id.imagefull);
        assertEquals(0, viewer.topBar.getVisibility());
        assertEquals(0, viewer.bottomBar.getVisibility());
    }

    @Test
    public void shareSendsThePictureAsJpegThroughAChooser() throws Exception {
        saveAndOpen(200, 150, false);
        // The share icon and its text label must start the same chooser.
        for (int id : new int[] { R.id.share, R.id.TextView02 }) {
            click(id);
            Intent chooser = shadowOf(viewer).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            // The shared stream is the media-store Uri of the saved picture, not its file path.
            assertEquals(main.activity.savedUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void deleteAsksThenRemovesFileAndRowAndTheThumbnail() throws Exception {
        saveAndOpen(200, 150, false);
        Uri uri = main.activity.savedUri;
        click(R.id.delete);
        // Answering no must leave both the file on disk and its media-store row.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(saved).exists());
        assertEquals(saved, FileUtils.getPathFromUri(viewer, uri));

        // The label TextView03 raises the same confirmation as the delete icon.
        click(R.id.TextView03);
        assertEquals("Delete this picture?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(viewer.isFinishing());
        assertTrue(!new File(saved).exists());
        assertNull(FileUtils.getPathFromUri(viewer, uri));
        // Feeds the viewer's result code and intent back to the main screen by hand; it must then
        // hide the thumbnail and drop savedUri.
        shadowOf(main.activity).receiveResult(request.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals(4, main.activity.thumbButton.getVisibility());
        assertNull(main.activity.savedUri);
    }

    @Test
    public void galleryHdOpensTheHdViewerWithTheRawFileOrItsStorePage() throws Exception {
        // An 800x600 HD save passes the size rule that the 400x300 test fails, so the HD gallery
        // button shows.
        saveAndOpen(800, 600, true);
        assertEquals(0, viewer.findViewById(R.id.gallery_illusion_hd).getVisibility());
        click(R.id.gallery_illusion_hd);
        // With no such app installed, the viewer asks first, and yes opens the store page named by
        // R.string.market_gallery_illusion_hd.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(viewer.getString(R.string.market_gallery_illusion_hd), store.getDataString());

        installGalleryHd();
        click(R.id.gallery_illusion_hd);
        // Once it is installed, the intent targets its FullImageActivity and carries the saved
        // path and the .raw file that the HD save left in editCacheDir.
        Intent hd = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.ralvovex.galleryillusionHD.FullImageActivity", hd.getComponent().getClassName());
        assertEquals(saved, hd.getStringExtra("uri"));
        String raw = hd.getStringExtra("raw");
        assertEquals(AppConfig.editCacheDir + FileUtils.getBaseName(saved) + ".raw", raw);
        assertTrue(new File(raw).exists());
    }

    @Test
    public void galleryHdRefusesPicturesNoLargerThanTheScreen() throws Exception {
        saveAndOpen(400, 300, true);
        installGalleryHd();
        click(R.id.gallery_illusion_hd);
        // The limit is a square of the screen's longer side, and the 400x300 picture does not
        // exceed it.
        int side = Math.max(AppConfig.screenWidth, AppConfig.screenHeight);
        assertEquals("Gallery illusion HD needs pictures larger than " + side + "x" + side, ShadowToast.getTextOfLatestToast());
        // A refusal shows only the toast and starts nothing.
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void closeButtonAndItsLabelFinishTheViewer() throws Exception {
        saveAndOpen(200, 150, false);
        click(R.id.ok);
        assertTrue(viewer.isFinishing());
        // A fresh viewer is built from the same request, so the label is tested on an unfinished
        // activity.
        viewer = Robolectric.buildActivity(ImageViewerActivity.class, request.intent).setup().get();
        click(R.id.TextView01);
        assertTrue(viewer.isFinishing());
    }
}
