package app.notch;

/** The event loop of the current thread, created on first use. */
public final class ThreadLoops {
    private static final ThreadLocal<SharedTaskLoop> LOOPS = new ThreadLocal<>();

    private ThreadLoops() {
    }

    public static SharedTaskLoop current() {
        SharedTaskLoop loop = LOOPS.get();
        if (loop == null) {
            loop = new ThreadLoop(Thread.currentThread());
            LOOPS.set(loop);
        }
        return loop;
    }

    /** A loop bound to one thread; work dispatched to it runs in place, as on an unconfined loop. */
    private static final class ThreadLoop extends SharedTaskLoop {
        private final Thread thread;

        ThreadLoop(Thread thread) {
            this.thread = thread;
        }

        @Override
        public Thread getThread() {
            return thread;
        }

        @Override
        public void shutdown() {
            // The loop is dropped once its last shared user is gone; the thread gets a new one
            // on its next use.
            if (Thread.currentThread() == thread && LOOPS.get() == this) {
                LOOPS.remove();
            }
        }

        @Override
        public void dispatch(Transformer context, Runnable block) {
            block.run();
        }
    }
}
