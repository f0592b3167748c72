/*
 * Query filter that matches only text already laid out as a PrecomputedText; the int constructor
 * argument goes unchanged to InstallerCallback.
 */
package app.notch;

import android.text.PrecomputedText;

public final class PrecomputedTextFilter extends InstallerCallback {
    @Override
    public final boolean matchesQuery(final CharSequence charSequence) {
        return charSequence instanceof PrecomputedText;
    }

    public PrecomputedTextFilter(final int value) {
        super(value);
    }
}
