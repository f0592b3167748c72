/*
 * Maps an animation fraction onto the step response of a damped spring of unit mass. The
 * constructor precomputes the natural frequency, the damped frequency and a settle time.
 * getInterpolation scales the fraction to seconds and picks the critically damped, overdamped or
 * underdamped formula from dampingRatio. For example, stiffness 100 and ratio 0.5 give omega0 10,
 * omegaDamped about 8.66, decay 5, a settle time of about 1.38 s and a duration of 1381 ms.
 */
package app.notch;

import android.view.animation.Interpolator;

public final class DampedSpringInterpolator implements Interpolator {
    public final float dampingRatio;
    public final double omega0;
    public final double omegaDamped;
    public final double settleTime;

    public DampedSpringInterpolator(float stiffness, float dampingRatio) {
        this.dampingRatio = dampingRatio;
        // Dividing by a mass of 1 makes omega0 equal to the square root of stiffness.
        double omega0 = Math.sqrt(stiffness / 1.0f);
        this.omega0 = omega0;
        double damping = 1.0f - (dampingRatio * dampingRatio);
        // At ratio 1 or more, 1 − ratio² is zero or negative. Clamping it to 0 keeps omegaDamped
        // at 0 instead of NaN, and only the underdamped branch uses it.
        if (damping < 0.0d) damping = 0.0d;
        this.omegaDamped = omega0 * Math.sqrt(damping);
        // Underdamped motion decays at ratio × omega0. Otherwise omega0 alone is the decay rate.
        double decay = (dampingRatio < 1.0f) ? dampingRatio * omega0 : omega0;
        // Time until the amplitude falls below 0.1%, clamped to [0.5, 2] seconds
        double settleSeconds = -Math.log(0.001d) / decay;
        if (settleSeconds < 0.5d) {
            settleSeconds = 0.5d;
        } else if (settleSeconds > 2.0d) {
            settleSeconds = 2.0d;
        }
        this.settleTime = settleSeconds;
    }

    /**
     * settleTime is at least 0.5 s, so the result is at least 500 ms. Settle times above 1.5 s are
     * cut to 1500 ms. getInterpolation still spans the full settleTime, so a shorter duration only
     * plays the same curve faster.
     */
    public final long getDurationMillis() {
        long durationMillis = (long) (this.settleTime * 1000.0d);
        if (durationMillis < 400) return 400L;
        if (durationMillis > 1500) return 1500L;
        return durationMillis;
    }

    @Override
    public final float getInterpolation(float input) {
        // The negated test also sends NaN input to 0.
        if (!(input > 0.0f)) return 0.0f;
        // Returns exactly 1 at the end, although the formula at settleTime still leaves about 0.1%
        // residue.
        if (input >= 1.0f) return 1.0f;
        double t = input * this.settleTime;
        float fx;
        if (this.dampingRatio >= 1.0f) {
            if (this.dampingRatio == 1.0f) {
                fx = (float) (1.0d - ((this.omega0 * t + 1.0d) * Math.exp(-this.omega0 * t)));
            } else {
                double sqrtValue = Math.sqrt(this.dampingRatio * this.dampingRatio - 1.0d);
                double firstModeRoot = (this.dampingRatio + sqrtValue) * this.omega0;
                double secondModeRoot = (this.dampingRatio - sqrtValue) * this.omega0;
                double firstModeWeight = firstModeRoot / (firstModeRoot - secondModeRoot);
                // The weight w = r1/(r1 − r2) makes the curve start at 0: at t = 0 it gives 1 − (1
                // − w) − w = 0.
                fx = (float) (1.0d - (Math.exp(-firstModeRoot * t) * (1.0d - firstModeWeight)) - (Math.exp(-secondModeRoot * t) * firstModeWeight));
            }
        } else {
            double envelope = Math.exp(-this.dampingRatio * this.omega0 * t);
            double oscillatingPart = Math.cos(this.omegaDamped * t) + ((this.dampingRatio * this.omega0 / this.omegaDamped) * Math.sin(this.omegaDamped * t));
            // This form overshoots above 1 before it settles.
            fx = (float) (1.0d - (envelope * oscillatingPart));
        }
        // Bounds any overshoot or undershoot to the range −0.5 to 1.5.
        if (fx < -0.5f) return -0.5f;
        if (fx > 1.5f) return 1.5f;
        return fx;
    }
}
