package com.ralvovex.photoillusion;

import android.view.View;

final class StopClickListener implements View.OnClickListener {
	final PhotoActivity activity;

	StopClickListener(PhotoActivity activity1) {
		activity = activity1;
	}

	@Override
	public final void onClick(View view) {
		// The HD save path in QualityInfoClickListener passes true instead.
		activity.requestHdSave(false);
	}
}
