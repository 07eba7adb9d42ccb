package de.symelio.txtcamdroid.com;

/**
 * All responses listed in here should be received over TCP from the TXT.
 * Each has its protocol code and a name used only for debug output.
 */
public enum FTResponses {
    /**
     * Each code is compared against a 4-byte little-endian int from readInt. The name appears only
     * in debug and exception text.
     */
    ftIF2013ResponseId_QueryStatus(-1161203138, "Resp_Status"), ftIF2013ResponseId_StartOnline(-899113099, "Resp_Online"), ftIF2013ResponseId_StopOnline(-67764014, "Resp_Offline"), ftIF2013ResponseId_ExchangeData(1324330049, "Resp_Data"), ftIF2013ResponseId_StartCameraOnline(-817778098, "Resp_CameraOn"), ftIF2013DataId_CameraOnlineFrame(-1111304287, "Resp_CameraFrame"), ftIF2013ResponseId_StopCameraOnline(1262231222, "Resp_CameraOff");

    private final int code;
    private final String name;

    private FTResponses(final int code, final String name) {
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
