/*
 * Runs one of three steps for the Bluetooth panel, chosen by the step number. The default step
 * either runs step 0 at once or posts it with a 250 ms delay when the island's notchState is -2.
 * Step 0 hands step 1 to runIfCurrent. Step 1 rebinds the panel's views, stamps the BLUETOOTH
 * entry in the controller's current map, resets the motion layout to its start state, marks the
 * expanded slot visible and starts the panel. Step 2 stamps the pending map and finishes through
 * an ExpandCallback, either at once or after an asynchronous bounds update.
 */
package app.notch;

import android.os.SystemClock;
import android.view.View;

import com.telrevia.cook.R;

import java.util.EnumMap;

public final class BluetoothStateRunnable implements Runnable {

    public final int step;
    public final ArtworkMotionController context;
    public final BluetoothMotionController panel;

    public BluetoothStateRunnable(ArtworkMotionController context, BluetoothMotionController panel, int step) {
        this.step = step;
        this.context = context;
        this.panel = panel;
    }

    @Override
    public final void run() {
        switch (step) {
            case 0: {
                // Step 0 does no work itself. It hands step 1 to the panel, which runs it only
                // while the motion is current.
                this.panel.runIfCurrent(new BluetoothStateRunnable(this.context, this.panel, 1));
                return;
            }
            case 1: {
                ArtworkMotionController controller = this.context;
                BluetoothMotionController bluetoothPanel = this.panel;
                // The panel's three view fields are reassigned from host.source here and again in
                // step 2, so each step works on whatever views the host holds at that moment.
                BluetoothNotchView bluetoothView = (BluetoothNotchView) bluetoothPanel.host.source;
                bluetoothPanel.notchLayout = bluetoothView.rootLayout;
                bluetoothPanel.motionLayout = bluetoothView.motionLayout;
                bluetoothPanel.animatedView = bluetoothView.visibleLayout;
                ((EnumMap) controller.current).put(BluetoothStep.BLUETOOTH, Long.valueOf(SystemClock.elapsedRealtime()));
                // Clearing the listener first keeps a previous transition's callbacks from firing
                // during the reset below.
                bluetoothPanel.motionLayout.setTransitionListener(null);

                // withEndAction(null) before cancel() drops an earlier fade's end action, so it
                // cannot run when that fade is cut short. Alpha is then forced back to 1 in case
                // the fade stopped partway.
                bluetoothPanel.notchLayout.animate().withEndAction(null).cancel();
                bluetoothPanel.notchLayout.clearAnimation();
                bluetoothPanel.notchLayout.setAlpha(1F);
                // jumpToState is skipped when the layout already sits at R.id.start.
                if (bluetoothPanel.motionLayout.getCurrentState() != R.id.start) {
                    bluetoothPanel.motionLayout.jumpToState(R.id.start);
                }
                ((NativeScene) controller.viewRequests).state.setExpandedVisibility(LayoutType.BLUETOOTH, View.VISIBLE);
                bluetoothPanel.start();

                return;
            }
            case 2: {
                ArtworkMotionController controller = this.context;
                BluetoothStep bluetoothStep = BluetoothStep.BLUETOOTH;
                BluetoothMotionController bluetoothPanel = this.panel;

                // Panel hidden
                if (((NativeScene) controller.viewRequests).state.expandedSlot(LayoutType.BLUETOOTH).visibility != View.VISIBLE) {
                    // In this case no pending timestamp is recorded and no resize happens.
                    bluetoothPanel.complete(null);
                    return;
                }

                BluetoothNotchView bluetoothNotchView = (BluetoothNotchView) bluetoothPanel.host.source;
                bluetoothPanel.notchLayout = bluetoothNotchView.rootLayout;
                bluetoothPanel.motionLayout = bluetoothNotchView.motionLayout;
                bluetoothPanel.animatedView = bluetoothNotchView.visibleLayout;
                ((EnumMap) controller.pending)
                        .put(bluetoothStep, Long.valueOf(SystemClock.elapsedRealtime()));

                // The same callback ends both paths. When the island is neither paused nor busy it
                // runs right away; otherwise BoundsUpdateConsumer receives it and the resize work
                // comes first.
                ExpandCallback done = new ExpandCallback(bluetoothPanel, 0);
                ArtworkMotionController host = bluetoothPanel.host;
                if (!((IslandAnimationController) host.targets).isPaused()
                        && !((IslandAnimationController) host.targets).isBusy()) {
                    done.run();
                } else {
                    NativeScene scene = (NativeScene) host.viewRequests;

                    scene.shortcutOwner.timestamp = SystemClock.elapsedRealtime();
                    // The island size is read before the layout mode reset and the translation
                    // below change the layout, so BoundsUpdateConsumer gets the size from before
                    // those changes.
                    int offset = ((IslandAnimationController) host.targets).getIslandSize(scene.service);
                    // Flush any pending size animation
                    if (SizeAnimator.isAnimating()) {
                        SizeAnimator sizeAnimator1 = SizeAnimator.findFor(scene.views.realIcon);
                        if (sizeAnimator1 != null) {
                            sizeAnimator1.cancel(true);
                        }
                        SizeAnimator sizeAnimator2 = SizeAnimator.findFor(scene.views.emptyIcon);
                        if (sizeAnimator2 != null) {
                            sizeAnimator2.cancel(true);
                        }
                    }
                    scene.config.setLayoutMode(0);
                    scene.views.roundedCollapsedLayout.setVisibility(View.GONE);
                    bluetoothPanel.translateViews(((IslandAnimationController) host.targets).getNotchOffset());
                    // getIndex from the island geometry is passed on as the size, next to the
                    // offset captured above.
                    int size = ((IslandAnimationController) host.targets).geometry.getIndex();

                    bluetoothPanel.runAsync(new BluetoothResultHandler(bluetoothPanel, 0),
                            new BoundsUpdateConsumer(bluetoothPanel, size, offset, done, 0));
                }
                return;
            }
            default: {
                ArtworkMotionController controller = this.context;
                BluetoothMotionController bluetoothPanel = this.panel;
                BluetoothStateRunnable runnable = new BluetoothStateRunnable(controller, bluetoothPanel, 0);
                // A notchState of -2 delays step 0 by 250 ms through postAction. Any other value
                // runs it on the current call stack.
                if (((IslandAnimationController) controller.targets).host.notchState == -2) {
                    bluetoothPanel.postAction(null, 250L, runnable);
                } else {
                    runnable.run();
                }
                return;
            }
        }
    }
}
