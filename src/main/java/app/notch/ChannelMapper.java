package app.notch;

import java.util.function.IntUnaryOperator;

public final class ChannelMapper implements IntUnaryOperator {
    public final AutoCloseable target;
    public final int mode;

    @Override
    public final int applyAsInt(int color) {
        // Modes 0 to 2 scale the value with the title, subtext or button range of the holder's
        // ChannelState (resourceCache). Any other mode resolves it through the weather owner.
        // target must be the matching type, or the cast throws ClassCastException.
        switch (mode) {
            case 0: {
                ChannelState state = (ChannelState) ((ChannelHolder) target).resourceCache;
                return ChannelState.scaled(color, state.titleMin, state.titleMax);
            }
            case 1: {
                ChannelState state = (ChannelState) ((ChannelHolder) target).resourceCache;
                return ChannelState.scaled(color, state.subMin, state.subMax);
            }
            case 2: {
                ChannelState state = (ChannelState) ((ChannelHolder) target).resourceCache;
                return ChannelState.scaled(color, state.buttonMin, state.buttonMax);
            }
            default:
                ExpandedWeatherOwner owner = (ExpandedWeatherOwner) target;
                // The geometry scaling must run on the main thread.
                ExpandedWeatherOwner.assertMainThread();
                return owner.displayOwner.geometry.scaleRounded(color);
        }
    }

    public ChannelMapper(AutoCloseable target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
