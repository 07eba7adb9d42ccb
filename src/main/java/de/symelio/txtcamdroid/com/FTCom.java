package de.symelio.txtcamdroid.com;

import android.content.Context;

import de.symelio.txtcamdroid.R;
import de.symelio.txtcamdroid.com.model.CameraSettings;
import de.symelio.txtcamdroid.com.model.ExchangeDataCommand;
import de.symelio.txtcamdroid.com.model.ExchangeDataResponse;
import de.symelio.txtcamdroid.com.model.Version;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Public singleton which holds communication parameters and provides functions to communicate with the TXT
 *
 */
public final class FTCom {
    // hidden singleton
    private static FTCom INSTANCE = null;

    // socket addresses to the TXT
    private static final InetSocketAddress ADDR_DATA = new InetSocketAddress(FTSettings.IP, FTSettings.PORT_DATA);
    /**
     * The camera uses its own port, so image traffic never mixes with the command and response
     * pairs on the data socket.
     */
    private static final InetSocketAddress ADDR_CAM = new InetSocketAddress(FTSettings.IP, FTSettings.PORT_CAM);

    // sockets
    private final FTSocket cData;
    private final FTSocket cCam;
    /**
     * These wrappers stay the same objects for the lifetime of FTCom. A reconnect swaps only the
     * socket streams inside them, so the cached references remain usable.
     */
    private final FTSocketInputStream dis;
    private final FTSocketOutputStream dos;
    private final FTSocketInputStream disCam;
    private final FTSocketOutputStream dosCam;

    // receiver of events and sensor data
    private FTComListener listener;
    private final Context ctx;

    // camera settings sent when starting the camera
    private final CameraSettings camSettings = new CameraSettings();

    // commands and responses to interact with the TXT
    private final ExchangeDataCommand exCommand = new ExchangeDataCommand();
    private final ExchangeDataResponse exResponse = new ExchangeDataResponse();

    // control
    private final FTComControl control = new FTComControl();

    /**
     * Creates the sockets and their streams.
     *
     * @param ctx needed to access strings in res/values/...
     * @throws Exception
     */
    private FTCom(final Context ctx) throws Exception {
        this.ctx = ctx;

        // Only the socket objects are created here; no connection is made until resetSck
        // (connectData, startCamera).
        this.cData = new FTSocket(ADDR_DATA);
        this.cCam = new FTSocket(ADDR_CAM);

        // get streams
        this.dis = this.cData.getInputStream();
        this.dos = this.cData.getOutputStream();
        this.disCam = this.cCam.getInputStream();
        this.dosCam = this.cCam.getOutputStream();
    }

    /**
     * Init function needs to be called once.
     *
     * @param ctx
     * @throws Exception
     */
    public static final void initOnce(final Context ctx, FTComListener listener) throws Exception {
        // Later calls keep the existing sockets and only replace the listener.
        if (INSTANCE == null) {
            INSTANCE = new FTCom(ctx);
        }
        INSTANCE.setListener(listener);
    }

