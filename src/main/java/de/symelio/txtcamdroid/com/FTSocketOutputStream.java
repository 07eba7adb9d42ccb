package de.symelio.txtcamdroid.com;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is used for io purposes / writing data to the TCP connection.
 *
 */
public final class FTSocketOutputStream {
    /**
     * Everything written since the last flush must fit in 4096 bytes. Going past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    private final byte[] buf = new byte[1024 * 4];

    private int idx;

    private OutputStream os;

    protected FTSocketOutputStream() {
    }

    public final void flush() throws IOException {
        Debug.addNL("flush");
        // This is the only place bytes reach the socket. Everything written before is just staged
        // in buf. They are dropped even when the write fails, so none go ahead of the next command.
        try {
            this.getOutputStream().write(this.buf, 0, this.idx);
            this.getOutputStream().flush();
        } finally {
            this.idx = 0;
        }
    }

    public final void close() throws IOException {
        Debug.addNL("closing");
        this.getOutputStream().close();
        // Any unflushed bytes are discarded.
        this.idx = 0;
    }

    public final void write(final byte[] b, final int offset, final int len) throws IOException {
        System.arraycopy(b, offset, this.buf, this.idx, len);
        this.idx += len;
    }

    public final void writeInt(final int v) throws IOException {
        // Little-endian, the same as FTSocketInputStream.readInt. 1 is written as 01 00 00 00.
        this.buf[this.idx + 3] = (byte) ((v >> 24) & 0xff);
        this.buf[this.idx + 2] = (byte) ((v >> 16) & 0xff);
        this.buf[this.idx + 1] = (byte) ((v >> 8) & 0xff);
        this.buf[this.idx + 0] = (byte) ((v >> 0) & 0xff);
        this.idx += 4;
    }

    public final void writeShort(final int v) throws IOException {
        this.buf[this.idx + 1] = (byte) ((v >> 8) & 0xff);
        this.buf[this.idx + 0] = (byte) ((v >> 0) & 0xff);
        this.idx += 2;
    }

    public final void writeByte(final int v) throws IOException {
        // Only the low 8 bits of v are kept.
        this.buf[this.idx] = (byte) v;
        this.idx += 1;
    }

    protected void setOutputStream(final OutputStream os) {
        this.os = os;
    }

    private OutputStream getOutputStream() {
        return this.os;
    }
}
