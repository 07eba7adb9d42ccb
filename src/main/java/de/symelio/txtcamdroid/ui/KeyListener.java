/*
 * Callback through which a Key reports press-down and release events.
 */
package de.symelio.txtcamdroid.ui;

public interface KeyListener {
	void onKeyEvent(Key key, KeyMode mode);
}
