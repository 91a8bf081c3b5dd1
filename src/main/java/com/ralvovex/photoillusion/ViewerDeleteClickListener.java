package com.ralvovex.photoillusion;

import android.view.View;

final class ViewerDeleteClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    ViewerDeleteClickListener(ImageViewerActivity imageviewactivity) {
        activity = imageviewactivity;
    }

    @Override
    public final void onClick(View view) {
        // Runs access$500 without first checking canDelete.
        ImageViewerActivity.access$500(activity);
    }
}
