package de.symelio.txtcamdroid.com;

/**
 * Level of an event passed to {@link de.symelio.txtcamdroid.com.FTComListener}
 */
public enum FTEventLevel {INFO, ERROR, STATUS}
