/*
 * Drives the mode view of a popup controller through animation steps, with kind choosing both the
 * cast applied to target and the work done. In update, kind 0 reaches the controller through a
 * PopupRunnable and kind 1 is the controller itself; both make the mode view visible. In
 * invalidate, kinds 0 and 1 restore full alpha and drop the fade animation, while any other kind
 * treats target as a NotchBinding and tears the popup mode down.
 */
package app.notch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.WeakHashMap;

/**
 * Animation callbacks for the popup mode view; {@link #kind} selects the owner and the behaviour.
 */
public final class AnimatorCallback implements RunStep {
    public AnimatorCallback(Object owner, int callbackId) {
        this.kind = callbackId;
        this.target = owner;
    }

    public final int kind;

    public final Object target;

    @Override
    public void update() {
        // Kinds other than 0 and 1 do nothing here.
        switch (this.kind) {
            case 0:
                ((PopupRunnable) this.target).popup.modeView.setVisibility(View.VISIBLE);
                break;
            case 1:
                PopupController popupController = (PopupController) this.target;
                popupController.modeView.setVisibility(View.VISIBLE);
                // Only kind 1 asks for new insets, and only when the mode view's parent is itself
                // a View.
                if (popupController.modeView.getParent() instanceof View) {
                    WeakHashMap weakHashMap = ViewTagCache.tags;
                    InsetsRequester.requestInsets((View) popupController.modeView.getParent());
                    break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void reset() {
        // A cancel needs no work of its own: the end callback still follows it.
    }

    @Override
    public final void invalidate() {
        switch (this.kind) {
            case 0:
                PopupController popupController = ((PopupRunnable) this.target).popup;
                popupController.modeView.setAlpha(1.0f);
                // The listener is removed before the animation reference is dropped, leaving
                // fadeAnimation null for the next run.
                popupController.fadeAnimation.setListener2(null);
                popupController.fadeAnimation = null;
                break;
            case 1:
                PopupController popupController2 = (PopupController) this.target;
                popupController2.modeView.setAlpha(1.0f);
                popupController2.fadeAnimation.setListener2(null);
                popupController2.fadeAnimation = null;
                break;
            default:
                NotchBinding notchBinding = (NotchBinding) this.target;
                ((PopupController) notchBinding.secondary).modeView.setVisibility(View.GONE);
                PopupController popupController3 = (PopupController) notchBinding.secondary;
                PopupWindow popupWindow = popupController3.modePopup;
                // When a popup window exists it is dismissed; otherwise, if the mode view's parent
                // is a View, that parent is asked for insets instead.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                } else if (popupController3.modeView.getParent() instanceof View) {
                    WeakHashMap weakHashMap2 = ViewTagCache.tags;
                    InsetsRequester.requestInsets((View) popupController3.modeView.getParent());
                }
                popupController3.modeView.killMode();
                popupController3.fadeAnimation.setListener2(null);
                popupController3.fadeAnimation = null;
                ViewGroup contentRoot = popupController3.contentRoot;
                WeakHashMap weakHashMap3 = ViewTagCache.tags;
                InsetsRequester.requestInsets(contentRoot);
                break;
        }
    }
}
