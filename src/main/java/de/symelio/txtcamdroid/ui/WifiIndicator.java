/*
 * Shows the signal strength of the current Wi-Fi connection, refreshed every 4 seconds. The
 * activity's onResume and onPause are forwarded to a BGThread subclass, which posts a runnable on
 * the UI thread. That runnable reads the RSSI from the WifiManager system service.
 */
package de.symelio.txtcamdroid.ui;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.widget.TextView;

public class WifiIndicator extends TextView {

	private Indicator helper;

	public WifiIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		helper = new Indicator(this);
	}

	public void onResume(Activity act) {
		helper.onResume(act);
	}

	public void onPause(Activity act) {
		helper.onPause(act);
	}

	class Indicator extends BGThread {
		private final WifiIndicator ind;

		public Indicator(WifiIndicator ind) {
			super(4000);
			this.ind = ind;
		}

		@Override
		public Runnable getUpdateRunnable() {
			return new Runnable() {

				@Override
				public void run() {
					// The service is looked up on each update through the activity passed to
					// onResume.
					WifiManager wifiManager = (WifiManager) act
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wifiManager.getConnectionInfo();
					// An RSSI above -127 is shown with a dB suffix. -127, reported without a Wi-Fi
					// connection, shows "--".
					ind.setText(info.getRssi() > -127 ? info.getRssi() + "dB" : "--");
				}
			};
		}
	}
}
