/*
 * Forwards a float to BorderAnimationController rounded to the nearest int: mode 0 sets speed, any
 * other mode sets width. For example, 2.5 becomes 3.
 */
package app.notch;

public final class ValueRoundingListener implements CornerRadiusCallback {
    public final int mode;
    public final BorderAnimationController target;

    public ValueRoundingListener(BorderAnimationController target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onValueChanged(float value) {
        switch (mode) {
            case 0:
                    target.setSpeed(Math.round(value));
                break;
            default:
                target.setWidth(Math.round(value));
                break;
        }
    }
}
