package com.ralvovex.photoillusion;

import android.view.View;

final class ViewerActionClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    ViewerActionClickListener(ImageViewerActivity imageviewactivity) {
        activity = imageviewactivity;
    }

    @Override
    public final void onClick(View view) {
        // Reads activity.imageUri at click time, not at construction.
        activity.shareImage(activity.imageUri);
    }
}
