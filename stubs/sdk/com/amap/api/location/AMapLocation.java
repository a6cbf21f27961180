// Stand-in for the AMap location SDK's AMapLocation: one fix, or the error code and text telling
// why there is none (error code 0 means a fix).
package com.amap.api.location;

public class AMapLocation {
    static final int OK = 0;
    static final int NO_FIX = 4;
    static final int NO_PERMISSION = 12;

    private final int errorCode;
    private final String errorInfo;
    private final double latitude;
    private final double longitude;

    AMapLocation(double latitude, double longitude) {
        this(OK, "success", latitude, longitude);
    }

    AMapLocation(int errorCode, String errorInfo) {
        this(errorCode, errorInfo, 0, 0);
    }

    private AMapLocation(int errorCode, String errorInfo, double latitude, double longitude) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
