// Stand-in for androidx.biometric's BiometricPrompt: the fingerprint sensor is a device, so this hands the request
// on to the platform's FingerprintManager and reports a recognised finger to the callback on the given executor.
package androidx.biometric;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

public class BiometricPrompt {

    /** Told when a finger is recognised; a miss, an error or a cancel is not reported here. */
    public abstract static class AuthenticationCallback {
        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }
    }

    public static class AuthenticationResult {
    }

    /** What the system prompt would show; the platform service here shows nothing. */
    public static class PromptInfo {
        public static class Builder {
            public Builder setTitle(CharSequence title) {
                return this;
            }

            public Builder setNegativeButtonText(CharSequence text) {
                return this;
            }

            public PromptInfo build() {
                return new PromptInfo();
            }
        }
    }

    private final Activity activity;
    private final Executor executor;
    private final AuthenticationCallback callback;

    public BiometricPrompt(Activity activity, Executor executor, AuthenticationCallback callback) {
        this.activity = activity;
        this.executor = executor;
        this.callback = callback;
    }

    public void authenticate(PromptInfo info) {
        activity.getSystemService(FingerprintManager.class).authenticate(null, new CancellationSignal(), 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        executor.execute(() -> callback.onAuthenticationSucceeded(new AuthenticationResult()));
                    }
                }, null);
    }
}
