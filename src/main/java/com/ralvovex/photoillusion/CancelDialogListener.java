/*
 * Handles a cancelled dialog in PhotoActivity. If a job is running, it flags that job for
 * cancellation, then drops the keep-screen-on flag and returns orientation to the sensor.
 */
package com.ralvovex.photoillusion;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

/**
 * Listener to cancel dialog in general
 */
final class CancelDialogListener implements DialogInterface.OnCancelListener {

	final PhotoActivity activity;

	CancelDialogListener(PhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		// cancelRequested is set only while busy, so cancelling when nothing runs does not raise
		// the flag.
		if (activity.busy)
			activity.cancelRequested = true;
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
