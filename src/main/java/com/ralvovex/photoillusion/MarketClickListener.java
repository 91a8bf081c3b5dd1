/*
 * Fires an ACTION_VIEW intent for the URI stored in the market_photo_illusion_pro string, started
 * from activity.activityRef so the system picks the app that handles the link.
 */
package com.ralvovex.photoillusion;

import android.content.Intent;
import android.net.Uri;
import android.view.View;


/**
 * Click listener for in-app 'market' button
 */

final class MarketClickListener implements View.OnClickListener {

	final PhotoActivity activity;

	MarketClickListener(PhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.activityRef.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(activity.getApplicationContext().getString(R.string.market_photo_illusion_pro))));
	}
}
