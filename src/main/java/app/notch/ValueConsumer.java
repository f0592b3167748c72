/*
 * Consumer that ignores the value it receives and calls fail(null) on its ScopedContinuation
 * target; mode 0 and every other mode take the same path.
 */
package app.notch;

import java.util.function.Consumer;

public final class ValueConsumer implements Consumer
{
    public final ScopedContinuation target;
    public final int mode;
    
    public ValueConsumer(final ScopedContinuation target, final int mode) {
        this.mode = mode;
        this.target = target;
    }
    
    @Override
    public final void accept(final Object o) {
        switch (this.mode) {
            default: {
                this.target.fail(null);
                return;
            }
            case 0: {
                this.target.fail(null);
                return;
            }
        }
    }
}
