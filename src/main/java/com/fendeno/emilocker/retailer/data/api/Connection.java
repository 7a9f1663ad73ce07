/*
 * Holds shared constants for the server addresses, a preference name, a log tag and the platform's
 * managed-provisioning intent keys. It also has a static helper that reports whether the device
 * currently has a connected network.
 */
package com.fendeno.emilocker.retailer.data.api;

import android.content.Context;
import android.net.ConnectivityManager;

public class Connection {

    /**
     * If this is used as the Retrofit base URL, the trailing slash is required. Relative Api paths
     * such as Retailer/loginRetailer then resolve under the v2 segment.
     */
    public static final String URL = "https://server.example/api/v2/";
    public static final String SERVER_IMAGE_URL = "https://server.example/";
    public static boolean isLocal = false;

    public static final String TOKEN = "token";
    public static final String TAG = "RETAILER";
    public static final String PREF_NAME = "tokenStatus";

    /**
     * These strings must match the platform's managed-provisioning action and extra keys
     * character for character, because the action and the extras are looked up by exact string.
     */
    public static final String PROVISIONING_ADMIN_EXTRAS_BUNDLE = "android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE";
    public static final String PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION = "android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION";
    public static final String PROVISIONING_DEVICE_ADMIN_SIGNATURE_CHECKSUM = "android.app.extra.PROVISIONING_DEVICE_ADMIN_SIGNATURE_CHECKSUM";
    public static final String PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED = "android.app.extra.PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED";
    public static final String PROVISIONING_ALLOW_OFFLINE = "android.app.extra.PROVISIONING_ALLOW_OFFLINE";
    public static final String PROVISIONING_SKIP_ENCRYPTION = "android.app.extra.PROVISIONING_SKIP_ENCRYPTION";
    public static final String PROVISIONING_SKIP_EDUCATION_SCREENS = "android.app.extra.PROVISIONING_SKIP_EDUCATION_SCREENS";
    public static final String PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME = "android.app.extra.PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME";
    public static final String ACTION_PROVISION_MANAGED_DEVICE = "android.app.action.PROVISION_MANAGED_DEVICE";


    /**
     * Returns true only when a non-null context yields an active network that reports both
     * available and connected. A null context, no active network, or a network that is available
     * but still connecting gives false.
     */
    public static boolean checkConnection(Context context) {
        if (context != null) {
            ConnectivityManager cM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cM.getActiveNetworkInfo() != null && cM.getActiveNetworkInfo().isAvailable() && cM.getActiveNetworkInfo().isConnected()) {
                return true;
            }else return false;
        }else return false;
    }
}
