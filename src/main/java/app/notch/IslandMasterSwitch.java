/*
 * Drives the island master switch on the home screen. It reconciles the saved island setting with
 * the accessibility service's live windows and with a fixed order of install, device and
 * permission checks. It then paints the switch icon, injects red recovery hint views into the
 * surrounding layout and shows toasts. onSwitchClick and syncState are the entry points, and each
 * ends in enable, handleFailure or refreshUi; the numeric result is kept in state and the hint
 * mode in lastState. All work must run on the main thread, and close undoes the listeners and
 * views this class attached, so later requireOpen calls throw.
 */
package app.notch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentenix.notchscreenview.activity.PermissionActivity;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;
import com.telrevia.cook.feature.home.MainActivity;

public final class IslandMasterSwitch implements AutoCloseable {
    private static final String TAG = "CookMasterSwitch";
    /**
     * STATE_OFF, STATE_RUNNING and STATE_FAILED share the int space of state with checkState's
     * codes 3 to 7, while STATE_NOTIFICATION_OFF is only used as a hint mode in lastState.
     */
    private static final int STATE_OFF = 2;
    private static final int STATE_NOTIFICATION_OFF = 3;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_FAILED = 9;
    /**
     * A restore hint appears only after the listener has stayed disconnected this long, and the
     * grace delay makes the scheduled recheck land just past that limit.
     */
    private static final int RETRY_DELAY_MILLIS = 6_000;
    private static final int RETRY_GRACE_MILLIS = 50;
    private static final int HINT_COLOR = 0xFFE5484D;
    public MainActivity activity;
    public final NotchSettings prefsReader;
    public HostBridge serviceGate;
    public MainActivityTask onReadyAction;
    public ImageView switchView;
    public TextView restoreHint;
    public TextView detailText;
    public View parentPanel;
    public float originalTextSize;
    /**
     * Fixed height the panel had before the hints were injected; 0 means close has nothing to
     * restore.
     */
    public int savedHeight;
    /**
     * Elapsed-realtime moment when the disconnected-listener wait began; 0 means no wait is
     * running.
     */
    public long lastShimmerTime;
    public int state = STATE_OFF;
    public final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this, 12);
    public Boolean lastEnabled;
    /**
     * Hint mode of the last refreshUi: STATE_RUNNING hides the hints and the other two modes show
     * them. Starting at RUNNING means the first non-running refresh rewrites the hint texts.
     */
    public int lastState = STATE_RUNNING;
    /**
     * Text of the last toast shown for a paused switch, so the same message is not toasted on
     * every refresh.
     */
    public String lastStatus;
    public Cancelable failureAction;
    /** The notification service subscription, made once by MainActivity and kept across rebinds. */
    public ListenerRegistration serviceHandle;
    private ViewGroup marginSyncGroup;
    private View.OnLayoutChangeListener marginSyncListener;

    /**
     * Must be built on the main thread, and the preference listener registered here stays attached
     * until close unregisters it.
     */
    public IslandMasterSwitch(MainActivity activity, HostBridge serviceGate, MainActivityTask onReadyAction) {
        requireMainThread();
        this.activity = activity;
        this.serviceGate = serviceGate;
        this.onReadyAction = onReadyAction;
        this.prefsReader = new NotchSettings(activity);
        ((SharedPreferences) this.prefsReader.primary).registerOnSharedPreferenceChangeListener(prefsListener);
    }

    public static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Master switch belongs to the main thread");
        }
    }

    /**
     * Handles a tap. In notification-fix mode, if access is granted but the listener is not
     * connected, it asks the system to rebind the listener, then opens the permission page; a
     * failed start is only logged by exception class name. Otherwise, when the island is on but
     * has no live windows, it tries enable and reports a final failure with a toast and the
     * accessibility settings. In every other case it just repaints.
     */
    public final void onSwitchClick() {
        if (activity == null) return;
        if (lastState == STATE_NOTIFICATION_OFF) {
            Context appCtx = activity.getApplicationContext();
            if (!FloatingNotifService.state.connected && AppSupport.isNotifServiceEnabled(appCtx)) {
                // The flag is set inside a lock on ActivityPolicy.class, before the rebind request
                // is made.
                synchronized (ActivityPolicy.class) {
                    ActivityPolicy.REBIND_BLOCKED = true;
                }
                ActivityPolicy.requestListenerRebind(appCtx);
            }
            try {
                activity.startActivity(new Intent(activity, PermissionActivity.class));
            } catch (RuntimeException activityStartFailure) {
                Log.w(TAG, "Permission page could not start: "
                        + activityStartFailure.getClass().getSimpleName());
            }
            return;
        }
        requireOpen();
        if (prefsReader.isIslandEnabled() && !MyAccesibilityService.hasLiveWindows()) {
            int next;
            try {
                // Any runtime failure during enable is absorbed by handleFailure, which stops the
                // windows and yields STATE_FAILED.
                next = enable(true);
            } catch (RuntimeException enableFailure) {
                next = handleFailure(enableFailure);
            }
            if (next == STATE_FAILED && activity != null) {
                Toast.makeText(activity, "恢复失败：请在系统无障碍设置中关闭后重新开启「超级岛Pro」",
                        Toast.LENGTH_LONG).show();
                CookUiHelper.launchFirstSettingsIntent(activity,
                        CookUiHelper.accessibilitySettingsIntents(activity), -1);
            }
            return;
        }
        refreshUi();
    }

    /**
     * Turns the island on once the checks pass. A failing check code is stored as the state and
     * returned, and shouldUnlock decides whether the permission codes run onReadyAction. Otherwise
     * the service's result is parsed and cross-checked. A running result must leave live windows,
     * the setting on and all checks passing, and any other result must leave no windows. If not,
     * an IllegalStateException propagates to the caller.
     */
    public final int enable(boolean shouldUnlock) {
        int check = checkState();
        if (check != 0) {
            state = check;
            refreshUi();
            // Codes 6 and 7 (install identity, device support) drop the pending master-enable
            // request instead of running onReadyAction, which would ask for permissions again.
            if (check == 6 || check == 7) {
                DeviceInfo2.clearPending(activity);
            } else if (shouldUnlock) {
                onReadyAction.run();
            }
            return state;
        }
        int enableResult;
        enableResult = ResourceUtils.parseSwitchResult(
                MyAccesibilityService.setIslandEnabled((MainActivity) serviceGate.target, true));
        ResourceUtils.checkNotNull(enableResult, "enable result");
        if (enableResult == STATE_RUNNING) {
            if (!MyAccesibilityService.hasLiveWindows() || !prefsReader.isIslandEnabled()
                    || checkState() != 0) {
                throw new IllegalStateException(
                        "Enable did not produce authorized persisted live windows");
            }
            // Only a verified running result clears the pending master-enable request.
            DeviceInfo2.clearPending(activity);
        } else if (MyAccesibilityService.hasLiveWindows()) {
            throw new IllegalStateException("Unsuccessful enable left live windows");
        }
        state = enableResult;
        refreshUi();
        return state;
    }

    /**
     * Records a failure without rethrowing it: it drops the pending request, stops the island
     * windows and repaints with STATE_FAILED. Errors from cleanup, leftover windows or the repaint
     * are attached to the original as suppressed exceptions, so the first failure carries all of
     * them. The identity checks avoid Throwable.addSuppressed throwing on self-suppression.
     */
    public final int handleFailure(RuntimeException failure) {
        DeviceInfo2.clearPending(activity);
        try {
            cleanupPresentation();
            if (MyAccesibilityService.hasLiveWindows()) {
                failure.addSuppressed(new IllegalStateException(
                        "Service presentation cleanup did not stop windows"));
            }
        } catch (RuntimeException cleanupFailure) {
            if (cleanupFailure != failure) {
                failure.addSuppressed(cleanupFailure);
            }
        }
        state = STATE_FAILED;
        try {
            refreshUi();
        } catch (RuntimeException uiFailure) {
            if (uiFailure != failure) {
                failure.addSuppressed(uiFailure);
            }
        }
        return state;
    }

    /**
     * Reconciles the screen with the current checks. Live windows are torn down when any check
     * fails or the setting is off. A passing check with the setting on and no windows triggers
     * enable(false). Otherwise a passing check becomes RUNNING or OFF, depending on whether
     * windows are live and the setting is on. Any runtime exception along the way goes to
     * handleFailure.
     */
    public final void syncState() {
        requireOpen();
        try {
            int newState = checkState();
            // Drops a master-enable request that has expired.
            DeviceInfo2.isHomeReturnPending(activity);
            boolean isAttached = MyAccesibilityService.hasLiveWindows();
            NotchSettings prefs = prefsReader;
            if (isAttached && (newState != 0 || !prefs.isIslandEnabled())) {
                cleanupPresentation();
            }
            if (newState == 6 || newState == 7) {
                DeviceInfo2.clearPending(activity);
            }
            if (newState == 0 && prefs.isIslandEnabled() && !MyAccesibilityService.hasLiveWindows()) {
                enable(false);
            } else {
                if (newState == 0) {
                    newState = MyAccesibilityService.hasLiveWindows() && prefs.isIslandEnabled()
                            ? STATE_RUNNING : STATE_OFF;
                }
                state = newState;
                refreshUi();
            }
        } catch (RuntimeException syncFailure) {
            handleFailure(syncFailure);
        }
    }
    
    /**
     * Stops the island windows through the running service, if there is one. Exceptions from
     * cleanupOrThrow propagate after the flag has been reset in finally.
     */
    private void cleanupPresentation() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Island windows belong to the main thread");
        }
        MyAccesibilityService service = MyAccesibilityService.instance;
        if (service != null) {
            // The switch's own teardown: the home's teardown notice would re-enter syncState.
            MyAccesibilityService.switchWriting = true;
            try {
                service.cleanupOrThrow();
            } finally {
                MyAccesibilityService.switchWriting = false;
            }
        }
    }
    
    /**
     * Runs the checks in a fixed order and returns the code of the first one that fails: 6 install
     * signature, 7 device support, 3 accessibility service, 4 notification access, 5 runtime
     * permissions; 0 means all pass. For example, a device lacking both the accessibility service
     * and notification access gets 3, not 4.
     */
    public final int checkState() {
        if (!CallLabels.isOfficialSignature(activity)) return 6;
        if (!DeviceInfo2.isSupported()) return 7;
        if (!ActivityPolicy.isAccessibilityServiceEnabled(activity)) return 3;
        if (!AppSupport.isNotifServiceEnabled(activity)) return 4;
        if (!ActivityPolicy.hasAllRuntimePermissions(activity)) return 5;
        return 0;
    }

    /**
     * Repaints the switch from the saved setting and the live windows, then picks a hint mode. It
     * is OFF when the island is on without windows, NOTIFICATION_OFF once the notification
     * listener has stayed disconnected for RETRY_DELAY_MILLIS, and RUNNING otherwise. Does nothing
     * until switchView is attached.
     */
    public final void refreshUi() {
        if (switchView == null) return;
        
        boolean configOn = prefsReader.isIslandEnabled();
        boolean needsRecovery = configOn && !MyAccesibilityService.hasLiveWindows();
        String message;
        if (!configOn) {
            message = "超级岛已关闭";
        } else if (needsRecovery) {
            message = pausedMessage(state);
        } else {
            message = "超级岛已开启，正在运行";
        }
        
        switchView.setImageResource(configOn
                ? R.drawable.switch_on_new
                : R.drawable.switch_off_new);
        // A dimmed switch marks an island that is on in settings but has no windows.
        switchView.setAlpha(needsRecovery ? 0.55F : 1.0F);
        switchView.setContentDescription(message);
        switchView.setTooltipText(message);
        
        int newState;
        if (needsRecovery) {
            newState = STATE_OFF;
        } else {
            // Island is live and notification access granted, but the listener is not connected yet
            boolean shouldShowRestore = configOn && serviceGate != null && MyAccesibilityService.hasLiveWindows()
                    && AppSupport.isNotifServiceEnabled(activity) && !FloatingNotifService.state.connected;
            long now = SystemClock.elapsedRealtime();
            if (!shouldShowRestore) {
                lastShimmerTime = 0L;
                newState = STATE_RUNNING;
            } else {
                // Example: the first call in a wait sets lastShimmerTime to now and posts a
                // recheck after 6000 + 50 - 0 = 6050 ms. A call 2000 ms later posts one after 4050
                // ms, and a call at or past 6000 ms switches to NOTIFICATION_OFF.
                if (lastShimmerTime == 0L) lastShimmerTime = now;
                if (lastShimmerTime > 0L
                        && now - lastShimmerTime >= RETRY_DELAY_MILLIS) {
                    newState = STATE_NOTIFICATION_OFF;
                } else {
                    if (switchView != null) {
                        switchView.postDelayed(new RetryAction(this, 1),
                                RETRY_DELAY_MILLIS + RETRY_GRACE_MILLIS
                                        - (now - lastShimmerTime));
                    }
                    newState = STATE_RUNNING;
                }
            }
        }
        
        // The hint views are created once, next to the status view found from the root view. When
        // that view or its parent group is missing, the labeled break skips all hint handling for
        // this refresh.
        hints:
        if (switchView != null) {
            String keepAliveHint = "防止被清理：回到桌面后打开最近任务，给超级岛Pro加锁\n"
                    + "若刚被清理：请到系统设置重新开启无障碍，并允许自启动、后台不限制";
            String hint = "已开启·未运行，点此恢复";
            
            if (restoreHint == null) {
                View statusRef = switchView.getRootView().findViewById(R.id.cookHomeEditionStatus);
                if (statusRef == null || !(statusRef.getParent() instanceof ViewGroup)) break hints;
                
                ViewGroup parentGroup = (ViewGroup) statusRef.getParent();
                // The status view is cast to a TextView; its pixel size sets the hint size, and
                // the detail text uses 80 percent of it.
                float baseSize = ((TextView) statusRef).getTextSize();
                
                restoreHint = new TextView(activity);
                restoreHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize);
                restoreHint.setTextColor(HINT_COLOR);
                restoreHint.setText(hint);
                originalTextSize = baseSize;
                
                detailText = new TextView(activity);
                detailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * 0.80F);
                detailText.setTextColor(HINT_COLOR);
                detailText.setIncludeFontPadding(false);
                detailText.setText(keepAliveHint);
                
                detailText.addOnLayoutChangeListener(new LayoutChangeAction(this, baseSize));
                
                restoreHint.setOnClickListener(new ToggleClickListener(this, 1));
                detailText.setOnClickListener(new ToggleClickListener(this, 2));
                
                parentGroup.addView(restoreHint);
                // Let the card grow with the hint while keeping its original height as minimum
                if (parentGroup.getParent() instanceof View) {
                    parentPanel = (View) parentGroup.getParent();
                    ViewGroup.LayoutParams params = parentPanel.getLayoutParams();
                    // Only a fixed positive height is saved. The panel takes it as a minimum and
                    // switches to wrap_content (-2), and close writes the saved height back.
                    if (params != null && params.height > 0) {
                        savedHeight = params.height;
                        parentPanel.setMinimumHeight(savedHeight);
                        params.height = -2;
                        parentPanel.setLayoutParams(params);
                    }
                }
                
                // In a LinearLayout the detail text goes directly below the panel, at full width
                // (-1) and wrapped height. The margin listener is kept so close can remove it;
                // otherwise the text is appended inside the parent group.
                if (parentPanel != null && parentPanel.getParent() instanceof LinearLayout) {
                    LinearLayout linearParent = (LinearLayout) parentPanel.getParent();
                    int index = linearParent.indexOfChild(parentPanel);
                    linearParent.addView(detailText, index + 1,
                            new LinearLayout.LayoutParams(-1, -2));
                    marginSyncGroup = parentGroup;
                    marginSyncListener = new MarginSyncListener(this, parentGroup);
                    parentGroup.addOnLayoutChangeListener(marginSyncListener);
                } else {
                    parentGroup.addView(detailText);
                }
            }
            
            // Hint texts change only on entering a non-running mode, so repeated refreshes in the
            // same mode keep them. The task is posted after the new text is set.
            if (newState != lastState && newState != STATE_RUNNING) {
                restoreHint.setText(newState == STATE_NOTIFICATION_OFF ? "通知监听未连接，点此修复" : hint);
                detailText.setText(newState == STATE_NOTIFICATION_OFF ? "收不到通知，录屏、录音等岛不会弹出\n"
                        + "修不好：请允许超级岛Pro自启动、后台不限制，再把通知使用权关掉重开"
                        : keepAliveHint);
                detailText.post(new RetryAction(this, 0));
            }
            lastState = newState;
            restoreHint.setVisibility(newState != STATE_RUNNING ? View.VISIBLE : View.GONE);
            detailText.setVisibility(newState != STATE_RUNNING ? View.VISIBLE : View.GONE);
        }
        
        // A toast appears only while recovery is needed, the state is not OFF and the message
        // differs from the last toast. Leaving recovery clears lastStatus so the same message can
        // toast again later.
        if (needsRecovery && state != STATE_OFF && !message.equals(lastStatus)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            lastStatus = message;
        } else if (!needsRecovery) {
            lastStatus = null;
        }
    }
    
    /**
     * Picks a detail text size from the widest line measured at baseSize: 80 percent of base,
     * reduced so that line fits in 98 percent of the width, but not below 60 percent. Example:
     * base 40 px, 500 px free and a widest line of 800 px give 500 × 40 × 0.98 / 800 = 24.5 px,
     * between the 24 px floor and the 32 px cap. With zero width the size stays at 80 percent, and
     * changes under half a pixel are not posted.
     */
    public final void fitDetailText(float baseSize) {
        if (detailText == null) return;
        int available = detailText.getWidth() - detailText.getPaddingLeft() - detailText.getPaddingRight();
        
        TextPaint paint = new TextPaint(detailText.getPaint());
        paint.setTextSize(baseSize);
        
        String[] lines = detailText.getText().toString().split("\n");
        float maxNeed = 0f;
        for (String line : lines) {
            maxNeed = Math.max(maxNeed, paint.measureText(line));
        }
        
        float targetSize = baseSize * 0.8F;
        if (maxNeed > 0f && available > 0f) {
            targetSize = Math.min(targetSize, available * baseSize * 0.98F / maxNeed);
            targetSize = Math.max(baseSize * 0.60F, targetSize);
        }
        
        if (Math.abs(detailText.getTextSize() - targetSize) > 0.5F) {
            detailText.post(new TextSizeSetter(this, targetSize));
        }
    }
    
    /**
     * Example: STATE_FAILED (9) lands on case 8, the retry message. checkState's codes 3 to 7 land
     * on cases 2 to 6, and OFF or RUNNING fall to the default restore text.
     */
    private String pausedMessage(int state) {
        // Switch results run from 1 in declaration order, so the ordinal is one less.
        switch (state - 1) {
            case 2: return "超级岛已暂停：请补齐无障碍授权";
            case 3: return "超级岛已暂停：请补齐通知使用权";
            case 4: return "超级岛已暂停：请补齐必要权限";
            case 5: return "超级岛已暂停：安装身份校验未通过";
            case 6: return "超级岛已暂停：当前设备不受支持";
            case 8: return "超级岛启动失败，开关设置已保留，请重试";
            default: return "超级岛已开启·未运行，点此恢复";
        }
    }

    /**
     * Throws off the main thread, and once close has cleared the activity.
     */
    public final void requireOpen() {
        requireMainThread();
        if (activity == null) throw new IllegalStateException("Master switch is closed");
    }

    /**
     * Detaches what this switch attached: the preference listener, the pending failure action
     * (errors from cancel are swallowed), click listeners, the injected hint views, the panel's
     * height override and the margin listener. Clearing activity last makes later requireOpen
     * calls throw and onSwitchClick return early.
     */
    @Override
    public final void close() {
        requireMainThread();
        ((SharedPreferences) prefsReader.primary).unregisterOnSharedPreferenceChangeListener(prefsListener);
        if (failureAction != null) {
            try {
                failureAction.cancel();
            } catch (Exception ignored) {}
            failureAction = null;
        }
        
        if (switchView != null) switchView.setOnClickListener(null);
        if (restoreHint != null) {
            restoreHint.setOnClickListener(null);
            if (restoreHint.getParent() instanceof ViewGroup) {
                ((ViewGroup) restoreHint.getParent()).removeView(restoreHint);
            }
        }
        if (detailText != null) {
            detailText.setOnClickListener(null);
            if (detailText.getParent() instanceof ViewGroup) {
                ((ViewGroup) detailText.getParent()).removeView(detailText);
            }
        }
        if (parentPanel != null && savedHeight > 0 && parentPanel.getLayoutParams() != null) {
            parentPanel.getLayoutParams().height = savedHeight;
            // Dropping the minimum height leaves the panel at exactly its saved height.
            parentPanel.setMinimumHeight(0);
            parentPanel.requestLayout();
        }
        
        if (marginSyncGroup != null) {
            marginSyncGroup.removeOnLayoutChangeListener(marginSyncListener);
            marginSyncGroup = null;
            marginSyncListener = null;
        }
        restoreHint = null;
        detailText = null;
        parentPanel = null;
        savedHeight = 0;
        switchView = null;
        onReadyAction = null;
        serviceGate = null;
        activity = null;
    }
}
