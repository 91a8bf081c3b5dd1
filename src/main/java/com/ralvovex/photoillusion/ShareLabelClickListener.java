package com.ralvovex.photoillusion;

import android.view.View;

final class ShareLabelClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    ShareLabelClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Same action as ShareClickListener, reading activity.imageUri at click time.
        activity.shareImage(activity.imageUri);
    }
}
