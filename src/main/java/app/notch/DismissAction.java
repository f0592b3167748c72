/*
 * Dismiss listener that cleans up its target when the dialog closes. For kind 0 it stops the
 * WebView, loads a blank page and destroys it. For other kinds it forwards the dismiss to the
 * DialogFragment's own onDismiss, but only while that fragment still has a dialog.
 */
package app.notch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

/**
 * Kind 0 expects a WebView target. Every other kind expects a DialogFragment.
 */
public final class DismissAction implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                // The cast throws ClassCastException if the target does not match the kind.
                WebView webView = (WebView) this.target;
                webView.stopLoading();
                webView.loadUrl("about:blank");
                webView.destroy();
                return;
            default:
                DialogFragment lifecycleOwner = (DialogFragment) this.target;
                Dialog dialog = lifecycleOwner.getDialog();
                // When the fragment has no dialog there is nothing to pass to onDismiss, so the
                // forward is skipped.
                if (dialog != null) {
                    lifecycleOwner.onDismiss(dialog);
                    return;
                }
                return;
        }
    }
}
