package com.ralvovex.photoillusion;

import android.view.View;

import com.ralvovex.photoillusion.util.FileUtils;
import com.ralvovex.photoillusion.config.AppConfig;

import java.text.DecimalFormat;

final class QualityInfoClickListener implements View.OnClickListener {

    final PhotoActivity activity;
    QualityInfoClickListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The setting is compared case-insensitively; any value other than "ask" or "hd" saves at
        // screen size.
        if (AppConfig.saveQuality.equalsIgnoreCase("ask")) {
            int width = activity.bitmapWidth;
            int height = activity.bitmapHeight;
            // At most one decimal, e.g. 2048x1536 is 3145728 pixels, shown as "3.1 Mpx".
            DecimalFormat format = new DecimalFormat("###.#");
            activity.screenResText.setText(activity.getString(R.string.quality_screen_txt) + " - " + width + "x" + height + " (" + format.format((double) height * width / 1000000D) + " Mpx)");
            activity.hdResText.setText(activity.getString(R.string.quality_hd_txt) + " - " + FileUtils.getResolutionText(activity.imagePath));
            activity.qualityDialog.show();
        } else if (AppConfig.saveQuality.equalsIgnoreCase("hd")) {
            activity.requestHdSave(true);
        } else {
            activity.saveScreenImage();
        }
    }
}
