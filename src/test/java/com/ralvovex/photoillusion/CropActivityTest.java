package com.ralvovex.photoillusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralvovex.photoillusion.config.AppConfig;
import com.ralvovex.photoillusion.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The crop screen, opened from the edit button of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    PhotoActivityTest main = new PhotoActivityTest();
    IntentForResult request;
    CropActivity crop;
    String picture;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        main.launch();
        picture = Device.picture("DCIM/a.jpg", 800, 600);
        main.load(picture);
        main.activity.editButton.performClick();
        request = shadowOf(main.activity).getNextStartedActivityForResult();
        crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
    }

    void menu(int item) throws InterruptedException {
        shadowOf(crop).clickMenuItem(item);
        for (int i = 0; i < 400 && crop.busy; i++) {
            Thread.sleep(20);
            PhotoActivityTest.idle();
        }
    }

    void touch(int action, int x, int y) {
        crop.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Hands the crop screen's result back to the main screen, as the system does. */
    void returnToMain() {
        assertTrue(crop.isFinishing());
        shadowOf(main.activity).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        PhotoActivityTest.idle();
    }

    @Test
    public void editButtonOpensThePictureFittedWithTheRectangleASixthIn() {
        assertEquals(PhotoActivity.CROP_BACK, request.requestCode);
        assertEquals(picture, request.intent.getStringExtra("uri"));
        assertEquals(picture, crop.imagePath);
        assertTrue(((ImageView) crop.findViewById(R.id.imagefull2)).getDrawable() instanceof BitmapDrawable);
        // 800x600 fitted to the screen's width, centred vertically
        int width = AppConfig.screenWidth, height = 600 * width / 800, top = (AppConfig.screenHeight - height) / 2;
        assertEquals(new Rect(width / 6, top + height / 6, width * 5 / 6, top + height * 5 / 6), crop.cropView.cropRect);
    }

    @Test
    public void cornersResizeNotBelowTheMinimumAndTheInsideMovesClamped() {
        Rect start = new Rect(crop.cropView.cropRect);
        touch(MotionEvent.ACTION_DOWN, start.left + 2, start.top + 2);
        touch(MotionEvent.ACTION_MOVE, start.left - 1000, start.top - 1000);
        assertEquals(new Rect(crop.boundLeft, crop.boundTop, start.right, start.bottom), crop.cropView.cropRect);
        touch(MotionEvent.ACTION_MOVE, start.right + 30, start.bottom + 30);
        assertEquals(new Rect(start.right - CropActivity.minCropSize, start.bottom - CropActivity.minCropSize, start.right, start.bottom),
                crop.cropView.cropRect);
        touch(MotionEvent.ACTION_UP, 0, 0);

        Rect small = new Rect(crop.cropView.cropRect);
        touch(MotionEvent.ACTION_DOWN, small.centerX() - 100, small.centerY() - 100);
        touch(MotionEvent.ACTION_MOVE, small.centerX() + 900, small.centerY() - 110);
        assertEquals(crop.boundRight, crop.cropView.cropRect.right);
        assertEquals(small.top - 10, crop.cropView.cropRect.top);
        assertEquals(small.width(), crop.cropView.cropRect.width());
    }

    @Test
    public void cropCutsTheFullSizePictureWithEvenSides() throws Exception {
        menu(1);
        int[] r = crop.cropRect;
        assertEquals(0, (r[2] - r[0]) % 2);
        assertEquals(0, (r[3] - r[1]) % 2);
        assertEquals(r[2] - r[0], crop.imageWidth);
        assertEquals(r[3] - r[1], crop.imageHeight);
        // the rectangle a sixth in from each side, in picture pixels
        assertEquals(800 / 6, r[0], 2);
        assertEquals(600 / 6, r[1], 2);
        Bitmap shown = ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.imagefull2)).getDrawable()).getBitmap();
        assertEquals(crop.imageWidth, shown.getWidth());
        Device.assertNear(BitmapFactory.decodeFile(picture).getPixel(r[0], r[1]), shown.getPixel(0, 0));
    }

    @Test
    public void rotationsTurnTheCurrentPictureAndBuildOnTheCrop() throws Exception {
        menu(1);
        int width = crop.imageWidth, height = crop.imageHeight;
        Bitmap cropped = BitmapFactory.decodeFile(crop.imagePath);
        menu(2);
        assertEquals(height, crop.imageWidth);
        assertEquals(width, crop.imageHeight);
        // turned left: the top right corner comes to the top left
        Device.assertNear(cropped.getPixel(width - 1, 0), BitmapFactory.decodeFile(crop.imagePath).getPixel(0, 0));
        menu(3);
        menu(3);
        assertEquals(height, crop.imageWidth);
        // turned right from the crop: the bottom left corner comes to the top left
        Device.assertNear(cropped.getPixel(0, height - 1), BitmapFactory.decodeFile(crop.imagePath).getPixel(0, 0));
    }

    @Test
    public void saveReturnsTheCroppedPictureToTheMainScreen() throws Exception {
        menu(1);
        menu(4);
        String saved = shadowOf(crop).getResultIntent().getStringExtra("uri");
        assertEquals(new File(AppConfig.photoIllusionDir, new File(saved).getName()).getPath(), saved);
        assertEquals(crop.imageWidth, BitmapFactory.decodeFile(saved).getWidth());
        assertFalse(new File(crop.tmpPath).exists());
        // row 1 of the media store is the picked picture, row 2 the saved crop
        assertEquals(saved, FileUtils.getPathFromUri(crop, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2)));
        assertEquals("Saved: " + saved, ShadowToast.getTextOfLatestToast());
        returnToMain();
        assertEquals(saved, main.activity.imagePath);
        assertEquals(FileUtils.getResolutionText(saved), main.activity.resolutionText.getText().toString());
    }

    @Test
    public void aMediaPathWithNoRowOpensNoPicture() {
        request.intent.putExtra("uri", "/external/images/media/99");
        crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        assertNull(((ImageView) crop.findViewById(R.id.imagefull2)).getDrawable());
    }

    @Test
    public void saveBeforeAnyCropDiscardAndBackCloseWithNothingChanged() throws Exception {
        menu(4);
        assertNull(shadowOf(crop).getResultIntent());
        returnToMain();
        assertEquals(picture, main.activity.imagePath);

        crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        menu(1);
        menu(5);
        assertNull(shadowOf(crop).getResultIntent());

        crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        crop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        crop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        returnToMain();
        assertEquals(picture, main.activity.imagePath);
        assertEquals(0, PhotoActivityTest.saved().length);
    }
}
