package app.notch;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.telrevia.cook.R;

import java.util.function.IntPredicate;

/**
 * Rescales the small icon layout to size n. Returns true if any view size, text size, radius or
 * margin changed, and false if all of them already matched.
 */
public final class CardSizeUpdater implements IntPredicate
{
    public final SmallIconLayout owner;
    
    public CardSizeUpdater(final SmallIconLayout owner) {
        this.owner = owner;
    }
    
    @Override
    public final boolean test(final int n) {
        final SmallIconLayout owner = this.owner;
        final int collapsedSize = owner.scaledReferenceSize;
        // Scale factor against the collapsed size. For example, n = 60 with collapsedSize = 40
        // gives 1.5. collapsedSize must not be 0.
        final float n2 = n / (float)collapsedSize;
        final int round = Math.round(owner.service.getResources().getDimensionPixelSize(R.dimen._3sdp) * n2);
        boolean b = true;
        final boolean applyContainerSize = SmallIconLayout.applyContainerSize(owner.leftContainer, owner.leftCard, n, round);
        final boolean applyContainerSize2 = SmallIconLayout.applyContainerSize(owner.rightContainer, owner.rightCard, n, round);
        boolean b2 = false;
        if (applyContainerSize2 || applyContainerSize) {
            b2 = true;
        }
        boolean b3;
        if (SmallIconLayout.setViewSize(owner.notifIconLayout, -2, n) || b2) {
            b3 = true;
        }
        else {
            b3 = false;
        }
        // Icons take the collapsed size minus the ring, scaled and floored at 1 pixel, so a small
        // n never gives a zero-size view.
        // The ring is the stored image margin, _4sdp by default, as in SmallIconLayout.applyIconSize.
        int ringSize = owner.service.getResources().getDimensionPixelSize(R.dimen._4sdp);
        try {
            ringSize = owner.secondaryPrefs.getInt("key_notif_img_height", ringSize);
        } catch (Exception e) {
            // A stored value of another type keeps the default.
        }
        final int max = Math.max(1, Math.round((collapsedSize - ringSize) * n2));
        for (final ImageView imageView : owner.iconViews) {
            // The flag is OR-ed, so an earlier change stays reported even when later icons are
            // unchanged.
            if (SmallIconLayout.setViewSize(imageView, max, max) || b3) {
                b3 = true;
            }
            else {
                b3 = false;
            }
        }
        owner.appliedTextSize = owner.originalTextSize * n2;
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, the same unit getTextSize returns.
        if (owner.countText.getTextSize() != owner.appliedTextSize) {
            owner.countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, owner.appliedTextSize);
            b3 = true;
        }
        final float n3 = owner.originalLeftRadius * n2;
        owner.appliedLeftRadius = n3;
        owner.appliedRightRadius = owner.originalRightRadius * n2;
        owner.appliedAppIconRadius = owner.originalAppIconRadius * n2;
        final CardView cardView = (CardView)owner.leftCard;
        boolean b4;
        // Each radius is written only when it differs, and the changed flag carries forward to the
        // next card.
        if (cardView.getRadius() == n3) {
            if (b3) {
                b4 = true;
            }
            else {
                b4 = false;
            }
        }
        else {
            cardView.setRadius(n3);
            b4 = true;
        }
        final View rightCard = owner.rightCard;
        final float cachedStartMargin = owner.appliedRightRadius;
        final CardView cardView2 = (CardView)rightCard;
        boolean b5;
        if (cardView2.getRadius() == cachedStartMargin) {
            if (b4) {
                b5 = true;
            }
            else {
                b5 = false;
            }
        }
        else {
            cardView2.setRadius(cachedStartMargin);
            b5 = true;
        }
        final View notifAppIconCard = owner.appIconCard;
        final float cachedEndMargin = owner.appliedAppIconRadius;
        final CardView cardView3 = (CardView)notifAppIconCard;
        boolean b6 = false;
        if (cardView3.getRadius() == cachedEndMargin) {
            if (b5) {
                b6 = true;
            }
        }
        else {
            cardView3.setRadius(cachedEndMargin);
            b6 = true;
        }
        // At n2 = 1 the app icon card is 37 pixels square. The margin start is 111 minus (3sdp +
        // 18), scaled, and the bottom margin is 2sdp, scaled.
        final int max2 = Math.max(1, Math.round(37 * n2));
        final int round2 = Math.round((111 - (owner.service.getResources().getDimensionPixelSize(R.dimen._3sdp) + 18)) * n2);
        final int round3 = Math.round(owner.service.getResources().getDimensionPixelSize(R.dimen._2sdp) * n2);
        final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)owner.appIconCard.getLayoutParams();
        if (marginLayoutParams.width != max2 || marginLayoutParams.height != max2 || marginLayoutParams.getMarginStart() != round2 || marginLayoutParams.bottomMargin != round3) {
            marginLayoutParams.width = max2;
            marginLayoutParams.height = max2;
            marginLayoutParams.setMarginStart(round2);
            marginLayoutParams.bottomMargin = round3;
            owner.appIconCard.setLayoutParams((ViewGroup.LayoutParams)marginLayoutParams);
        }
        else if (!b6) {
            b = false;
        }
        // lastLayoutMode receives the app icon card size, max2.
        owner.appliedSize = max2;
        return b;
    }
}
