package app.notch;

/** The expanded-scale minus (kind 0) and plus buttons: one 0.05 step of the scale each. */
public final class ScaleStepListener implements Runnable {
    public final SiriSliderBinding owner;
    public final int kind;

    public ScaleStepListener(SiriSliderBinding owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        owner.nudgeBy(kind == 0 ? -0.05f : 0.05f);
    }
}
