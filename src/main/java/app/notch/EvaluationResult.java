package app.notch;

/**
 * Outcome of a small-notch transition evaluation (NotchOrientation.evaluateTransition): 1 when the
 * secondary window was switched there, 2 when the hand-off conditions hold, 3 for every rejection.
 */
public final class EvaluationResult {
    public final int outcome;

    public EvaluationResult(int outcome) {
        this.outcome = outcome;
    }
}
