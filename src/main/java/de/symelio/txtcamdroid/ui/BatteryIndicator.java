/*
 * Shows the battery charge as a whole percentage, refreshed every 10 seconds by a BGThread that
 * the hosting activity starts and stops by forwarding its onResume and onPause.
 */
package de.symelio.txtcamdroid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.widget.TextView;

public class BatteryIndicator extends TextView {

	private BatteryIndicatorThread thread;

	public BatteryIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		thread = new BatteryIndicatorThread(this);
	}

	public void onResume(Activity act) {
		thread.onResume(act);
	}

	public void onPause(Activity act) {
		thread.onPause(act);
	}

	class BatteryIndicatorThread extends BGThread {
		private BatteryIndicator ind;

		public BatteryIndicatorThread(BatteryIndicator ind) {
			super(10000);
			this.ind = ind;
		}

		@Override
		public Runnable getUpdateRunnable() {
			return new Runnable() {

				@Override
				public void run() {
					// Registering a null receiver for the sticky battery broadcast returns its
					// last intent without subscribing to later ones.
					Intent intent = act.registerReceiver(null, new IntentFilter(
							Intent.ACTION_BATTERY_CHANGED));
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
					int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
					// Level over scale, truncated: level 50 of scale 200 shows "25%".
					ind.setText((int) (((float) level / scale) * 100.0f) + "%");
				}
			};
		}

	}
}
