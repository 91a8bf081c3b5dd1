/*
 * Leaves the sliders view for the illusion view by calling showIllusionView, the same call
 * IllusionMenuClickListener makes.
 */
package com.ralvovex.photoillusion;

import android.view.View;

final class SlidersOkClickListener implements View.OnClickListener {

    final PhotoActivity activity;

    SlidersOkClickListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.showIllusionView();
    }
}
