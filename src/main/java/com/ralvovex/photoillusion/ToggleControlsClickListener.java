package com.ralvovex.photoillusion;

import android.view.View;

final class ToggleControlsClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    ToggleControlsClickListener(ImageViewerActivity imagevieweractivity) {
        activity = imagevieweractivity;
    }

    @Override
    public final void onClick(View view) {
        // Only the top bar is checked; both bars always switch together (0 VISIBLE, 4 INVISIBLE).
        if (activity.controlsTop.getVisibility() == 0) {
            activity.controlsTop.setVisibility(4);
            activity.controlsBottom.setVisibility(4);
            return;
        } else {
            activity.controlsTop.setVisibility(0);
            activity.controlsBottom.setVisibility(0);
            return;
        }
    }
}
