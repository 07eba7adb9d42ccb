/*
 * A four-part version number, either unpacked from one int or given as parts, with ordering and
 * dotted text.
 */
package de.symelio.txtcamdroid.com.model;

public final class Version {
	int v3, v2, v1, v0;
	
	public Version(int v) {
		// v3 takes the top byte, so 0x01020304 becomes 1.2.3.4.
		this.v3 = (v >> 24) & 0xff;
		this.v2 = (v >> 16) & 0xff;
		this.v1 = (v >> 8) & 0xff;
		this.v0 = (v >> 0) & 0xff;
	}
	
	public Version(int v3, int v2, int v1, int v0) {
		this.v3 = v3;
		this.v2 = v2;
		this.v1 = v1;
		this.v0 = v0;
	}
	
	public boolean isOlderThan(Version oldVersion) {
		// compare from the most significant part downwards
		if (this.v3 != oldVersion.v3) return this.v3 < oldVersion.v3;
		if (this.v2 != oldVersion.v2) return this.v2 < oldVersion.v2;
		if (this.v1 != oldVersion.v1) return this.v1 < oldVersion.v1;
		return this.v0 < oldVersion.v0;
	}
	
	@Override
	public String toString() {
		return v3 + "." + v2 + "." + v1 + "." + v0;
	}
}
