// Stand-in for Play services' CommonStatusCodes: names of the status codes.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int NETWORK_ERROR = 7;
    public static final int INTERNAL_ERROR = 8;
    public static final int DEVELOPER_ERROR = 10;

    protected CommonStatusCodes() {}

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case 0: return "SUCCESS";
            case NETWORK_ERROR: return "NETWORK_ERROR";
            case INTERNAL_ERROR: return "INTERNAL_ERROR";
            case DEVELOPER_ERROR: return "DEVELOPER_ERROR";
            case 12500: return "SIGN_IN_FAILED";
            case 12501: return "SIGN_IN_CANCELLED";
            case 12502: return "SIGN_IN_CURRENTLY_IN_PROGRESS";
            // Codes not listed here get this text, though the library names many more.
            default: return "unnamed code " + statusCode;
        }
    }
}
