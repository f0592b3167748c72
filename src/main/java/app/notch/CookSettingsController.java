/*
 * Drives several settings screens through one object, and its mode picks both the constructor's
 * setup and the teardown in close(). The dialog helpers (please-wait, folder, double-popup
 * warning, location/Bluetooth) each dismiss the dialog they replace and wrap the new one in a
 * holder kept in one of the Object fields. They return false without showing anything once the
 * host activity is finishing or destroyed. The call-settings methods read and write two
 * SharedPreferences stores, guarded by checkStoreOpen and isCallActivityReady, and map each
 * SwitchSetting to its key through keyFor. The permission helpers register a result launcher,
 * count denials in a preferences file and report back through finishPermissionRequest, and close()
 * undoes each mode's setup.
 */
package app.notch;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistryOwner;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.UserManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.activity.CallActivity;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * The meaning of the five Object fields depends on mode, and close() switches on the same value.
 * Mode 0 keeps an BottomSheetDialog in host. Mode 2 keeps a launcher in session and
 * PermissionDialogs2 in target. Mode 3 keeps style views in state. Other modes keep dialog
 * holders. Each field must be cast to the type its mode stores.
 */
public final class CookSettingsController implements AutoCloseable {
    public final int mode;
    public Object host;
    public Object target;
    public Object session;
    public Object state;
    public Object pending;

    public static final int[] AI_OPTION_IDS = {
            R.id.cookAiOptionDoubao,
            R.id.cookAiOptionDeepSeek,
            R.id.cookAiOptionQianwen,
            R.id.cookAiOptionKimi,
            R.id.cookAiOptionYuanbao
    };

    public static final int[] AI_CHECK_IDS = {
            R.id.cookAiCheckDoubao,
            R.id.cookAiCheckDeepSeek,
            R.id.cookAiCheckQianwen,
            R.id.cookAiCheckKimi,
            R.id.cookAiCheckYuanbao
    };

    /**
     * Every Object field starts null, so the dialog helpers and close() find nothing to dismiss
     * until a show method fills a field.
     */
    public CookSettingsController(int mode) {
        this.mode = mode;
    }

    public CookSettingsController(Activity ctx, View view) {
        // Mode 3 setup: state becomes a three-slot array for the style rows, host holds the
        // activity and target holds the panel view, which isSupported later checks.
        this.mode = 3;
        this.state = new View[3];
        this.host = ctx;
        this.target = view;
        // The first round of wiring needs the panel view and is skipped when it is null.
        if (view != null) {
            GlassStyleClickListener styleListener = new GlassStyleClickListener(view, new FlagSupplier(0));
            View findViewByName = ViewUtils.findViewByName(view, "cookExpandedStyleRow");
            if (findViewByName != null) {
                findViewByName.setOnClickListener(styleListener);
            }
            View findViewByName2 = ViewUtils.findViewByName(view, "cookExpandedStyleClassicCard");
            if (findViewByName2 != null) {
                findViewByName2.setOnClickListener(styleListener);
            }
            View findViewByName3 = ViewUtils.findViewByName(view, "cookExpandedStyleLiquidCard");
            if (findViewByName3 != null) {
                findViewByName3.setOnClickListener(styleListener);
            }
            Preconditions.bindBlurSlider(view, new FlagSupplier(0));
            CookUtils.updateExpandedStyleViews(view);
            // Below Android 13 (API 33) the liquid card stays in place but is marked disabled,
            // with the notice string passed to applyEnabledState as the reason.
            if (findViewByName3 != null) {
                boolean tiramisuOrLater = ViewEffectUtils.isTiramisuOrLater();
                ViewEffectUtils.applyEnabledState(findViewByName3, "需要安卓 13 及以上", tiramisuOrLater);
                if (!tiramisuOrLater) {
                    Context context = view.getContext();
                    // The description is looked up by resource name at run time; a result of 0
                    // means no such string exists, and the card then gets empty unavailable text.
                    int resId = Membership.getResourceId(context, "cook_ios27_liquid_glass_desc", "string");
                    CookUtils.markUnavailableText(findViewByName3, resId != 0 ? context.getString(resId) : "");
                }
            }
        }
        String[] ids = {
                "cookExpandedStyleRow",
                "cookExpandedStyleClassicCard",
                "cookExpandedStyleLiquidCard"
        };
        // pending keeps this style listener so close() can dismiss its panel; the click listeners
        // set in the loop below replace the ones attached above on the same three views, since a
        // view holds one click listener.
        this.pending = new GlassStyleClickListener(view, new ConditionCheck(this, 7));
        // Each lookup result is stored even when null, so close() can walk all three slots and
        // clear listeners only on the views that exist.
        for (int i = 0; i < ids.length; i++) {
            ((View[]) this.state)[i] = ViewUtils.findViewByName(view, ids[i]);
            View targetView = ((View[]) this.state)[i];
            if (targetView != null) {
                targetView.setOnClickListener(new ClickDispatcher5(this, 7));
            }
        }
        // The slider binding goes into session so close() can close it.
        SliderBinding binding = Preconditions.bindBlurSlider(view, new ConditionCheck(this, 7));
        this.session = binding;
    }

