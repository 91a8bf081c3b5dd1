/*
 * Shows or hides ImageViewerActivity's top and bottom bars together on each click.
 */
package com.ralvovex.photoillusion;

import android.view.View;

final class ToggleControlsClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    ToggleControlsClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only the top bar is checked; both bars always switch together.
        if (activity.topBar.getVisibility() == View.VISIBLE) {
            // INVISIBLE hides the bars but keeps their layout space, unlike GONE.
            activity.topBar.setVisibility(View.INVISIBLE);
            activity.bottomBar.setVisibility(View.INVISIBLE);
        } else {
            activity.topBar.setVisibility(View.VISIBLE);
            activity.bottomBar.setVisibility(View.VISIBLE);
        }
    }
}
