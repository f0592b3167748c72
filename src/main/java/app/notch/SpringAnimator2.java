package app.notch;

/**
 * A simple spring physics animator for smooth, configurable transitions.
 */
public final class SpringAnimator2 {
    public float speed;                 // Settle threshold for both distance and velocity
    public float period;                // Oscillation period of the spring
    public float position;
    public float target;
    public float velocity;
    public float damping;               // Damping ratio (1.0 is critically damped)
    public final float initial;

    /**
     * start becomes both initial and the settle threshold. Position, target and velocity begin at
     * 0.
     */
    public SpringAnimator2(float start) {
        this.damping = 0.84f;
        this.period = 0.26f;
        this.initial = speed = start;
    }

    public SpringAnimator2(float initial, float speed, float position, float target, float velocity, float damping, float period) {
        this.initial = initial;
        this.speed = speed;
        this.position = position;
        this.target = target;
        this.velocity = velocity;
        this.damping = damping;
        this.period = period;
    }

    /**
     * Updates the target, restores the initial settle threshold, sets the damping ratio
     * and uses a fixed period of 0.3.
     */
    public void retarget(float targetValue, float stepped) {
        this.target = targetValue;
        this.speed = this.initial;
        this.damping = Math.max(0.01f, stepped);
        this.period = Math.max(0.05f, 0.3f);
    }

    /**
     * Updates the target, derives the settle threshold from the distance to travel,
     * and sets the damping ratio and period.
     */
    public void retargetTimed(float t, float start, float decayFactor) {
        this.target = t;
        // Settle threshold scales with the distance to the new target
        float distance = Math.abs(target - position);
        // The threshold is computed from the position at retarget time, e.g. a distance of 150
        // gives 0.5. It is floored at 0.01.
        float calculatedThresholdSpeed = distance / 300.0f;
        this.speed = Math.max(0.01f, calculatedThresholdSpeed);

        this.damping = Math.max(0.01f, start);
        this.period = Math.max(0.05f, decayFactor);
    }

    /**
     * Returns true if the animator has reached the target.
     */
    public boolean isAtTarget() {
        // Exact equality, so this is normally true only after snapToTarget or setPosition.
        return position == target && velocity == 0f;
    }

    /**
     * Snap directly to the target immediately
     */
    public void snapToTarget() {
        this.position = target;
        this.velocity = 0f;
    }

    /**
     * Jumps to the given position, makes it the target and stops any motion
     */
    public void setPosition(float p) {
        this.position = p;
        this.target = p;
        this.velocity = 0f;
        this.speed = initial;
    }

    public boolean step(float v) {
        float error = Math.abs(target - position);
        // Both the distance and the velocity must be within the threshold to snap. A false return
        // means settled, true means still moving.
        if (error <= speed && Math.abs(velocity) <= speed) {
            snapToTarget();
            return false;
        }

        // Split the step into sub-steps of at most 1/120 to keep the spring stable
        final int subSteps = Math.max(1, (int) Math.ceil(120.0f * v));
        float dtSubStep = v / subSteps;

        // Map period and damping ratio to mass-spring-damper parameters
        float omega = (2f * (float) Math.PI) / period; // Angular frequency: higher omega = snappier/faster
        float k = omega * omega;                           // Stiffness
        float c = 2f * damping * omega;                   // Damping coefficient

        for (int i = 0; i < subSteps; i++) {
            float springForce = k * (target - position);
            float dampingForce = c * velocity;
            float acceleration = springForce - dampingForce;
            // Velocity is updated before position, and position then uses the new velocity.
            velocity += acceleration * dtSubStep;
            position += velocity * dtSubStep;
        }
        return true;
    }
}
