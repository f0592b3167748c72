/*
 * Plays a paired page transition: the target slides from its current horizontal offset back to 0,
 * while a partner can optionally slide out to the left. Both use 260 ms and the same decelerate
 * curve.
 */
package app.notch;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.WeakHashMap;

/**
 * Runs only while target's token in ViewFadeUtils.animTokens equals the captured one, so a newer
 * transition cancels this slide.
 */
public final class SlideAnimationRunnable implements Runnable {
    public final View target;
    public final long token;
    public final boolean hasPartner;
    public final View partner;
    public final long partnerToken;
    public final float distance;
    public final float factor;

    public SlideAnimationRunnable(
            View target, long token, boolean hasPartner,
            View partner, long partnerToken, float distance,
            float factor) {
        this.target = target;
        this.token = token;
        this.hasPartner = hasPartner;
        this.partner = partner;
        this.partnerToken = partnerToken;
        this.distance = distance;
        this.factor = factor;
    }

    @Override
    public final void run() {
        WeakHashMap tokens = ViewFadeUtils.animTokens;
        if (!Long.valueOf(token).equals(tokens.get(target))) return;
        // The partner is checked against its own token, so it moves only if no newer transition
        // has claimed it. It travels to -distance*factor; for example, distance 400 and factor
        // 0.25 give -100.
        if (hasPartner && Long.valueOf(partnerToken).equals(tokens.get(partner))) {
            // 上一个页面向左滑出
            partner.animate().translationX(-distance * factor).setDuration(260).
                    setInterpolator(new DecelerateInterpolator(1.45f))
                    .withEndAction(new DispatchTask3(11, partnerToken, partner)).start();
        }
        // 当前页从右到左滑入
        target.animate().translationX(0).setDuration(260)
                .setInterpolator(new DecelerateInterpolator(1.45f)).start();
    }
}
