package com.ralvovex.photoillusion;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK of the "Gallery illusion HD not installed" dialog: opens its store page.
 */
final class GalleryHDDialogClickListener implements DialogInterface.OnClickListener {

	final ImageViewerActivity activity;

	GalleryHDDialogClickListener(ImageViewerActivity imageviewactivity) {
		activity = imageviewactivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(activity.getString(R.string.market_gallery_illusion_hd))));
	}
}
