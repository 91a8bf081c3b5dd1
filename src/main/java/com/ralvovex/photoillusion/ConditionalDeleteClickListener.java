package com.ralvovex.photoillusion;

import android.view.View;

final class ConditionalDeleteClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    ConditionalDeleteClickListener(ImageViewerActivity imageviewactivity) {
        activity = imageviewactivity;
    }

    @Override
    public final void onClick(View view) {
        // When canDelete is false, the click does nothing.
        if (activity.canDelete())
            ImageViewerActivity.access$500(activity);
    }
}
