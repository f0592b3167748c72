/*
 * Value key pairing a Resources object with a theme, for use in hash-based maps or sets. Two keys
 * are equal when their resources are equal and their themes are equal or both null.
 */
package app.notch;

import android.content.res.Resources;

import java.util.Objects;

public final class ResourcesThemeKey {
    public final Resources resources;
    public final Resources.Theme theme;

    public ResourcesThemeKey(Resources resources, Resources.Theme theme) {
        this.resources = resources;
        this.theme = theme;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || other.getClass() != ResourcesThemeKey.class) return false;
        ResourcesThemeKey that = (ResourcesThemeKey) other;
        // resources is compared by calling equals on this key's own field, so only theme may be
        // null here.
        if (!resources.equals(that.resources)) return false;
        if (!Objects.equals(theme, that.theme)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(resources, theme);
    }
}
