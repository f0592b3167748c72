/*
 * Runs one of four steps on a NotchTransitionController, chosen by kind at construction: jump to
 * the end state and complete, hide the notch layout, start the transition to the end state, or set
 * the flash layout visibility and fade in.
 */
package app.notch;

import android.view.View;

import com.telrevia.cook.R;

import java.util.EnumMap;

/**
 * Runs one of the notch transition steps, chosen by kind.
 */
public final class TransitionRunnable implements Runnable {
    public final int kind;
    public final NotchTransitionController owner;

    public TransitionRunnable(NotchTransitionController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Jump to the end state only if not already there. The controller completes
                // either way.
                if (owner.motionLayout.getCurrentState() != R.id.end) {
                    owner.motionLayout.jumpToState(R.id.end);
                }
                owner.complete(null);
                return;
            case 1:
                // Hides the layout only while the controller is current and attached and the
                // mode's current count does not exceed its pending count; a missing entry counts
                // as 0. Alpha is reset to 1 so the next show starts opaque.
                if (owner.isCurrent() && owner.isAttached()
                        && (Long) ((EnumMap) owner.context.current).getOrDefault(
                                owner.mode, 0L) <= (Long) ((EnumMap) owner.context.pending)
                                .getOrDefault(owner.mode, 0L)) {
                    owner.notchLayout.setVisibility(View.GONE);
                    owner.notchLayout.setAlpha(1f);
                }
                return;
            case 2:
                // A detached controller skips the whole step.
                if (!owner.isAttached()) return;
                boolean useMotionLayout = owner.useMotion;
                // In motion mode the collapsed layouts are hidden and the views are moved to the
                // computed notch position before the transition starts.
                if (useMotionLayout) {
                    IslandContext viewRequests = (IslandContext) owner.context.viewRequests;
                    viewRequests.views.emptyCollapsedLayout
                            .setVisibility(View.INVISIBLE);
                    viewRequests.config.setKeyguardState(View.INVISIBLE);
                    viewRequests.views.realCollapsedLayout.setAlpha(0f);
                    viewRequests.config.layoutMode = 0;
                    viewRequests.views.roundedCollapsedLayout
                            .setVisibility(View.GONE);
                    owner.translateViews(((IslandAnimationController) owner.context.targets).computeNotchPosition());
                }
                owner.motionLayout.transitionToEnd();
                if (!useMotionLayout) {
                    ((IslandContext) owner.context.viewRequests).shortcutOwner.getClass();
                    ((IslandContext) owner.context.viewRequests).shortcutOwner.getClass();
                    IslandAnimationController targets = (IslandAnimationController) owner.context.targets;
                    // Without motion, the island is hidden when the page states view has zero
                    // width or height.
                    if (targets.pageStates.getWidth() == 0
                            || targets.pageStates.getHeight() == 0) {
                        targets.hideIsland();
                    }
                }
                return;
            default:
                ((IslandContext) owner.context.viewRequests).state
                        .setExpandedVisibility(LayoutType.FLASH, owner.useMotion
                                ? View.VISIBLE : View.GONE);
                owner.fadeIn();
        }
    }
}
