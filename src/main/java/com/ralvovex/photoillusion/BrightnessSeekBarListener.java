/*
 * Turns brightness seek bar moves into activity.brightnessGain, and redraws the filter preview
 * only when the user releases the thumb.
 */
package com.ralvovex.photoillusion;

import android.widget.SeekBar;

final class BrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final PhotoActivity activity;

	BrightnessSeekBarListener(PhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser) {
		// Progress 50 gives 50 / 100 * 2 = 1.0; progress 100 gives 2.0.
		activity.brightnessGain = progress / 100F * 2F;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
		activity.paused = true;
		activity.previewFilters();
	}
}
