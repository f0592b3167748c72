package app.notch;

import androidx.core.content.res.FontResourcesParserCompat;

/** A font family declared in resources: the font files it lists, in declaration order. */
public final class ResourceFontInfo implements OptionalMarker {
    public final FontResourcesParserCompat.FontFileResourceEntry[] entries;

    public ResourceFontInfo(FontResourcesParserCompat.FontFileResourceEntry[] entries) {
        this.entries = entries;
    }
}
