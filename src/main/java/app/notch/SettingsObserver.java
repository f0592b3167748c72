/*
 * Forwards content changes to one of several targets, chosen by kind. The framework delivers
 * changes through onChange(boolean, Uri), which handles kinds 0, 3 and 4 itself. Every other kind
 * goes to the base implementation, which calls onChange(boolean), where kinds 1 and 2 are handled.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public final class SettingsObserver extends ContentObserver {
    public final int kind;
    public final Object target;

    /**
     * The target is stored as a plain Object and cast by kind, so its type must match the kind it
     * is paired with.
     */
    public SettingsObserver(AutoCloseable autoCloseable, Handler handler, int kind) {
        super(handler);
        this.kind = kind;
        this.target = autoCloseable;
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean selfChange) {
        switch (this.kind) {
            case 1:
                DisablePopups popups = (DisablePopups) this.target;
                // This acts once: the flag is cleared and the observer unregistered before the
                // permission UI is refreshed.
                if (popups.canUpdateUi() && popups.awaitingResume && AppSupport.isNotifServiceEnabled(popups.activity)) {
                    popups.awaitingResume = false;
                    popups.unregisterObserver();
                    popups.refreshPermissionUi();
                    return;
                }
                return;
            case 2:
                NotchOrientation.onScreenChanged((Context) this.target, true);
                return;
            case 3:
            default:
                // Kind 3 and unlisted kinds get only the base-class behaviour.
                super.onChange(selfChange);
                return;
            case 4:
                ((QuickContentController) this.target).requestRefresh();
                return;
        }
    }

    /** Reacts as to a change of the observed setting, for callers that learn of it elsewhere. */
    public void refresh() {
        // With a null uri, an attached kind 4 target never matches the brightness uri, so it
        // requests a refresh instead of syncing sliders. Kinds 1 and 2 pass through to the boolean
        // overload.
        onChange(false, null);
    }

    /** The island's observer: reacts as kind 2, on the main thread, for the island's service. */
    public SettingsObserver(IslandContext island) {
        super(new Handler(Looper.getMainLooper()));
        this.kind = 2;
        this.target = island.service;
    }

    public SettingsObserver(Handler handler, Context context) {
        super(handler);
        this.kind = 2;
        this.target = context;
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean selfChange, Uri uri) {
        switch (this.kind) {
            case 0:
                FeatureRoute route = (FeatureRoute) this.target;
                // The return to the feature happens only while the activity is alive and
                // AppSupport.isNotifServiceEnabled reports true.
                if (route.isActivityAlive() && AppSupport.isNotifServiceEnabled((Activity) route.owner)) {
                    route.returnToFeature();
                    return;
                }
                return;
            case 1:
            case 2:
            default:
                super.onChange(selfChange, uri);
                return;
            case 3:
                FeatureRoute route2 = (FeatureRoute) this.target;
                // Same as kind 0, except the music observer is also unregistered after returning
                // to the feature.
                if (route2.isActivityAlive() && AppSupport.isNotifServiceEnabled((Activity) route2.owner)) {
                    route2.returnToFeature();
                    route2.unregisterMusicObserver();
                    return;
                }
                return;
            case 4:
                QuickContentController quickContentController = (QuickContentController) this.target;
                if (quickContentController.isAttached()) {
                    // A brightness change only resyncs the sliders, and any other uri requests a
                    // full refresh. Nothing happens while the controller is detached.
                    if (Settings.System.getUriFor("screen_brightness").equals(uri)) {
                        quickContentController.syncSliders();
                        return;
                    } else {
                        quickContentController.requestRefresh();
                        return;
                    }
                }
                return;
        }
    }
}
