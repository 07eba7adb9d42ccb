/*
 * Which axes a Joystick knob may move along and report.
 */
package de.symelio.txtcamdroid.ui;

public enum JoystickMode {

	HORIZONTAL,

	VERTICAL,

	BOTH;

}
