package app.notch;

/** Posts a page on the main thread: NotchFocusController.postPage with the given values. */
public final class DeferredPageAction implements Runnable {
    public final int dynamicFunction;
    public final boolean userDragging;

    public DeferredPageAction(int dynamicFunction, boolean userDragging) {
        this.dynamicFunction = dynamicFunction;
        this.userDragging = userDragging;
    }

    @Override
    public void run() {
        NotchFocusController.postPage(this.dynamicFunction, this.userDragging);
    }
}
