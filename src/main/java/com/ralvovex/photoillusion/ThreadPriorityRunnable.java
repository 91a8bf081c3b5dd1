package com.ralvovex.photoillusion;

import android.os.Process;

/**
 * Runnable for passing a high priority to the performing saving thread
 */

final class ThreadPriorityRunnable implements Runnable {

	final PhotoActivity activity;

	ThreadPriorityRunnable(PhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// -20 is the most favourable Linux nice value, which speeds up the HD save.
		Process.setThreadPriority(-20);
		activity.saveHdImage();
	}
}
