/*
 * Moves the cropped file at tmpPath into AppConfig.photoIllusionDir under a new name, adds it to
 * the gallery, shows a toast and returns the saved path as the "uri" result. In either outcome,
 * message 1 makes CropHandler close the screen.
 */
package com.ralvovex.photoillusion;

import android.app.Activity;
import android.os.Message;

import com.ralvovex.photoillusion.util.FileUtils;
import com.ralvovex.photoillusion.config.AppConfig;

import java.io.File;

final class SaveCroppedRunnable implements Runnable {

    final CropActivity activity;

    SaveCroppedRunnable(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The target is the folder path joined directly with newImageName, with no separator added
        // here.
        String savedPath = AppConfig.photoIllusionDir + FileUtils.newImageName();
        File tmpFile = new File(activity.tmpPath);
        // File.renameTo moves rather than copies and can fail, for example across file systems,
        // which the check below handles.
        File savedFile = new File(savedPath);
        // A failed move saves nothing: the screen closes with no result, as with nothing to save.
        if (!tmpFile.renameTo(savedFile)) {
            activity.showToast(activity.getString(R.string.error_file) + " " + savedPath + " " + activity.getString(R.string.error_not_saved));
            activity.handler.sendEmptyMessage(1);
            return;
        }
        FileUtils.addToGallery(activity.getBaseContext(), savedPath, "", savedFile.getName(), System.currentTimeMillis());
        activity.showToast(activity.getString(R.string.imagecrop_finish_saved) + " " + savedPath);
        activity.resultIntent.putExtra("uri", savedPath);
        // The result is set before message 1 is sent, because CropHandler answers that message
        // with finish.
        activity.setResult(Activity.RESULT_OK, activity.resultIntent);
        Message message = new Message();
        message.setTarget(activity.handler);
        message.what = 1;
        message.sendToTarget();
    }
}
