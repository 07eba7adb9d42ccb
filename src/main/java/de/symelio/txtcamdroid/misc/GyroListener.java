/*
 * Receives Gyro's clamped speeds, each between -1 and 1.
 */
package de.symelio.txtcamdroid.misc;

public interface GyroListener {
	void onGyroUpdate(Gyro sender, float x, float y);
}
