/*
 * Supplies an int worked out from the given Context.
 */
package app.notch;

import android.content.Context;

public interface ContextValueProvider {
    int getValue(Context context);
}
