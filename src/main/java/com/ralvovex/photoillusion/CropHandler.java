/*
 * Finishes the UI side of CropActivity's background jobs on the thread whose looper the handler
 * was built with. Message 0 follows a rotate or crop and reloads the image. Message 1 follows
 * saving and closes the screen. Both cases drop the keep-screen-on flag, return orientation to the
 * sensor and clear busy, but skip the view and window work once the activity is destroyed.
 */
package com.ralvovex.photoillusion;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.ralvovex.photoillusion.config.AppConfig;

final class CropHandler extends Handler {

    final CropActivity activity;

    CropHandler(CropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            default:
                break;
            // Sent by CropRunnable and RotateRunnable once imagePath points at the new output.
            case 0: // succesful image rotate or crop
                // Once destroyed is set, the view and window calls are skipped and only the log
                // line runs.
                if (!activity.destroyed) {
                    activity.progressView.setVisibility(View.INVISIBLE);
                    // The runnable has already pointed imagePath at tmpPath, so this reload shows
                    // the new result.
                    activity.loadImage(false);
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else
                    Log.i(AppConfig.photoFolderName, "Error Activity destroyed, do nothing!");
                // busy is cleared in both branches, destroyed or not.
                activity.busy = false;
                break;
            // Sent by SaveCroppedRunnable after the result intent is set, or when the move fails.
            case 1: // crop-save done
                if (!activity.destroyed) {
                    activity.progressView.setVisibility(View.INVISIBLE);
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    activity.finish();
                } else
                    Log.i(AppConfig.photoFolderName, "Error Activity destroyed, do nothing!");
                activity.busy = false;
                break;
        }
    }
}
