/*
 * Holds an origin, a size and an icon mode for morphing a notification popup into the small
 * rounded notification layout; build starts that morph. build takes the animator and the overlay
 * controller from the owner's scoped resources. It then hands the animator the owner's popup and
 * motion layouts, the rounded small layout and one target view from that layout: an image view
 * when useImageIcon is set, otherwise the number TextView.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.telrevia.cook.R;

public final class RoundNotifHolder {

    public final NotificationExpander owner;
    public final int originX;
    public final int originY;
    public final int size;
    public final boolean useImageIcon;

    public RoundNotifHolder(NotificationExpander owner, int originX, int originY, int size, boolean useImageIcon) {
        this.owner = owner;
        this.originX = originX;
        this.originY = originY;
        this.size = size;
        this.useImageIcon = useImageIcon;
    }

    /**
     * The owner's scoped resources hold the overlay host in source and the morph animator in
     * target. The returned handle cancels the animation.
     */
    public final Cancelable build(TaskCallback3 callback) {
        NotificationExpander owner = this.owner;
        ScopedResources services = owner.context;
        // Both casts throw ClassCastException if the owner's scoped resources hold other types, so
        // build depends on how the owner's context was set up.
        AnimationBuilder animator = (AnimationBuilder) services.target;
        IslandAnimationController overlay = (IslandAnimationController) services.source;
        AccessibilityService accessibilityService = overlay.getAccessibilityService();
        NotchViews views = overlay.layouts;
        return animator.createAnimation(
                accessibilityService,
                owner.popupLayout,
                owner.motionLayout,
                IslandAnimationController.asRelativeLayout(views.roundedSmallLayout),
                originX,
                originY,
                size,
                R.id.back2SmallRoundNotif,
                0,
                R.dimen._35sdp,
                R.dimen._35sdp,
                R.dimen._17sdp,
                R.dimen._32sdp,
                useImageIcon
                        ? IslandAnimationController.findViewOfType(views.roundedSmallLayout, R.id.imgDpNotif2Round, View.class)
                        : null,
                useImageIcon
                        ? null
                        : (TextView) IslandAnimationController.findViewOfType(views.roundedSmallLayout, R.id.txtNumberNotif2Round, TextView.class),
                0,
                null,
                callback);
    }
}
