/*
 * Opens PhotoActivity's sliders view through showSlidersView on click; SlidersOkClickListener
 * leaves that view for the illusion view.
 */
package com.ralvovex.photoillusion;

import android.view.View;

final class PlusClickListener implements View.OnClickListener {

    final PhotoActivity activity;

    PlusClickListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.showSlidersView();
    }
}
