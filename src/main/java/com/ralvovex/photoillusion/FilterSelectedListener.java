package com.ralvovex.photoillusion;

import android.view.View;
import android.widget.AdapterView;


final class FilterSelectedListener implements AdapterView.OnItemSelectedListener {

    final PhotoActivity activity;

    FilterSelectedListener(PhotoActivity activity1) {
        activity = activity1;
    }

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int i, long l) {
        // Row ids with no entry in filterIds fall back to filter1.
        int j = R.id.filter1;
        if (activity.filterIds.get((int) l) != null)
            j = activity.filterIds.get((int) l);
        activity.selectedFilter = j;
        // Only filter20 shows the plus button.
        if (j == R.id.filter20)
            activity.plusButton.setVisibility(View.VISIBLE);
        else
            activity.plusButton.setVisibility(View.INVISIBLE);
        activity.previewFilters();
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview) {
    }
}
