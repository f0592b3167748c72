/*
 * Holds one posted StatusBarNotification together with the RankingMap passed alongside it and its
 * owning ConditionCheck, all in final fields set once by the constructor.
 */
package app.notch;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public final class NotificationRecord {
    public final ConditionCheck owner;
    public final StatusBarNotification notification;
    public final NotificationListenerService.RankingMap rankingMap;

    public NotificationRecord(StatusBarNotification notification, NotificationListenerService.RankingMap rankingMap, ConditionCheck owner) {
        this.owner = owner;
        this.notification = notification;
        this.rankingMap = rankingMap;
    }
}
