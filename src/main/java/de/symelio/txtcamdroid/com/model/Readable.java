/*
 * Contract for model objects that fill their fields from an FTSocketInputStream.
 */
package de.symelio.txtcamdroid.com.model;

import de.symelio.txtcamdroid.com.FTSocketInputStream;

import java.io.IOException;

public interface Readable {
	public void readFrom(FTSocketInputStream input) throws IOException;
}
