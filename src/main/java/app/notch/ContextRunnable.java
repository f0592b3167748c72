/*
 * Runs one of several context-bound jobs picked by an integer kind, so a single Runnable class can
 * be posted for each. Kind 0 reconciles each active controller's recorded display size. It then
 * does one of three things: reapplies a fixed-landscape config, falls back to a full display
 * change, or applies a fresh snapshot in place and recomputes notch x, y and gravity for every
 * registered root layout. Kind 1 runs a queued display change, kind 2 refreshes a render key, kind
 * 3 records package evidence in private preferences, and kind 4 loads motion data. Any other kind
 * plays tap haptics.
 */
package app.notch;

import android.content.Context;
import android.util.Log;

import cook.display.CookOrientationRootLayout;

import java.util.ArrayList;

/**
 * kind is fixed at construction and selects the branch in run; every value other than 0 to 4,
 * negatives included, takes the default branch.
 */
public final class ContextRunnable implements Runnable {
    public final int kind;
    public final Context context;

    public ContextRunnable(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // The force flag is captured before it is cleared so it still steers this run.
                // Both flags are cleared before any early exit, so a new request can be queued
                // even when this run stops at the next check.
                boolean resetTriedBounds = NotchOrientation.pendingForce;
                NotchOrientation.pendingForce = false;
                NotchOrientation.sizeRefreshPending = false;
                // A runnable posted for a different context, or a run with no registered layouts,
                // stops here with the flags already cleared.
                if (NotchOrientation.appContext != context || NotchOrientation.layouts.isEmpty()) {
                    break;
                }
                CountDisplayController.checkMainThread();
                // The map's values are copied into a list, so the loop walks a fixed snapshot of
                // the controllers.
                ArrayList<CountDisplayController> glows = new ArrayList<>(CountDisplayController.geometryWriters.values());
                int glowCount = glows.size();
                for (int glowIndex = 0; glowIndex < glowCount; glowIndex++) {
                    CountDisplayController controller = glows.get(glowIndex);
                    if (!controller.isActive()) {
                        continue;
                    }
                    NotchSettings currentSettings = controller.settings;
                    // If the settings coordinates differ from the last recorded size (say 1080
                    // recorded, 1200 now), the snapshot and transform are dropped, the controller
                    // is marked fresh and 1200 becomes the new recorded size. If the size is
                    // unchanged, a controller that is ready but has no snapshot saves its window
                    // offset instead.
                    if (currentSettings.getXCoordinate() != controller.lastDisplayWidth || currentSettings.getYCoordinate() != controller.lastDisplayHeight) {
                        controller.hasSnapshot = false;
                        controller.fresh = true;
                        controller.viewTransform = null;
                        controller.lastDisplayWidth = currentSettings.getXCoordinate();
                        controller.lastDisplayHeight = currentSettings.getYCoordinate();
                    } else if (controller.isReadyToShow() && !controller.hasSnapshot) {
                        controller.saveWindowOffset();
                    }
                }
                // generation is bumped only on a forced run.
                if (resetTriedBounds) {
                    NotchOrientation.generation++;
                }
                // In fixed-landscape mode only the display config is reapplied, plus collapsed
                // sizes and relayout when forced; the snapshot path below is skipped.
                if (CompatHelper.shouldShowFixedNotchInLandscape(context)) {
                    NotchOrientation.applyDisplayConfig(context);
                    if (resetTriedBounds) {
                        for (CookOrientationRootLayout layout : NotchOrientation.layouts) {
                            NotchOrientation.updateCollapsedSize(layout);
                            layout.requestLayout();
                        }
                    }
                    break;
                }
                ThemeSnapshot snapshot = CallLabels.computeNotchLayout(context, NotchOrientation.findPrimaryLayout());
                // A missing snapshot, or any transition or switch in progress, defers to the full
                // display-change handler without forcing.
                if (snapshot == null || NotchOrientation.transitioning || NotchOrientation.switching || NotchOrientation.transitionState.isActive()) {
                    NotchOrientation.onDisplayChanged(context, false);
                    break;
                }
                TransitionState transition = NotchOrientation.transitionState;
                ThemeConfig nextConfig = snapshot.config;
                boolean sameDisplay = NotchOrientation.canShowNotch(context, snapshot);
                // The in-place update below needs several conditions: transition state 1, the
                // feature enabled, canShowNotch true, and a current config that is compatible and
                // equal in width, height and all four insets. Any single difference routes to
                // onDisplayChanged instead.
                if (transition.state != 1 || !NotchOrientation.enabled || !sameDisplay
                        || transition.current == null || !transition.current.isCompatibleWith(nextConfig)
                        || transition.current.width != nextConfig.width
                        || transition.current.height != nextConfig.height
                        || transition.current.insetLeft != nextConfig.insetLeft
                        || transition.current.insetTop != nextConfig.insetTop
                        || transition.current.insetRight != nextConfig.insetRight
                        || transition.current.insetBottom != nextConfig.insetBottom) {
                    NotchOrientation.onDisplayChanged(context, false);
                    break;
                }
                // version rises only when equals reports a real difference, so an identical
                // snapshot does not count as a change.
                if (!nextConfig.equals(transition.current)) {
                    transition.version++;
                }
                // Pointing previous and current at the new config and clearing both flags marks
                // the transition as settled on it.
                transition.previous = nextConfig;
                transition.current = nextConfig;
                transition.pendingChange = false;
                transition.deferred = false;
                NotchOrientation.currentConfig = snapshot;
                NotchOrientation.pendingConfig = snapshot;
                CallLabels.applyConfiguration(context, snapshot);
                // Position inputs are rotation, whether the display is wider than tall (2400 by
                // 1080 gives true), fixed-landscape mode, the top-left of the owner's geometry,
                // and display and notch sizes; the result triple is stored as x, y and gravity.
                ViewBounds screenBounds = AppHolder.requireOrientationOwner().computeNotchGeometry();
                int displayRotation = snapshot.config.rotation;
                boolean horizontalDisplay = snapshot.config.width > snapshot.config.height;
                boolean fixedLandscape = NotchOrientation.isFixedLandscape(snapshot);
                int stableLeft = screenBounds.left;
                int stableTop = screenBounds.top;
                IntTriple bounds = SiriSettings.computeLayout(displayRotation, horizontalDisplay,
                        fixedLandscape, stableLeft, stableTop,
                        snapshot.config.width, snapshot.config.height, snapshot.notchWidth, snapshot.notchHeight);
                NotchOrientation.notchX = bounds.first;
                NotchOrientation.notchY = bounds.second;
                NotchOrientation.gravity = bounds.third;
                AppHolder.requireOrientationOwner();
                // The static lock on AppHolder.class is the same monitor its synchronized static
                // methods use, so lastTarget is cleared under it.
                synchronized (AppHolder.class) {
                    AppHolder.lastTarget = null;
                }
                // Each layout gets its collapsed size recomputed and the new layout applied before
                // both a relayout and a redraw are requested.
                for (CookOrientationRootLayout layout : NotchOrientation.layouts) {
                    NotchOrientation.updateCollapsedSize(layout);
                    NotchOrientation.applyLayoutSafely(layout);
                    layout.requestLayout();
                    layout.invalidate();
                }
                break;
            }
            case 1: {
                // The queued flag is cleared before the handler runs so another display change can
                // be posted during it; the force flag is read, cleared and passed as the apply
                // argument.
                NotchOrientation.displayChangePending = false;
                boolean apply = NotchOrientation.forcePending;
                NotchOrientation.forcePending = false;
                NotchOrientation.onDisplayChanged(context, apply);
                break;
            }
            case 2: {
                try {
                    RenderAssetLoader.refreshRenderKey(context);
                } catch (Throwable e) {
                    Log.i("CookRenderAsset", "refresh=failed");
                } finally {
                    // Resetting the started flag in finally lets a later refresh begin whether
                    // this one succeeded or threw; a failure is only logged.
                    RenderAssetLoader.keyRefreshStarted.set(false);
                }
                break;
            }
            case 3:
                Context appContext = context;
                try {
                    // All evidence fields go into one editor batch written with apply, which
                    // updates memory at once and writes the file in the background.
                    SecurityEvidence evidence = PackageIntegrityChecker.buildEvidence(appContext);
                    appContext.getApplicationContext()
                            .getSharedPreferences("cook_security_observe_v2", Context.MODE_PRIVATE)
                            .edit()
                            .putInt("package_identity_code", evidence.packageIdentityCode)
                            .putInt("archive_structure_code", evidence.archiveStructureCode)
                            .putInt("manifest_surface_code", evidence.manifestSurfaceCode)
                            .putInt("native_runtime_code", evidence.nativeRuntimeCode)
                            .putInt("dex_count", evidence.dexCount)
                            .putInt("component_count", evidence.componentCount)
                            .putLong("checked_at_ms", evidence.checkedAtMs)
                            .putString("signer_sha256", evidence.signerSha256)
                            .putString("component_digest", evidence.componentDigest)
                            .putString("archive_evidence_digest", evidence.archiveEvidenceDigest)
                            .putString("risk_digest", evidence.riskDigest)
                            .apply();
                } catch (Throwable ignored) {
                    // Any failure, including while building the evidence, records error code -1
                    // and the current time in the same preferences file instead.
                    appContext.getApplicationContext()
                            .getSharedPreferences("cook_security_observe_v2", Context.MODE_PRIVATE)
                            .edit()
                            .putInt("observer_error_code", -1)
                            .putLong("observer_error_at_ms", System.currentTimeMillis())
                            .apply();
                }
                break;
            case 4: {
                ComplexColor.loadMotionData(context);
                break;
            }
            default: {
                Haptics.vibrateOnTap(context);
                break;
            }
        }
    }
}
