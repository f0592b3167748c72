/*
 * Resolves a set of named resources into ids once, at construction. The title and text are looked
 * up as strings, the icon and large icon as drawables, and an optional drawable and an optional
 * raw sound are looked up as well. The ids are stored together with a tag and an enabled flag.
 * Every lookup goes through Preconditions.requireWhatsNewResource.
 */
package app.notch;

import android.content.Context;

public final class ResourceIds {
    public final boolean enabled;
    public final String tag;
    public final int textId;
    public final int titleId;
    public final int iconId;
    public final int largeIconId;
    public final int optionalIconId;
    public final int soundId;

    public ResourceIds(Context context, String tag, String titleName, String textName, String iconName, String largeIconName, String optionalIconName, String soundName, boolean enabled) {
        this.tag = tag;
        this.titleId = Preconditions.requireWhatsNewResource(context, "string", titleName);
        this.textId = Preconditions.requireWhatsNewResource(context, "string", textName);
        this.iconId = Preconditions.requireWhatsNewResource(context, "drawable", iconName);
        this.largeIconId = Preconditions.requireWhatsNewResource(context, "drawable", largeIconName);
        // A null name skips the lookup and stores 0, so 0 marks the optional icon or sound as
        // absent.
        this.optionalIconId = optionalIconName == null ? 0 : Preconditions.requireWhatsNewResource(context, "drawable", optionalIconName);
        this.soundId = soundName != null ? Preconditions.requireWhatsNewResource(context, "raw", soundName) : 0;
        this.enabled = enabled;
    }
}
