package de.symelio.txtcamdroid.com;

/**
 * Public constants for the communication between the app and TXT(s)
 *
 */
public class FTSettings {
    public static final boolean DEBUG = false;

    // connection
    public static final String IP = System.getProperty("txt.ip", "192.168.8.2");
    /**
     * Commands and status use the data port; images use the camera port.
     */
    public static final int PORT_DATA = 65000;
    public static final int PORT_CAM = 65001;

    // camera
    public static final int CAMERA_WIDTH = 320;
    public static final int CAMERA_HEIGHT = 240;
    /**
     * Input indices checked by FTComControl.protectedCamera.
     */
    public static final int CAMERA_PROTECTION_SENSOR_UPPER = 0;
    public static final int CAMERA_PROTECTION_SENSOR_LOWER = 1;
    public static final int CAMERA_FPS = 25;

    /**
     * Timeout for each connect attempt. With three attempts, a failed connect can take about 12 s
     * plus the reconnect pause.
     */
    public static final int TIMEOUT_MS = 1000 * 4;
}
