package de.symelio.txtcamdroid.misc;

import android.app.Activity;
import android.widget.TextView;

/**
 * This runnable is a helper class that can be used to assign a new text to a
 * given TextView which is guaranteed to be running on the UI thread.
 */
public final class LabelUpdateRunnable implements Runnable {
	private final Activity ctx;
	private final TextView txt;
	private String str = null;
	
	public LabelUpdateRunnable(Activity ctx, TextView txt) {
		this.ctx = ctx;
		this.txt = txt;
	}

	/**
	 * One field holds the text, so a queued run shows the latest string set, not this one.
	 */
	public final void setText(String str) {
		this.str = str;
		ctx.runOnUiThread(this);
	}
	
	@Override
	public final void run() {
		this.txt.setText(this.str);
	}
}
