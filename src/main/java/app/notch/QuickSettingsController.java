/*
 * Shows a PanelFlags snapshot in a quick-settings panel through switch icons, a standby switch and
 * dependent rows. A switch tap becomes a permission request for the opposite value through
 * panelListener. bindState has to run before toggleSwitch does anything, since toggleSwitch needs
 * a confirmed state. close removes the icon click listeners, releases the holder, nulls every
 * reference, and turns both methods into no-ops. The static helpers find drawables and views by
 * resource name and open the preference files.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;
import android.view.View;
import android.widget.ImageView;

import com.zentenix.notchscreenview.weatherpkgs.customView.SwitchView;

public final class QuickSettingsController implements AutoCloseable {
    /**
     * These fields are assigned from outside. bindState uses icon1–icon7, switchView and row1–row5
     * without null checks, so they must be set first.
     */
    public ImageView icon1, icon2, icon3, icon4, icon5, icon6;
    public SwitchView switchView;
    public ImageView icon7, icon8;
    public View row1, row2, row3, row4, row5;
    public PermissionRequester panelListener;
    public StandbySwitchHolder stateHolder;
    /**
     * The last state given to bindState; toggleSwitch reads the current value from here, not from
     * the views.
     */
    public PanelFlags confirmedState;
    public boolean closed;

    public final void toggleSwitch(int switchId) {
        // Taps after close, before a listener exists, or before the first bindState are ignored
        // rather than thrown.
        if (closed || panelListener == null || confirmedState == null)
            return;

        boolean currentValue;
        // If toZeroBased maps the id outside 0–7, the default branch throws
        // IllegalArgumentException. The message names the raw id, so 9 gives "Unknown switch:
        // null".
        switch (ResourceUtils.toZeroBased(switchId)) {
            case 0:
                currentValue = confirmedState.quickControls;
                break;
            case 1:
                currentValue = confirmedState.brightness;
                break;
            case 2:
                currentValue = confirmedState.favoriteContacts;
                break;
            case 3:
                currentValue = confirmedState.defaultPanel;
                break;
            case 4:
                currentValue = confirmedState.lockScreen;
                break;
            case 5:
                currentValue = confirmedState.aiMode;
                break;
            case 6:
                currentValue = confirmedState.standby;
                break;
            case 7:
                currentValue = confirmedState.steps;
                break;
            default:
                String name;
                switch (switchId) {
                    case 1:
                        name = "QUICK_CONTROLS";
                        break;
                    case 2:
                        name = "BRIGHTNESS";
                        break;
                    case 3:
                        name = "FAVORITE_CONTACTS";
                        break;
                    case 4:
                        name = "DEFAULT_PANEL";
                        break;
                    case 5:
                        name = "LOCK_SCREEN";
                        break;
                    case 6:
                        name = "AI_MODE";
                        break;
                    case 7:
                        name = "STANDBY";
                        break;
                    case 8:
                        name = "STEPS";
                        break;
                    default:
                        name = "null";
                }
                throw new IllegalArgumentException("Unknown switch: " + name);
        }
        // Asks for the inverse of the confirmed value without changing confirmedState; only a
        // later bindState updates the icons.
        panelListener.requestPermission(switchId, !currentValue);
    }

    public final void bindState(PanelFlags state) {
        if (closed) {
            return;
        }
        if (state == null) {
            throw new IllegalArgumentException("confirmedState is required");
        }

        confirmedState = state;

        setSwitchIcon(icon1, confirmedState.quickControls);
        setSwitchIcon(icon2, confirmedState.brightness);
        setSwitchIcon(icon3, confirmedState.favoriteContacts);
        setSwitchIcon(icon4, confirmedState.defaultPanel);

        setSwitchIcon(icon5, confirmedState.lockScreen);
        setSwitchIcon(icon6, confirmedState.aiMode);
        // The second argument is false here, unlike a user tap on the switch.
        switchView.setChecked(confirmedState.standby, false);
        setSwitchIcon(icon7, confirmedState.steps);
        // Each row follows its flag, and aiMode drives two rows. GONE takes a hidden row out of
        // the layout so it leaves no gap.
        row1.setVisibility(confirmedState.favoriteContacts ? View.VISIBLE : View.GONE);
        row2.setVisibility(confirmedState.aiMode ? View.VISIBLE : View.GONE);
        row3.setVisibility(confirmedState.aiMode ? View.VISIBLE : View.GONE);
        row4.setVisibility(confirmedState.brightness ? View.VISIBLE : View.GONE);
        row5.setVisibility(confirmedState.standby ? View.VISIBLE : View.GONE);
        // stateHolder.checked follows standby whenever a holder is present.
        if (this.stateHolder != null) {
            this.stateHolder.checked = confirmedState.standby;
        }
    }

    /**
     * Finds the drawable by name at run time. A missing resource throws instead of quietly leaving
     * the old icon in place.
     */
    public static void setSwitchIcon(ImageView imageView, boolean z) {
        Context context = imageView.getContext();
        String switchDrawableName = z ? "switch_on_new" : "switch_off_new";
        int drawableResId = context.getResources()
                .getIdentifier(switchDrawableName, "drawable", context.getPackageName());
        if (drawableResId == 0) {
            throw new IllegalStateException("Missing Quick Settings drawable: " + switchDrawableName);
        }
        imageView.setImageResource(drawableResId);
    }

    /**
     * An unknown name (id 0) and a view missing under root end in the same IllegalStateException,
     * so the method never returns null.
     */
    public static View findViewByName(View root, String name) {
        int id = root.getResources()
                .getIdentifier(name, "id", root.getContext().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("Missing Quick Settings view: " + name);
        }
        return view;
    }

    @Override
    public final void close() {
        if (closed) {
            return;
        }
        // The flag is set before the clearing, so a second close returns at once.
        closed = true;
        if (icon1 != null) {
            icon1.setOnClickListener(null);
        }
        if (icon2 != null) {
            icon2.setOnClickListener(null);
        }
        if (icon3 != null) {
            icon3.setOnClickListener(null);
        }
        if (icon4 != null) {
            icon4.setOnClickListener(null);
        }
        if (icon5 != null) {
            icon5.setOnClickListener(null);
        }
        if (icon6 != null) {
            icon6.setOnClickListener(null);
        }
        if (icon7 != null) {
            icon7.setOnClickListener(null);
        }
        if (icon8 != null) {
            icon8.setOnClickListener(null);
        }
        if (stateHolder != null) {
            // The holder is marked released before its switch and listener are cleared.
            stateHolder.released = true;
            stateHolder.switchView = null;
            stateHolder.listener = null;
        }
        panelListener = null;
        stateHolder = null;
        confirmedState = null;
        switchView = null;
        icon1 = icon2 = icon3 = icon4 = icon5 = icon6 = icon7 = icon8 = null;
        row1 = row2 = row3 = row4 = row5 = null;
    }

    /**
     * Returns only the time_pref_key preferences; the other two files are opened from the same
     * context.
     */
    public static SharedPreferences getPrefs(View view) {
        Context ctx = view.getContext();
        if (ctx == null)
            throw new IllegalArgumentException("context is required");

        Context appContext = ctx;

        UserManager um = ctx.getSystemService(UserManager.class);
        // Credential-protected storage can't be read until the user unlocks. Before unlock, or
        // without a UserManager, the device-protected context is used instead.
        if (um == null || !um.isUserUnlocked()) {
            appContext = appContext.createDeviceProtectedStorageContext();
        }

        appContext.getSharedPreferences("mySmartPreference", Context.MODE_MULTI_PROCESS);

        SharedPreferences sp = appContext.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE);
        appContext.getSharedPreferences("cook_privacy_indicator_preferences", Context.MODE_PRIVATE);

        return sp;
    }

}
