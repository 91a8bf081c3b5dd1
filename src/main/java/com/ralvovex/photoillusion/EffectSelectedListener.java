/*
 * Maps a spinner selection to an effect id, stores it as activity.selectedEffect and redraws the
 * preview.
 */
package com.ralvovex.photoillusion;

import android.view.View;
import android.widget.AdapterView;


final class EffectSelectedListener implements AdapterView.OnItemSelectedListener {

    final PhotoActivity activity;

    EffectSelectedListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int position, long id) {
        int effectId = R.id.effect1;
        // The item id indexes effectIds; a null entry falls back to R.id.effect1.
        if (activity.effectIds.get((int) id) != null)
            effectId = activity.effectIds.get((int) id);
        activity.selectedEffect = effectId;
        activity.previewFilters();
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview) {
    }
}