    /**
     * the public getter which provides the initialized obj
     *
     * @return
     */
    public static final FTCom get() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        // Every control and sensor access goes through here, so initOnce must run before any
        // FTComControl method.
        throw new RuntimeException("call init() first!");
    }

    /**
     * Sets the listener which receives events and sensor data.
     * @param listener
     */
    public final void setListener(FTComListener listener) {
        this.listener = listener;
    }

    /**
     * connects the data socket which is used to send control data.
     *
     * @throws IOException
     */
    public final void connectData() throws IOException {
        listener.onFTEvent(ctx.getString(R.string.com_connecting), FTEventLevel.STATUS);

        try {
            // Any failure, including runtime exceptions, is reported as this one IOException, and
            // the original cause is dropped.
            this.cData.resetSck();
        } catch (final Throwable t) {
            throw new IOException("Failed to connect to the TXT. Please ensure your WiFi is connected to the TXT's HotSpot.");
        }
    }

    /**
     * Allows control of speed, next motor command etc. to perform basic TXT commands.
     *
     * @return
     */
    protected final ExchangeDataCommand getDataOutput() {
        return this.exCommand;
    }

    /**
     * Allows to get sensor values from the last data response.
     *
     * @return
     */
    protected final ExchangeDataResponse getDataInput() {
        return this.exResponse;
    }

    /**
     * Allows to control the motors, LEDs and sounds and to read the sensors.
     *
     * @return
     */
    public final FTComControl getControl() {
        return this.control;
    }

    /**
     * Closes the data and camera connections to the TXT.
     *
     * @throws IOException
     */
    public final void cleanup() throws IOException {
        Debug.addNL("performing cleanup for FTCom");
        this.cData.close();
        this.cCam.close();
    }

    /**
     * Always consumes exactly 4 bytes. A mismatch throws a RuntimeException, not an IOException,
     * so the caller's protocol sequence stops there.
     */
    private final void readAndAssertResponseCode(final FTSocketInputStream ftdis, final FTResponses expected) throws Exception {
        final int code = ftdis.readInt();
        if (code == expected.getCode()) {
            return;
        }
        debug("response " + expected.toString() + " FAILED!");
        throw new RuntimeException("invalid response code. expected " + expected + " got " + code);
    }

    /**
     * With flush false, the command ID stays in the buffer so its payload can follow and go out in
     * the same write.
     */
    private final void sendCommand(final FTSocketOutputStream dos, final FTCommands cmd, final boolean flush) throws Exception {
        debug("Command:" + cmd);
        dos.writeInt(cmd.getCode());
        if (flush) {
            dos.flush();
        }
    }

    /**
     * Queries the device name and firmware version of the TXT.
     *
     * @throws Exception
     */
    public final void queryStatus() throws Exception {
        sendCommand(this.dos, FTCommands.ftIF2013CommandId_QueryStatus, true);
        readAndAssertResponseCode(this.dis, FTResponses.ftIF2013ResponseId_QueryStatus);

        // read device id
        final byte[] devIdRaw = new byte[16];
        // The device name is a fixed 16-byte field. Padding bytes stay in the string, and decoding
        // uses the platform default charset.
        this.dis.readFully(devIdRaw);
        final String devId = new String(devIdRaw);
        debug("Device: " + devId);

        // read Version on the device
        final int version = this.dis.readInt();
        final Version v = new Version(version);
        this.listener.onVersionNumber(v);
        debug("Version: " + v);

        // short pause after the status query
        Thread.sleep(200);
    }

    /**
     * Stops the online mode on the TXT.
     *
     * @throws Exception
     */
    public final void stopOnline() throws Exception {
        sendCommand(this.dos, FTCommands.ftIF2013CommandId_StopOnline, true);
        readAndAssertResponseCode(this.dis, FTResponses.ftIF2013ResponseId_StopOnline);
    }

    /**
     * Starts the online mode on the TXT.
     *
     * @throws Exception
     */
    public final void startOnline() throws Exception {
        sendCommand(this.dos, FTCommands.ftIF2013CommandId_StartOnline, false);
        final byte[] data = new byte[64];
        // StartOnline carries a 64-byte all-zero payload after the command ID. The ID and payload
        // are sent as one 68-byte flush.
        this.dos.write(data, 0, 64);
        this.dos.flush();

        readAndAssertResponseCode(this.dis, FTResponses.ftIF2013ResponseId_StartOnline);
    }

    /**
     * Stops the running camera.
     *
     * @throws Exception
     */
    public final void stopCamera() throws Exception {
        sendCommand(this.dos, FTCommands.ftIF2013CommandId_StopCameraOnline, true);
        readAndAssertResponseCode(this.dis, FTResponses.ftIF2013ResponseId_StopCameraOnline);
    }

    /**
     * This will start/restart the camera and configure it for the provided resolution and framerate.
     * After starting, you'll have to use {@link #getFrame(byte[])} to receive images from it.
     *
     * @param camWidth
     * @param camHeight
     * @param camFps
     * @throws Exception
     */
    public final void startCamera(int camWidth, int camHeight, int camFps) throws Exception {
        listener.onFTEvent(ctx.getString(R.string.com_starting_camera), FTEventLevel.STATUS);
        sendCommand(this.dos, FTCommands.ftIF2013CommandId_StartCameraOnline, false);
        camSettings.set(camWidth, camHeight, camFps);
        // Order matters: command ID, then settings, then flush, so the TXT receives them as one
        // message before it answers.
        camSettings.sendTo(this.dos);
        this.dos.flush();
        readAndAssertResponseCode(this.dis, FTResponses.ftIF2013ResponseId_StartCameraOnline);

        // The camera socket is connected only after the TXT has acknowledged the start. getFrame
        // cannot be used before this returns.
        Thread.sleep(250);
        this.cCam.resetSck();
    }

    /**
     * Performs the data exchange command with the TXT.
     * The response is read into the data input and passed to the listener.
     *
     * @throws Exception
     */
    public final void exchangeData() throws Exception {
        sendCommand(this.dos, FTCommands.ftIF2013CommandId_ExchangeData, false);
        this.exCommand.sendTo(this.dos);
        this.dos.flush();
        // The response code must be read before the payload, because both arrive on the same
        // stream.
        readAndAssertResponseCode(this.dis, FTResponses.ftIF2013ResponseId_ExchangeData);
        this.exResponse.readFrom(this.dis);
        // Runs after readFrom so the end-stop check sees the fresh sensor values. A stop it issues
        // goes out only with the next exchangeData.
        this.control.protectedCamera(this.control.curCamMotorSpeed);
        this.listener.onSensorData(this.control);
    }

    /**
     * Will request the next image from the TXT and return the used image size in bytes.
     *
     * @param buffer receives the image data
     * @return
     * @throws Exception
     */
    public final int getFrame(final byte[] buffer) throws Exception {
        // Each frame is requested by sending this acknowledge on the camera socket. One call means
        // one request and one frame.
        sendCommand(this.dosCam, FTCommands.ftIF2013AcknowledgeId_CameraOnlineFrame, true);

        readAndAssertResponseCode(this.disCam, FTResponses.ftIF2013DataId_CameraOnlineFrame);
        /*
         * DWORD dwPackageSize;	// contains overall size of this data package including this CWORD
		 * WORD wFrames;			// contains no of frames received from camera
		 * WORD wFrame;				// no of frame in this image, if the image is compiled by several frames from the camera
		 * DWORD dwImageSize;		// size of this frame of image
		 */

        disCam.readInt(); // dwPackageSize
        disCam.readShort(); // wFrames
        disCam.readShort(); // wFrame no of this frame packet
        disCam.readInt(); // dwFrameSize
        // The header is 4+2+2+4 bytes, and this fifth int gives the number of image bytes that
        // follow.
        final int dwImageSize = disCam.readInt();

        // This check runs before any image bytes are read from the stream.
        if (buffer.length < dwImageSize) {
            throw new IOException("the provided buffer is to small for the image which needs " + dwImageSize + " bytes");
        }

        disCam.readFully(buffer, 0, dwImageSize);
        return dwImageSize;
    }

    /**
     * Forwards a debug message to the listener.
     * @param msg message
     */
    private final void debug(final String msg) {
        this.listener.onFTEvent(msg, FTEventLevel.INFO);
    }
}
