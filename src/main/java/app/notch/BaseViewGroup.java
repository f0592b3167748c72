/*
 * Abstract ViewGroup base whose only constructor passes the context straight to its superclass.
 */
package app.notch;

import android.content.Context;
import android.view.ViewGroup;

public abstract class BaseViewGroup extends ViewGroup {
    protected BaseViewGroup(Context context) {
        super(context);
    }
}
