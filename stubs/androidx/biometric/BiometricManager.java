// Stand-in for androidx.biometric's BiometricManager: answers from the device's fingerprint feature.
package androidx.biometric;

import android.content.Context;
import android.content.pm.PackageManager;

public class BiometricManager {
    public static final int BIOMETRIC_SUCCESS = 0;
    public static final int BIOMETRIC_ERROR_NO_HARDWARE = 12;

    public interface Authenticators {
        int BIOMETRIC_WEAK = 0x00FF;
    }

    private final Context context;

    private BiometricManager(Context context) {
        this.context = context;
    }

    public static BiometricManager from(Context context) {
        return new BiometricManager(context);
    }

    /**
     * The authenticators are ignored and enrolment is not checked, so unlike androidx this never
     * reports that no fingerprint is enrolled.
     */
    public int canAuthenticate(int authenticators) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
                ? BIOMETRIC_SUCCESS : BIOMETRIC_ERROR_NO_HARDWARE;
    }
}
