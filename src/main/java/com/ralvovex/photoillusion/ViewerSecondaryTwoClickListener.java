package com.ralvovex.photoillusion;

import android.view.View;

final class ViewerSecondaryTwoClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    ViewerSecondaryTwoClickListener(ImageViewerActivity imageviewactivity) {
        activity = imageviewactivity;
    }

    @Override
    public final void onClick(View view) {
        // Same action as ViewerSecondaryClickListener, reading uri and path at click time.
        activity.confirmDelete(activity.imageUri, activity.imagePath);
    }
}
