package com.ralvovex.photoillusion;

import android.content.DialogInterface;
import android.net.Uri;

final class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
	final ImageViewerActivity activity;
	private final Uri uri;
	private final String path;

	/**
	 * The uri and path are fixed when the dialog is built.
	 */
	DeleteConfirmClickListener(ImageViewerActivity imageviewactivity, Uri uri1,
			String path1) {
		activity = imageviewactivity;
		uri = uri1;
		path = path1;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// The button index is ignored.
		activity.deleteImage(uri, path);
	}
}
