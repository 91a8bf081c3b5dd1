/*
 * Asks ImageViewerActivity to confirm deleting the shown image, reading imageUri and imagePath at
 * click time, not when the listener is built.
 */
package com.ralvovex.photoillusion;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {

    final ImageViewerActivity activity;

    DeleteClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.confirmDelete(activity.imageUri, activity.imagePath);
    }
}
