package app.notch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;

/**
 * Kind 0 expects a WebView target. Every other kind expects a DialogFragmentHost.
 */
public final class DismissAction implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissAction(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                WebView webView = (WebView) this.target;
                // The page is stopped and replaced with a blank one before destroy.
                webView.stopLoading();
                webView.loadUrl("about:blank");
                webView.destroy();
                return;
            default:
                DialogFragmentHost lifecycleOwner = (DialogFragmentHost) this.target;
                Dialog dialog = lifecycleOwner.dialog;
                // A host without a dialog is left alone.
                if (dialog != null) {
                    lifecycleOwner.onDismiss(dialog);
                    return;
                }
                return;
        }
    }
}
