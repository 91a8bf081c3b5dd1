/*
 * Calls requestHdSave(false); QualityInfoClickListener passes true instead when the saved setting
 * is hd.
 */
package com.ralvovex.photoillusion;

import android.view.View;

final class HdQualityClickListener implements View.OnClickListener {
	final PhotoActivity activity;

	HdQualityClickListener(PhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.requestHdSave(false);
	}
}
