/*
 * Consumer that holds a large set of layout, style and timing values captured up front. When it
 * receives an Integer (read as a drawable), it builds a PanelResultConsumer from those values and
 * starts a load on the NotificationLoad. It links two steps of an asynchronous chain: an earlier
 * step supplies the integer, and the later load reports its outcome to PanelResultConsumer. An
 * ActionDispatcher of kind 6 is the load's other argument. Every captured value is forwarded
 * unchanged.
 */
package app.notch;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import java.util.function.Consumer;

public final class ResultForwarder2 implements Consumer {
    public final AnimationBuilder host;
    public final NotificationLoad owner;
    public final Context context;
    public final RelativeLayout leftContainer;
    public final RelativeLayout rightContainer;
    public final int startX;
    public final int startY;
    public final int widthPx;
    public final int heightPx;
    public final int marginStart;
    public final int marginTop;
    public final int marginEnd;
    /**
     * Boxed, so it may be null; it is forwarded as is.
     */
    public final Integer badgeCount;
    public final int endX;
    public final int endY;
    public final int paddingStart;
    public final int paddingTop;
    public final int paddingEnd;
    public final int paddingBottom;
    public final int iconSize;
    public final int iconPadding;
    public final int textSize;
    public final int textColor;
    public final int strokeWidth;
    public final int cornerRadius;
    public final int elevation;
    public final int alphaLevel;
    public final boolean animated;
    public final int gravity;
    public final View contentView;
    public final MotionLayout motionLayout;
    public final boolean visibleFlag;
    public final int delayMs;
    public final int durationMs;

    /**
     * The argument order differs from the field order: endX and endY come last here, after
     * durationMs, and the PanelResultConsumer call below puts them last as well, after the
     * drawable.
     */
    public ResultForwarder2(AnimationBuilder host, NotificationLoad owner, Context context, RelativeLayout leftContainer, RelativeLayout rightContainer, int startX, int startY, int widthPx, int heightPx, int marginStart, int marginTop, int marginEnd, Integer badgeCount, int paddingStart, int paddingTop, int paddingEnd, int paddingBottom, int iconSize, int iconPadding, int textSize, int textColor, int strokeWidth, int cornerRadius, int elevation, int alphaLevel, boolean animated, int gravity, View contentView, MotionLayout motionLayout, boolean visibleFlag, int delayMs, int durationMs, int endX, int endY) {
        this.host = host;
        this.owner = owner;
        this.context = context;
        this.leftContainer = leftContainer;
        this.rightContainer = rightContainer;
        this.startX = startX;
        this.startY = startY;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.marginStart = marginStart;
        this.marginTop = marginTop;
        this.marginEnd = marginEnd;
        this.badgeCount = badgeCount;
        this.paddingStart = paddingStart;
        this.paddingTop = paddingTop;
        this.paddingEnd = paddingEnd;
        this.paddingBottom = paddingBottom;
        this.iconSize = iconSize;
        this.iconPadding = iconPadding;
        this.textSize = textSize;
        this.textColor = textColor;
        this.strokeWidth = strokeWidth;
        this.cornerRadius = cornerRadius;
        this.elevation = elevation;
        this.alphaLevel = alphaLevel;
        this.animated = animated;
        this.gravity = gravity;
        this.contentView = contentView;
        this.motionLayout = motionLayout;
        this.visibleFlag = visibleFlag;
        this.delayMs = delayMs;
        this.durationMs = durationMs;
        this.endX = endX;
        this.endY = endY;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object value) {
        // The cast throws ClassCastException if the delivered value is not an Integer; null passes
        // through as a null drawable.
        Integer drawable = (Integer) value;
        AnimationBuilder host = this.host;
        // getClass() throws NullPointerException here if host is null, before anything is built.
        host.getClass();
        Context ownerContext = this.context;
        // The dispatcher uses kind 6 and the same host and context as the callback built below.
        ActionDispatcher receiver = new ActionDispatcher(host, 6, ownerContext);
        NotificationLoad notificationLoad = this.owner;
        PanelResultConsumer callback = new PanelResultConsumer(host, this.leftContainer, this.rightContainer, this.startX, this.startY, notificationLoad, ownerContext, this.widthPx, this.heightPx, this.marginStart, this.marginTop, this.marginEnd, this.badgeCount, this.paddingStart, this.paddingTop, this.paddingEnd, this.paddingBottom, this.iconSize, this.iconPadding, this.textSize, this.textColor, this.strokeWidth, this.cornerRadius, this.elevation, this.alphaLevel, this.animated, this.gravity, this.contentView, this.motionLayout, this.visibleFlag, this.delayMs, this.durationMs, drawable, this.endX, this.endY);
        // Nothing is loaded until accept runs; each call starts a new load with a fresh dispatcher
        // and callback.
        notificationLoad.load(receiver, callback);
    }
}
