/*
 * Holds the names and flags of one notification channel. Null inputs become empty strings. The
 * group name, channel name and description then pass through NotchUtils.truncateText, each with
 * its own second argument.
 */
package app.notch;

public final class NotificationChannelConfig {
    public final String groupName;
    public final String title;
    public final String description;
    public final String channelName;
    public final String channelId;
    /**
     * enabled and showBadge are not set by the constructor, so they start false; sound starts as
     * an empty string.
     */
    public boolean enabled;
    public boolean showBadge;
    public String sound;

    public NotificationChannelConfig(
        String channelId,
        String title,
        String groupName,
        String channelName,
        String description) {
        sound = "";
        this.channelId = NotchUtils.nullToEmpty(channelId);
        this.title = NotchUtils.nullToEmpty(title);
        this.groupName =
            NotchUtils.truncateText(
                NotchUtils.nullToEmpty(groupName),
                "系统");
        this.channelName =
            NotchUtils.truncateText(
                NotchUtils.nullToEmpty(channelName),
                "系统通知");
        this.description =
            NotchUtils.truncateText(
                NotchUtils.nullToEmpty(description),
                "");
    }
}
