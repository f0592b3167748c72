package app.notch;

/** A back transition of a settings page: its owner holds the activity to pop. */
public final class PageTransition {
    public final Owner owner;

    public PageTransition(Object host) {
        this.owner = new Owner(host);
    }

    public static final class Owner {
        public final Object host;

        public Owner(Object host) {
            this.host = host;
        }
    }
}
