/*
 * Holds twelve untyped fields filled in two unrelated ways. The long constructor stores
 * notification data: the StatusBarNotification, ranking map, adjustment, type set, texts, keys and
 * a required source. The no-arg constructor fills the same fields with Material shape parts, which
 * toSnapshot casts back into a ShapeAppearanceModel, so toSnapshot only works on such an instance.
 * The int constructor leaves every field null.
 */
package app.notch;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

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
        // EnumSet.copyOf throws on an empty plain collection, hence the noneOf branch. The copy
        // keeps later changes to t out, and the unmodifiable wrapper blocks changes through this
        // field.
        this.categories = Collections.unmodifiableSet(t.isEmpty() ? EnumSet.noneOf(NotificationType.class) : EnumSet.copyOf(t));
        this.packageName = pkg;
        this.channelId = ch;
        this.title = ttl;
        this.text = txt;
        this.subText = sub;
        this.groupKey = gk;
        this.tag = tg;
        // A null src throws NullPointerException after the other fields are already set.
        Objects.requireNonNull(src);
        this.source = src;
    }

    /**
     * Shape defaults: four rounded corner treatments (top left, top right, bottom right, bottom
     * left), four corner sizes of 0 in the same order, and four plain edges (top, right, bottom,
     * left).
     */
    public NotificationRecord5() {
        // Field names do not match their contents. notification, ranking, meta and categories hold
        // the corners clockwise from top left. packageName, channelId, groupKey and tag hold their
        // sizes. title, text, subText and source hold the top, right, bottom and left edges.
        this.notification = new RoundedCornerTreatment();
        this.ranking = new RoundedCornerTreatment();
        this.meta = new RoundedCornerTreatment();
        this.categories = new RoundedCornerTreatment();
        this.packageName = new AbsoluteCornerSize(0f);
        this.channelId = new AbsoluteCornerSize(0f);
        this.groupKey = new AbsoluteCornerSize(0f);
        this.tag = new AbsoluteCornerSize(0f);
        this.title = new EdgeTreatment();
        this.text = new EdgeTreatment();
        this.subText = new EdgeTreatment();
        this.source = new EdgeTreatment();
    }

    public NotificationRecord5(int i) {
    }

    public static void releaseIfDisposable(CornerTreatment value) {
        if (value instanceof RoundedCornerTreatment) {
            ((RoundedCornerTreatment) value).getClass();
        } else if (value instanceof CutCornerTreatment) {
            ((CutCornerTreatment) value).getClass();
        }
    }

    /**
     * The shape these parts make. Corners are set before sizes, so the sizes stored here win.
     */
    public ShapeAppearanceModel toSnapshot() {
        // Each cast throws ClassCastException when a field holds notification data from the long
        // constructor.
        return ShapeAppearanceModel.builder()
                .setTopLeftCorner((CornerTreatment) notification)
                .setTopRightCorner((CornerTreatment) ranking)
                .setBottomRightCorner((CornerTreatment) meta)
                .setBottomLeftCorner((CornerTreatment) categories)
                .setTopLeftCornerSize((CornerSize) packageName)
                .setTopRightCornerSize((CornerSize) channelId)
                .setBottomRightCornerSize((CornerSize) groupKey)
                .setBottomLeftCornerSize((CornerSize) tag)
                .setTopEdge((EdgeTreatment) title)
                .setRightEdge((EdgeTreatment) text)
                .setBottomEdge((EdgeTreatment) subText)
                .setLeftEdge((EdgeTreatment) source)
                .build();
    }
}
