/*
 * Keeps the camera and microphone dot parents of the small notch layout shown or hidden to match
 * live activity and dot settings. refreshIndicators picks a display mode, calls showIndicator or
 * hideIndicator on each parent, then lets PrivacyIndicator handle alpha and sets icon opacity. The
 * constructor, refresh, show, hide and close all require the main thread, and the three update
 * methods re-check through checkOwner that the owner and visibility caches still belong together.
 * After close those update methods return at once, and the cached slot visibility, not the view's
 * own, decides whether a hide has work.
 */
package app.notch;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Shows and hides the resident camera and microphone privacy indicators of the small notch layout.
 *
 * <p>The live state and setting suppliers determine which dot should be visible. This object owns the
 * two pre-existing resident parents and keeps them in line with the visibility cache of the owner.</p>
 */
public final class PrivacyIndicatorPresenter implements AutoCloseable {
    public final NativeWindowOwner owner;
    public final ViewVisibilityOwner visibilityCaches;
    public final NotchBinding settings;
    public final NotchResizer controller;
    public final AuthorityNode notifier;
    public final PrivacyIndicator alphaController;
    public final FlexibleRelativeLayout cameraLayout;
    public final FlexibleRelativeLayout micLayout;
    public final View cameraIcon;
    public final View micIcon;

    public Supplier cameraActive;
    public Supplier micActive;
    public SettingsCondition lockscreenFlag;
    public SettingsCondition dotVisibilityFlag;
    public SettingsSupplier hiddenState;
    public boolean closed;
    public boolean released;

    public PrivacyIndicatorPresenter(
            NativeWindowOwner owner,
            NotchBinding settings,
            NotchResizer controller,
            AuthorityNode notifier,
            Supplier cameraActive,
            Supplier micActive,
            SettingsCondition lockscreenFlag,
            SettingsCondition dotVisibilityFlag,
            SettingsSupplier hiddenState
    ) {
        // Construction fails fast off the main thread, without a visibility owner, or when that
        // owner's service differs from the window owner's.
        requireMainThread();
        this.owner = owner;
        this.visibilityCaches = Objects.requireNonNull(
                owner.visibilityOwner,
                "actual visibility caches"
        );
        this.settings = settings;
        this.controller = controller;
        this.notifier = notifier;
        this.cameraActive = cameraActive;
        this.micActive = micActive;
        this.lockscreenFlag = lockscreenFlag;
        this.dotVisibilityFlag = dotVisibilityFlag;
        this.hiddenState = hiddenState;
        visibilityCaches.checkInstalled();
        if (visibilityCaches.service != owner.service) {
            throw new IllegalArgumentException("Privacy visibility owner mismatch");
        }

        NotchViews views = Objects.requireNonNull(owner.views, "actual resident Views");
        // Both parents must be the exact views registered in the cache at construction, so the
        // presenter and the cache start out referring to the same view objects.
        cameraLayout = resolveIndicatorLayout(views, NotchLayoutType.CAMERA_INDICATOR);
        micLayout = resolveIndicatorLayout(views, NotchLayoutType.MICROPHONE_INDICATOR);
        cameraIcon = Objects.requireNonNull(
                cameraLayout.findViewById(R.id.img_CameraIndicator),
                "service.j1 icon"
        );
        micIcon = Objects.requireNonNull(
                micLayout.findViewById(R.id.img_MicIndicator),
                "service.k1 icon"
        );
        alphaController = new PrivacyIndicator(owner);
    }

