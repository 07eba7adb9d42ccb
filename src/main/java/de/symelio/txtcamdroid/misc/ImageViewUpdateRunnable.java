package de.symelio.txtcamdroid.misc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * This runnable is a helper class that can be used to assign a new bitmap to a
 * given ImageView which is guaranteed to be running on the UI thread.
 */
public final class ImageViewUpdateRunnable implements Runnable {
	private final Activity ctx;
	private final ImageView view;
	private Bitmap bitmap = null;
	
	public ImageViewUpdateRunnable(Activity ctx, ImageView view) {
		this.ctx = ctx;
		this.view = view;
	}

	/**
	 * One field holds the bitmap, so a queued run shows the latest value set, not necessarily this
	 * one.
	 */
	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		ctx.runOnUiThread(this);
	}
	
	@Override
	public final void run() {
		this.view.setImageBitmap(this.bitmap);
	}
}
