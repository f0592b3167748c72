/*
 * Rescales a SmallIconLayout to a requested pixel size and reports whether any view was changed.
 * test sets scale = size / scaledReferenceSize and applies it to the containers, icon row, icons,
 * count text, card radii and the app icon card's size and margins. Each step writes only when the
 * value differs, and a change flag is carried from step to step. The result is true if any step
 * changed something and false only when everything was already at its target. The scaled text
 * size, radii and app icon size are also stored back on the owner.
 */
package app.notch;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.telrevia.cook.R;

import java.util.function.IntPredicate;

public final class CardSizeUpdater implements IntPredicate
{
    public final SmallIconLayout owner;
    
    public CardSizeUpdater(final SmallIconLayout owner) {
        this.owner = owner;
    }
    
    @Override
    public final boolean test(final int size) {
        final SmallIconLayout owner = this.owner;
        final int collapsedSize = owner.scaledReferenceSize;
        // Scale factor against the collapsed size. For example, size = 60 with collapsedSize = 40
        // gives 1.5. collapsedSize must not be 0.
        final float scale = size / (float)collapsedSize;
        // Scaled 3sdp value handed to both containers.
        final int round = Math.round(owner.service.getResources().getDimensionPixelSize(R.dimen._3sdp) * scale);
        boolean changed = true;
        // Both containers are sized before their results are ORed, so neither call is skipped when
        // the other reports a change.
        final boolean applyContainerSize = SmallIconLayout.applyContainerSize(owner.leftContainer, owner.leftCard, size, round);
        final boolean applyContainerSize2 = SmallIconLayout.applyContainerSize(owner.rightContainer, owner.rightCard, size, round);
        boolean containerChanged = false;
        if (applyContainerSize2 || applyContainerSize) {
            containerChanged = true;
        }
        boolean iconsChanged;
        // setViewSize is evaluated before the flag, so the icon row is always resized.
        if (SmallIconLayout.setViewSize(owner.notifIconLayout, -2, size) || containerChanged) {
            iconsChanged = true;
        }
        else {
            iconsChanged = false;
        }
        // Icons take the collapsed size minus the ring, scaled and floored at 1 pixel, so a small
        // size never gives a zero-size view.
        // The ring is the stored image margin, _4sdp by default, as in SmallIconLayout.applyIconSize.
        int ringSize = owner.service.getResources().getDimensionPixelSize(R.dimen._4sdp);
        try {
            ringSize = owner.secondaryPrefs.getInt("key_notif_img_height", ringSize);
        } catch (Exception e) {
            // A stored value of another type keeps the default.
        }
        // Example: collapsedSize 40, ring 8 and scale 1.5 give round(32 × 1.5) = 48.
        final int iconSize = Math.max(1, Math.round((collapsedSize - ringSize) * scale));
        for (final ImageView imageView : owner.iconViews) {
            // The resize runs before the flag is ORed in, so every icon is resized even after an
            // earlier change.
            if (SmallIconLayout.setViewSize(imageView, iconSize, iconSize) || iconsChanged) {
                iconsChanged = true;
            }
            else {
                iconsChanged = false;
            }
        }
        owner.appliedTextSize = owner.originalTextSize * scale;
        // getTextSize is in pixels, matching the COMPLEX_UNIT_PX used to set it; the comparison is
        // exact float equality.
        if (owner.countText.getTextSize() != owner.appliedTextSize) {
            owner.countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, owner.appliedTextSize);
            iconsChanged = true;
        }
        final float leftRadius = owner.originalLeftRadius * scale;
        owner.appliedLeftRadius = leftRadius;
        owner.appliedRightRadius = owner.originalRightRadius * scale;
        owner.appliedAppIconRadius = owner.originalAppIconRadius * scale;
        final CardView cardView = (CardView)owner.leftCard;
        boolean leftRadiusChanged;
        // Each radius is set only when it differs, and its flag also turns true when any earlier
        // step changed, carrying the result down to appIconRadiusChanged.
        if (cardView.getRadius() == leftRadius) {
            if (iconsChanged) {
                leftRadiusChanged = true;
            }
            else {
                leftRadiusChanged = false;
            }
        }
        else {
            cardView.setRadius(leftRadius);
            leftRadiusChanged = true;
        }
        final View rightCard = owner.rightCard;
        final float cachedStartMargin = owner.appliedRightRadius;
        final CardView cardView2 = (CardView)rightCard;
        boolean rightRadiusChanged;
        if (cardView2.getRadius() == cachedStartMargin) {
            if (leftRadiusChanged) {
                rightRadiusChanged = true;
            }
            else {
                rightRadiusChanged = false;
            }
        }
        else {
            cardView2.setRadius(cachedStartMargin);
            rightRadiusChanged = true;
        }
        final View notifAppIconCard = owner.appIconCard;
        final float cachedEndMargin = owner.appliedAppIconRadius;
        final CardView cardView3 = (CardView)notifAppIconCard;
        boolean appIconRadiusChanged = false;
        if (cardView3.getRadius() == cachedEndMargin) {
            if (rightRadiusChanged) {
                appIconRadiusChanged = true;
            }
        }
        else {
            cardView3.setRadius(cachedEndMargin);
            appIconRadiusChanged = true;
        }
        // At scale = 1 the app icon card is 37 pixels square. The margin start is 111 minus (3sdp +
        // 18), scaled, and the bottom margin is 2sdp, scaled.
        final int appIconSize = Math.max(1, Math.round(37 * scale));
        final int appIconMarginStart = Math.round((111 - (owner.service.getResources().getDimensionPixelSize(R.dimen._3sdp) + 18)) * scale);
        final int appIconBottomMargin = Math.round(owner.service.getResources().getDimensionPixelSize(R.dimen._2sdp) * scale);
        final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)owner.appIconCard.getLayoutParams();
        // Layout params are replaced only when the size or a margin differs; otherwise the result
        // is false unless an earlier step changed something. Example: at scale 1.5 the card
        // becomes round(55.5) = 56 pixels square.
        if (marginLayoutParams.width != appIconSize || marginLayoutParams.height != appIconSize || marginLayoutParams.getMarginStart() != appIconMarginStart || marginLayoutParams.bottomMargin != appIconBottomMargin) {
            marginLayoutParams.width = appIconSize;
            marginLayoutParams.height = appIconSize;
            marginLayoutParams.setMarginStart(appIconMarginStart);
            marginLayoutParams.bottomMargin = appIconBottomMargin;
            owner.appIconCard.setLayoutParams((ViewGroup.LayoutParams)marginLayoutParams);
        }
        else if (!appIconRadiusChanged) {
            changed = false;
        }
        // lastLayoutMode receives the app icon card size, appIconSize.
        owner.appliedSize = appIconSize;
        return changed;
    }
}
