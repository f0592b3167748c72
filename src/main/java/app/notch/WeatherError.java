/*
 * Unchecked Error that carries a message and its underlying cause.
 */
package app.notch;

public final class WeatherError extends Error {
   public WeatherError(String message, Throwable cause) {
      super(message, cause);
   }
}
