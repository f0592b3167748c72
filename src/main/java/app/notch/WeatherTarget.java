package app.notch;

/** A view controller that shows weather; close releases its views and listeners. */
public interface WeatherTarget extends AutoCloseable {
    @Override
    void close();
}
