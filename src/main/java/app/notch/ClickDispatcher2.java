/*
 * Routes clicks from many kinds of views through one listener class. The kind field picks a
 * branch, which casts target to one specific type and acts on it. Each branch reads index in its
 * own way, as a style slot, feature position, control id, mode value, rate, switch id, tab or
 * page. Both fields are set at construction, so a given instance always takes the same branch.
 * Several branches first check whether their panel is closed, detached, disabled or not editable,
 * and in that case the click does nothing.
 */
package app.notch;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public final class ClickDispatcher2 implements View.OnClickListener {

    public final Object target;
    public final int index;
    public final int kind;

    public ClickDispatcher2(Object target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    /**
     * The text argument is not stored. This form always builds a kind 1 dispatcher, which opens
     * the feature at slot through the binder's listener.
     */
    public ClickDispatcher2(ClickableViewBinder target, int slot, String line1) {
        this.kind = 1;
        this.target = target;
        this.index = slot;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: { BrandIconPicker picker = (BrandIconPicker) this.target;
                // Fails with a NullPointerException right away when target is null.
                picker.getClass();
                // index must lie within styleKeys, or this lookup throws
                // ArrayIndexOutOfBoundsException.
                String selectedStyle = BrandIconPicker.styleKeys[index];
                if (!picker.closed) {
                    // The pending style is recorded for any key. selectedStyle changes only when
                    // indexOfStyle finds the key, so an unknown key leaves the current selection
                    // as it is before applyTheme runs.
                    picker.pendingStyle = selectedStyle;
                    if (BrandIconPicker.indexOfStyle(selectedStyle) >= 0) {
                        picker.selectedStyle = selectedStyle;
                    }
                    picker.applyTheme();
                }
                break; }
            case 1: ((ClickableViewBinder) this.target).listener.openFeature(index);
                break;
            case 2: { CallViewHolder h = (CallViewHolder) this.target;
                // The holder's adapter field is read as preview text. A null, empty or
                // whitespace-only string makes the click do nothing.
                String preview = (String) h.adapter;
                if (preview != null && !preview.trim().isEmpty()) {
                    h.listener.openFeature(this.index);
                }
                break; }
            case 3: { NotifBorderColorController controller = (NotifBorderColorController) this.target;
                int accentControlId = index;
                // Showing a DialogFragment commits a fragment transaction, which the fragment
                // manager rejects once its state is saved, so the click is dropped then. A
                // disabled setting is ignored too.
                if (controller.isSettingEnabled(accentControlId) && !controller.activity.fragmentManager().isStateSaved()) {
                    // If a picker tagged for any id from copyIdPrefix(5) is already shown, no
                    // second picker opens.
                    for (int controlId : ResourceUtils.copyIdPrefix(5)) {
                        if (controller.activity.fragmentManager().findFragmentByTag(ResourceUtils.getColorPickerName(controlId)) != null) {
                            return;
                        }
                    }
                    int initialColor = controller.readColor(accentControlId);
                    ColorDialogBuilder colorPickerOptions = ColorPaletteFragment.newBuilder();
                    colorPickerOptions.dialogType = 0;
                    colorPickerOptions.color = initialColor;
                    colorPickerOptions.showAlphaSlider = true;
                    colorPickerOptions.allowCustom = true;
                    // The built fragment serves only as a source of arguments. They are copied
                    // into a new Bundle, the control is added as a zero-based index, and a
                    // ColorPickerFragment is shown with them under the control's picker name, so
                    // the check above can find it later.
                    Bundle dialogArgs = new Bundle(colorPickerOptions.build().getArguments());
                    dialogArgs.putInt("cook_display_color_control", ResourceUtils.toZeroBased(accentControlId));
                    ColorPickerFragment dialog = new ColorPickerFragment();
                    dialog.setArguments(dialogArgs);
                    dialog.show(controller.activity.fragmentManager(), ResourceUtils.getColorPickerName(accentControlId));
                    break;
                }
                break; }
            case 4: { AlertPanel panel = (AlertPanel) this.target;
                if (panel.isEditable()) {
                    DisplayConfig previous = panel.config;
                    // DisplayConfig is replaced rather than edited. Every field is copied from the
                    // old config except the first, which takes index, and refreshState sees the
                    // new config before saveSetting stores it.
                    panel.config = new DisplayConfig(this.index, previous.isMuted, previous.isLocked, previous.maxPercent, previous.maxCount, previous.divisor, previous.isVisible, previous.isSpecial, previous.isCompact);
                    panel.refreshState();
                    DisplayConfig configBinding = panel.config;
                    panel.alerts.saveSetting(configBinding, 1);
                }
                break; }
            case 5: { FeedbackForm form = (FeedbackForm) this.target;
                // Styles and the submit state are recomputed from the index set just before, so
                // this assignment must come first.
                form.selectedIndex = this.index;
                form.updateModuleStyles();
                form.refreshSubmitState();
                break; }
            case 6: { FpsPicker picker = (FpsPicker) this.target;
                int selected = index;
                if (!picker.closed) {
                    Context ctx = picker.activity;
                    // valid stays false when the picker has no activity.
                    boolean valid = false;
                    if (ctx != null) {
                        ShapeParams refreshInfo = RefreshRateManager.resolveRefreshInfo(ctx, true);
                        valid = true;
                        // Zero skips these checks and is accepted whenever a context exists.
                        if (selected != 0) {
                            // A non-zero rate must be a supported rate that does not exceed the device limit.
                            boolean supported = false;
                            // Only the first six entries are searched, and a rate not found there
                            // keeps supported false. Example: 120 is listed and flagged, but
                            // refreshInfo.count is 90, so 120 > 90 rejects it.
                            for (int i = 0; i < 6; i++) {
                                if (RefreshRateManager.supportedRates[i] == selected) {
                                    supported = refreshInfo.flags[i];
                                    break;
                                }
                            }
                            if (!supported || selected > refreshInfo.count) {
                                valid = false;
                            }
                        }
                    }
                    if (valid) {
                        // The choice is stored under target_fps in the cook_adaptive_frame_rate
                        // preferences; apply writes it asynchronously.
                        ctx.getApplicationContext()
                                .getSharedPreferences("cook_adaptive_frame_rate", 0).edit()
                                .putInt("target_fps", selected).apply();
                        // The cached info and its timestamp are reset before resolving again. The
                        // limit from that new resolve is the rate pushed to every tracked window,
                        // surface and view below.
                        RefreshRateManager.cachedInfo = null;
                        RefreshRateManager.cachedAtMillis = 0L;
                        int effective = RefreshRateManager.resolveRefreshInfo(ctx, false).limit;
                        // Each registry holds weak references under its own lock. Cleared entries
                        // are removed during the pass, and surfaces that are no longer valid are
                        // dropped as well.
                        synchronized (RefreshRateManager.trackedParams) {
                            Iterator it = RefreshRateManager.trackedParams.iterator();
                            while (it.hasNext()) {
                                WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) ((WeakReference) it.next()).get();
                                if (wlp == null) { it.remove(); continue; }
                                wlp.preferredRefreshRate = effective;
                            }
                        }
                        synchronized (RefreshRateManager.activeParams) {
                            Iterator it = RefreshRateManager.activeParams.iterator();
                            while (it.hasNext()) {
                                Surface s = (Surface) ((WeakReference) it.next()).get();
                                if (s == null || !s.isValid()) { it.remove(); continue; }
                                RefreshRateManager.requestFrameRate(s, effective);
                            }
                        }
                        // View.setRequestedFrameRate exists only from API 35, so views receive the
                        // rate only on those releases.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                            synchronized (RefreshRateManager.activeRefs) {
                                Iterator it = RefreshRateManager.activeRefs.iterator();
                                while (it.hasNext()) {
                                    View v = (View) ((WeakReference) it.next()).get();
                                    if (v == null) { it.remove(); continue; }
                                    v.setRequestedFrameRate(effective);
                                }
                            }
                        }
                        picker.refreshLabels();
                    } else {
                        // The toast says the rate exceeds the device's safe limit, and nothing is
                        // saved.
                        Toast.makeText(picker.activity, "该帧率超出当前设备的安全上限", Toast.LENGTH_SHORT).show();
                    }
                }
                break; }
            case 7: { MusicSwitchPanel panel = (MusicSwitchPanel) this.target;
                MusicSwitchState binding = panel.binding;
                ActionRef host = panel.host;
                // Nothing happens once the panel is closed, lacks a binding or host, or its root
                // view is missing or off-window.
                if (panel.closed || binding == null || host == null || panel.root == null || !panel.root.isAttachedToWindow()) {
                    break;
                }
                // Switch 3 with albumArt off first opens a confirmation dialog that warns of power
                // use and stutter. ActionTask2 is handed over with the panel and index instead of
                // calling the host directly.
                if (index == 3 && !binding.albumArt) {
                    panel.previewBinder.showConfirmDialog(
                            "开启专辑模糊背景？",
                            "专辑封面会实时模糊作为背景，\n"
                                    + "部分机型可能增加耗电，\n播放时可能出现卡顿或掉帧。\n\n可随时关闭。",
                            "暂不开启",
                            "了解并开启",
                            new ActionTask2(panel, index, 1),
                            new SessionOptions(4));
                } else {
                    // Throws for an unknown switch id before the action runs.
                    binding.isSwitchOn(index);
                    host.onAction(index);
                }
                break; }
            // Selects tab index on the root navigation, always passing true as the second
            // argument.
            case 8: ((RootNavigationController) this.target).selectTab(this.index, true);
                break;
            default: {
                // Every kind above 8 treats target as a DotsIndicator.
                BaseDotsIndicator dots = (DotsIndicator) this.target;
                if (dots.getDotsClickable()) {
                    BaseDotsIndicator.Pager pager = dots.getPager();
                    // With no pager the count is 0, so any index fails the range check and the
                    // click is ignored.
                    int dotCount = pager != null ? pager.getCount() : 0;
                    if (this.index < dotCount) {
                        BaseDotsIndicator.Pager pager2 = dots.getPager();
                        Preconditions.requireNonNull(pager2);
                        // Moves the pager to the clicked dot's page; requireNonNull guards the
                        // second pager read.
                        pager2.setCurrentItem(this.index, true);
                    }
                }
                break; }
        }
    }
}
