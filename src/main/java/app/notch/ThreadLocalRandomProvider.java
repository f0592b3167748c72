/*
 * Supplies the calling thread's ThreadLocalRandom as the Random after a non-null check labelled
 * "current(...)", so each thread gets its own generator.
 */
package app.notch;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends RandomSourceBase {
    @Override // app.notch.RandomSourceBase
    public final Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Preconditions.requireNotNullLabel(current, "current(...)");
        return current;
    }
}
