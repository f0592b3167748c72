package app.notch;

/** The weather service's answer could not be read; delivered to the waiting session as error 13. */
public final class WeatherParseException extends RuntimeException {
    public WeatherParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
