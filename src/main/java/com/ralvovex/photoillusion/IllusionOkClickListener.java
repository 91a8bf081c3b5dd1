/*
 * Returns PhotoActivity to the camera view through showCameraView when clicked.
 */
package com.ralvovex.photoillusion;

import android.view.View;

final class IllusionOkClickListener implements View.OnClickListener {

    final PhotoActivity activity;

    IllusionOkClickListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.showCameraView();
    }
}
