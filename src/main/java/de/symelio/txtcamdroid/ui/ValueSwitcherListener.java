/*
 * Receives a ValueSwitcher's new value, 0 to 1, after each click.
 */
package de.symelio.txtcamdroid.ui;

public interface ValueSwitcherListener {
	void onValueChanged(ValueSwitcher sw, float value);
}
