/*
 * Closes the image viewer by finishing ImageViewerActivity when the bound view is clicked.
 */
package com.ralvovex.photoillusion;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    CloseClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
