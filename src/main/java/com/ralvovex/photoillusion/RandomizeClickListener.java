package com.ralvovex.photoillusion;

import android.view.View;

import java.util.Random;

final class RandomizeClickListener implements View.OnClickListener {
	final PhotoActivity activity;

	RandomizeClickListener(PhotoActivity activity1) {
		activity = activity1;
	}

	@Override
	public final void onClick(View view) {
		if (activity.imagePath != null) {

			Random random = new Random();
			random.nextInt();

			// Both maps must be non-empty and keyed 0 to size-1, or the lookup fails.
			int i = Math.abs(random.nextInt())
					% activity.filterIds.size();
			int j = activity.filterIds.get(i);

			// One filter and one effect are picked independently.
			activity.selectFilterById(j);

			int k = Math.abs(random.nextInt())
					% activity.effectIds.size();
			int l = activity.effectIds.get(k);

			activity.selectEffectById(l);
		}

	}

}
