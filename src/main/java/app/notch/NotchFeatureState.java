/*
 * Mutable holder for one feature page. Its name, priority and persistent flag are fixed at
 * construction; every other field is public, starts as null or false, and has no setter or check,
 * so readers must allow for slots that were never assigned.
 */
package app.notch;

import android.view.View;

import java.util.List;

public final class NotchFeatureState {

    public final String name;
    public final int priority;
    public final boolean persistent;

    public BrandIconPicker layoutCache;
    public SceneSession screenState;
    public NotchController3 sensorListener;
    public BorderAnimationController timerHost;
    public LiveAlertsSession vibrator;
    public BluetoothPermissionController soundPlayer;
    public SingleNotifPresenter windowController;
    public IslandHider notchView;
    public View rootView;
    public FeedbackForm featureRegistry;
    /**
     * Starts false; nothing in this class changes it.
     */
    public boolean attached;
    public ScaleTransitionHelper displayState;
    public FeatureRoute overlayManager;
    public LiveAlertsController displayHost;
    public ClickableViewBinder themeHolder;
    public FpsPicker primaryFeature;
    public FpsPicker secondaryFeature;
    public FpsPicker tertiaryFeature;
    public ChargingNotchController2 stateStore;
    public AutoDisappearPanel animator;
    public AppColorPanel batteryMonitor;
    public QuickContactPicker gestureDetector;
    public NotificationDismissController audioRouter;
    public NotchBinder settings;
    public DisablePopups eventRouter;
    public SplashAnimator eventBus;
    public List pendingEvents;
    public NotificationSettingsPanel notifSettings;
    public NotchMorePage clockView;
    public NotchMusicController networkState;
    /** A debug dialog preview shown over this page (DialogTask); closed with the page. */
    public DialogPreview preview;

    /**
     * Only the three final fields are set here; rootView, attached, pendingEvents and the rest
     * keep Java's defaults.
     */
    public NotchFeatureState(String featureName, int priority, boolean persistent) {
        this.name = featureName;
        this.priority = priority;
        this.persistent = persistent;
    }
}
