package app.notch;

/** Told when an elastic press animation starts and when it has finished. */
public interface ElasticAnimationListener {
    void onAnimationStarted();

    void onAnimationFinished();
}
