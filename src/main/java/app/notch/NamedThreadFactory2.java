/*
 * Creates threads with kind picking the name and setup. Kinds 1 to 3 give named daemon threads;
 * kind 4 and every other value delegate to PriorityThread and PriorityThread2.
 */
package app.notch;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory2 implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory2(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        switch (kind) {
            case 0: {
                // This thread is not set as a daemon here, and the runnable is wrapped in
                // ShowSuccessTask.
                return new Thread(new ShowSuccessTask(runnable, 0), "glide-active-resources");
            }
            case 1: {
                // Daemon threads do not keep the process alive once the non-daemon threads end;
                // kinds 1 to 3 share this setting.
                Thread thread = new Thread(runnable, "cook-display-border-verifier");
                thread.setDaemon(true);
                return thread;
            }
            case 2: {
                Thread thread = new Thread(runnable, "cook-option-verifier");
                thread.setDaemon(true);
                return thread;
            }
            case 3: {
                Thread thread = new Thread(runnable, "cook-evidence-v2");
                thread.setDaemon(true);
                return thread;
            }
            case 4: {
                return new PriorityThread(runnable);
            }
            default: {
                return new PriorityThread2(runnable);
            }
        }
    }
}
