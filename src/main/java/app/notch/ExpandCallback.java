package app.notch;

import android.view.View;

import com.telrevia.cook.R;

import java.util.EnumMap;

/**
 * The steps of a Bluetooth motion, by kind: 0 jumps to the end state and starts the motion, 1
 * marks the Bluetooth layout shown or hidden and applies the transition once the layout is loaded,
 * 2 runs the transition to its end, and any other kind hides the faded-out layout.
 */
public final class ExpandCallback implements Runnable {
    public final BluetoothMotionController controller;
    public final int kind;

    public ExpandCallback(BluetoothMotionController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        BluetoothMotionController controller = this.controller;
        switch (this.kind) {
            case 0:
                if (controller.motionLayout.getCurrentState() != R.id.end) {
                    controller.motionLayout.jumpToState(R.id.end);
                }
                controller.start();
                return;
            case 1:
                ((NativeScene) controller.host.viewRequests).state.setExpandedVisibility(LayoutType.BLUETOOTH,
                        controller.fullscreen ? View.VISIBLE : View.GONE);
                controller.applyTransition();
                return;
            case 2:
                if (controller.isAttached()) {
                    controller.motionLayout.transitionToEnd();
                }
                return;
            default:
                // Only a current, attached motion hides the layout, and only when no newer show
                // was recorded after the last hide.
                if (controller.isCurrent() && controller.isAttached()) {
                    ArtworkMotionController host = controller.host;
                    long shownAt = ((Long) ((EnumMap) host.current).getOrDefault(controller.type, 0L)).longValue();
                    long hiddenAt = ((Long) ((EnumMap) host.pending).getOrDefault(controller.type, 0L)).longValue();
                    if (shownAt <= hiddenAt) {
                        controller.notchLayout.setVisibility(View.GONE);
                        controller.notchLayout.setAlpha(1.0f);
                    }
                }
                return;
        }
    }
}
