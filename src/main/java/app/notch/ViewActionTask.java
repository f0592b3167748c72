package app.notch;

import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ViewActionTask implements Runnable {
    public final int mode;
    public final View view;

    public ViewActionTask(View view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                View view1 = this.view;
                // Detached views are skipped, so a post that runs after the view has left its
                // window has no effect.
                if (view1.isAttachedToWindow()) {
                    SiriSettings.setXiaomiNativeVisibility(view1, DeviceCompat.isZenteNixEnabled());
                    return;
                }
                return;
            case 1:
                View view2 = this.view;
                if (view2.isAttachedToWindow()) {
                    SiriSettings.setXiaomiNativeVisibility(view2, DeviceCompat.isZenteNixEnabled());
                    return;
                }
                return;
            default:
                View view = this.view;
                // SHOW_IMPLICIT marks the keyboard request as one the user did not ask for
                // explicitly.
                ContextCompat.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                return;
        }
    }
}