    /** Updates camera/mic/icon based on current active state and the indicator settings. */
    public final void refreshIndicators() {
        requireMainThread();
        if (closed) {
            return;
        }
        checkOwner();
        // Results are compared with Boolean.TRUE, so a null supplier result counts as inactive.
        Boolean camera = (Boolean) cameraActive.get();
        Boolean mic = (Boolean) micActive.get();
        NativeWindowOwner service = owner;

        int colorMode = ContextHelper.getIndicatorMode(
                (SharedPreferences) service.preferences.tertiary,
                (SharedPreferences) service.preferences.secondary);
        boolean isLocked = lockscreenFlag.getAsBoolean();
        boolean allowWhiteOnLock = ((SharedPreferences) service.preferences.secondary)
                .getBoolean("key_dot_indicator_white_lockscreen", false);

        int displayMode = 0;

        // The order of checks decides: mode 1, or the lock screen without white allowed, gives 0;
        // 3 forces mic; 4 forces camera; otherwise camera wins, so both active gives 1. For
        // example, colorMode 2, unlocked, camera false and mic true gives 2.
        if (colorMode == 1 || (isLocked && !allowWhiteOnLock)) {
            displayMode = 0;
        } else if (colorMode == 3) {
            displayMode = 2;
        } else if (colorMode == 4) {
            displayMode = 1;
        } else if (Boolean.TRUE.equals(camera)) {
            displayMode = 1;
        } else if (Boolean.TRUE.equals(mic)) {
            displayMode = 2;
        }

        // Layout visibility is settled here, before the assistant check, so overlay suppression
        // below changes only what alphaController and the icons receive.
        if (displayMode == 1) {
            showIndicator(NotchLayoutType.CAMERA_INDICATOR, cameraLayout, cameraIcon);
            hideIndicator(NotchLayoutType.MICROPHONE_INDICATOR, micLayout);
        } else if (displayMode == 2) {
            showIndicator(NotchLayoutType.MICROPHONE_INDICATOR, micLayout, micIcon);
            hideIndicator(NotchLayoutType.CAMERA_INDICATOR, cameraLayout);
        } else {
            hideIndicator(NotchLayoutType.CAMERA_INDICATOR, cameraLayout);
            hideIndicator(NotchLayoutType.MICROPHONE_INDICATOR, micLayout);
        }

        boolean shouldSuppressByOverlay = false;
        if (displayMode != 0) {
            boolean hideForAssistant = ((SharedPreferences) service.preferences.secondary)
                    .getBoolean("key_dot_indicator_hide_assistant", false);
            boolean suppressed = IslandSuppressor.suppressed;
            boolean assistantActive = IslandOverlayController.isOverlayActive();
            // Suppression needs the hide-for-assistant setting plus either the suppressor flag or
            // an active overlay; with mode 0 it is not checked.
            shouldSuppressByOverlay = hideForAssistant && (suppressed || assistantActive);
        }

        if (shouldSuppressByOverlay) {
            displayMode = 0;
        }

        boolean animating = alphaController.show(displayMode);

        // Icons stay transparent while show reports true or while suppressed, and become opaque
        // otherwise.
        boolean showIcons = !animating && !shouldSuppressByOverlay;
        cameraIcon.setAlpha(showIcons ? 1.0f : 0.0f);
        micIcon.setAlpha(showIcons ? 1.0f : 0.0f);
        owner.views.realSmallLayout.invalidate();
    }


