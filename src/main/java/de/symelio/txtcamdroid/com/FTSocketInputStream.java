/*
 * Reads from whichever socket stream was last set by setInputStream, and decodes the little-endian
 * integers the TXT protocol uses. readFully loops until the requested count has arrived. readInt
 * and readShort build on readFully and share one scratch buffer.
 */
package de.symelio.txtcamdroid.com;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is used for iO purposes / reading data from the TCP connection.
 *
 */
public final class FTSocketInputStream {
    private InputStream is;

    /**
     * Scratch space shared by readInt and readShort; only the first four bytes are ever filled.
     */
    private final byte[] buf = new byte[32];

    public final int read() throws IOException {
        Debug.addNL("reading a single byte");
        return this.getInputStream().read();
    }

    public final int read(final byte[] b, final int off, final int len) throws IOException {
        Debug.addNL("reading buffer at offset " + off + " with size " + len);
        return this.getInputStream().read(b, off, len);
    }

    public final void readFully(final byte[] b, final int offset, final int len) throws IOException {
        int got = 0;
        while (got < len) {
            // A read may return fewer bytes than asked, so the next read continues at offset plus
            // got; a negative count means the stream ended early.
            final int num = this.getInputStream().read(b, offset + got, len - got);
            if (num < 0) {
                throw new EOFException();
            }
            got += num;
        }
    }

    public final void readFully(final byte[] b) throws IOException {
        this.readFully(b, 0, b.length);
    }

    public final int readInt() throws IOException {
        this.readFully(this.buf, 0, 4);
        // Little-endian: bytes 01 00 00 00 give 1; masking with 0xff stops negative bytes from
        // sign-extending.
        return ((this.buf[0] & 0xff) << 0) | ((this.buf[1] & 0xff) << 8) | ((this.buf[2] & 0xff) << 16) | ((this.buf[3] & 0xff) << 24);
    }

    public final int readShort() throws IOException {
        this.readFully(this.buf, 0, 2);
        // The result is unsigned, so bytes FF FF give 65535, not -1.
        return ((this.buf[0] & 0xff) << 0) | ((this.buf[1] & 0xff) << 8);
    }

    public final int readByte() throws IOException {
        return this.read();
    }

    /**
     * FTSocket.connect calls this after each successful connect, replacing the previous stream.
     */
    protected void setInputStream(final InputStream is) {
        this.is = is;
    }

    private InputStream getInputStream() {
        return this.is;
    }
}
