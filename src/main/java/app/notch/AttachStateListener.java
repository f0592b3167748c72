/*
 * Reacts to a view being attached to or detached from its window, with the branch chosen by kind.
 * Kind 0 links a NotchController2 to its attached views: it counts them in state, so only the
 * first attach registers listeners and loads preferences, and only the last detach unregisters
 * them. Kind 1 runs a fragment manager's pending transactions on attach. Any other kind, which the
 * activity constructor sets to 2, registers a SidecarCompat with the activity's window token on
 * the first attach and removes itself. target and sidecar are untyped and cast per kind, so they
 * must match the kind given.
 */
package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

import androidx.window.layout.SidecarCompat;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    /**
     * 0 selects the controller branch, 1 the fragment manager branch, and any other value the
     * sidecar branch.
     */
    public final int kind;
    public final Object target;
    /**
     * Holds a PreDrawHandler for kind 0 and a SidecarCompat for the default branch; kind 1 never
     * reads it.
     */
    public final Object sidecar;

    /**
     * The caller must pair the types with kind: for kind 0, target is a NotchController2 and arg a
     * PreDrawHandler; for kind 1, target is a FragmentManager.
     */
    public AttachStateListener(Object target, int kind, Object arg) {
        this.kind = kind;
        this.target = target;
        this.sidecar = arg;
    }

    /**
     * The activity is held through a WeakReference, so this listener does not keep it reachable
     * once nothing else does.
     */
    public AttachStateListener(SidecarCompat sidecarCompat, Activity activity) {
        this.kind = 2;
        Preconditions.checkParameterNonNull(sidecarCompat, "sidecarCompat");
        this.sidecar = sidecarCompat;
        this.target = new WeakReference<>(activity);
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        switch (this.kind) {
            case 0:
                v.getViewTreeObserver().addOnPreDrawListener((PreDrawHandler) this.sidecar);
                NotchController2 notchController = (NotchController2) this.target;
                // state counts attached views, e.g. two attaches take it from 0 to 1, which
                // registers, and then from 1 to 2, which skips.
                int i = notchController.state;
                notchController.state = i + 1;
                if (i == 0) {
                    // The first attach makes this controller the static instance, registers
                    // attachTask on both preference stores and stateManager for component
                    // callbacks, then loads the preferences so current values take effect.
                    NotchController2.instance = notchController;
                    SharedPreferences sharedPreferences = notchController.prefs;
                    PreferenceChangeListener preferenceChangeListener = notchController.attachTask;
                    sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
                    notchController.timePrefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
                    notchController.themedContext.registerComponentCallbacks(notchController.stateManager);
                    notchController.loadPreferences();
                    return;
                }
                return;
            case 1:
                // A fragment inflated from a layout tag: once its view is attached, the fragment
                // manager runs what is pending, which moves the fragment to its expected state and
                // completes its view's enter effects.
                ((androidx.fragment.app.FragmentManager) this.target).executePendingTransactions();
                return;
            default:
                Preconditions.checkParameterNonNull(v, "view");
                // Removed before anything else, so the token lookup and registration are tried on
                // one attach only, even when the activity or token is missing and nothing gets
                // registered.
                v.removeOnAttachStateChangeListener(this);
                Activity activity = (Activity) ((WeakReference) this.target).get();
                IBinder token = null;
                Window window = activity != null ? activity.getWindow() : null;
                WindowManager.LayoutParams attributes = window != null ? window.getAttributes() : null;
                if (attributes != null) {
                    token = attributes.token;
                }
                // The activity may already have been collected, or its window may have no token
                // yet; in either case the sidecar is not registered.
                if (activity != null && token != null) {
                    ((SidecarCompat) this.sidecar).register(token, activity);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        switch (this.kind) {
            case 0:
                v.getViewTreeObserver().removeOnPreDrawListener((PreDrawHandler) this.sidecar);
                NotchController2 notchController = (NotchController2) this.target;
                // Each detach decrements the count; reaching zero undoes the first attach's
                // registrations.
                int i = notchController.state - 1;
                notchController.state = i;
                if (i == 0) {
                    SharedPreferences sharedPreferences = notchController.prefs;
                    PreferenceChangeListener preferenceChangeListener = notchController.attachTask;
                    sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
                    notchController.timePrefs.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
                    notchController.themedContext.unregisterComponentCallbacks(notchController.stateManager);
                    // The static instance is cleared only if it still refers to this controller,
                    // so another controller that took its place stays set.
                    if (NotchController2.instance == notchController) {
                        NotchController2.instance = null;
                        return;
                    }
                    return;
                }
                return;
            case 1:
                return;
            default:
                // Only checks the view; the listener removed itself on attach.
                Preconditions.checkParameterNonNull(v, "view");
                return;
        }
    }
}
