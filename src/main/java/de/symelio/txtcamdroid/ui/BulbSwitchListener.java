/*
 * Receives a BulbSwitch's new level, 0, 0.5 or 1, after each press.
 */
package de.symelio.txtcamdroid.ui;

public interface BulbSwitchListener {
	void newLightLevel(BulbSwitch bulbSwitch, float lightLevel);
}
