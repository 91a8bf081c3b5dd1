/*
 * Opens ImageViewerActivity for savedUri, passing it as the "uri" extra with request code 4 so the
 * result returns to PhotoActivity.
 */
package com.ralvovex.photoillusion;

import android.content.Intent;
import android.view.View;

/**
 * Click listener for the 'launch single photo screen' button
 */

final class ViewerLaunchClickListener implements View.OnClickListener {
	final PhotoActivity activity;

	ViewerLaunchClickListener(PhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(activity.getApplicationContext(),
				ImageViewerActivity.class);
		intent.putExtra("uri", activity.savedUri);
		activity.startActivityForResult(intent, 4);
	}

}
