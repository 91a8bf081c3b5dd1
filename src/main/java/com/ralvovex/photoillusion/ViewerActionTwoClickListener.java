package com.ralvovex.photoillusion;

import android.view.View;

final class ViewerActionTwoClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    ViewerActionTwoClickListener(ImageViewerActivity imageviewactivity) {
        activity = imageviewactivity;
    }

    @Override
    public final void onClick(View view) {
        // Same action as ViewerActionClickListener, reading activity.uri at click time.
        ImageViewerActivity.access$100(activity, activity.uri);
    }
}
