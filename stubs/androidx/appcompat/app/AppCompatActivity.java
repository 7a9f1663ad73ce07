// Stand-in for androidx.appcompat's AppCompatActivity: a plain Activity with activity-result launchers.
// A launcher starts its contract's intent for a result, or asks its permissions; the answer goes through the contract to the callback.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;

import java.util.ArrayList;
import java.util.List;

public class AppCompatActivity extends Activity {
    /** Request codes of the registered launchers start here; entry i is {contract, callback}. */
    private static final int FIRST_REQUEST_CODE = 0xA000;
    private final List<Object[]> registered = new ArrayList<>();

    /**
     * androidx throws when an activity registers after it has started; this stub accepts
     * registration at any time. Its request codes follow registration order from a fixed base,
     * where androidx draws them at random.
     */
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract,
                                                                      ActivityResultCallback<O> callback) {
        int requestCode = FIRST_REQUEST_CODE + registered.size();
        registered.add(new Object[]{contract, callback});
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                Intent intent = contract.createIntent(AppCompatActivity.this, input);
                if (RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    requestPermissions(intent.getStringArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS), requestCode);
                } else {
                    startActivityForResult(intent, requestCode);
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private void dispatchResult(int requestCode, int resultCode, Intent data) {
        int i = requestCode - FIRST_REQUEST_CODE;
        if (i < 0 || i >= registered.size()) return;
        ActivityResultContract<?, Object> contract = (ActivityResultContract<?, Object>) registered.get(i)[0];
        ((ActivityResultCallback<Object>) registered.get(i)[1]).onActivityResult(contract.parseResult(resultCode, data));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatchResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dispatchResult(requestCode, RESULT_OK,
                new Intent().putExtra(RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults));
    }
}
