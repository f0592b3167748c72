package app.notch;

/** Something a condition check asks whether it is ready. */
public interface ActionState2 {
    boolean isReady();
}
