/*
 * Value wrapper around an Android LocaleList whose equality, hash code and string form all
 * delegate to the wrapped list, so two wrappers are equal when their lists are equal.
 */
package app.notch;

import android.os.LocaleList;

public final class LocaleListWrapper {
    public final LocaleList localeList;

    public LocaleListWrapper(LocaleList localeList) {
        this.localeList = localeList;
    }

    @Override
    public final boolean equals(Object other) {
        // Null, a bare LocaleList and any other non-wrapper object compare unequal.
        if (!(other instanceof LocaleListWrapper)) {
            return false;
        }
        return localeList.equals(((LocaleListWrapper) other).localeList);
    }

    @Override
    public final int hashCode() {
        return localeList.hashCode();
    }

    @Override
    public final String toString() {
        return localeList.toString();
    }
}
