package de.symelio.txtcamdroid.com;

/**
 * Public static helpers for debug output of the communication.
 *
 */
public class Debug {
    /**
     * Convert given byte[] to a string of hex values.
     * @param data
     * @return
     */
    public static final String getHex(byte[] data) {
        // Dumps the whole array; a zero-length array gives "()".
        return getHex(data, 0, data.length);
    }

    public static final String getHex(byte[] data, int off, int len) {
        final StringBuilder sb = new StringBuilder();
        sb.append('(');
        final int end = off + len;
        while (off < end) {
            final byte b = data[off++];
            // High nibble first, so the byte 0xA5 (-91) prints as "A5 ". The mask drops the sign
            // bits that the shift extends.
            sb.append(toHex((b >> 4) & 0xf));
            sb.append(toHex((b >> 0) & 0xf));
            sb.append(' ');
        }
        sb.append(')');
        return (sb.toString());
    }

    private static char toHex(final int c) {
        // Maps 0..9 to '0'..'9' and 10..15 to 'A'..'F', e.g. 11 gives 'B'.
        return ((char) (c < 10 ? '0' + c : 'A' + c - 10));
    }

    /**
     * Log a new line (currently disabled)
     * @param line
     */
    public static final void addNL(String line) {
    }
}
