package app.notch;

/**
 * A solver variable as a goal row sees it: its strength at each of the nine priority levels.
 */
public final class GoalVariable {
    public final float[] strengths = new float[9];
}
