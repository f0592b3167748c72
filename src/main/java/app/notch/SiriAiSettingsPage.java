/*
 * Builds and drives a settings screen for a voice-assistant feature. It wires click handlers onto
 * named views and keeps switch images, tick marks and dimmed sections in step with stored
 * preferences and permission state. When the feature is turned on, it asks for microphone access.
 * The constructor registers two shared-preference listeners; close() removes them, shuts down each
 * helper controller and nulls every reference. If construction fails, close() runs before the
 * exception is rethrown, so a partly built page still releases what it registered.
 */
package app.notch;

import cook.siri.CookVoiceAssistantAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

// Siri AI settings page: feature switches, summon sound options and the microphone permission request.
public final class SiriAiSettingsPage implements AutoCloseable {
    public Activity activity;
    public CookPagePermissions2 permissionRequester;
    public NotchBinder summonController;
    public FeatureRoute views;
    public DialogHolder capsuleController;
    public SiriSliderBinding siriCoverController;
    public SiriAiSettingsPanel soundController;
    /**
     * active follows the last setSiriEnabled call. permissionRequested makes the microphone
     * request one-shot, and summonOnGrant keeps the includeSummon argument of that request.
     */
    public boolean active, closed, permissionRequested, summonOnGrant;
    public Dialog dialog;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final SharedPreferences cookPrefs;
    public final SharedPreferences languagePrefs;
    public final PrefsChangeListener cookPrefsListener = new PrefsChangeListener(this, 0);
    public final PrefsChangeListener languagePrefsListener = new PrefsChangeListener(this, 1);
    /**
     * True only once both listeners are registered. close() reads it to decide whether to
     * unregister, so a failure that comes before registration skips that step.
     */
    public final boolean prefsRegistered;

    public SiriAiSettingsPage(Activity activity, View page) {
        // Only page is checked here. A null activity fails on the next line with a
        // NullPointerException instead.
        if (page == null) throw new IllegalArgumentException("activity and Siri page are required");
        this.activity = activity;
        Context appContext = activity.getApplicationContext();
        // The feature preferences come from the application context and the language preferences
        // from the activity; both are opened with mode 0, private.
        cookPrefs = appContext.getSharedPreferences("cook_siri_ai", 0);
        languagePrefs = activity.getSharedPreferences("my_languages_pref", 0);
        try {
            // The router gets this page's readiness check (kind 1), which is false once close() has
            // nulled activity.
            views = new FeatureRoute(activity, page, new FeatureFlagSupplier(this, 1));
            localizeViews(page);
            permissionRequester = new CookPagePermissions2(activity);
            soundController = new SiriAiSettingsPanel(views);
            siriCoverController = new SiriSliderBinding(views, 1);
            capsuleController = new DialogHolder(views);
            summonController = new NotchBinder(views);
            views.setClickHandler("cookSiriAiBack", new ActivityActionRunnable(activity, 9));
            views.setClickHandler("cookSiriAiSwitch", new SiriActionRunnable(this, 4));
            views.setClickHandler("cookSiriAiSummonSoundSwitch", new ActivityActionRunnable(activity, 10));
            // The four sound options share handler kind 10 and differ only in the version key they
            // pass. refreshSummonSound later compares that key to decide which tick to mark.
            views.setClickHandler("cookSiriAiSummonSoundIos15", new DeferredViewTask(this, 10, "ios15"));
            views.setClickHandler("cookSiriAiSummonSoundIos16", new DeferredViewTask(this, 10, "ios16"));
            views.setClickHandler("cookSiriAiSummonSoundIos18", new DeferredViewTask(this, 10, "ios18"));
            views.setClickHandler("cookSiriAiSummonSoundIos27", new DeferredViewTask(this, 10, "ios27"));
            View mic = views.findViewByName("cookSiriAiColorOsMicCompatCard");
            if (mic != null) {
                mic.setVisibility(View.VISIBLE);
                // One runnable serves both the card and its switch, so tapping either does the
                // same thing.
                SiriActionRunnable toggle = new SiriActionRunnable(this, 0);
                views.setClickHandler("cookSiriAiColorOsMicCompatCard", toggle);
                views.setClickHandler("cookSiriAiColorOsMicCompatSwitch", toggle);
            }
            View xiaoAi = views.findViewByName("cookSiriAiXiaoAiCoverCard");
            if (xiaoAi != null) {
                // The card is shown and made clickable only when this device check passes.
                // Otherwise it is hidden with GONE and gets no handlers.
                boolean visible = DeviceCompat.isMiuiOs4();
                xiaoAi.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (visible) {
                    SiriActionRunnable toggle = new SiriActionRunnable(this, 5);
                    views.setClickHandler("cookSiriAiXiaoAiCoverCard", toggle);
                    views.setClickHandler("cookSiriAiXiaoAiCoverSwitch", toggle);
                }
            }
            cookPrefs.registerOnSharedPreferenceChangeListener(cookPrefsListener);
            languagePrefs.registerOnSharedPreferenceChangeListener(languagePrefsListener);
            prefsRegistered = true;
            // Runs after the listeners are registered, so the first render already reflects the
            // current preferences.
            refreshState();
        } catch (RuntimeException initFailure) {
            close();
            throw initFailure;
        }
    }

