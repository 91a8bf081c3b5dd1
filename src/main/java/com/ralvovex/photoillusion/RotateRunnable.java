/*
 * Rotates the image at imagePath left or right into tmpPath, then points imagePath at tmpPath and
 * sends message 0 so CropHandler reloads it.
 */
package com.ralvovex.photoillusion;

import android.os.Message;
import android.util.Log;

import com.ralvovex.cameraillusion.algorithm.ImageProccesing;
import com.ralvovex.photoillusion.config.AppConfig;

final class RotateRunnable implements Runnable {

    final CropActivity activity;
    private final boolean left;

    RotateRunnable(CropActivity activity, boolean left) {
        this.activity = activity;
        // left picks the rotation direction passed to NDKRotateRaw.
        this.left = left;
    }

    @Override
    public final void run() {
        Log.i(AppConfig.photoFolderName, "ROTATE...");
        // Reads imagePath and writes tmpPath, both on this worker thread.
        ImageProccesing.NDKRotateRaw(activity.imagePath, activity.tmpPath, activity.imageWidth, activity.imageHeight, left);
        Log.i(AppConfig.photoFolderName, "ROTATE FINISHED");
        // The path swap happens before the message, so the handler's reload reads the rotated
        // file.
        activity.imagePath = activity.tmpPath;
        Message message = new Message();
        message.setTarget(activity.handler);
        message.what = 0;
        message.sendToTarget();
    }
}
