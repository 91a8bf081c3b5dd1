/*
 * Picks a random filter and a random effect and applies them through selectFilterById and
 * selectEffectById; nothing happens when imagePath is null.
 */
package com.ralvovex.photoillusion;

import android.view.View;

import java.util.Random;

final class RandomizeClickListener implements View.OnClickListener {
	final PhotoActivity activity;

	RandomizeClickListener(PhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (activity.imagePath != null) {

			Random random = new Random();
			random.nextInt();

			// Math.abs then % turns a draw into a list index; with 5 filters, a draw of -12 gives
			// 12 % 5 = 2.
			int filterPosition = Math.abs(random.nextInt())
					% activity.filterIds.size();
			int filterId = activity.filterIds.get(filterPosition);

			activity.selectFilterById(filterId);

			int effectPosition = Math.abs(random.nextInt())
					% activity.effectIds.size();
			int effectId = activity.effectIds.get(effectPosition);

			activity.selectEffectById(effectId);
		}

	}

}
