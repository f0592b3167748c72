package app.notch;

import android.view.ViewGroup;

public abstract class BaseViewGroup extends ViewGroup {
    protected BaseViewGroup() {
        // Built with a null Context, so getContext() returns null here.
        super(null);
    }
}
