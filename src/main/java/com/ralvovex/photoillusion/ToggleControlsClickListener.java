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
        if (activity.topBar.getVisibility() == 0) {
            activity.topBar.setVisibility(4);
            activity.bottomBar.setVisibility(4);
            return;
        } else {
            activity.topBar.setVisibility(0);
            activity.bottomBar.setVisibility(0);
            return;
        }
    }
}
