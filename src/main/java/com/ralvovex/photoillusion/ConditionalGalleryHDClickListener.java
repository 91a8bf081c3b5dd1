/*
 * Opens Gallery HD from the image viewer, but only for an image that activity.hasRawFile() reports
 * as having a raw file.
 */
package com.ralvovex.photoillusion;

import android.view.View;

final class ConditionalGalleryHDClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    ConditionalGalleryHDClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // When hasRawFile is false, the click does nothing.
        if (activity.hasRawFile())
            activity.launchGalleryIllusionHD();
    }
}
