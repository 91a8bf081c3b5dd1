/*
 * Finishes an asynchronous save on PhotoActivity's handler. On message 0 it shows the saved file's
 * thumbnail, closes processingDialog and reports the path. It also drops the keep-screen-on flag,
 * returns orientation to the sensor and clears cancelRequested; other codes are ignored.
 */
package com.ralvovex.photoillusion;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.ralvovex.photoillusion.util.FileUtils;

/**
 * Handler for async-saving processes
 */
final class PhotoSaveHandler extends Handler {

	final PhotoActivity activity;

	PhotoSaveHandler(PhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;
		case 0:
			// savedUri is resolved to a file path twice, once for the thumbnail and once for the
			// message.
			activity.loadThumbnail(FileUtils.getPathFromUri(activity.activityRef, activity.savedUri));
			activity.processingDialog.cancel();
			activity.showMessage(activity.getString(R.string.imagecrop_finish_saved) + " "
					+ FileUtils.getPathFromUri(activity.activityRef, activity.savedUri));
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			activity.cancelRequested = false;
			break;
		}
	}
}
