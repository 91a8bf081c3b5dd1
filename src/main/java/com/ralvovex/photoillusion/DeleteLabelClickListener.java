package com.ralvovex.photoillusion;

import android.view.View;

final class DeleteLabelClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    DeleteLabelClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Same action as DeleteClickListener, reading uri and path at click time.
        activity.confirmDelete(activity.imageUri, activity.imagePath);
    }
}
