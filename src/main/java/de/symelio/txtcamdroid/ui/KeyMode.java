/*
 * Whether a Key event is a press-down or a release.
 */
package de.symelio.txtcamdroid.ui;

public enum KeyMode {
	UP, DOWN;
}
