/*
 * Launches Gallery HD from ImageViewerActivity on any click; ConditionalGalleryHDClickListener is
 * the variant that checks for a raw file first.
 */
package com.ralvovex.photoillusion;

import android.view.View;

final class GalleryHDClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    GalleryHDClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Launches Gallery HD without first checking hasRawFile.
        activity.launchGalleryIllusionHD();
    }
}
