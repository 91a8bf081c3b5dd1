package com.ralvovex.photoillusion;

import android.view.View;
import android.widget.AdapterView;


final class EffectSelectedListener implements AdapterView.OnItemSelectedListener {

    final PhotoActivity activity;

    EffectSelectedListener(PhotoActivity activity1) {
        activity = activity1;
    }

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int i, long l) {
        // Row ids with no entry in effectIds fall back to effect1, then the preview is refreshed.
        int j = R.id.effect1;
        if (activity.effectIds.get((int) l) != null)
            j = activity.effectIds.get((int) l);
        activity.selectedEffect = j;
        activity.previewFilters();
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview) {
    }
}
