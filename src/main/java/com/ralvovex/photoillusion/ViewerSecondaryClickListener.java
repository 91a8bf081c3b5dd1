package com.ralvovex.photoillusion;

import android.view.View;

final class ViewerSecondaryClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    ViewerSecondaryClickListener(ImageViewerActivity imageviewactivity) {
        activity = imageviewactivity;
    }

    @Override
    public final void onClick(View view) {
        // Reads uri and path at click time.
        ImageViewerActivity.access$200(activity, activity.uri, activity.path);
    }
}
