/*
 * Supplies a fixed thread, returning from getThread the one given at construction.
 */
package app.notch;

public final class ThreadHolder extends ThreadProvider {
    public final Thread thread;

    public ThreadHolder(Thread thread) {
   this.thread = thread;
   }

    @Override
    public final Thread getThread() {
        return this.thread;
    }
}
