/*
 * Contract for model objects that write their fields to an FTSocketOutputStream.
 */
package de.symelio.txtcamdroid.com.model;

import de.symelio.txtcamdroid.com.FTSocketOutputStream;

import java.io.IOException;

public interface Sendable {
	public void sendTo(FTSocketOutputStream output) throws IOException;
}
