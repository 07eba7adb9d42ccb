/*
 * Settings picks a constant by stored position; the default 0 selects CAMERA.
 */
package de.symelio.txtcamdroid.settings;

public enum JoyRightMode {
	CAMERA,
	SEPARATE,
	OFF
}
