package app.notch;

/** A page shown through its host's renderer (ActionRef's default factory kind shows it). */
public final class RenderPage {
    public final Host host;

    public RenderPage(Host host) {
        this.host = host;
    }

    public static final class Host {
        public final Renderer renderer;

        public Host(Renderer renderer) {
            this.renderer = renderer;
        }
    }

    /** Shows content (null: the page's own), animated or not; done hears when it is shown. */
    public interface Renderer {
        Cancelable show(Object content, boolean animate, VoidResultHandler done);
    }
}
