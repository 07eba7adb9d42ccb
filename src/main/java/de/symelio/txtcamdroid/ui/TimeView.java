/*
 * Shows the current time as 24-hour hours and minutes, refreshed every 30 seconds by a BGThread
 * that the activity's onResume and onPause start and stop.
 */
package de.symelio.txtcamdroid.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeView extends TextView {
	private static final SimpleDateFormat df = new SimpleDateFormat("HH:mm");
	private TimeViewThread thread;

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		thread = new TimeViewThread(this);
	}

	public void onResume(Activity act) {
		thread.onResume(act);
	}

	public void onPause(Activity act) {
		thread.onPause(act);
	}

	private class TimeViewThread extends BGThread {

		private TimeView view;

		public TimeViewThread(TimeView view) {
			super(30000);
			this.view = view;
		}

		@Override
		public Runnable getUpdateRunnable() {
			return new Runnable() {
				@Override
				public void run() {
					// Any exception while formatting or setting the text is ignored, leaving the
					// previous time shown.
					try {
						view.setText(df.format(new Date()));
					} catch (Exception e) {
					}
				}
			};
		}

	}
}
