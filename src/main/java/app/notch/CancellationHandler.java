/*
 * Completion handler that walks a job's children one at a time before finishing the parent. When
 * fired, it moves to the next child and registers a fresh handler of the same kind on that child's
 * job. The walk only moves past a child when registration returns UnitValue.INSTANCE; any other
 * result ends this handler's work. Once no child remains, the parent's finishing state is
 * finalized with the stored result and reported through onCompleted.
 */
package app.notch;

public final class CancellationHandler extends CompletionNode {
    public final JobController job;
    public final FinishingState continuation;
    public final ChildNode node;
    public final Object result;

    public CancellationHandler(final JobController outer, final FinishingState cont, final ChildNode node, final Object state) {
        super();
        this.job = outer;
        this.continuation = cont;
        this.node = node;
        this.result = state;
    }

    @Override
    public final Object invoke(final Object cause) {
        onCancelled((Throwable) cause);
        return Unit.INSTANCE;
    }

    @Override
    public final void onCancelled(final Throwable cause) {
        ChildNode n = this.node;
        JobController outer = this.job;
        n = JobController.nextChild(n);
        FinishingState cont = this.continuation;
        Object state = this.result;
        if (n != null) {
            do {
                Object safe = JobExtensions.invokeOnCompletion(n.childJob, new CancellationHandler(outer, cont, n, state), 1);
                if (safe != UnitValue.INSTANCE) return;
                n = JobController.nextChild(n);
            } while (n != null);
        }
        outer.onCompleted(outer.finalizeState(cont, state));
    }
}
