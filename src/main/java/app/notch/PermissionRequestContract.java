package app.notch;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * The launch contract of a result launcher, by kind: 0 asks for runtime permissions (String[] in,
 * a map of grants out), 1 starts an activity (Intent in, ActivityResult out), 2 starts an intent
 * sender such as the companion-device chooser (IntentSenderRequest in, ActivityResult out).
 */
public final class PermissionRequestContract extends ActivityResultContract<Object, Object> {
    public final ActivityResultContract contract;

    public PermissionRequestContract(int kind) {
        this.contract = kind == 0 ? new ActivityResultContracts.RequestMultiplePermissions()
                : kind == 1 ? new ActivityResultContracts.StartActivityForResult()
                : new ActivityResultContracts.StartIntentSenderForResult();
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        return contract.createIntent(context, input);
    }

    /** Permissions that are all granted already answer at once, without a dialog. */
    @Override
    public SynchronousResult<Object> getSynchronousResult(Context context, Object input) {
        return contract.getSynchronousResult(context, input);
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        return contract.parseResult(resultCode, intent);
    }
}
