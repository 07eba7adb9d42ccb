/*
 * Array lengths for the exchange records; changing one changes how many values are sent and read.
 */
package de.symelio.txtcamdroid.com.model;

public final class Statics {
	public static final int ftIF2013_nMotorOutputs = 4;
	public static final int ftIF2013_nPwmOutputs = 8;
	public static final int ftIF2013_nUniversalInputs = 8;					
	public static final int ftIF2013_nCounters = 4;
	public static final int ftIF2013_nIRChannels = 4;
}
