package app.notch;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/**
 * Fields are typed Object because the holder carries either notification data from the first
 * constructor or per-field values from the second. toSnapshot casts to the types the second
 * constructor stores.
 */
public final class NotificationRecord5 {
    public Object ranking;
    public Object source;
    public Object notification;
    public Object title;
    public Object meta;
    public Object categories;
    public Object packageName;
    public Object channelId;
    public Object groupKey;
    public Object tag;
    public Object text;
    public Object subText;

    public NotificationRecord5(StatusBarNotification sbn, NotificationListenerService.RankingMap rm, NotificationKinds adjustment, Set<NotificationType> t, String pkg, String ch, CharSequence ttl, CharSequence txt, CharSequence sub, String gk, String tg, NotifController src) {
        this.notification = sbn;
        this.ranking = rm;
        this.meta = adjustment;
        // EnumSet.copyOf rejects an empty plain collection, so the empty case uses noneOf. The
        // copy is wrapped read-only, so later changes to t do not show here.
        this.categories = Collections.unmodifiableSet(t.isEmpty() ? EnumSet.noneOf(NotificationType.class) : EnumSet.copyOf(t));
        this.packageName = pkg;
        this.channelId = ch;
        this.title = ttl;
        this.text = txt;
        this.subText = sub;
        this.groupKey = gk;
        this.tag = tg;
        // A null source throws NullPointerException here, after the other fields are already set.
        Objects.requireNonNull(src);
        this.source = src;
    }

    public NotificationRecord5() {
        this.notification = new AnimationList();
        this.ranking = new AnimationList();
        this.meta = new AnimationList();
        this.categories = new AnimationList();
        this.packageName = new FixedCornerSize(0f);
        this.channelId = new FixedCornerSize(0f);
        this.groupKey = new FixedCornerSize(0f);
        this.tag = new FixedCornerSize(0f);
        this.title = new CallKeywords(0);
        this.text = new CallKeywords(0);
        this.subText = new CallKeywords(0);
        this.source = new CallKeywords(0);
    }

    /**
     * Leaves every field null.
     */
    public NotificationRecord5(int i) {
    }

    public static void releaseIfDisposable(ActivityPolicy value) {
        if (value instanceof AnimationList) {
            ((AnimationList) value).getClass();
        } else if (value instanceof ReleasableState) {
            ((ReleasableState) value).getClass();
        }
    }

    public NotificationSnapshot toSnapshot() {
        NotificationSnapshot result = new NotificationSnapshot(0);
        result.notification = (ActivityPolicy) notification;
        result.ranking = (ActivityPolicy) ranking;
        result.meta = (ActivityPolicy) meta;
        result.categories = (ActivityPolicy) categories;
        result.packageName = (BoundsMeasurer) packageName;
        result.channelId = (BoundsMeasurer) channelId;
        result.groupKey = (BoundsMeasurer) groupKey;
        result.tag = (BoundsMeasurer) tag;
        result.title = (CallKeywords) title;
        result.text = (CallKeywords) text;
        result.subText = (CallKeywords) subText;
        result.source = (CallKeywords) source;
        return result;
    }
}
