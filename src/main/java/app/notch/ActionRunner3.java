/*
 * Adapts a stored scheduler and request into a TaskFactory2: each createTask2 call submits a fresh
 * ConditionCheck built from the request with the fixed code 2. It pairs that check with a
 * ValueSupplier2 that wraps the same scheduler and the caller's ResultDispatcher. Only the
 * supplier's code changes, and kind selects it. The scheduler must also be a NativeScene, or the
 * cast in every branch throws ClassCastException.
 */
package app.notch;

/**
 * Submits a ConditionCheck of the stored request, always with code 2, to the scheduler, paired
 * with a ValueSupplier2 whose code is picked by kind.
 */
public final class ActionRunner3 implements TaskFactory2 {
    /**
     * Selects the ValueSupplier2 code: kinds 0 to 8 map to 6, 0, 1, 3, 2, 4, 5, 7, 8, and any
     * other value, negatives included, maps to 9.
     */
    public final int kind;
    public final IslandContext scheduler;
    public final MainThreadSubscriber request;

    public ActionRunner3(IslandContext scheduler, MainThreadSubscriber request, int kind) {
        this.kind = kind;
        this.scheduler = scheduler;
        this.request = request;
    }

    /**
     * Builds a new check and supplier on every call, so repeated calls submit separate work, and
     * casts whatever submit returns to Cancelable.
     */
    @Override
    public final Cancelable createTask2(ResultDispatcher task) {
        switch (this.kind) {
            case 0:
                IslandContext scheduler = this.scheduler;
                // getClass() throws NullPointerException here when the scheduler is null, so
                // nothing is submitted in that case.
                scheduler.getClass();
                MainThreadSubscriber request = this.request;
                // Kind 0 gets supplier code 6, the only branch whose code is not close to its
                // kind.
                return (Cancelable) scheduler.submit(new ConditionCheck(request, 2), new ValueSupplier2((NativeScene) scheduler, task, 6));
            case 1:
                IslandContext scheduler2 = this.scheduler;
                scheduler2.getClass();
                MainThreadSubscriber request2 = this.request;
                return (Cancelable) scheduler2.submit(new ConditionCheck(request2, 2), new ValueSupplier2((NativeScene) scheduler2, task, 0));
            case 2:
                IslandContext scheduler3 = this.scheduler;
                scheduler3.getClass();
                MainThreadSubscriber request3 = this.request;
                return (Cancelable) scheduler3.submit(new ConditionCheck(request3, 2), new ValueSupplier2((NativeScene) scheduler3, task, 1));
            case 3:
                IslandContext scheduler4 = this.scheduler;
                scheduler4.getClass();
                MainThreadSubscriber request4 = this.request;
                return (Cancelable) scheduler4.submit(new ConditionCheck(request4, 2), new ValueSupplier2((NativeScene) scheduler4, task, 3));
            // Kinds 3 and 4 swap codes: kind 3 gets 3 and kind 4 gets 2.
            case 4:
                IslandContext scheduler5 = this.scheduler;
                scheduler5.getClass();
                MainThreadSubscriber request5 = this.request;
                return (Cancelable) scheduler5.submit(new ConditionCheck(request5, 2), new ValueSupplier2((NativeScene) scheduler5, task, 2));
            case 5:
                IslandContext scheduler6 = this.scheduler;
                scheduler6.getClass();
                MainThreadSubscriber request6 = this.request;
                return (Cancelable) scheduler6.submit(new ConditionCheck(request6, 2), new ValueSupplier2((NativeScene) scheduler6, task, 4));
            case 6:
                IslandContext scheduler7 = this.scheduler;
                scheduler7.getClass();
                MainThreadSubscriber request7 = this.request;
                return (Cancelable) scheduler7.submit(new ConditionCheck(request7, 2), new ValueSupplier2((NativeScene) scheduler7, task, 5));
            case 7:
                IslandContext scheduler8 = this.scheduler;
                scheduler8.getClass();
                MainThreadSubscriber request8 = this.request;
                return (Cancelable) scheduler8.submit(new ConditionCheck(request8, 2), new ValueSupplier2((NativeScene) scheduler8, task, 7));
            case 8:
                IslandContext scheduler9 = this.scheduler;
                scheduler9.getClass();
                MainThreadSubscriber request9 = this.request;
                return (Cancelable) scheduler9.submit(new ConditionCheck(request9, 2), new ValueSupplier2((NativeScene) scheduler9, task, 8));
            // Reached by any kind outside 0 to 8; for example, kind 12 or -1 submits with supplier
            // code 9.
            default:
                IslandContext scheduler10 = this.scheduler;
                scheduler10.getClass();
                MainThreadSubscriber request10 = this.request;
                return (Cancelable) scheduler10.submit(new ConditionCheck(request10, 2), new ValueSupplier2((NativeScene) scheduler10, task, 9));
        }
    }
}
