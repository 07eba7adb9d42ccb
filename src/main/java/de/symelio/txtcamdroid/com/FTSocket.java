package de.symelio.txtcamdroid.com;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * This can be described as a wrapper for sockets..
 * It contains handling management for in and outputstreams.
 *
 */
public final class FTSocket {
    protected Socket sck;

    private final FTSocketInputStream is;
    private final FTSocketOutputStream os;

    private final InetSocketAddress addr;

    /**
     * No network access happens here. The stream wrappers exist before any socket, so they can be
     * handed out early.
     */
    protected FTSocket(final InetSocketAddress addr) throws Exception {
        this.sck = null;

        this.is = new FTSocketInputStream();
        this.os = new FTSocketOutputStream();

        this.addr = addr;
    }

    /**
     * @return // The input stream of this socket
     */
    public final FTSocketInputStream getInputStream() {
        return this.is;
    }

    /**
     * @return // The outputstream of this socket
     */
    public final FTSocketOutputStream getOutputStream() {
        return this.os;
    }

    /**
     * Closes the socket if it is connected.
     * @throws IOException
     */
    public final void close() throws IOException {
        this.ensureClosed();
    }

    private final void connect() throws IOException {
        Debug.addNL("connecting");
        // Three attempts (i = 0, 1, 2). Only the last failure is rethrown; earlier ones are
        // silently retried with a fresh Socket.
        for (int i = 0; i <= 2; ++i) {
            try {
                this.sck = new Socket();
                this.sck.connect(this.addr, FTSettings.TIMEOUT_MS);
                // The existing wrappers are rebound to the new socket streams, so references held
                // by callers stay valid.
                this.is.setInputStream(this.sck.getInputStream());
                this.os.setOutputStream(this.sck.getOutputStream());
                break;
            } catch (final IOException ioe) {
                if (i == 2) {
                    throw ioe;
                }
            }
        }
        Debug.addNL("connected");
    }

    /**
     * Close socket
     *
     * @throws IOException
     */
    private final void ensureClosed() throws IOException {
        if (this.sck != null) {
            // An unconnected socket is left as it is. The next connect replaces it anyway.
            if (this.sck.isConnected()) {
                Debug.addNL("closing previous connection");
                this.sck.close();
            }
        }
    }

    /**
     * Create socket
     */
    private final void ensureClean() {
        if (this.sck == null) {
            Debug.addNL("creating a new socket");
            this.sck = new Socket();
        }
    }

    /**
     * Reopen socket: closes it if connected, waits briefly and connects again.
     *
     * @throws IOException
     */
    protected final void resetSck() throws IOException {
        this.ensureClosed();
        this.ensureClean();

        // short pause before reconnecting
        try {
            // If interrupted, the pause is cut short and the reconnect still goes ahead.
            Thread.sleep(500);
        } catch (final InterruptedException inte) {
            inte.printStackTrace();
        }
        this.connect();
    }
}
