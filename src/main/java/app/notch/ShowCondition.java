/*
 * Decides whether the expanded notch may be shown now, for a check captured with a version token.
 */
package app.notch;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.function.BooleanSupplier;

public final class ShowCondition implements BooleanSupplier {
    public final NotchExpandGate owner;
    public final long token;
    public final DynamicState gate;
    public final FlexibleRelativeLayout layout;

    public ShowCondition(NotchExpandGate owner, long token, DynamicState gate, FlexibleRelativeLayout layout) {
        this.owner = owner;
        this.token = token;
        this.gate = gate;
        this.layout = layout;
    }

    @Override
    public final boolean getAsBoolean() {
        NotchExpandGate owner = this.owner;
        // Every condition must hold: still scheduled with an unchanged version, an active service
        // and state, a current gate, an allowed layout, at least two visible function pages, no
        // active content, no auto-expand lock, and no blocking content. Evaluation stops at the
        // first failure.
        return owner.scheduled && token == owner.version && owner.owner.isActiveService(owner.state.service) && owner.isStateUnchanged() && gate.isCurrent() && owner.canShowExpanded(layout) && owner.countVisibleFunctionPages() >= 2 && !owner.owner.hasActiveContent() && !(owner.state.shouldAutoExpand() && owner.owner.lockGate.shouldShowNotch()) && !owner.hasBlockingContent(false, layout, false);
    }
}
