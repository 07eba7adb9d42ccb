package de.symelio.txtcamdroid.com;

/**
 * All commands listed in here are sent over TCP to the TXT.
 * Each has its protocol code and a name used only for debug output.
 *
 */
public enum FTCommands {
    /**
     * Each code goes on the wire as a 4-byte little-endian int via writeInt. The name is used only
     * for toString.
     */
    ftIF2013CommandId_QueryStatus(-601808486, "Cmd_Status"), ftIF2013CommandId_StartOnline(373290525, "Cmd_Online"), ftIF2013CommandId_StopOnline(-1679488980, "Cmd_Offline"), ftIF2013CommandId_ExchangeData(-868902982, "Cmd_Data"), ftIF2013CommandId_StartCameraOnline(-2010496858, "Cmd_CameraOn"), ftIF2013AcknowledgeId_CameraOnlineFrame(-1381982278, "Cmd_CameraFrame"), ftIF2013CommandId_StopCameraOnline(398663471, "Cmd_CameraOff");

    private final int code;
    private final String name;

    private FTCommands(final int code, final String name) {
        this.code = code;
        this.name = name;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
