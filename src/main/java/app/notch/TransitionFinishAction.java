/*
 * Transition-finished hook for an ActionModeHost. Kind 0 finishes a hide: offsets are reset, the
 * container is gone and no longer transitioning, the deferred mode callback is destroyed and
 * cleared, and insets are requested again. Any other kind only drops the current animation and
 * requests layout.
 */
package app.notch;

import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import java.util.WeakHashMap;

public final class TransitionFinishAction extends Preconditions {

    public final int kind;
    public final ActionModeHost host;

    public TransitionFinishAction(ActionModeHost host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onTransitionFinished() {
        ActionModeHost actionModeHost = host;
        switch (kind) {
            case 0:
                // Translations are reset only when content animations are on and a content view
                // exists.
                if (actionModeHost.contentAnimations) {
                    View contentView = actionModeHost.contentView;
                    if (contentView != null) {
                        contentView.setTranslationY(0.0F);
                        actionModeHost.container.setTranslationY(0.0F);
                    }
                }
                // 8 is View.GONE.
                actionModeHost.container.setVisibility(8);
                actionModeHost.container.setTransitioning(false);
                actionModeHost.currentAnimation = null;
                ModeCallback callback = actionModeHost.deferredCallback;
                if (callback != null) {
                    // The callback is notified before both deferred fields are nulled, so it still
                    // receives the mode.
                    callback.onDestroyMode(actionModeHost.deferredMode);
                    actionModeHost.deferredMode = null;
                    actionModeHost.deferredCallback = null;
                }

                ActionBarOverlayLayout actionBarOverlayLayout = actionModeHost.overlayLayout;
                if (actionBarOverlayLayout != null) {
                    WeakHashMap weakHashMap = ViewTagCache.tags;
                    InsetsRequester.requestInsets(actionBarOverlayLayout);
                }
                return;
            default:
                actionModeHost.currentAnimation = null;
                actionModeHost.container.requestLayout();
                return;
        }
    }
}
