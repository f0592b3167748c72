package app.notch;

import android.app.Notification;

import java.util.Objects;

/**
 * Tells whether a stored notification entry belongs to the conversation of a new messaging post,
 * so the post can replace it. The entry must come from the same package and carry the same
 * actions; a group post matches on the trimmed conversation title, any other post on the title.
 * Entries are read by the slots NotificationProcessor fills (packageName holds the package, title
 * the shown title, groupKey the conversation title).
 */
public final class ConversationMatcher {
    private ConversationMatcher() {
    }

    public static boolean isSameConversation(boolean isGroup, String conversation, NotificationItem item,
                                             String packageName, Notification.Action[] actions) {
        if (item == null || !Objects.equals(item.packageName, packageName)) {
            return false;
        }
        boolean sameConversation = isGroup
                ? Objects.equals(NotificationProcessor.trimOrNull(item.groupKey),
                        NotificationProcessor.trimWhitespace(String.valueOf(conversation)))
                : Objects.equals(item.title, conversation);
        if (!sameConversation) {
            return false;
        }
        Notification stored = item.notification == null ? null : item.notification.getNotification();
        return NotificationProcessor.containsAllActions(stored, actions);
    }
}
