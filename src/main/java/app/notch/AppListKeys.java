package app.notch;

import java.util.Locale;
import java.util.function.Function;

/**
 * Sort key for the installed-app lists: the app's shown name, compared without case.
 */
public final class AppListKeys implements Function<Object, String> {
    public final int kind;

    public AppListKeys(int kind) {
        this.kind = kind;
    }

    @Override
    public String apply(Object app) {
        // AppIconInfo keeps the shown name in packageName and the package in label.
        return ((AppIconInfo) app).packageName.toLowerCase(Locale.ROOT);
    }
}
