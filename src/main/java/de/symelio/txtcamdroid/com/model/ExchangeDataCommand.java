/*
 * Collects output values for one exchange in public arrays sized by Statics and writes them in a
 * fixed field order. Callers fill the arrays directly, then call sendTo.
 */
package de.symelio.txtcamdroid.com.model;

import de.symelio.txtcamdroid.com.FTSocketOutputStream;

import java.io.IOException;

public final class ExchangeDataCommand implements Sendable {

	public short[] m_pwmOutputValues = new short[Statics.ftIF2013_nPwmOutputs];

	public short[] m_motor_master = new short[Statics.ftIF2013_nMotorOutputs];
	public short[] m_motor_distance = new short[Statics.ftIF2013_nMotorOutputs];
	public short[] m_motor_command_id = new short[Statics.ftIF2013_nMotorOutputs];

	public short[] m_counter_reset_command_id = new short[Statics.ftIF2013_nCounters];

	public int m_sound_command_id;
	public int m_sound_index;
	public int m_sound_repeat;
	
	public ExchangeDataCommand() {}

	/*
	 * (non-Javadoc)
	 * @see de.symelio.txtcamdroid.com.model.Sendable#sendTo(de.symelio.txtcamdroid.com.FTSocketOutputStream)
	 */
	@Override
	public final void sendTo(FTSocketOutputStream output) throws IOException {
		// Writes 8 PWM shorts, then 4 each of motor master, distance and command id, then 4
		// counter-reset ids, for 24 shorts in all.
		for (short val : m_pwmOutputValues)
			output.writeShort(val);
		for (short val : m_motor_master)
			output.writeShort(val);
		for (short val : m_motor_distance)
			output.writeShort(val);
		for (short val : m_motor_command_id)
			output.writeShort(val);
		for (short val : m_counter_reset_command_id)
			output.writeShort(val);
		// The three sound ints go out through writeShort, followed by a trailing zero, so the
		// record holds 28 shorts in all.
		output.writeShort(m_sound_command_id);
		output.writeShort(m_sound_index);
		output.writeShort(m_sound_repeat);
		output.writeShort(0);
	}
}
