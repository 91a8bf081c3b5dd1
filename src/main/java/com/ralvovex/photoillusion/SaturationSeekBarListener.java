/*
 * Writes saturation seek bar progress into activity.saturationGain and, on thumb release, sets
 * paused and calls previewFilters to redraw with the new value.
 */
package com.ralvovex.photoillusion;

import android.widget.SeekBar;

final class SaturationSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final PhotoActivity activity;

    SaturationSeekBarListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Progress 75 gives 75 / 100 * 2 = 1.5.
        activity.saturationGain = progress / 100F * 2F;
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
