/*
 * Holds one dialog-like resource and releases it on close; which resource depends on kind, fixed
 * by the constructor. Kind 0 keeps an Activity plus the current guide dialog node, kind 1 treats
 * slot as a plain Dialog, and kind 2 keeps a slider binding for a FeatureRoute's blur setting. For
 * kind 0, showGuideDialog replaces any earlier dialog and wires its quit and retry views, and
 * releaseHolder detaches them again. Kind 2 refreshes its controls as soon as it is built.
 */
package app.notch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.telrevia.cook.R;

import java.util.Objects;

public final class DialogHolder implements AutoCloseable {
    /**
     * Selects the branch of close: 0, 1 or 2, depending on which constructor ran.
     */
    public final int kind;
    public Object host;
    public Object slot;

    public DialogHolder(Activity activity) {
        this.kind = 0;
        this.host = Objects.requireNonNull(activity, "activity");
    }

    @Override
    public final void close() {
        switch (this.kind) {
            case 0:
                // Kind 0: dismiss the current guide dialog, detach its listeners and drop the
                // activity.
                AuthorityNode instance = (AuthorityNode) this.slot;
                if (instance != null) {
                    Dialog dialog2 = (Dialog) instance.first;
                    if (dialog2 != null) {
                        dialog2.dismiss();
                    }
                    releaseHolder(instance);
                }
                this.host = null;
                return;
            case 1:
                Dialog dialog3 = (Dialog) this.slot;
                if (dialog3 != null) {
                    dialog3.dismiss();
                }
                this.slot = null;
                this.host = null;
                return;
            // Kind 2 only closes the slider binding; host is kept.
            default:
                ((SliderBinding) this.slot).close();
                return;
        }
    }

    public void releaseHolder(AuthorityNode instance) {
        // slot is cleared only while it still holds this node, so releasing an older node leaves a
        // newer one in place. Both listeners and the dismiss listener are detached and the node's
        // fields are nulled.
        AuthorityNode access = (AuthorityNode) this.slot;
        if (access == instance) {
            this.slot = null;
        }
        Dialog dialog = (Dialog) instance.first;
        if (dialog != null) {
            dialog.setOnDismissListener(null);
        }
        View quitView = (View) instance.second;
        if (quitView != null) {
            quitView.setOnClickListener(null);
        }
        View retryView = (View) instance.third;
        if (retryView != null) {
            retryView.setOnClickListener(null);
        }
        instance.first = null;
        instance.second = null;
        instance.third = null;
    }

    public boolean showGuideDialog(int layoutRes, int builderKind, Runnable onConfirm) {
        ResourceUtils.checkNotNull(builderKind, "builderKind");
        Activity previous = (Activity) this.host;
        // Returns false without showing anything when the activity is gone, finishing or
        // destroyed.
        if (previous != null && !previous.isFinishing() && !((Activity) this.host).isDestroyed()) {
            AuthorityNode old = (AuthorityNode) this.slot;
            // Any earlier dialog is dismissed and detached first, so slot tracks at most one.
            if (old != null) {
                Dialog oldDialog = (Dialog) old.first;
                if (oldDialog != null) {
                    oldDialog.dismiss();
                }
                releaseHolder(old);
            }
            View inflatedLayout = ((Activity) this.host).getLayoutInflater().inflate(layoutRes, null, false);
            Dialog dialog;
            // builderKind 1 uses the platform builder and is cancelable; any other value uses the
            // AppCompat builder.
            if (builderKind == 1) {
                dialog = new AlertDialog.Builder((Activity) this.host).setView(inflatedLayout).setCancelable(true).create();
            } else {
                dialog = new androidx.appcompat.app.AlertDialog.Builder((Activity) this.host).setView(inflatedLayout).create();
            }
            Window window = dialog.getWindow();
            if (window != null) {
                // Color 0 is fully transparent, so the inflated layout draws its own background.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            Object sharedInstance = AuthorityNode.instance;
            View quitView = inflatedLayout.findViewById(R.id.btnClickQuit);
            // Both the quit and retry views are required; if either is missing, this throws after
            // the dialog is created but before it is shown.
            if (quitView == null) {
                throw new IllegalStateException("Missing original battery guide view: 2131362061");
            }
            View retryView = inflatedLayout.findViewById(R.id.btnClickRetry);
            if (retryView != null) {
                AuthorityNode access = new AuthorityNode(7, false);
                access.first = dialog;
                access.second = quitView;
                access.third = retryView;
                this.slot = access;
                dialog.setOnDismissListener(new DismissHandler(this, 1, access));
                ((View) access.second).setOnClickListener(new ClickDispatcher3(this, 4, access));
                ((View) access.third).setOnClickListener(new ActionClickListener6(this, access, onConfirm, 1));
                dialog.show();
                return true;
            }
            throw new IllegalStateException("Missing original battery guide view: 2131362063");
        }
        return false;
    }

    public DialogHolder() {
        this.kind = 1;
    }

    public DialogHolder(FeatureRoute redirectTo) {
        this.kind = 2;
        this.host = redirectTo;
        // The binding is built from the blur slider and its minus and plus views, and the controls
        // are refreshed right away.
        SliderBinding sliderBinding = new SliderBinding(redirectTo.findSiriSlider("cookSiriPopupBlurSlider"), redirectTo.findViewByName("cookSiriPopupBlurMinus"), redirectTo.findViewByName("cookSiriPopupBlurPlus"), 9, "开启背景磨砂？", "磨砂会实时模糊背景，\n部分机型可能增加耗电，\n唤醒时可能出现卡顿或掉帧。\n\n可随时把强度调回 0 关闭。", new DimenSupplier2(redirectTo, 7), new ValueConsumer2(redirectTo, 4), new FeatureFlagSupplier(redirectTo, 2));
        this.slot = sliderBinding;
        refreshBlurControls();
    }

    public void refreshBlurControls() {
        // Blur controls are enabled only on Android 12 (S) or newer with real refraction off, and
        // disabled ones are drawn at 35% alpha. Below Android 12 the parent's text prefix is also
        // replaced, and the slider value is synced last.
        boolean stable = ViewEffectUtils.stableMode;
        boolean androidOk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
        FeatureRoute redirectTo = (FeatureRoute) this.host;
        boolean isEnabled = androidOk && !DeviceInfo2.isRealRefractionEnabled((Activity) redirectTo.owner);
        View controls = redirectTo.findViewByName("cookSiriPopupBlurControls");
        if (controls != null) {
            controls.setEnabled(isEnabled);
        }
        if (controls != null) {
            ViewEffectUtils.applyEnabledState(controls, "需要安卓 12 及以上", androidOk);
        }
        if (!androidOk && controls != null && (controls.getParent() instanceof View)) {
            ViewEffectUtils.replaceTextPrefix((View) controls.getParent(), "0～9 共 10 档", "需要安卓 12 及以上");
        }
        String[] ids = {"cookSiriPopupBlurMinus", "cookSiriPopupBlurSlider", "cookSiriPopupBlurPlus"};
        for (String id : ids) {
            View control = redirectTo.findViewByName(id);
            if (control != null) {
                control.setEnabled(isEnabled);
                control.setAlpha(isEnabled ? 1.0f : 0.35f);
            }
        }
        ((SliderBinding) this.slot).syncValue();
    }
}
