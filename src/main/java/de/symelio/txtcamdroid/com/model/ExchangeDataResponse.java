/*
 * Decodes one input record from the stream into public arrays sized by Statics and five IR
 * entries. Each readFrom call overwrites the previous contents. toString renders the motor command
 * ids and universal inputs as text. The read order must match the incoming layout exactly, because
 * a single misplaced field shifts every later one.
 */
package de.symelio.txtcamdroid.com.model;

import de.symelio.txtcamdroid.com.FTSocketInputStream;

import java.io.IOException;

public final class ExchangeDataResponse implements Readable {

	/**
	 * Five IR entries, each filled from five bytes in readFrom.
	 */
	IR[] ir = {new IR(), new IR(), new IR(), new IR(), new IR()};
	
	public short[] m_universalInputs = new short[Statics.ftIF2013_nUniversalInputs];
	public short[] m_counter_input = new short[Statics.ftIF2013_nCounters];
	public short[] m_counter_value = new short[Statics.ftIF2013_nCounters];
	public short[] m_counter_command_id = new short[Statics.ftIF2013_nCounters];
	public short[] m_motor_command_id = new short[Statics.ftIF2013_nMotorOutputs];
	public int m_sound_command_id;

	public ExchangeDataResponse() {}

	/*
	 * (non-Javadoc)
	 * @see de.symelio.txtcamdroid.com.model.Readable#readFrom(de.symelio.txtcamdroid.com.FTSocketInputStream)
	 */
	@Override
	public final void readFrom(FTSocketInputStream input) throws IOException {		
		// Reads 24 shorts in field order: 8 universal inputs, then 4 each of counter inputs,
		// counter values, counter command ids and motor command ids.
		for (int i = 0; i < m_universalInputs.length; ++i)
			m_universalInputs[i] = (short)input.readShort();
		for (int i = 0; i < m_counter_input.length; ++i)
			m_counter_input[i] = (short)input.readShort();
		for (int i = 0; i < m_counter_value.length; ++i)
			m_counter_value[i] = (short)input.readShort();
		for (int i = 0; i < m_counter_command_id.length; ++i)
			m_counter_command_id[i] = (short)input.readShort();
		for (int i = 0; i < m_motor_command_id.length; ++i)
			m_motor_command_id[i] = (short)input.readShort();
		m_sound_command_id = input.readShort();
		
		// Next come 25 bytes, five per IR entry in the order leftX, leftY, rightX, rightY, bits.
		for (int i = 0; i < ir.length; ++i) {
			ir[i].m_ir_leftX = input.readByte();
			ir[i].m_ir_leftY = input.readByte();
			ir[i].m_ir_rightX = input.readByte();
			ir[i].m_ir_rightY = input.readByte();
			ir[i].m_ir_bits = input.readByte();
		}
		
		// padding
		input.readByte();
	}
	
	@Override
	public final String toString() {
		// Builds two CRLF-terminated lines, such as "motor0: 0, motor1: 0, ..." followed by "in0:
		// ...". Every item is followed by ", ", including the last.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < m_motor_command_id.length; ++i) {
			s.append("motor");
			s.append(i);
			s.append(": ");
			s.append(m_motor_command_id[i]);
			s.append(", ");
		}
		s.append("\r\n");
		for (int i = 0; i < m_universalInputs.length; ++i) {
			s.append("in");
			s.append(i);
			s.append(": ");
			s.append(m_universalInputs[i]);
			s.append(", ");
		}
		s.append("\r\n");
		return s.toString();
	}
}
