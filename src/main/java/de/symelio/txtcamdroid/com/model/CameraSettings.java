/*
 * Holds the camera width, height, frame rate and a noise-reduction value, and writes them out as
 * four ints. The first three start from FTSettings, noise reduction starts at zero, and set()
 * changes width, height and fps together.
 */
package de.symelio.txtcamdroid.com.model;

import de.symelio.txtcamdroid.com.FTSettings;
import de.symelio.txtcamdroid.com.FTSocketOutputStream;

import java.io.IOException;

public final class CameraSettings implements Sendable {
	private int fps;
	private int width;
	private int height;
	private int noiseReduction;
	
	/**
	 * Creates a CameraSettings object with suitable default values.
	 */
	public CameraSettings() {
		this.fps = FTSettings.CAMERA_FPS;
		this.width = FTSettings.CAMERA_WIDTH;
		this.height = FTSettings.CAMERA_HEIGHT;
		this.noiseReduction = 0;
	}
	
	/**
	 * Sets the width, height and fps at once.
	 */
	public final void set(int width, int height, int fps) {
		this.width = width;
		this.height = height;
		this.fps = fps;
	}

	/*
	 * (non-Javadoc)
	 * @see de.symelio.txtcamdroid.com.model.Sendable#sendTo(de.symelio.txtcamdroid.com.FTSocketOutputStream)
	 */
	@Override
	public final void sendTo(FTSocketOutputStream output) throws IOException {
		// The order of these writes is the record layout, so reordering them changes what is sent.
		output.writeInt(width);
		output.writeInt(height);
		output.writeInt(fps);
		output.writeInt(noiseReduction);
	}
}
