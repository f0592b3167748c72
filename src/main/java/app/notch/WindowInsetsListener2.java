/*
 * Defers the handling of new window insets to a task posted on the header, and returns the insets
 * unchanged, so this listener consumes none of them.
 */
package app.notch;

import android.view.View;
import android.view.WindowInsets;

import cook.navigation.CookRootPageHeaderView;

public final class WindowInsetsListener2 implements View.OnApplyWindowInsetsListener {
    public final CookRootPageHeaderView header;

    public WindowInsetsListener2(CookRootPageHeaderView header) {
        this.header = header;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets wi) {
        TaskRunnable4 task = new TaskRunnable4(this, 29, wi);
        header.post(task);
        return wi;
    }
}
