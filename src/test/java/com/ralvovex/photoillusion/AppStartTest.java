package com.ralvovex.photoillusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void launcherStartsOnTheCameraViewAndShowsTheFirstRunDialogOnce() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralvovex.photoillusion");
        ActivityController<PhotoActivity> first = Robolectric.buildActivity(PhotoActivity.class, launch).setup();
        PhotoActivity activity = first.get();

        assertEquals(View.VISIBLE, activity.cameraView.getVisibility());
        assertEquals(View.VISIBLE, activity.loadButton.getVisibility());
        assertEquals(View.VISIBLE, activity.selectPictureText.getVisibility());
        assertEquals(View.INVISIBLE, activity.illusionView.getVisibility());
        assertEquals(View.INVISIBLE, activity.slidersView.getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        first.pause().stop().destroy();
        Robolectric.buildActivity(PhotoActivity.class, launch).setup();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