    // Replaces the default assistant title with the one matching the device's own assistant.
    public static void localizeViews(View view) {
        // Walks the view tree depth-first. Only a text view whose trimmed text equals one of the
        // two preset strings is retitled; any other text is left as it is.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String value = textView.getText().toString().trim();
            // The first preset string is the starting title, and assistant type 1 keeps it.
            String title = "\u6db2\u6001\u73bb\u7483\u5c0f\u7231";
            if ("\u6db2\u6001\u73bb\u7483\u5c0f\u7231".equals(value) || "\u6db2\u6001\u73bb\u7483\u8bed\u97f3\u52a9\u7406".equals(value)) {
                // The numeric assistant type picks the title. Types 4 and 9 share one title, type
                // 6 depends on the preferred assistant package, and any unlisted type falls back
                // to the second preset string.
                switch (DeviceInfo2.getAssistantType()) {
                    case 1:
                        break;
                    case 2:
                        title = "\u6db2\u6001\u73bb\u7483\u84dd\u5fc3\u5c0fV";
                        break;
                    case 3:
                        title = "\u6db2\u6001\u73bb\u7483\u5c0f\u5e03";
                        break;
                    case 4:
                    case 9:
                        title = "\u6db2\u6001\u73bb\u7483\u5c0f\u827a";
                        break;
                    case 5:
                        title = "\u6db2\u6001\u73bb\u7483YOYO";
                        break;
                    case 6:
                        // Type 6 takes the title used by types 4 and 9 when the preferred
                        // assistant is this package, and its own title otherwise.
                        if ("com.huawei.vassistant".equals(CookVoiceAssistantAdapter.preferredAssistantPackage())) {
                            title = "\u6db2\u6001\u73bb\u7483\u5c0f\u827a";
                            break;
                        }
                        title = "\u6db2\u6001\u73bb\u7483\u661f\u5c0f\u8fb0";
                        break;
                    case 7:
                        title = "\u6db2\u6001\u73bb\u7483Aicy";
                        break;
                    case 8:
                        title = "\u6db2\u6001\u73bb\u7483\u5c0f\u5929";
                        break;
                    case 10:
                        title = "\u6db2\u6001\u73bb\u7483\u8bed\u97f3\u52a9\u624b";
                        break;
                    case 11:
                        title = "\u6db2\u6001\u73bb\u7483\u5c0f\u725b\u8bed\u97f3";
                        break;
                    case 12:
                        title = "\u6db2\u6001\u73bb\u7483\u7ea2\u9b54\u59ec";
                        break;
                    case 13:
                        title = "\u6db2\u6001\u73bb\u7483Bixby";
                        break;
                    default:
                        title = "\u6db2\u6001\u73bb\u7483\u8bed\u97f3\u52a9\u7406";
                        break;
                }
                textView.setText(title);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, so text views nested at any depth under the
            // page are covered.
            for (int i = 0; i < group.getChildCount(); i++) localizeViews(group.getChildAt(i));
        }
    }

