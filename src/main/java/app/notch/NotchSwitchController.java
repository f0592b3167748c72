/*
 * Binds six on/off switch images and five dependent option layouts inside a display view to a
 * SwitchState, and turns taps into preference writes for a NotchController3 page. The constructor
 * resolves every view and both drawables by resource name, draws the initial state, then attaches
 * one StepClickListener4 per switch with indexes 0 to 5. handleSwitchClick writes the tapped
 * setting and redraws page.renderer from a new SwitchState, so images change only through
 * applyState. close detaches the listeners and drops every view reference, after which applyState
 * and handleSwitchClick return at once.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;
import android.view.View;
import android.widget.ImageView;

public final class NotchSwitchController implements AutoCloseable {

    /**
     * Resource ids for the on and off images, resolved once. Both are nonzero because
     * findDrawableId throws on a missing drawable.
     */
    public final int switchOnDrawable;
    public final int switchOffDrawable;

    /**
     * Set by close; once true, applyState and handleSwitchClick return immediately.
     */
    public boolean closed;
    public ActionRef listener;
    /**
     * Last state drawn by applyState; handleSwitchClick takes its first reading of the tapped
     * value from it.
     */
    public SwitchState confirmedState;

    public ImageView landscapeSwitch;
    public ImageView autoExpandSmallNotchSwitch;
    public ImageView extendNotifSwitch;
    public ImageView notchBorderSwitch;
    public ImageView bigNotchBorderSwitch;
    public ImageView flashyBorderSwitch;

    /**
     * Each layout is shown only while its switch is on; the extend-notification switch has no
     * layout of its own.
     */
    public View landscapeExtraLayout;
    public View smallNotchWidthLayout;
    public View borderColorLayout;
    public View bigNotchBorderColorLayout;
    public View flashyBorderColorLayout;

    public NotchSwitchController(View displayRoot, SwitchState initialState, ActionRef listener) {

        // Only displayRoot is checked here. A null initialState throws from applyState, and a
        // missing view or drawable throws from its lookup, all before any click listener is
        // attached.
        if (displayRoot == null) {
            throw new IllegalArgumentException("displayRoot, initialState and listener are required");
        }

        this.listener = listener;
        this.landscapeSwitch = (ImageView) findView(displayRoot, "imgSwitchLandscape");
        this.autoExpandSmallNotchSwitch = (ImageView) findView(displayRoot, "imgSwitchAutoExpandSmallNotch");
        this.extendNotifSwitch = (ImageView) findView(displayRoot, "imgSwitchExtendTheNotif");
        this.notchBorderSwitch = (ImageView) findView(displayRoot, "imgSwitchNotchBorder");
        this.bigNotchBorderSwitch = (ImageView) findView(displayRoot, "imgSwitchBigNotchBorder");
        this.flashyBorderSwitch = (ImageView) findView(displayRoot, "imgSwitchFlashyBorder");
        this.landscapeExtraLayout = findView(displayRoot, "landscapeExtraLayout");
        this.smallNotchWidthLayout = findView(displayRoot, "smallNotchWidthChangesLayout");
        this.borderColorLayout = findView(displayRoot, "layoutBorderColor");
        this.bigNotchBorderColorLayout = findView(displayRoot, "layoutBigNotchBorderColor");
        this.flashyBorderColorLayout = findView(displayRoot, "layoutFlashyBorderColor");

        Context context = displayRoot.getContext();
        this.switchOnDrawable = findDrawableId(context, "switch_on_new");
        this.switchOffDrawable = findDrawableId(context, "switch_off_new");

        // Drawing comes before the listeners are set, so no tap can arrive while confirmedState is
        // still null.
        applyState(initialState);

        this.landscapeSwitch.setOnClickListener(new StepClickListener4(this, 0));
        this.autoExpandSmallNotchSwitch.setOnClickListener(new StepClickListener4(this, 1));
        this.extendNotifSwitch.setOnClickListener(new StepClickListener4(this, 2));
        this.notchBorderSwitch.setOnClickListener(new StepClickListener4(this, 3));
        this.bigNotchBorderSwitch.setOnClickListener(new StepClickListener4(this, 4));
        this.flashyBorderSwitch.setOnClickListener(new StepClickListener4(this, 5));

    }

    public final void applyState(SwitchState state) {

        if (closed) {
            return;
        }
        // A null state is rejected before confirmedState is overwritten, so the last drawn state
        // survives the failure.
        if (state == null) {
            throw new IllegalArgumentException("confirmedState is required");
        }
        this.confirmedState = state;

        setSwitchImage(this.landscapeSwitch, this.confirmedState.landscape);
        setSwitchImage(this.autoExpandSmallNotchSwitch, this.confirmedState.autoExpand);
        setSwitchImage(this.extendNotifSwitch, this.confirmedState.extendNotif);
        setSwitchImage(this.notchBorderSwitch, this.confirmedState.notchBorder);
        setSwitchImage(this.bigNotchBorderSwitch, this.confirmedState.bigNotchBorder);
        setSwitchImage(this.flashyBorderSwitch, this.confirmedState.flashyBorder);
        // GONE takes a hidden layout out of the layout pass instead of leaving an empty gap.
        this.landscapeExtraLayout.setVisibility(this.confirmedState.landscape ? View.VISIBLE : View.GONE);
        this.smallNotchWidthLayout.setVisibility(this.confirmedState.autoExpand ? View.VISIBLE : View.GONE);
        this.borderColorLayout.setVisibility(this.confirmedState.notchBorder ? View.VISIBLE : View.GONE);
        this.bigNotchBorderColorLayout.setVisibility(this.confirmedState.bigNotchBorder ? View.VISIBLE : View.GONE);
        this.flashyBorderColorLayout.setVisibility(this.confirmedState.flashyBorder ? View.VISIBLE : View.GONE);
    }

    public final void setSwitchImage(ImageView target, boolean enabled) {
        target.setImageResource(enabled ? this.switchOnDrawable : this.switchOffDrawable);
    }

    @Override
    public final void close() {

        // A second close returns here, so listeners are detached only once.
        if (closed) {
            return;
        }
        closed = true;
        if (this.landscapeSwitch != null) {
            this.landscapeSwitch.setOnClickListener(null);
        }
        if (this.autoExpandSmallNotchSwitch != null) {
            this.autoExpandSmallNotchSwitch.setOnClickListener(null);
        }
        if (this.extendNotifSwitch != null) {
            this.extendNotifSwitch.setOnClickListener(null);
        }
        if (this.notchBorderSwitch != null) {
            this.notchBorderSwitch.setOnClickListener(null);
        }
        if (this.bigNotchBorderSwitch != null) {
            this.bigNotchBorderSwitch.setOnClickListener(null);
        }
        if (this.flashyBorderSwitch != null) {
            this.flashyBorderSwitch.setOnClickListener(null);
        }
        // With listener and confirmedState null, any click still queued reaches handleSwitchClick
        // and returns at its first check.
        this.landscapeSwitch = null;
        this.autoExpandSmallNotchSwitch = null;
        this.extendNotifSwitch = null;
        this.notchBorderSwitch = null;
        this.bigNotchBorderSwitch = null;
        this.flashyBorderSwitch = null;
        this.landscapeExtraLayout = null;
        this.smallNotchWidthLayout = null;
        this.borderColorLayout = null;
        this.bigNotchBorderColorLayout = null;
        this.flashyBorderColorLayout = null;
        this.listener = null;
        this.confirmedState = null;
    }

    public static View findView(View root, String name) {

        // getIdentifier returns 0 for an unknown name, and 0 is never passed to findViewById. That
        // case or an absent view throws with the name, so callers never get null.
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        View value = id == 0 ? null : root.findViewById(id);
        if (value == null) {
            throw new IllegalStateException("Missing Display view: " + name);
        }
        return value;
    }

    public static int findDrawableId(Context context, String name) {

        // Same name lookup for drawables; an id of 0 throws instead of being used as an image
        // resource.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            throw new IllegalStateException("Missing Display switch drawable: " + name);
        }
        return id;
    }

    /**
     * Handles one switch tap. The image is never flipped directly. Preferences are written first
     * and the screen is redrawn from the new state. When the write is skipped or deferred, the
     * screen is redrawn from page.settings.
     */
    public final void handleSwitchClick(int itemId) {

        // Taps after close, or before a listener and state exist, are dropped without a redraw.
        if (closed || listener == null || confirmedState == null) {
            return;
        }
        boolean current;
        // Unknown ids throw here, before page is read or any preference is touched.
        switch (ResourceUtils.toZeroBased(itemId)) {
            case 0:
                current = confirmedState.landscape;
                break;
            case 1:
                current = confirmedState.autoExpand;
                break;
            case 2:
                current = confirmedState.extendNotif;
                break;
            case 3:
                current = confirmedState.notchBorder;
                break;
            case 4:
                current = confirmedState.bigNotchBorder;
                break;
            case 5:
                current = confirmedState.flashyBorder;
                break;
            default:
                throw new IllegalArgumentException("Unknown Display switch: " + ResourceUtils.getFeatureName(itemId));
        }
        boolean enabled = !current;
        // listener.target is cast to NotchController3. A page without a renderer or settings drops
        // the tap with no redraw.
        NotchController3 page = (NotchController3) listener.target;
        if (page.renderer == null || page.settings == null) {
            return;
        }
        // If the activity can't be shown, the switch is redrawn from the stored settings so the
        // image stays unchanged.
        if (!CallLabels.canShowActivity(page.activity)) {
            page.renderer.applyState(page.settings);
            return;
        }
        // The flashy border switch starts (or drops) a verified display request instead of writing a
        // preference directly.
        if (itemId == 6) {
            CookDisplayRequest prompt = page.notchSession;
            // A second tap while a request is still open closes it and refreshes the page instead
            // of starting another. Otherwise a new request is built with BorderToggleTask 1 and 2
            // as its two task arguments and then resumed.
            if (prompt != null && !prompt.closed) {
                prompt.close();
                page.notchSession = null;
                page.refreshAll();
                return;
            }
            // The field is cleared first, so if the constructor throws, no closed request is left
            // in notchSession.
            page.notchSession = null;
            page.notchSession = new CookDisplayRequest(page.activity, 1, new BorderToggleTask(page, 1), new BorderToggleTask(page, 2));
            page.notchSession.resume();
            return;
        }
        // Re-read the stored state so the toggle is based on the persisted value.
        page.settings = page.readSettings();
        // The flip comes from the re-read settings, not from confirmedState. If storage says
        // landscape is on while the screen shows off, enabled becomes false.
        switch (ResourceUtils.toZeroBased(itemId)) {
            case 0:
                enabled = !page.settings.landscape;
                break;
            case 1:
                enabled = !page.settings.autoExpand;
                break;
            case 2:
                enabled = !page.settings.extendNotif;
                break;
            case 3:
                enabled = !page.settings.notchBorder;
                break;
            case 4:
                enabled = !page.settings.bigNotchBorder;
                break;
            default:
                break;
        }
        switch (ResourceUtils.toZeroBased(itemId)) {
            case 0:
                PreferenceUtils.putBooleanPreference(page.timePrefs, "key_show_notch_in_landscape", enabled);
                break;
            case 1: {
                // Enabling builds ModeFlags(false, dual, true), keeping the dual flag and clearing
                // the first. Disabling keeps the first two and clears the last, e.g. old (true,
                // true, false) being enabled gives (false, true, true).
                ModeFlags oldConfig = CookUtils.readTripleIslandState(page.timePrefs);
                boolean doubleIsland = oldConfig.dual;
                ModeFlags newConfig = enabled
                        ? new ModeFlags(false, doubleIsland, true)
                        : new ModeFlags(oldConfig.triple, doubleIsland, false);
                // When the change needs confirmation, nothing is written yet. The dialog carries
                // DeferredAction2 with newConfig and a BorderToggleTask as its two actions, and
                // the switch is redrawn from the unchanged settings.
                if (IslandRules.needsConfirmation(oldConfig, newConfig)) {
                    new CookNoticeDialog(page.displayRoot)
                            .showConfirmDialog("\u81ea\u52a8\u5c55\u5f00\u6d3b\u52a8\u8d85\u7ea7\u5c9b",
                                    "\u5f00\u542f\u81ea\u52a8\u5c55\u5f00\u6d3b\u52a8\u8d85\u7ea7\u5c9b\u5c06\u5173\u95ed\u201c\u542f\u7528\u4e09\u8d85\u7ea7\u5c9b\u201d\uff0c\u5e76\u4fdd\u7559\u53cc\u8d85\u7ea7\u5c9b\u3002\u662f\u5426\u7ee7\u7eed\uff1f",
                                    "\u6682\u4e0d\u5f00\u542f", "\u4e86\u89e3\u5e76\u5f00\u542f",
                                    new DeferredAction2(page, 22, newConfig), new BorderToggleTask(page, 0));
                    page.renderer.applyState(page.settings);
                    return;
                }
                Context storageContext = page.activity;
                // A null activity throws before any preference file is opened.
                if (storageContext == null) {
                    throw new IllegalArgumentException("context is required");
                }
                UserManager userManager = storageContext.getSystemService(UserManager.class);
                // Before the user unlocks, credential-encrypted storage can't be read, so
                // preferences come from the device-protected context. A missing UserManager is
                // treated the same as locked.
                if (userManager == null || !userManager.isUserUnlocked()) {
                    storageContext = storageContext.createDeviceProtectedStorageContext();
                }
                SharedPreferences sharedPreferences = storageContext.getSharedPreferences("mySmartPreference", 4);
                storageContext.getSharedPreferences("time_pref_key", 0);
                storageContext.getSharedPreferences("cook_privacy_indicator_preferences", 0);
                // The default width is computed from the shorter display side, so a 1080 x 2400
                // screen passes 1080 in either orientation.
                CookUtils.migrateTripleIslandSettings(sharedPreferences, page.timePrefs, newConfig,
                        NotchSettings.defaultNotchWidth(Math.min(page.activity.getResources().getDisplayMetrics().widthPixels,
                                page.activity.getResources().getDisplayMetrics().heightPixels)));
                break;
            }
            case 2:
                PreferenceUtils.putBooleanPreference(page.timePrefs, "auto_extend_notch_with_notification", enabled);
                break;
            case 3:
                PreferenceUtils.putBooleanPreference(page.smartPrefs, "isNotchBorderEnabled", enabled);
                break;
            case 4:
                PreferenceUtils.putBooleanPreference(page.smartPrefs, "isBigNotchBorderEnabled", enabled);
                break;
            case 5:
                // This case writes nothing and only redraws from the current settings.
                page.renderer.applyState(page.settings);
                return;
            default:
                throw new IllegalArgumentException("Unknown Display switch: " + ResourceUtils.getFeatureName(itemId));
        }
        // The new state copies page.settings and replaces only the tapped field, matched by the
        // one-based itemId: 1 is landscape, up to 5 for the big notch border. flashyBorder is
        // always copied, and the state becomes page.settings before it is drawn.
        SwitchState state = page.settings = new SwitchState(
                itemId == 1 ? enabled : page.settings.landscape,
                itemId == 2 ? enabled : page.settings.autoExpand,
                itemId == 3 ? enabled : page.settings.extendNotif,
                itemId == 4 ? enabled : page.settings.notchBorder,
                itemId == 5 ? enabled : page.settings.bigNotchBorder,
                page.settings.flashyBorder);
        page.renderer.applyState(state);
        // A big notch border change also refreshes the expanded preview when one exists.
        if (itemId == 5) {
            ChannelHolder sliderHost = page.expandedPreview;
            if (sliderHost != null) {
                sliderHost.refresh();
            }
        }
    }
}
