/*
 * Pre-draw listener with two behaviours; both always return true, so no frame is cancelled. Kind 0
 * forwards work to an IslandPresentation while its ConsumerHolder is alive, and cancels pending
 * work once it is not. Any other kind drives a CollapsedHandoff: it fails the handoff when the
 * owner is no longer expanded, restarts it when the collapsed view moved, or passes a TimedValue
 * to the consumer.
 */
package app.notch;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.CancellationException;

public final class PreDrawHandoffListener implements ViewTreeObserver.OnPreDrawListener {
    public final int kind;
    public final Object owner;
    public final CallbackDispatcher consumer;
    public final View view;

    public PreDrawHandoffListener(Object owner, CallbackDispatcher consumer, View view, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.consumer = consumer;
        this.view = view;
    }

    @Override
    public final boolean onPreDraw() {
        switch (kind) {
            case 0:
                {
                    ConsumerHolder adapterHolder = (ConsumerHolder) this.owner;
                    boolean alive = adapterHolder.isAlive();
                    IslandPresentation presentationImpl = (IslandPresentation) adapterHolder.presentation;
                    if (!alive) {
                        // When the holder is not alive, an attached and deferrable presentation is
                        // cancelled outright. Otherwise only its pending faceTask, if there is
                        // one, is cancelled.
                        if (presentationImpl.isAttached() && presentationImpl.isDeferrable()) {
                            presentationImpl.cancel();
                        } else {
                            ScheduledTask scheduledTask = presentationImpl.faceTask;
                            if (scheduledTask != null) {
                                scheduledTask.cancel();
                            }
                        }
                    } else {
                        // TaskRunner code 19 carries the holder, the consumer and the tracked
                        // view.
                        presentationImpl.runSafely(new TaskRunner(adapterHolder, this.consumer, this.view, 19));
                    }
                    return true;
                }
            default:
                {
                    CallbackDispatcher collapsedConsumer = this.consumer;
                    View trackedView = this.view;
                    NestedBitSet nestedBitSet = (NestedBitSet) this.owner;

                    boolean isExpanded = nestedBitSet.isExpanded();
                    long generation = nestedBitSet.bits;
                    CollapsedHandoff handoffFunc = (CollapsedHandoff) nestedBitSet.next;

                    if (!isExpanded) {
                        // Fails only if the handoff is still on the owner's generation, so a
                        // retired owner cannot fail a newer handoff.
                        if (generation == handoffFunc.sequence) {
                            handoffFunc.fail(new CancellationException("Collapsed handoff owner retired"));
                        }
                        return true;
                    }

                    try {
                        // a moved or re-rooted collapsed view restarts the handoff
                        if (handoffFunc.ready && (handoffFunc.collapsedView != handoffFunc.owner.getIconView()
                                || handoffFunc.collapsedView.getRootView() != handoffFunc.rootView)) {
                            handoffFunc.start(false);
                        } else if (!CollapsedHandoff.syncCollapsedLayout(handoffFunc)) {
                            collapsedConsumer.accept(new TimedValue(generation, trackedView));
                        }
                    } catch (RuntimeException error) {
                        // A runtime error fails the handoff instead of escaping the draw pass.
                        handoffFunc.fail(error);
                    }
                    return true;
                }
        }
    }
}
