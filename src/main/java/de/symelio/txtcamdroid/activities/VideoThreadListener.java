/*
 * Callbacks from the CommunicationThreads worker: one at start, one per decoded frame, one at
 * stop.
 */
package de.symelio.txtcamdroid.activities;

import android.graphics.Bitmap;

public interface VideoThreadListener {

    void onImage(final byte[] imageBuffer, final int imageLength, Bitmap jpgBuffer);
	
	void onThreadStarted();
	
	void onThreadStopped();
}
