/*
 * Finishes ImageViewerActivity on click, the same action as CloseClickListener.
 */
package com.ralvovex.photoillusion;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    ExitClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
