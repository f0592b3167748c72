package app.notch;

import java.util.function.IntUnaryOperator;

public final class ChannelMapper implements IntUnaryOperator {
    public final AutoCloseable target;
    public final int mode;

    @Override
    public final int applyAsInt(int color) {
        // Modes 0 to 2 scale the value with the A, B or C low/high pair of the holder's state. Any
        // other mode resolves it through the weather owner. target must be the matching type, or
        // the cast throws ClassCastException.
        switch (mode) {
            case 0: {
                ChannelState state = (ChannelState) ((ChannelHolder) target).state;
                return ChannelState.scaleChannel(color, state.lowA, state.highA);
            }
            case 1: {
                ChannelState state = (ChannelState) ((ChannelHolder) target).state;
                return ChannelState.scaleChannel(color, state.lowB, state.highB);
            }
            case 2: {
                ChannelState state = (ChannelState) ((ChannelHolder) target).state;
                return ChannelState.scaleChannel(color, state.lowC, state.highC);
            }
            default:
                ExpandedWeatherOwner owner = (ExpandedWeatherOwner) target;
                // The resolver lookup must run on the main thread.
                ExpandedWeatherOwner.assertMainThread();
                return owner.displayOwner.resolver.lookup(color);
        }
    }

    public ChannelMapper(AutoCloseable target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
