/*
 * Resets the brightness, saturation and contrast bars to 50, then pauses the activity and redraws
 * the preview.
 */
package com.ralvovex.photoillusion;

import android.view.View;

final class ResetSlidersClickListener implements View.OnClickListener {

    final PhotoActivity activity;

    ResetSlidersClickListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // When the value changes, setProgress calls an attached listener's onProgressChanged; with
        // the gain listeners, 50 maps to 1.0.
        activity.brightnessBar.setProgress(50);
        activity.saturationBar.setProgress(50);
        activity.contrastBar.setProgress(50);
        activity.paused = true;
        activity.previewFilters();
    }
}
