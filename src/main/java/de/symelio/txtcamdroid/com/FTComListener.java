package de.symelio.txtcamdroid.com;

import de.symelio.txtcamdroid.com.model.Version;

/**
 * Interface which is needed to act on events like sensor value changes and new communication events.
 * These events get triggered by the FTCom-class
 */
public interface FTComListener {
    /**
     *
     * @param msg
     * @param level level of the event
     */
    void onFTEvent(String msg, FTEventLevel level);

    /**
     * Will be fired when a new version number from the TXT got received.
     * @param v The version number of the device.
     */
    void onVersionNumber(Version v);

    /**
     * Will be fired when a new set of data / sensor values is available.
     */
    void onSensorData(FTComControl ctrl);
}
