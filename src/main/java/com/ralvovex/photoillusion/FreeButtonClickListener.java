/*
 * Click handler for PhotoActivity that dismisses freeWaitDialog by cancelling it and then calls
 * startProcessing, in that order.
 */
package com.ralvovex.photoillusion;

import android.view.View;

/**
 * Closes the waiting dialog and starts processing
 */
final class FreeButtonClickListener implements View.OnClickListener {

	final PhotoActivity activity;

	FreeButtonClickListener(PhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.freeWaitDialog.cancel();
		activity.startProcessing();
	}
}
