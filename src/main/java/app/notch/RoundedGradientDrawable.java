/*
 * GradientDrawable subclass that adds and overrides nothing.
 */
package app.notch;

import android.graphics.drawable.GradientDrawable;

public final class RoundedGradientDrawable extends GradientDrawable {
}
