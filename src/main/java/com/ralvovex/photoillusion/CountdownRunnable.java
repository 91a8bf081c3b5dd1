package com.ralvovex.photoillusion;


/**
 * Shows the remaining waiting time once a second and reveals the free button when the delay has passed
 */
final class CountdownRunnable implements Runnable {
	final PhotoActivity activity;

	CountdownRunnable(PhotoActivity activity1) {
		activity = activity1;
	}

	@Override
	public final void run() {
		// Remaining time is rounded up: 4300 ms left shows 5 seconds.
		long l1 = System.currentTimeMillis() - activity.startTime;
		if (l1 > activity.freeDelayMillis) {
			// Once the delay has passed, the runnable stops reposting itself.
			if (activity.freeButton != null) {
				activity.freeButton.setVisibility(0);
				activity.freeWaitText.setText("");
			}
		} else {
			activity.freeWaitText
					.setText((new StringBuilder())
							.append(activity.getString(R.string.free_please_wait))
							.append(" ")
							.append(1 + (int) (activity.freeDelayMillis - l1)
									/ 1000).append(" ")
							.append(activity.getString(R.string.free_seconds))
							.append("...").toString());
			// Reposts itself every second until the delay has passed.
			activity.handler.postDelayed(this, 1000L);
		}
	}
}
