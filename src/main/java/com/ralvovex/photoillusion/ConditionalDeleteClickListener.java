package com.ralvovex.photoillusion;

import android.view.View;

final class ConditionalDeleteClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    ConditionalDeleteClickListener(ImageViewerActivity imageviewactivity) {
        activity = imageviewactivity;
    }

    @Override
    public final void onClick(View view) {
        // When hasRawFile is false, the click does nothing.
        if (activity.hasRawFile())
            activity.launchGalleryIllusionHD();
    }
}
