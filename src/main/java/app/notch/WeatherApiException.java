package app.notch;

/** The weather service answered with an error; delivered to the waiting session as error code 6. */
public final class WeatherApiException extends RuntimeException {
    public WeatherApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
