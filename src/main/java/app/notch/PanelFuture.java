package app.notch;

/** One update requested for a shade panel under the panel's token at that time; cancel drops its result. */
public final class PanelFuture implements Cancelable {
    public final ShadeController panel;
    public final long token;
    public volatile boolean cancelled;

    public PanelFuture(ShadeController panel) {
        this.panel = panel;
        this.token = ++panel.currentToken;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
