package com.ralvovex.photoillusion;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK of the "Gallery illusion HD not installed" dialog: opens its store page.
 */
final class GalleryHDDialogClickListener implements DialogInterface.OnClickListener {

	final ImageViewerActivity activity;

	GalleryHDDialogClickListener(ImageViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(activity.getString(R.string.market_gallery_illusion_hd))));
	}
}
