package app.notch;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.zentenix.notchscreenview.activity.NotchByAppColorActivity;

import java.lang.ref.WeakReference;

/**
 * Outcome of the app-colour gate request. Kind 0 (granted) opens the app colour page, kind 1
 * (timed out or refused) tells the user it cannot open now. Either way the request is dropped from
 * AppColorGate. The activity is held weakly, so a destroyed one just ends the callback.
 */
public final class GateCallback implements Runnable {
    public final WeakReference activityRef;
    public final int kind;

    public GateCallback(WeakReference activityRef, int kind) {
        this.activityRef = activityRef;
        this.kind = kind;
    }

    @Override
    public void run() {
        Activity activity = (Activity) activityRef.get();
        if (activity == null) {
            return;
        }
        AppColorGate.dialogs.remove(activity);
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (kind == 0) {
            activity.startActivity(new Intent(activity, NotchByAppColorActivity.class));
        } else {
            Toast.makeText(activity, "功能暂时无法打开，请稍后重试", Toast.LENGTH_LONG).show();
        }
    }
}
