/*
 * Opens CropActivity for the current photo, passing imagePath as the "uri" extra and request code
 * 3 so the result comes back to PhotoActivity.
 */
package com.ralvovex.photoillusion;

import android.content.Intent;
import android.view.View;

final class CropLaunchClickListener implements View.OnClickListener {
	final PhotoActivity activity;

	CropLaunchClickListener(PhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Non-JPEG images and a null path make the click do nothing.
		if (activity.isJpeg && activity.imagePath != null) {
			Intent intent = new Intent(activity.getApplicationContext(),
					CropActivity.class);
			intent.putExtra("uri", activity.imagePath);
			activity.startActivityForResult(intent, 3);
		}
	}
}
