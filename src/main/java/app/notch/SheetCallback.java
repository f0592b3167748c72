/*
 * One object serves three interfaces, but each method casts owner to a different type, so only the
 * method matching the owner it was built with may be called; any other ends in ClassCastException.
 * mode is read by each method in its own way: as a sheet state, as a slider variant, or as the
 * selector for the music rule.
 */
package app.notch;

import android.media.session.MediaController;
import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shared callback whose behaviour depends on the owner it was built with: it forwards the bound
 * mode to a {@link SideSheetBehavior}, reacts to slider values of a {@link GeometrySliderController},
 * or decides for a {@link MusicIslandController} whether music may be shown.
 */
public final class SheetCallback implements ClickListener, ValueProvider, ViewFilter {
    public final int mode;
    public final Object owner;
    public SheetCallback(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }
    @Override
    public boolean matches(View view) {
        // Always returns true after applying the state, whatever view is passed.
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) owner;
        sideSheetBehavior.setState(mode);
        return true;
    }
    @Override
    public void onValueCommitted(float value) {
        GeometrySliderController appPreferencesOverlayController = (GeometrySliderController) owner;
        NotchPreviewController appleLiveActivityController = appPreferencesOverlayController.host;
        // Nothing changes when the preview host refuses; mode 6 also rescales the geometry after
        // the value and alpha are applied.
        if (appleLiveActivityController.canShowPreview()) {
            appPreferencesOverlayController.applyValue(value);
            // Alpha follows the slider's current value, not the value passed in.
            appPreferencesOverlayController.updateButtonAlpha(appPreferencesOverlayController.slider.getValue());
            if (mode == 6) {
                appleLiveActivityController.applyGeometryScale();
            }
        }
    }
    @Override
    public Object get() {
        MusicIslandController musicIslandController = (MusicIslandController) owner;
        // Modes 0 and 1 always yield false, as does an active controller or playback; only mode 3
        // looks up sessions, and for other modes packageHasSession stays true, so they can yield
        // true only in mode 2 when idle.
        int i = mode;
        MediaSessionTracker2 mediaController = musicIslandController.host.mediaCtl;
        mediaController.checkOwnership();
        boolean hasActiveController = mediaController.activeController != null;
        boolean playing = musicIslandController.isPlaying();
        boolean packageHasSession = true;
        if (i == 3) {
            MediaSessionTracker2 tracker = musicIslandController.host.mediaCtl;
            tracker.checkOwnership();
            DeferredValue supplier = tracker.packageNameSupplier;
            String packageName = supplier == null ? null : (String) supplier.get();
            // The supplied name wins and the last remembered name is the fallback when it is null
            // or empty; if both are empty no lookup is made and mode 3 yields false.
            if (packageName == null || packageName.isEmpty()) {
                packageName = tracker.lastPackageName;
            }
            if (packageName == null || packageName.isEmpty()) {}
            else {
                // Any exception, including a SecurityException from getActiveSessions, leaves packageHasSession
                // true.
                try {
                    List activeSessions;
                    activeSessions = tracker.sessionManager.getActiveSessions(tracker.listenerComponent);
                    if (activeSessions != null) {
                        ArrayList arrayList = new ArrayList();
                        Iterator it = activeSessions.iterator();
                        while (it.hasNext()) {
                            arrayList.add(((MediaController) it.next()).getPackageName());
                        }
                        // Example: mode 3, idle, with the package resolved but absent from the
                        // active sessions' package names yields true; if present, it yields false.
                        packageHasSession = arrayList.contains(packageName);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return (i == 0 || i == 1 || hasActiveController || playing || (i != 2 && packageHasSession)) ? false : true;
    }
}
