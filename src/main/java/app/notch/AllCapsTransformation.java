/*
 * Upper-cases the text a view displays, using the locale held in the field, and returns null for
 * null input; focus changes are ignored.
 */
package app.notch;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public final class AllCapsTransformation implements TransformationMethod {

    /**
     * Must be set before any text is transformed, since it is passed straight to toUpperCase.
     */
    public Locale locale;

    @Override
    public final CharSequence getTransformation(CharSequence charSequence, View view) {
        String upperCaseString;

        if (charSequence != null) {
            // toString drops any styling spans, so the displayed result is plain text.
            upperCaseString = charSequence.toString().toUpperCase(locale);
        } else {
            upperCaseString = null;
        }

        return upperCaseString;
    }

    @Override
    public final void onFocusChanged(View view, CharSequence charSequence, boolean focused, int direction, Rect previouslyFocusedRect) {
        // no-op
    }
}
