package com.ralvovex.photoillusion;

import android.view.View;
import android.widget.TextView;

import com.ralvovex.photoillusion.util.FileUtils;
import com.ralvovex.photoillusion.config.AppConfig;

import java.text.DecimalFormat;

final class QualityInfoClickListener implements View.OnClickListener {

    final PhotoActivity activity;
    QualityInfoClickListener(PhotoActivity activity1) {
        activity = activity1;
    }

    @Override
    public final void onClick(View view) {
        // The setting is compared case-insensitively; any value other than "ask" or "hd" saves at
        // screen size.
        if (AppConfig.saveQuality.equalsIgnoreCase("ask")) {
            TextView textview = activity.screenResText;
            StringBuilder stringbuilder = (new StringBuilder()).append(activity.getString(R.string.quality_screen_txt)).append(" - ");
            activity.getApplicationContext();
            int k = activity.bitmapWidth;
            int l = activity.bitmapHeight;
            // At most one decimal, e.g. 2048x1536 is 3145728 pixels, shown as "3.1 Mpx".
            DecimalFormat format = new DecimalFormat("###.#");
            textview.setText(stringbuilder.append((new StringBuilder()).append(k).append("x").append(l).append(" (").append(format.format(((double) l * (double) k) / 1000000D)).append(" Mpx)").toString()).toString());
            textview = activity.hdResText;
            stringbuilder = (new StringBuilder()).append(activity.getString(R.string.quality_hd_txt)).append(" - ");
            activity.getApplicationContext();
            textview.setText(stringbuilder.append(FileUtils.getResolutionText(activity.imagePath)).toString());
            activity.qualityDialog.show();
        } else
        if (!AppConfig.saveQuality.equalsIgnoreCase("screen") && AppConfig.saveQuality.equalsIgnoreCase("hd")) {
            activity.requestHdSave(true);
        } else {
            activity.saveScreenImage();
        }
    }
}
