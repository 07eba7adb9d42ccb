package de.symelio.txtcamdroid.ui;

public interface JoystickListener {
	// diese Methode wird aufgerufen, sobald sich der Button des Joystick
	// verschiebt
	// posX/posY geben die Auslenkung des Buttons relativ zu seiner Mitte an
	// (-1 bis 1)
	public void onJoystickMoved(Joystick joystick, float posX, float posY);

	/**
	 * Called on touch down with the normalized position, after any onJoystickMoved for it.
	 */
	public void onJoystickPressed(Joystick joystick, float posX, float posY);

	public void onJoystickReleased(Joystick joystick);
}
