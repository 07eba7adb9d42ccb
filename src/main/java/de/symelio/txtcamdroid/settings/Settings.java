/*
 * Loads display flags, joystick modes and maximum speeds from the app's default SharedPreferences
 * into public fields. Call refresh again after the preferences change.
 */
package de.symelio.txtcamdroid.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings {
	public boolean showLog;
	public boolean showSensors;
	public boolean showJoystickMotor;
	public boolean showJoystickCamera;
	public JoyLeftMode joyLeftMode;
	public float joyLeftMaxSpeed;
	public boolean joyLeftUseGyro;
	public float joyRightMaxSpeed;
	public JoyRightMode joyRightMode;
	
	public void refresh(Activity act) {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(act);
		showLog = shared.getBoolean("chkShowDebugLog", false);
		showSensors = shared.getBoolean("chkShowSensorValues", false);
		showJoystickMotor = shared.getBoolean("chkShowJoystickMotor", true);
		showJoystickCamera = shared.getBoolean("chkShowJoystickCamera", true);
		// Speeds and modes are stored as strings and parsed here, so a non-numeric value throws
		// NumberFormatException.
		joyLeftMaxSpeed = Float.parseFloat(shared.getString("cmbJoyLeftMaxSpeed", "1.0"));
		// The stored number indexes values() by ordinal, so "0" gives DRIVE, and an index outside
		// the enum throws ArrayIndexOutOfBoundsException.
		joyLeftMode = JoyLeftMode.values()[Integer.parseInt(shared.getString("cmbJoyLeftMode", "0"))];
		joyLeftUseGyro = shared.getBoolean("chkJoyLeftUseGyro", false);
		joyRightMaxSpeed = Float.parseFloat(shared.getString("cmbJoyRightMaxSpeed", "1.0"));
		joyRightMode = JoyRightMode.values()[Integer.parseInt(shared.getString("cmbJoyRightMode", "0"))];		
	}
}
