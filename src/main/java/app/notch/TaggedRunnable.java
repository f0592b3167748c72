package app.notch;

import com.zentenix.notchscreenview.customClockViews.DigitalClock;

/** A step posted until a view is laid out, chosen by kind: 21 turns a digital clock to page 2. */
public final class TaggedRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public TaggedRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 21:
                ((DigitalClock) this.target).viewPager.setCurrentItem(2, true);
                return;
            default:
                throw new IllegalStateException("Unknown kind " + this.kind);
        }
    }
}
