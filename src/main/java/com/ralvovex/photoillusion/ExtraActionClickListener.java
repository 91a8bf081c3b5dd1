package com.ralvovex.photoillusion;

import android.view.View;

final class ExtraActionClickListener implements View.OnClickListener {

    final PhotoActivity activity;

    ExtraActionClickListener(PhotoActivity activity1) {
        activity = activity1;
    }

    @Override
    public final void onClick(View view) {
        // Switches the photo screen to the camera view.
        activity.showCameraView();
    }
}
