package com.ralvovex.photoillusion;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * Opens the gallery picker; onActivityResult loads the picked picture.
 */
final class LoadImageClickListener implements View.OnClickListener {

	final PhotoActivity activity;

	LoadImageClickListener(PhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, PhotoActivity.SELECT_PICTURE_BACK);
	}
}
