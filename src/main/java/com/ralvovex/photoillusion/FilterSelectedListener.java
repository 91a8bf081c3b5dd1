/*
 * Maps a spinner selection to a filter id and stores it as activity.selectedFilter. It then shows
 * or hides the plus button for that filter and redraws the preview.
 */
package com.ralvovex.photoillusion;

import android.view.View;
import android.widget.AdapterView;


final class FilterSelectedListener implements AdapterView.OnItemSelectedListener {

    final PhotoActivity activity;

    FilterSelectedListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int position, long id) {
        int filterId = R.id.filter1;
        // The item id indexes filterIds; a null entry falls back to R.id.filter1, which leaves the
        // plus button hidden.
        if (activity.filterIds.get((int) id) != null)
            filterId = activity.filterIds.get((int) id);
        activity.selectedFilter = filterId;
        // Only filter20 shows the plus button.
        if (filterId == R.id.filter20)
            activity.plusButton.setVisibility(View.VISIBLE);
        else
            activity.plusButton.setVisibility(View.INVISIBLE);
        activity.previewFilters();
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview) {
    }
}
