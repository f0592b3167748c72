/*
 * Decides whether a pending notch layout may still be applied by re-checking, at call time, the
 * values captured when the condition was built. It checks the gate's service state, its
 * generation, the global transition generation, the notch size and the gate's layout checks.
 */
package app.notch;

import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.function.BooleanSupplier;

public final class LayoutReadyCondition implements BooleanSupplier {
    public final int width;
    public final long token;
    public final DynamicState checker;
    public final NotchLayoutGate context;
    public final FlexibleRelativeLayout layout;
    public final int height;
    public final long startTime;

    public LayoutReadyCondition(NotchLayoutGate ctx, long startTime, long token, int width, int height,
                                 DynamicState checker, FlexibleRelativeLayout layout) {
        this.context = ctx;
        this.startTime = startTime;
        this.token = token;
        this.width = width;
        this.height = height;
        this.checker = checker;
        this.layout = layout;
    }

    @Override
    public final boolean getAsBoolean() {
        NotchLayoutGate ctx = context;
        long startTime = this.startTime;
        long token = this.token;
        int width = this.width;
        int height = this.height;
        DynamicState checker = this.checker;
        FlexibleRelativeLayout layout = this.layout;

        boolean signatureChanged = ctx.state.matches(ctx.config.service, startTime);
        boolean tokenMatch = startTime == ctx.generation;
        boolean stateChanged = ctx.host.isActiveService(ctx.config.service);

        // The first three checks return early, so the layout queries below run only while the
        // service state, the generation and the active service still agree.
        if (!signatureChanged || !tokenMatch || !stateChanged) return false;

        // A newer orientation transition bumps the shared generation, so a token captured before
        // it fails this check.
        boolean tokenMatched = token == NotchOrientation.transitionState.generation;

        // Both stored sizes must equal the live ones; for example, a stored width of 120 fails
        // once the gate reports 124.
        boolean notchChanged = width == ctx.getNotchWidth()
                && height == ctx.config.computeDensityHeight();

        boolean cached = checker.isCurrent();
        boolean canShowLayout = ctx.canShowLayout(layout);
        boolean isDuoLayoutOnly = ctx.isDuoLayoutOnly(layout);
        boolean needsRelayout = ctx.needsRelayout(false, layout);

        // needsRelayout must be false and every other check true for the layout to count as ready.
        return signatureChanged && tokenMatch && tokenMatched && notchChanged
                && cached && canShowLayout && isDuoLayoutOnly && !needsRelayout;
    }
}
