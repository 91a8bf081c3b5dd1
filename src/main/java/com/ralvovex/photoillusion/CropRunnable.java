/*
 * Crops the JPEG at imagePath to cropRect, writing a raw file at rawPath, then re-encodes that as
 * a JPEG at tmpPath. It then switches imagePath to tmpPath and sends message 0 so CropHandler
 * reloads the image.
 */
package com.ralvovex.photoillusion;

import android.os.Message;
import android.util.Log;

import com.ralvovex.cameraillusion.algorithm.ImageProccesing;
import com.ralvovex.photoillusion.config.AppConfig;

import java.io.File;

final class CropRunnable implements Runnable {

	final CropActivity activity;

	CropRunnable(CropActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Log.i(AppConfig.photoFolderName, "CROPPING...");
		File file = new File(activity.rawPath);
		// Any leftover raw file at rawPath is removed before the crop writes it.
		if (file.exists())
			file.delete();
		// cropRect is left, top, right, bottom: bounds 10,20,110,70 give a 100x50 JPEG.
		ImageProccesing.JpegToCroppedRawFile(activity.imagePath,
				activity.rawPath, activity.cropRect[0],
				activity.cropRect[1], activity.cropRect[2],
				activity.cropRect[3]);
		// The encoder gets the crop size as right - left and bottom - top.
		ImageProccesing.RawToJpegFile(activity.rawPath, activity.tmpPath,
				activity.cropRect[2] - activity.cropRect[0],
				activity.cropRect[3] - activity.cropRect[1]);
		Log.i(AppConfig.photoFolderName, "CROPPING FINISHED");
		// imagePath is switched before the message is sent, so the handler's reload reads the
		// cropped file.
		activity.imagePath = activity.tmpPath;
		Message message = new Message();
		message.setTarget(activity.handler);
		message.what = 0;
		message.sendToTarget();
	}
}
