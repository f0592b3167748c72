/*
 * Runs one numbered step of a HandlerTask's notification sequence, and each step picks the next.
 * Any step outside 0 to 6 drains windows and continues at 4. Step 4 creates a task when the
 * counter is empty and continues at 5, otherwise it fails. Step 2 loads current state and
 * continues at 3. Step 3 reschedules, or hides notifications and continues at 6, or ticks. Steps
 * 0, 1 and 5 end in finishFailure(null). Each asynchronous step raises loopGen and wraps its next
 * step in a GenerationCallback tied to that generation.
 */
package app.notch;

import android.view.View;

import java.util.List;
import java.util.Objects;

public final class StepRunnable3 implements Runnable {
        public final int step;
        public final HandlerTask owner;

        public StepRunnable3(HandlerTask owner, int step) {
            this.step = step;
            this.owner = owner;
        }

        @Override
        public final void run() {
            HandlerTask recovered = this.owner;
            switch (this.step) {
                // Steps 0, 1 and 5 all end the task through finishFailure with no exception.
                case 0:
                    recovered.finishFailure(null);
                    break;
                case 1:
                    recovered.finishFailure(null);
                    break;
                case 2:
                    // Step 3 is the continuation of this load.
                    recovered.loadCurrentOrEmpty(new StepRunnable3(recovered, 3));
                    break;
                case 3:
                    {
                        List pending = ((NotchFeatureHelper) recovered.src.source).controller.state.pending;
                        // Pending entries come first: the task is rescheduled before any hide is
                        // tried, and a null list counts as empty.
                        if (pending != null && !pending.isEmpty()) {
                            recovered.schedule();
                        } else if (((NotchFeatureHelper) recovered.src.source).controller.visibilityState.expandedSlot(LayoutType.NOTIFICATION).visibility == View.VISIBLE) {
                            NotchFeatureHelper helper = (NotchFeatureHelper) recovered.src.source;
                            Objects.requireNonNull(helper);
                            StepRunnable3 next = new StepRunnable3(recovered, 6);
                            // The generation is raised before the request, so this callback
                            // carries the newest number and any older callback carries a smaller
                            // one.
                            long generation = recovered.loopGen + 1L;
                            recovered.loopGen = generation;
                            GenerationCallback callback = new GenerationCallback(recovered, generation, next, 7);
                            Cancelable handle = helper.controller.hideNotifications(callback);
                            // A newer step or a cancellation makes this handle stale.
                            if (!recovered.cancelled && generation == recovered.loopGen) {
                                recovered.loopCancelable = handle;
                            } else {
                                handle.cancel();
                            }
                        } else {
                            recovered.runTick();
                        }
                        break;
                    }
                case 4:
                    {
                        ScopedResources source = recovered.src;
                        // A new task is created only when the counter is empty; otherwise the run
                        // ends in failure.
                        if (((NotchFeatureHelper) source.source).controller.counter.size() == 0) {
                            StepRunnable3 next = new StepRunnable3(recovered, 5);
                            long generation = 1L + recovered.loopGen;
                            recovered.loopGen = generation;
                            GenerationCallback callback = new GenerationCallback(recovered, generation, next, 7);
                            ActionState handle = ((NotchFeatureHelper) source.source).controller.taskFactory.create(callback);
                            // As in step 3, the handle is kept only if the task is not cancelled
                            // and this is still the newest generation.
                            if (!recovered.cancelled && generation == recovered.loopGen) {
                                recovered.loopCancelable = handle;
                            } else {
                                handle.cancel();
                            }
                        } else {
                            recovered.finishFailure(null);
                        }
                        break;
                    }
                case 5:
                    recovered.finishFailure(null);
                    break;
                case 6:
                    ((NotchFeatureHelper) recovered.src.source).controller.counter.closing = false;
                    recovered.runTick();
                    break;
                default:
                    {
                        // Any other step value, such as 7 or a negative number, drains the windows
                        // here, with step 4 as the continuation.
                        NotchFeatureHelper helper = (NotchFeatureHelper) recovered.src.source;
                        Objects.requireNonNull(helper);
                        StepRunnable3 next = new StepRunnable3(recovered, 4);
                        long generation = recovered.loopGen + 1L;
                        recovered.loopGen = generation;
                        GenerationCallback callback = new GenerationCallback(recovered, generation, next, 7);
                        Cancelable handle = NotificationSession.drainWindows(helper.controller, callback);
                        if (!recovered.cancelled && generation == recovered.loopGen) {
                            recovered.loopCancelable = handle;
                        } else {
                            handle.cancel();
                        }
                        break;
                    }
            }
        }
    }
