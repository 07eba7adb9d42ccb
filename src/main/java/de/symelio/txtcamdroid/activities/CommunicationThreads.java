/*
 * Runs one background worker that sets up the controller through FTCom and then loops, pulling a
 * camera frame, decoding it from JPEG and passing both the raw bytes and the Bitmap to the
 * VideoThreadListener. Status and error messages go to the FTComListener. start() and stop() share
 * the volatile running flag and the thread field. reset() calls stop() and then start() under the
 * same lock. stop() blocks until the worker has left its loop and sent its stop callbacks.
 */
package de.symelio.txtcamdroid.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import de.symelio.txtcamdroid.R;
import de.symelio.txtcamdroid.com.FTCom;
import de.symelio.txtcamdroid.com.FTComListener;
import de.symelio.txtcamdroid.com.FTEventLevel;
import de.symelio.txtcamdroid.com.FTSettings;

public final class CommunicationThreads {
	// receives one compressed camera frame
	private final byte[] imageBuffer = new byte[131072];

	private final VideoThreadListener listener;
	private final Context context;
	private final FTComListener listenerFT;
	/**
	 * The UI thread writes this flag and the worker reads it once per loop; volatile makes the
	 * write visible to the worker without a lock.
	 */
	private volatile boolean running = true;
	private Thread thread = null;

	public CommunicationThreads(final Context ctx, final VideoThreadListener l, final FTComListener lFT)
	{		
		this.context = ctx;
		this.listener = l;
		this.listenerFT = lFT;
	}

	/**
	 * If start() throws, the exception is only printed, and no worker runs afterwards.
	 */
	public final synchronized void reset() {
		try {
			stop();
			start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final synchronized void stop() {
		running = false;

		if (thread != null) {
			Log.d("thread", "interrupting previous data thread");
			try {
				// join() waits for run() to finish, including its com_stopped event and
				// onThreadStopped. An interrupt while waiting is ignored and the field is cleared
				// anyway.
				thread.join();
			} catch (InterruptedException e) {
				
			}
			
			thread = null;
		}

		try {
			Thread.sleep(250);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	protected final synchronized void start() throws Exception {
		thread = new Thread() {
			public void run() {

				// Callback order is fixed: onThreadStarted, then an ERROR event only if setup or
				// the loop threw, then the com_stopped STATUS event and onThreadStopped, which are
				// sent in every case.
				listener.onThreadStarted();
				try {
					runConfiguration();
					exchangeData();

				} catch (Exception e) {
					e.printStackTrace();
					listenerFT.onFTEvent("error: " + e.getClass().getSimpleName() + ":" + e.getMessage(),FTEventLevel.ERROR);
				}

				listenerFT.onFTEvent(context.getString(R.string.com_stopped),FTEventLevel.STATUS);
				listener.onThreadStopped();
			}
		};

		// Set before the thread runs, so a stop() right after start() is not undone.
		running = true;
		// start
		thread.start();

	}

	/**
	 * The steps run in this order and the first exception aborts the rest; run() reports it as an
	 * ERROR event.
	 */
	private final void runConfiguration() throws Exception {
		FTCom.initOnce(context,listenerFT);

		FTCom.get().cleanup();
		FTCom.get().connectData();
		FTCom.get().queryStatus();
		FTCom.get().startOnline();
		FTCom.get().startCamera(FTSettings.CAMERA_WIDTH, FTSettings.CAMERA_HEIGHT, FTSettings.CAMERA_FPS);

	}

	private final void exchangeData() throws Exception {

		// for re-use
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// With inMutable and inBitmap, each decode writes into the previous frame's Bitmap, so a
		// listener must use the bitmap before the next frame replaces its pixels.
		options.inMutable = true;

		while (running) {

			FTCom.get().exchangeData();

			// deserialize
			final int imageLength = FTCom.get().getFrame(imageBuffer);

			// decode from jpeg
			final Bitmap jpgBuffer = BitmapFactory.decodeByteArray(imageBuffer, 0, imageLength, options);
			options.inBitmap = jpgBuffer;
			listener.onImage(imageBuffer, imageLength, jpgBuffer);
		}

		// for graceful shutdown only
		try {
			// Reached only when the loop ends because running was cleared; if the loop throws,
			// these calls are skipped.
			FTCom.get().stopCamera();
			FTCom.get().stopOnline();
		} catch (Exception ex) {
			// nevermind
		}
	}
}
