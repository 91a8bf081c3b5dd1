/*
 * Dialog button listener that deletes the image whose uri and path were captured when the listener
 * was built, so later changes to the viewer's fields do not change the target.
 */
package com.ralvovex.photoillusion;

import android.content.DialogInterface;
import android.net.Uri;

final class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
	final ImageViewerActivity activity;
	private final Uri uri;
	private final String path;

	DeleteConfirmClickListener(ImageViewerActivity activity, Uri uri,
			String path) {
		this.activity = activity;
		this.uri = uri;
		this.path = path;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.deleteImage(uri, path);
	}
}
