package com.ralvovex.photoillusion;

import android.content.pm.ActivityInfo;
import android.view.View;

/**
 * Listener for restoring the sensor-based device orientation
 */
final class RestoreOrientationClickListener implements View.OnClickListener {

	final PhotoActivity activity;

	RestoreOrientationClickListener(PhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Cancels the processing dialog, then releases orientation back to the sensor.
		activity.cancelProcessingDialog();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
