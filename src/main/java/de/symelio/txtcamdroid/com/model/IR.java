package de.symelio.txtcamdroid.com.model;

/**
 * ExchangeDataResponse.readFrom fills these fields, one byte each.
 */
public final class IR {
	// The left and right position of detected IR, and detected bits
	// coded as bit pattern.
	int m_ir_leftX;
	int m_ir_leftY;
	int m_ir_rightX;
	int m_ir_rightY;
	int m_ir_bits;
	
	@Override
	public final String toString() {
		return m_ir_leftX + ", " + m_ir_leftY + ", " + m_ir_rightX + ", " + m_ir_rightY + ", " + m_ir_bits;
	}
}
