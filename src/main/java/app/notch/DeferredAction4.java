/*
 * Runs one deferred step for one of two controllers, chosen by kind. Kind 0 treats target as a
 * NotchMusicController and may switch the notch to layout 6 for notifications. Any other kind
 * treats target as a SmallWeatherController and decides whether to hide or show small weather. The
 * flags and payload are fixed at construction and read only in run, so an instance can be posted
 * and executed later without extra state.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.view.View;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import java.util.HashSet;
import java.util.List;

public final class DeferredAction4 implements Runnable {
    /**
     * Selects the branch in run: 0 is the music path and every other value takes the weather path.
     * The target and payload must match the chosen branch or the casts in run throw
     * ClassCastException.
     */
    public final int kind;
    public final AutoCloseable target;
    public final Object payload;
    public final boolean skipWhenEmpty;
    public final boolean checkVisibility;

    public DeferredAction4(AutoCloseable closeable, Object payload, boolean skipWhenEmpty, boolean checkVisibility, int kind) {
        this.kind = kind;
        this.target = closeable;
        this.payload = payload;
        this.skipWhenEmpty = skipWhenEmpty;
        this.checkVisibility = checkVisibility;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                NotchMusicController music = (NotchMusicController) this.target;
                OnceRunnable task = (OnceRunnable) this.payload;
                boolean skipWhenEmpty = this.skipWhenEmpty;
                boolean checkVisibility = this.checkVisibility;
                ((HashSet) music.refreshOrOffIconOrTasks).remove(task);
                if (!music.closed) {
                    NotchMusicController.checkMainThread();
                    music.verifyServiceOwner();
                    // When the music return visibility is 0 and skipWhenEmpty is set, the step
                    // stops if the notification window list is null or has any entries; with an
                    // empty list it goes on.
                    if (((ViewVisibilityOwner) music.visibilityOrRoute).getMusicReturnVisibility() == 0) {
                        List items = ((AnimationPair) music.attachListenerOrScene).service.notificationWindows;
                        if ((items == null || !items.isEmpty()) && skipWhenEmpty) {
                            return;
                        }
                    }
                    AnimationPair pair = (AnimationPair) music.attachListenerOrScene;
                    ProviderKind kind = ProviderKind.NOTIFICATION;
                    // Layout 6 is applied only if notifications aren't blocked, the notch can't
                    // expand and the count is positive. With checkVisibility set, the rotation
                    // view must also be hidden or not fully opaque, the feature active, or no
                    // page visible.
                    if (!pair.config.isBlocked(kind)
                            && (!checkVisibility || ((View) music.postedOrRotationOnOrContent).getVisibility() != View.VISIBLE
                                    || ((View) music.postedOrRotationOnOrContent).getAlpha() != 1.0f
                                    || ((NotchBinding) music.dismissOrWaveformOrBinding).isFeatureActive(false)
                                    || !NotchPageManager.hasNoVisiblePages((DynamicNotchScroller) music.helperOrPrefsOrScroller))
                            && !((NotchBinding) music.dismissOrWaveformOrBinding).canExpandNotch()
                            && ((AnimationPair) music.attachListenerOrScene).service.count > 0) {
                        ((NotchResizer) music.presenterOrPanelOrResizer).applyTargetLayout((AccessibilityService) music.host, 6, null, false);
                    }
                }
                return;
            }
            default: {
                SmallWeatherController scope = (SmallWeatherController) this.target;
                IslandContext host = scope.host;
                android.accessibilityservice.AccessibilityService service = host.service;
                if (!scope.isEnabled()) {
                    // True when the controller was waiting for the lock screen or had listeners
                    // attached. It is read before clearPending and hideSmallWeather run, so the
                    // restore decision reflects the state on entry.
                    boolean restoreFlag = !scope.waitingForLockScreen && !scope.listenersAttached ? false : true;
                    scope.clearPending();
                    scope.hideSmallWeather((ScopedContinuation) this.payload);
                    if (restoreFlag) {
                        host.restoreBaseScene();
                    }
                } else if (!CompatHelper.isWeatherVisibleOnLock(host.service, scope.prefs, "key_weather_in_lock_screen")) {
                    // Setting this flag here makes a later run that finds weather allowed on the
                    // lock screen call addLockScreenListeners again.
                    scope.waitingForLockScreen = true;
                    scope.removeLayoutListeners();
                    scope.hideWeatherView((ScopedContinuation) this.payload);
                } else {
                    if (scope.waitingForLockScreen) {
                        scope.addLockScreenListeners();
                    }
                    // Weather is shown only when the mode is allowed and a model exists; otherwise
                    // the continuation is failed with null. On each path of this branch the
                    // payload continuation goes to exactly one call.
                    if (!host.config.isModeAllowed(false)) {
                        ((ScopedContinuation) this.payload).fail(null);
                    } else if (scope.currentModel != null) {
                        scope.showWeather((ScopedContinuation) this.payload, this.skipWhenEmpty, this.checkVisibility);
                    } else {
                        ((ScopedContinuation) this.payload).fail(null);
                    }
                }
                return;
            }
        }
    }
}