    /**
     * Mode 4 only keeps the activity, which must be non-null. Every other mode requires host to be
     * a ActivityResultRegistryOwner. The random UUID gives each instance its own registry key, so two controllers
     * never collide.
     */
    public CookSettingsController(Activity host, int mode) {
        this.mode = mode;
        switch (mode) {
            case 4:
                // Mode 4 keeps only the activity and fails fast on null; its close() goes through
                // the default branch, which finds no holders to dismiss until a show method stores
                // one.
                this.host = Objects.requireNonNull(host, "activity");
                return;
            default:
                this.host = host;
                // target gets the deny-dialog helper that finishPermissionRequest shows and that
                // close() mode 2 releases.
                this.target = new PermissionDialogs2(host);
                // The cast throws ClassCastException when the activity is not an
                // ActivityResultRegistryOwner. A launcher registered by key without a lifecycle
                // stays in the registry until unregistered, which close() mode 2 does through the
                // launcher kept in session.
                this.session = ((ActivityResultRegistryOwner) host).getActivityResultRegistry().register(
                        "cook.quick.contact-permissions." + UUID.randomUUID(),
                        new PermissionRequestContract(0),
                        new ActionRef(this, 8)
                );
                return;
        }
    }

    /**
     * Walks the tree depth first, adding a view before its children and the children in index
     * order, so out lists the animations in layout order; a leaf that is not a Lottie view adds
     * nothing.
     */
    public static void collectLottieViews(View v, ArrayList<LottieAnimationView> out) {
        LottieAnimationView lav;
        if (v instanceof LottieAnimationView) {
            lav = (LottieAnimationView) v;
            out.add(lav);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int index = 0; index < group.getChildCount(); index++) {
                collectLottieViews(group.getChildAt(index), out);
            }
        }
    }

    /**
     * Sets the window width (for example -1 fills the width, -2 wraps content) with height
     * wrapping content, and a transparent background so only the layout's own background shows; a
     * dialog without a window is left unchanged.
     */
    public static void setDialogWidth(Dialog dialog, int width) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setLayout(width, -2);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    // Preference keys follow the declaration order of the settings.
    public static String keyFor(SwitchSetting setting) {
        // The mapping goes by ordinal, so reordering the enum's constants changes which key each
        // setting reads and writes; an ordinal of 7 or more throws IllegalArgumentException.
        switch (setting.ordinal()) {
            case 0: return "isCallEnabled";
            case 1: return "key_voip_call_enable";
            case 2: return "call_end_lay_show_key";
            case 3: return "key_ongoing_call_notch_show";
            case 4: return "key_show_incoming_call_on_lock_screen";
            case 5: return "key_show_incoming_call_during_game";
            case 6: return "key_show_ongoing_call_during_game";
            default: throw new IllegalArgumentException("Unsupported Call setting: " + setting);
        }
    }

    /**
     * Stores the action in the holder, then replaces any dismiss listener already on the dialog
     * with a DialogDismissListener for that holder; primary must already hold the dialog, since it
     * is cast and used here.
     */
    public static void setOnDismissAction(NotchSettings ix, Runnable action) {
        ix.secondary = action;
        ((Dialog) ix.primary).setOnDismissListener(new DialogDismissListener(ix, 2));
    }

    /**
     * Throws IllegalStateException naming the id when the dialog lacks the view, so a layout
     * missing a view fails at setup instead of with a later null pointer.
     */
    public static View requireDialogView(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        if (view == null) {
            throw new IllegalStateException(StringFormatter.prefixed(id, "Missing original notification setup view: "));
        }
        return view;
    }

    /**
     * Same lookup within a view tree, used for the AI app selection views.
     */
    public static View requireView(View view, int id) {
        View result = view.findViewById(id);
        if (result == null) {
            throw new IllegalStateException(StringFormatter.prefixed(id, "Missing AI app selection view: "));
        }
        return result;
    }

    /**
     * Returns false without showing anything when the host activity is gone; otherwise the earlier
     * please-wait dialog held in state is dismissed first.
     */
    public boolean showPleaseWait(ConfigAction callback) {
        if (isActivityGone()) {
            return false;
        }
        dismissCurrent();
        Dialog dialog = new Dialog((Activity) this.host);
        // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView adds
        // content.
        dialog.requestWindowFeature(1);
        View view = ((Activity) this.host).getLayoutInflater().inflate(R.layout.dialog_please_wait, null, false);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        setDialogWidth(dialog, -1);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.gravity = Gravity.CENTER;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The window is centred and the content behind it is dimmed at 0.82.
            window.setDimAmount(0.82f);
            window.setAttributes(attrs);
        }
        NotchSettings ix = new NotchSettings(dialog);
        // The Lottie views in the inflated layout go into the holder's tertiary list, which must
        // already be an ArrayList for this cast to hold.
        collectLottieViews(view, (ArrayList<LottieAnimationView>) ix.tertiary);
        this.state = ix;
        setOnDismissAction(ix, new ClearReferenceRunnable(this, ix, 0));
        // The dialog is cancelable, so a back press reaches DialogCancelListener2 with the
        // callback before the dialog is dismissed.
        dialog.setOnCancelListener(new DialogCancelListener2(this, ix, callback));
        dialog.show();
        return true;
    }

    /**
     * Shows a warning that back press cannot cancel, after dismissing any earlier one kept in
     * session; its OK button gets an ActionClickListener6 with the binding and callback. Returns
     * false when the activity is gone.
     */
    public boolean showDoubleSystemPopup(NotchBinding binding, ExpansionCallback callback) {
        if (isActivityGone()) {
            return false;
        }
        NotchSettings ix = (NotchSettings) this.session;
        if (ix != null) {
            ix.dismissDialog();
        }
        Dialog dialog = new Dialog((Activity) this.host);
        Window window = dialog.getWindow();
        // Fails with a NullPointerException naming the dialog window, because the content is set
        // on the window directly.
        Objects.requireNonNull(window, "dialog window");
        window.setContentView(R.layout.dialog_warning_double_system_popup);
        setDialogWidth(dialog, -2);
        dialog.setCancelable(false);
        NotchSettings ix2 = new NotchSettings(dialog);
        this.session = ix2;
        setOnDismissAction(ix2, new ClearReferenceRunnable(this, ix2, 2));
        ix2.addClickableView(requireDialogView(dialog, R.id.btnOkClick), new ActionClickListener6(callback, binding, ix2, 5));
        dialog.show();
        return true;
    }

    /**
     * A null, finishing or destroyed host counts as gone, so each show method bails out before
     * creating a dialog on it.
     */
    public boolean isActivityGone() {
        Activity activity = (Activity) this.host;
        return activity == null || activity.isFinishing() || ((Activity) this.host).isDestroyed();
    }

    /**
     * Returns false without writing when the call activity is not ready, and when enabling the
     * ongoing-call notch or the call-end layout is refused because the app was recently installed
     * or SettingsHelper.checkAllowed(context, 2) says no. Turning those two off is not blocked by
     * these checks.
     */
    public boolean setCallSetting(SwitchSetting setting, boolean enabled) {
        checkStoreOpen();
        if (!isCallActivityReady()) {
            return false;
        }
        SwitchSetting callEndLayout = SwitchSetting.CALL_END_LAYOUT;
        SwitchSetting ongoingNotch = SwitchSetting.ONGOING_CALL_NOTCH;
        if (enabled && (setting == ongoingNotch || setting == callEndLayout)) {
            Context context = (Context) this.host;
            AtomicLongArray counters = SettingsHelper.counters;
            if (SiriSettings.isRecentlyInstalled(context)) {
                return false;
            }
            if (!SettingsHelper.checkAllowed(context, 2)) {
                return false;
            }
        }
        Objects.requireNonNull(setting, "setting");
        // CALL_MAIN lives in the store held in session and every other setting in the store held
        // in state, the same split loadCallSettings reads from.
        SharedPreferences.Editor editor = (setting == SwitchSetting.CALL_MAIN
                ? (SharedPreferences) this.session
                : (SharedPreferences) this.state).edit()
                .putBoolean(keyFor(setting), enabled);
        // Turning off either of these two settings also removes its stored restore value.
        if (!enabled && setting == ongoingNotch) {
            editor.remove("cook_restore_key_ongoing_call_notch_show");
        } else if (!enabled && setting == callEndLayout) {
            editor.remove("cook_restore_call_end_lay_show_key");
        }
        // The read happens before editor.apply(), so it sees the old value (default true) and
        // bumps the handoff epoch and posts a tick only on a real change: storing false over a
        // stored true bumps it, storing true over nothing does not.
        if (setting == SwitchSetting.OTHER_CALL_MAIN
                && ((SharedPreferences) this.state).getBoolean("key_voip_call_enable", true) != enabled) {
            CallHandoff.epoch.incrementAndGet();
            CallHandoff.postMainTick();
        }
        editor.apply();
        return true;
    }

    /**
     * Stores the extra notch width clamped to 0..100, so 150 becomes 100 and -5 becomes 0; like
     * setCallSetting it throws when the store is closed and returns false when the call activity
     * is not ready.
     */
    public boolean setNotchWidthExtra(int value) {
        checkStoreOpen();
        if (!isCallActivityReady()) {
            return false;
        }
        ((SharedPreferences) this.state).edit()
                .putInt("key_call_notch_width_extra", Math.max(0, Math.min(100, value)))
                .apply();
        return true;
    }

    /**
     * Ready means target holds a CallActivity that is non-null, has featureEnabled set, and is
     * neither finishing nor destroyed.
     */
    public boolean isCallActivityReady() {
        CallActivity callActivity = (CallActivity) this.target;
        return callActivity != null
                && callActivity.featureEnabled
                && !callActivity.isFinishing()
                && !callActivity.isDestroyed();
    }

    /**
     * Needs the panel view in target and CallLabels.canShowActivity to accept the host activity.
     */
    public boolean isSupported() {
        return (View) this.target != null && CallLabels.canShowActivity((Activity) this.host);
    }

    @Override
    public void close() {
        switch (this.mode) {
            // Mode 0 removes the dismiss listener before dismiss() so it does not fire during
            // teardown; detachDialog then clears the views and listeners tied to this dialog.
            case 0: {
                BottomSheetDialog dialog = (BottomSheetDialog) this.host;
                if (dialog != null) {
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                    detachDialog(dialog);
                }
                break;
            }
            // Mode 1 has nothing to dismiss and only drops its references.
            case 1: {
                this.session = null;
                this.state = null;
                this.pending = null;
                this.target = null;
                this.host = null;
                break;
            }
            // Mode 2 unregisters the launcher to free its registry key; target is cast without a
            // null check, so it must still hold the PermissionDialogs2 set by the constructor.
            case 2: {
                ActivityResultLauncher launcher = (ActivityResultLauncher) this.session;
                if (launcher != null) {
                    launcher.unregister();
                }
                this.session = null;
                this.state = null;
                this.pending = null;
                ((PermissionDialogs2) this.target).release();
                this.host = null;
                break;
            }
            // Mode 3 dismisses the panel of the style listener kept in pending and closes the
            // slider binding. Each style view loses its click listener and its slot, so none of
            // them calls back into this controller.
            case 3: {
                ((GlassStyleClickListener) this.pending).panel.dismissDialog();
                SliderBinding binding = (SliderBinding) this.session;
                if (binding != null) {
                    binding.close();
                }
                for (int i = 0; i < ((View[]) this.state).length; i++) {
                    View view = ((View[]) this.state)[i];
                    if (view != null) {
                        view.setOnClickListener(null);
                    }
                    ((View[]) this.state)[i] = null;
                }
                this.session = null;
                this.target = null;
                this.host = null;
                break;
            }
            // Other modes dismiss whichever holders are set: the folder dialog in target, the
            // double-popup warning in session, the please-wait dialog in state and the
            // location/Bluetooth dialog in pending. Only host is cleared afterwards.
            default: {
                NotchSettings switchDialogHolder = (NotchSettings) this.target;
                if (switchDialogHolder != null) {
                    switchDialogHolder.dismissDialog();
                }
                NotchSettings switchDialogHolder2 = (NotchSettings) this.session;
                if (switchDialogHolder2 != null) {
                    switchDialogHolder2.dismissDialog();
                }
                dismissCurrent();
                NotchSettings ix = (SwitchDialogHolder) this.pending;
                if (ix != null) {
                    ix.dismissDialog();
                }
                this.host = null;
                break;
            }
        }
    }

    /**
     * Dismisses the please-wait holder in state if present; the field itself is left as is.
     */
    public void dismissCurrent() {
        NotchSettings ix = (NotchSettings) this.state;
        if (ix != null) {
            ix.dismissDialog();
        }
    }

    /**
     * Ignores any dialog other than the one in host, so a late call for an old dialog cannot clear
     * the current one. For the current dialog it drops the references and unhooks the click
     * listeners on the views in state and session.
     */
    public void detachDialog(BottomSheetDialog dialog) {
        if ((BottomSheetDialog) this.host != dialog) {
            return;
        }
        this.host = null;
        this.pending = null;
        View[] views = (View[]) this.state;
        if (views != null) {
            for (View view : views) {
                if (view != null) {
                    view.setOnClickListener(null);
                }
            }
        }
        View view2 = (View) this.session;
        if (view2 != null) {
            view2.setOnClickListener(null);
        }
        dialog.setOnDismissListener(null);
        this.state = null;
        this.session = null;
    }

    /**
     * state and pending are read and cleared before the callback runs, so clearing them cannot
     * wipe values a new request stores from inside the callback. The deny dialog pointing to
     * settings is shown only when canRequest is set and the activity is still held.
     */
    public void finishPermissionRequest(boolean granted, boolean canRequest) {
        MediaInfoProvider callback = (MediaInfoProvider) this.state;
        String[] permissions = (String[]) this.pending;
        this.state = null;
        this.pending = null;
        if (callback != null) {
            callback.onToggled(granted);
        }
        if (canRequest && (Activity) this.host != null) {
            DeferredAction2 deferred = new DeferredAction2(this, 16, permissions);
            PermissionDialogs2 dialogs = (PermissionDialogs2) this.target;
            dialogs.getClass();
            dialogs.showDenyDialog(new ResidentInputHandler(deferred, 19), "Click on Setting > Permission > allow all Permission ", false, false);
        }
    }

    /**
     * While the user is still locked, credential storage is unavailable, so the file is opened
     * through device-protected storage instead. Any failure is logged and yields null, which
     * callers must handle.
     */
    public SharedPreferences getPermissionPrefs() {
        try {
            UserManager userManager = ((Activity) this.host).getSystemService(UserManager.class);
            Context context = userManager != null && userManager.isUserUnlocked()
                    ? (Activity) this.host
                    : ((Activity) this.host).createDeviceProtectedStorageContext();
            return context.getSharedPreferences("PERMISSION", Context.MODE_MULTI_PROCESS);
        } catch (Exception error) {
            Log.e("CookContactPermissions", "original permission history unavailable", error);
            return null;
        }
    }

    /**
     * Builds a snapshot of every setting: CALL_MAIN from the session store with default false, and
     * the rest from the state store with default true. On a fresh install CALL_MAIN therefore
     * reads false and all others read true.
     */
    public NotifController loadCallSettings() {
        checkStoreOpen();
        EnumMap<SwitchSetting, Boolean> settings = new EnumMap<>(SwitchSetting.class);
        for (SwitchSetting setting : SwitchSetting.values()) {
            Objects.requireNonNull(setting, "setting");
            SharedPreferences source = setting == SwitchSetting.CALL_MAIN
                    ? (SharedPreferences) this.session
                    : (SharedPreferences) this.state;
            settings.put(setting, source.getBoolean(keyFor(setting), setting != SwitchSetting.CALL_MAIN));
        }
        return new NotifController(settings);
    }

    /**
     * A null session marks the call store as closed, and every call-settings method checks it
     * first and throws IllegalStateException.
     */
    public void checkStoreOpen() {
        if ((SharedPreferences) this.session == null) {
            throw new IllegalStateException("Call store closed");
        }
    }

    /**
     * Granted permissions are skipped. While the system still shows a rationale, the stored denial
     * count grows to at most 2; with no rationale, a count of at least 1 means permanently denied.
     * Example: the first refusal, with rationale, stores 1 and returns false; once the rationale
     * stops, count 1 returns true. A never-asked permission (count 0, no rationale) returns false.
     * Across several permissions, the last one that sets a result decides.
     */
    public boolean isPermanentlyDenied(String[] permissions) {
        SharedPreferences prefs = getPermissionPrefs();
        int result = 0;
        for (String permission : permissions) {
            if (((Activity) this.host).checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) continue;
            // Without the preferences file every count reads 0 and nothing is written.
            int deniedCount = prefs == null ? 0 : prefs.getInt(permission, 0);
            if (CompatHelper.shouldShowPermissionRationale((Activity) this.host, permission)) {
                result = 1;
                if (deniedCount < 2 && prefs != null) {
                    prefs.edit().putInt(permission, deniedCount + 1).apply();
                }
            } else if (deniedCount >= 1) {
                result = 2;
            }
        }
        return result == 2;
    }

    /**
     * Shows the folder dialog, which back press cannot cancel, in target after dismissing any
     * earlier one; its cancel and go buttons get ButtonClickListeners built with the two
     * constructors, told apart by argument order.
     */
    public boolean showFolderDialog(PanelCallbacks callbacks) {
        if (isActivityGone()) {
            return false;
        }
        NotchSettings ix = (NotchSettings) this.target;
        if (ix != null) {
            ix.dismissDialog();
        }
        Dialog dialog = new Dialog((Activity) this.host);
        dialog.setContentView(R.layout.usethisfolderdailog);
        setDialogWidth(dialog, -1);
        dialog.setCancelable(false);
        NotchSettings ix2 = new NotchSettings(dialog);
        this.target = ix2;
        setOnDismissAction(ix2, new ClearReferenceRunnable(this, ix2, 1));
        ix2.addClickableView(requireDialogView(dialog, R.id.btnCancel), new ButtonClickListener(callbacks, ix2));
        ix2.addClickableView(requireDialogView(dialog, R.id.btnLetsgo), new ButtonClickListener(ix2, callbacks));
        dialog.show();
        return true;
    }

    public boolean showLocationBluetoothDialog(AnimState animState, Lifecycle callback) {
        if (isActivityGone()) {
            return false;
        }
        // Both the please-wait dialog and any earlier location/Bluetooth dialog are dismissed
        // before the new one is built.
        dismissCurrent();
        SwitchDialogHolder holder = (SwitchDialogHolder) this.pending;
        if (holder != null) {
            holder.dismissDialog();
        }
        Activity activity = (Activity) this.host;
        Dialog dialog = new Dialog(activity);
        Window window = dialog.getWindow();
        Objects.requireNonNull(window, "dialog window");
        window.setContentView(R.layout.dialog_location_and_blutooth);
        setDialogWidth(dialog, -1);
        dialog.setCancelable(false);
        View view = requireDialogView(dialog, R.id.layoutLocation);
        View view2 = requireDialogView(dialog, R.id.layoutBluetooth);
        ImageView imageView = (ImageView) requireDialogView(dialog, R.id.switchLocation);
        ImageView imageView2 = (ImageView) requireDialogView(dialog, R.id.switchBluetooth);
        // The holder keeps the callback, both rows and both switch images; the close image is
        // wired as click index 0 and the two rows as 1 and 2.
        SwitchDialogHolder holder2 = new SwitchDialogHolder(dialog);
        holder2.host = callback;
        holder2.rowOne = view;
        holder2.rowTwo = view2;
        holder2.switchOne = imageView;
        holder2.switchTwo = imageView2;
        this.pending = holder2;
        setOnDismissAction(holder2, new RunnableTask(this, 9, holder2));
        holder2.addClickableView(requireDialogView(dialog, R.id.img_close), new NotchClickListener(holder2, 0));
        holder2.addClickableView(holder2.rowOne, new NotchClickListener(holder2, 1));
        holder2.addClickableView(holder2.rowTwo, new NotchClickListener(holder2, 2));
        holder2.bind(animState);
        dialog.show();
        // When both flags of the holder's state are already set after binding, the dialog is
        // dismissed at once and the callback's onDismiss runs; the method still returns true.
        Lifecycle boundCallback = holder2.host;
        if (boundCallback != null) {
            AnimState animState2 = holder2.state;
            if (animState2.first && animState2.second) {
                holder2.dismissDialog();
                boundCallback.onDismiss();
            }
        }
        return true;
    }
}
