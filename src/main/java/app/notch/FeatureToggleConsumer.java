/*
 * Receives a Boolean state and forwards it to NativeScene.showPanel with the RecordingTask and
 * flag captured at construction. The cast runs before the switch, so a non-Boolean argument throws
 * ClassCastException whatever the kind. A null state throws NullPointerException when it is
 * unboxed into the boolean local.
 */
package app.notch;

import java.util.function.Consumer;

/**
 * Passes a Boolean state to showPanel with a layout type picked by kind: 0 flashlight, 1 member
 * offer, 2 map, and any other kind bluetooth.
 */
public final class FeatureToggleConsumer implements Consumer {
    /**
     * Only 0, 1 and 2 are matched. Every other value, negatives included, takes the bluetooth
     * branch.
     */
    public final int kind;
    /**
     * Calls to getClass() on owner throw NullPointerException for a null owner before showPanel is
     * reached.
     */
    public final NativeScene owner;
    public final RecordingTask value;
    public final boolean flag;

    public FeatureToggleConsumer(NativeScene owner, RecordingTask value, boolean flag, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
        this.flag = flag;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.kind;
        Boolean state = (Boolean) obj;
        switch (i) {
            case 0:
                NativeScene nativeScene = this.owner;
                nativeScene.getClass();
                NotchLayoutType notchLayoutType = NotchLayoutType.FLASHLIGHT;
                // This unboxing is the point where a null Boolean fails.
                boolean z = state;
                nativeScene.showPanel(this.value, notchLayoutType, this.flag, z);
                return;
            case 1:
                NativeScene nativeScene2 = this.owner;
                nativeScene2.getClass();
                NotchLayoutType notchLayoutType2 = NotchLayoutType.MEMBER_OFFER;
                boolean z2 = state;
                nativeScene2.showPanel(this.value, notchLayoutType2, this.flag, z2);
                return;
            case 2:
                NativeScene nativeScene3 = this.owner;
                nativeScene3.getClass();
                NotchLayoutType notchLayoutType3 = NotchLayoutType.MAP;
                boolean z3 = state;
                nativeScene3.showPanel(this.value, notchLayoutType3, this.flag, z3);
                return;
            default:
                NativeScene nativeScene4 = this.owner;
                nativeScene4.getClass();
                NotchLayoutType notchLayoutType4 = NotchLayoutType.BLUETOOTH;
                boolean z4 = state;
                nativeScene4.showPanel(this.value, notchLayoutType4, this.flag, z4);
                return;
        }
    }
}
