/*
 * Single-method interface that derives a float fraction from a Context.
 */
package app.notch;

import android.content.Context;

public interface FractionProvider {
    float computeFraction(Context context);
}