    /**
     * Shows the specified privacy indicator in the small slot, managing its layout state and visibility.
     *
     * @param indicator The type of indicator to show (camera or microphone)
     * @param parent    The resident parent layout
     * @param child     The indicator icon
     */
    public final void showIndicator(NotchLayoutType indicator, FlexibleRelativeLayout parent, View child) {
        requireMainThread();
        if (closed) {
            return;
        }
        checkOwner();
        boolean shouldMonitor = owner.isModeAllowed(true);
        boolean isReady = owner.isNotchReady();

        // Setup runs only when monitoring is allowed, the notch is ready and either the cache or
        // the parent is not VISIBLE, so a dot already shown in both is not set up again.
        if (shouldMonitor && isReady
                && (visibilityCaches.smallSlot(indicator).visibility != View.VISIBLE
                || parent.getVisibility() != View.VISIBLE)) {
            NotchUtils.dismissIsland(owner.views.smallScroller, null);
            NotchInfo info = owner.configuration;
            final float ICON_SCALE = 0.65f;
            // The parent gets the fold state, a 0.65 icon scale and the notch style, which
            // defaults to 1 when unset.
            parent.updateFoldState(info.isFolded, info.isWide, ICON_SCALE,
                    ((SharedPreferences) owner.preferences.primary).getInt("keyNotchStyle", 1));
            // The cache is marked VISIBLE before the parent is shown, so the positioning step
            // below sees it in the same call.
            visibilityCaches.setSmallVisibility(indicator, View.VISIBLE);
            // With animations disabled or either settings check true, the parent is shown at once
            // at full alpha; otherwise it is passed to applyTargetLayout with code 1.
            if (!(dotVisibilityFlag.owner.animationsDisabled || settings.isFeatureActive(false) ||
                    settings.canExpandNotch())) {
                controller.applyTargetLayout(owner.service, 1, parent, false);
            } else {
                parent.setAlpha(1f);
                parent.setVisibility(View.VISIBLE);
            }
            notifier.refreshIsland(false);
        }

        // Positioning runs on every call while the cache says VISIBLE, even when the setup above
        // was skipped, and only if a notch mode is set.
        if (visibilityCaches.smallSlot(indicator).visibility == View.VISIBLE) {
            VisibilityMode notchMode = hiddenState.owner.notchMode;
            if (notchMode != null) {
                int rotation = owner.logicalRotation;
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) child.getLayoutParams();
                // Rules and margins are cleared first because RelativeLayout keeps rules from an
                // earlier call, and they would combine with the new ones.
                params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                params.removeRule(RelativeLayout.CENTER_VERTICAL);
                params.removeRule(RelativeLayout.ALIGN_PARENT_END);
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins(0, 0, 0, 0);
                params.setMarginStart(0);
                params.setMarginEnd(0);

                int notchWidth = ((SharedPreferences) owner.preferences.primary).getInt("notchWidth",
                        owner.getNotchWidthFromConfig()
                );
                // The stored width falls back to the configured width and is raised to the minimum
                // only when auto-expand and notch display are both on.
                if (owner.shouldAutoExpand() && settings.shouldShowNotch()
                        && notchWidth < owner.computeMinWidth()) {
                    notchWidth = owner.computeMinWidth();
                }

                final float PADDING_FACTOR = 0.28f;
                // The margin is 28% of the width, truncated; a width of 150 gives 42.
                int offsetMargin = (int) (notchWidth * PADDING_FACTOR);

                switch (rotation) {
                    case Surface.ROTATION_0:
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                        params.setMarginEnd(offsetMargin);
                        break;
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270:
                        // Sideways rotations use the top or bottom edge only in Fixed mode;
                        // Flexible uses the end edge as in portrait, and any other mode keeps the
                        // cleared rules and zero margins.
                        if (notchMode == VisibilityMode.Fixed) {
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            if (rotation == Surface.ROTATION_90) {
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                params.topMargin = offsetMargin;
                            } else {
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                params.bottomMargin = offsetMargin;
                            }
                        } else if (notchMode == VisibilityMode.Flexible) {
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            params.addRule(RelativeLayout.ALIGN_PARENT_END);
                            params.setMarginEnd(offsetMargin);
                        }
                        break;
                    case Surface.ROTATION_180:
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                        params.setMarginEnd(offsetMargin);
                        break;
                    default:
                        // Any value other than the four Surface rotations is rejected.
                        throw new IllegalArgumentException("Unknown actual logical rotation: " + rotation);
                }

                child.setLayoutParams(params);
            }
        }
    }

    /**
     * Hides the specified privacy indicator in the small slot if it is visible and requests a notch
     * resize when needed.
     *
     * @param indicator The type of indicator to hide (camera or microphone)
     * @param view      The indicator view to hide
     */
    public final void hideIndicator(NotchLayoutType indicator, FlexibleRelativeLayout view) {
        requireMainThread();
        if (closed) {
            return;
        }
        checkOwner();
        int visibility = visibilityCaches.smallSlot(indicator).visibility;
        // Only a slot the cache marks VISIBLE is hidden, so a repeated hide, or a parent visible
        // without a cached VISIBLE, does nothing.
        if (visibility == View.VISIBLE) {
            view.setVisibility(View.GONE);
            visibilityCaches.setSmallVisibility(indicator, View.GONE);

            if (!settings.canExpandNotch()) {
                int notchState = owner.notchState;

                // A resize with code 6 is requested only when the notch cannot expand and
                // notchState is above zero.
                if (notchState > 0) {
                    controller.applyTargetLayout(owner.service, 6, null, false);
                }
            }

            // The rotation controller is refreshed after every hide that changed the cache.
            owner.rotationController.refresh();
        }
    }

    /**
     * Finds the registered resident parent of the given indicator and checks that it is the
     * original privacy parent.
     */
    public final FlexibleRelativeLayout resolveIndicatorLayout(
            NotchViews views,
            NotchLayoutType indicator
    ) {
        View view = views.realSmallLayout.findViewById(indicator.layoutId);
        // The view must be a FlexibleRelativeLayout and the same instance the cache holds for that
        // slot; a missing id gives null and fails here too.
        if (!(view instanceof FlexibleRelativeLayout) || view != visibilityCaches.smallSlot(indicator).view) {
            throw new IllegalArgumentException("Privacy requires the registered REAL View for " + indicator);
        }
        FlexibleRelativeLayout layout = (FlexibleRelativeLayout) view;
        // A viewType other than 1 is refused even for the registered view.
        if (layout.getViewType() != 1) {
            throw new IllegalArgumentException("Original privacy parent requires viewType=1");
        }
        return layout;
    }

    public final void checkOwner() {
        NativeWindowOwner current = AppHolder.requireOrientationOwner();
        // Passes only when the current orientation owner is this owner and the cache, after
        // checkInstalled, still serves the same service; every other case throws.
        if (current == owner) {
            visibilityCaches.checkInstalled();
            if (visibilityCaches.service == owner.service) {
                return;
            }
        }
        throw new IllegalStateException("Privacy presentation owner was replaced");
    }

    public static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Privacy presentation requires the main thread");
        }
    }

    /** Stops animations, restores the icon alpha and drops the state suppliers. */
    @Override
    public final void close() {
        requireMainThread();
        // The released flag makes a second close a no-op; closed is set first, so the update
        // methods stop even if a later step throws.
        if (released) {
            return;
        }
        closed = true;
        alphaController.close();
        // Icons are left fully opaque regardless of the last refresh.
        cameraIcon.setAlpha(1f);
        micIcon.setAlpha(1f);
        // The suppliers are read only after the closed check, so clearing them does not affect
        // later calls.
        cameraActive = null;
        micActive = null;
        lockscreenFlag = null;
        dotVisibilityFlag = null;
        hiddenState = null;
        released = true;
    }

}
