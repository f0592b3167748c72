/*
 * Pairs each notch icon slot with a view id and a visibility value. 8 is View.GONE and 0 is
 * View.VISIBLE, so the card, large image, avatar and arrow map to hidden, and the counts and right
 * parent map to visible.
 */
package app.notch;

import com.telrevia.cook.R;

public enum NotchIconSlot {
    APP_ICON_CARD(R.id.cardNotifAppIcon, 8),
    RIGHT_PARENT(R.id.relRightSmallIconParentNotif, 0),
    COLLAPSED_COUNT(R.id.txtNumberNotifCollaps, 0),
    LARGE_IMAGE(R.id.imgLargeImage, 8),
    ROUND_AVATAR_PARENT(R.id.imgDpLayout, 8),
    ROUND_COUNT(R.id.txtNumberNotif2Round, 0),
    ARROW(R.id.imgArrowBadge, 8);

    public final int viewId;
    public final int visibility;

    NotchIconSlot(int viewId, int visibility) {
        this.viewId = viewId;
        this.visibility = visibility;
    }
}
