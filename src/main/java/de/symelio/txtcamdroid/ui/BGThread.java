package de.symelio.txtcamdroid.ui;

import android.app.Activity;
import android.util.Log;

/**
 * Convenience class for view-classes which want to periodically execute
 * something on the UI-thread, triggered from a background thread.
 * 
 */
public abstract class BGThread implements Runnable {

	protected Activity act;

	private final int intervalMS;

	private boolean enabled = true;

	private Thread thread = null;

	public BGThread(int intervalMS) {
		this.intervalMS = intervalMS;
	}

	public void onResume(Activity act) {
		this.act = act;

		// Stops any loop left from an earlier resume first, so each instance runs at most one
		// background thread.
		onPause(act);

		enabled = true;

		thread = new Thread(this);
		thread.start();
	}

	public void onPause(Activity act) {
		if (thread != null) {
			enabled = false;
			// The interrupt wakes the loop from its sleep. join then waits until run() has
			// returned.
			thread.interrupt();
			try {
				thread.join();
			} catch (Exception e) {
			}
			thread = null;
		}
	}

	@Override
	public void run() {
		Log.d("BGThread", "thread started");
		try {
			Runnable update = getUpdateRunnable();

			// Posts the same runnable every intervalMS. An interrupt during the sleep ends the
			// loop through the caught exception.
			while (enabled) {
				act.runOnUiThread(update);
				Thread.sleep(intervalMS);
			}
		} catch (final Exception e) {
		}
		Log.d("BGThread", "thread stopped");
	}

	/**
	 * create a new runnable which shall be executed on the UI-thread
	 */
	abstract public Runnable getUpdateRunnable();

}
