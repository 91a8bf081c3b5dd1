/*
 * Saves the screen-sized image, then cancels qualityDialog, the dialog QualityInfoClickListener
 * shows when saveQuality is "ask".
 */
package com.ralvovex.photoillusion;

import android.view.View;

final class ScreenQualityClickListener implements View.OnClickListener {

    final PhotoActivity activity;

    ScreenQualityClickListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.saveScreenImage();
        activity.qualityDialog.cancel();
    }
}
