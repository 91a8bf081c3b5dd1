package com.ralvovex.photoillusion;

import android.os.Message;
import android.util.Log;

import com.ralvovex.cameraillusion.algorithm.ImageProccesing;
import com.ralvovex.photoillusion.config.AppConfig;

import java.io.File;

final class CropRunnable implements Runnable {

	final CropActivity activity;

	CropRunnable(CropActivity cropActivity) {
		activity = cropActivity;
	}

	@Override
	public final void run() {
		Log.i(AppConfig.photoFolderName, "CROPPING...");
		// A leftover temp file from an earlier crop is removed before the raw crop is written.
		File file = new File(activity.tempPath);
		if (file.exists())
			file.delete();
		// cropBounds is left, top, right, bottom: bounds 10,20,110,70 give a 100x50 JPEG.
		ImageProccesing.JpegToCroppedRawFile(activity.sourcePath,
				activity.tempPath, activity.cropBounds[0],
				activity.cropBounds[1], activity.cropBounds[2],
				activity.cropBounds[3]);
		ImageProccesing.RawToJpegFile(activity.tempPath, activity.outputPath,
				activity.cropBounds[2] - activity.cropBounds[0],
				activity.cropBounds[3] - activity.cropBounds[1]);
		Log.i(AppConfig.photoFolderName, "CROPPING FINISHED");
		// Later crops or rotates then start from this result.
		activity.sourcePath = activity.outputPath;
		Message message = new Message();
		message.setTarget(activity.handler);
		message.what = 0;
		message.sendToTarget();
	}
}
