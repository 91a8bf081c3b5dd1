/*
 * Chooses how to save from AppConfig.saveQuality. "ask" fills in both resolution labels and shows
 * qualityDialog, "hd" requests an HD save, and any other value saves the screen-sized image.
 */
package com.ralvovex.photoillusion;

import android.view.View;

import com.ralvovex.photoillusion.util.FileUtils;
import com.ralvovex.photoillusion.config.AppConfig;

final class QualityInfoClickListener implements View.OnClickListener {

    final PhotoActivity activity;
    QualityInfoClickListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The checks ignore case, so "Ask" matches too.
        if (AppConfig.saveQuality.equalsIgnoreCase("ask")) {
            activity.screenResText.setText(activity.getString(R.string.quality_screen_txt) + " - " + FileUtils.getResolutionText(activity.bitmapWidth, activity.bitmapHeight));
            // The screen label uses the bitmap's size, the HD label the size read from the file at
            // imagePath.
            activity.hdResText.setText(activity.getString(R.string.quality_hd_txt) + " - " + FileUtils.getResolutionText(activity.imagePath));
            activity.qualityDialog.show();
        } else if (AppConfig.saveQuality.equalsIgnoreCase("hd")) {
            activity.requestHdSave(true);
        } else {
            activity.saveScreenImage();
        }
    }
}