    /**
     * Applies the flag to the view and then, depth-first, to every descendant, so disabling a
     * section also disables its nested controls.
     */
    public static void setEnabledRecursive(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) { ViewGroup g = (ViewGroup) v; for (int i = 0; i < g.getChildCount(); i++) setEnabledRecursive(g.getChildAt(i), enabled); }
    }

    public boolean isSiriAvailable() {
        // All four conditions must hold, and evaluation stops at the first one that is false.
        return CookVoiceAssistantAdapter.supportsCurrentBrand() && IslandOverlayController.isEnabled(activity) && IslandOverlayController.isFeatureAvailable(activity) && IslandOverlayController.isAccessibilityAuthorized(activity);
    }
    private boolean isClosed() { return closed || activity == null; }

    @Override public void close() {
        // The flag is set first, so a second call returns at once. This includes a call made on
        // the constructor's failure path.
        if (closed) return; closed = true; active = false;
        // Listeners are unregistered only if registration completed, as recorded in
        // prefsRegistered.
        if (prefsRegistered) { cookPrefs.unregisterOnSharedPreferenceChangeListener(cookPrefsListener); languagePrefs.unregisterOnSharedPreferenceChangeListener(languagePrefsListener); }
        // A null token removes every callback and message still pending on this handler.
        mainHandler.removeCallbacksAndMessages(null);
        if (permissionRequester != null) permissionRequester.close(); if (summonController != null) summonController.close(); if (capsuleController != null) capsuleController.close();
        // The sound panel is not closed through a close() call here. Instead it is marked closed
        // and its pending handler work is cleared directly.
        if (soundController != null) { soundController.closed = true; soundController.mainHandler.removeCallbacksAndMessages(null); } if (dialog != null) { dialog.dismiss(); dialog = null; }
        // References are dropped only after each helper has been closed, so afterwards the page
        // holds neither the activity nor the views.
        if (views != null) views.close(); permissionRequester = null; summonController = null; soundController = null; siriCoverController = null; capsuleController = null; views = null; activity = null;
    }

    /**
     * Synthetic audio mode counts as having the microphone. Otherwise the RECORD_AUDIO permission
     * must be granted.
     */
    public boolean hasAudioPermission() { return SiriSettings.isSyntheticAudio(activity) || CookPagePermissions2.hasAllPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}); }

    public void setSwitchImage(String id, boolean on, String onName, String offName) {
        View v = views.findViewByName(id);
        // The drawable is looked up by name at runtime. A missing view, a non-image view or an
        // unknown name (identifier 0) leaves the image unchanged.
        if (v instanceof ImageView) { int res = activity.getResources().getIdentifier(on ? onName : offName, "drawable", activity.getPackageName()); if (res != 0) ((ImageView) v).setImageResource(res); }
    }

    public void setTickState(String id, boolean checked) {
        setSwitchImage(id, checked, "tick_blue", "untick_blue");
        View tick = views.findViewByName(id);
        // The label is taken to be the first child of the tick's parent row. Without a parent
        // group or a leading text view, only the image changes.
        if (tick == null || !(tick.getParent() instanceof ViewGroup)) return;
        ViewGroup row = (ViewGroup) tick.getParent();
        if (row.getChildCount() == 0 || !(row.getChildAt(0) instanceof TextView)) return;
        boolean dark = SiriSettings.isDarkMode(activity);
        // A checked row uses the blue status color, and an unchecked row uses white in dark mode
        // and black otherwise. An unknown color name leaves the text color as it is.
        int colorId = activity.getResources().getIdentifier(checked ? "cook_status_blue" : (dark ? "white" : "black"), "color", activity.getPackageName());
        if (colorId != 0) ((TextView) row.getChildAt(0)).setTextColor(activity.getColor(colorId));
    }

    /**
     * No toast is shown after close.
     */
    public void showToast(String message) { if (!closed) Toast.makeText(activity, message, Toast.LENGTH_SHORT).show(); }

    public void refreshState() {
        // Does nothing once the page is closed or the router is gone.
        if (closed || views == null) return;
        setSwitchImage("cookSiriAiSwitch", isSiriAvailable(), "switch_on_new", "switch_off_new");
        // This switch is inverted: it shows on while synthetic audio is off.
        setSwitchImage("cookSiriAiColorOsMicCompatSwitch", !SiriSettings.isSyntheticAudio(activity), "switch_on_new", "switch_off_new");
        // The stored flag is read with a default of false, so an unset preference shows the switch
        // off.
        setSwitchImage("cookSiriAiXiaoAiCoverSwitch", DeviceInfo2.getPrefs(activity).getBoolean("siri_xiaoai_capsule_cover", false), "switch_on_new", "switch_off_new");
        if (soundController != null) soundController.refreshAll();
        if (siriCoverController != null) siriCoverController.refresh();
        if (summonController != null) summonController.refreshSiriSwitch();
        if (capsuleController != null) capsuleController.refreshBlurControls();
        refreshSummonSound();
    }

    public void refreshSummonSound() {
        boolean enabled = SummonSoundPlayer.isSoundEnabled(activity);
        setSwitchImage("cookSiriAiSummonSoundSwitch", enabled, "switch_on_new", "switch_off_new");
        for (String name : new String[]{"cookSiriSoundVersionHeader", "cookSiriSoundVersionCard", "cookSiriSoundVolumeHeader", "cookSiriSoundVolumeCard"}) {
            View view = views.findViewByName(name);
            // When the sound is off, the four version and volume sections drop to 38% opacity and
            // are disabled along with all their children. Turning the sound on restores full
            // opacity.
            if (view != null) { view.setAlpha(enabled ? 1.0f : 0.38f); setEnabledRecursive(view, enabled); }
        }
        String version = SummonSoundPlayer.getAppVersion(activity);
        // At most one tick is checked: the one whose key equals the stored version. A version that
        // matches none of the keys leaves all four unchecked.
        setTickState("cookSiriAiSummonSoundIos15Tick", "ios15".equals(version)); setTickState("cookSiriAiSummonSoundIos16Tick", "ios16".equals(version));
        setTickState("cookSiriAiSummonSoundIos18Tick", "ios18".equals(version)); setTickState("cookSiriAiSummonSoundIos27Tick", "ios27".equals(version));
    }

    public void requestAudioPermission(boolean includeSummon) {
        // The flag is set before the launch check below. If the requester is busy, the request is
        // skipped and this method does not try again on this page.
        if (closed || permissionRequested) return;
        permissionRequested = true; summonOnGrant = includeSummon;
        CookPagePermissions2 requester = permissionRequester;
        String[] permissions = {"android.permission.RECORD_AUDIO"};
        MultiActionAdapter callback = new MultiActionAdapter(this, 2);
        // Only starts a request when the requester is attached and no other request is pending.
        if (requester.activity != null && requester.callback == null && requester.resultHolder == null) {
            // The permission array is copied into the requester, and the result holder is set
            // before launch, so a later request sees one already pending.
            String[] requested = requester.requestedPermissions = permissions.clone();
            requester.resultHolder = callback;
            requester.launcher.launch(requested);
        }
    }

    public void setSiriEnabled(boolean enabled) {
        // Does nothing after close.
        if (closed) return;
        // The router is active only while enabled and not released.
        active = enabled; views.active = enabled && !views.released;
        // Disabling dismisses any notice dialog held by the summon controller and resets the
        // capsule slider. It then returns without refreshing the screen.
        if (!enabled) { CookNoticeDialog listener = (CookNoticeDialog) summonController.listener; if (listener != null) listener.dismissDialog(); ((SliderBinding) capsuleController.slot).reset(); return; }
        refreshState();
        // After the refresh, enabling requests the microphone automatically only when the
        // isSiriAvailable checks pass, no request has been made yet and there is no audio access.
        // includeSummon is passed as true.
        if (!permissionRequested && CookVoiceAssistantAdapter.supportsCurrentBrand() && IslandOverlayController.isAccessibilityAuthorized(activity) && IslandOverlayController.isEnabled(activity) && IslandOverlayController.isFeatureAvailable(activity) && !hasAudioPermission()) requestAudioPermission(true);
    }
}
