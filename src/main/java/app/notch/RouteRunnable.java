package app.notch;

/**
 * Runs a route's handler; kind 9 runs it only while the route is ready (not released, active and
 * its gate open).
 */
public final class RouteRunnable implements Runnable {
    public final FeatureRoute route;
    public final int kind;
    public final Runnable handler;

    public RouteRunnable(FeatureRoute route, int kind, Runnable handler) {
        this.route = route;
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (kind != 9 || route.isReadyToAdvance()) {
            handler.run();
        }
    }
}
