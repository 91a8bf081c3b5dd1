package com.ralvovex.photoillusion;

import android.os.Message;

import com.ralvovex.photoillusion.util.FileUtils;
import com.ralvovex.photoillusion.config.AppConfig;

import java.io.File;

final class SaveCroppedRunnable implements Runnable {

    final CropActivity activity;

    SaveCroppedRunnable(CropActivity cropActivity) {
        activity = cropActivity;
    }

    @Override
    public final void run() {
        // A fresh name inside photoIllusionDir; the working output is moved there, not copied.
        String s = (new StringBuilder()).append(AppConfig.photoIllusionDir).append(FileUtils.newImageName()).toString();
        File file = new File(activity.tmpPath);
        File file1 = new File(s);
        // A failed move saves nothing: the screen closes with no result, as with nothing to save.
        if (!file.renameTo(file1)) {
            activity.showToast(activity.getString(R.string.error_file) + " " + s + " " + activity.getString(R.string.error_not_saved));
            activity.handler.sendEmptyMessage(1);
            return;
        }
        FileUtils.addToGallery(activity.getBaseContext(), s, "", file1.getName(), System.currentTimeMillis());
        activity.showToast((new StringBuilder()).append(activity.getString(R.string.imagecrop_finish_saved)).append(" ").append(s).toString());
        // The "uri" extra holds a file path.
        activity.resultIntent.putExtra("uri", s);
        // -1 is Activity.RESULT_OK.
        activity.setResult(-1, activity.resultIntent);
        Message message = new Message();
        message.setTarget(activity.handler);
        // Code 1 makes CropHandler finish the activity.
        message.what = 1;
        message.sendToTarget();
    }
}
