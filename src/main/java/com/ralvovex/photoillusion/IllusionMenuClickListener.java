/*
 * Switches PhotoActivity to its illusion view on click; SlidersOkClickListener makes the same
 * showIllusionView call.
 */
package com.ralvovex.photoillusion;

import android.view.View;

final class IllusionMenuClickListener implements View.OnClickListener {

    final PhotoActivity activity;

    IllusionMenuClickListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.showIllusionView();
    }
}
