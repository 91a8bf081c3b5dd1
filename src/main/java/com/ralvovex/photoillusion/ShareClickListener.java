/*
 * Shares the viewer's current image by passing imageUri to ImageViewerActivity.shareImage;
 * ShareLabelClickListener does the same.
 */
package com.ralvovex.photoillusion;

import android.view.View;

final class ShareClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    ShareClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Reads activity.imageUri at click time, not at construction.
        activity.shareImage(activity.imageUri);
    }
}
