package com.ralvovex.photoillusion;

import android.view.View;

final class ViewerActionTwoClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    ViewerActionTwoClickListener(ImageViewerActivity imageviewactivity) {
        activity = imageviewactivity;
    }

    @Override
    public final void onClick(View view) {
        // Same action as ViewerActionClickListener, reading activity.imageUri at click time.
        activity.shareImage(activity.imageUri);
    }
}
