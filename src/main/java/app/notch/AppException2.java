/*
 * Unchecked exception whose four constructors pass the message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package app.notch;

public final class AppException2 extends RuntimeException {
  public AppException2() {
    super();
  }

  public AppException2(String message) {
    super(message);
  }

  public AppException2(String message, Throwable cause) {
    super(message, cause);
  }

  public AppException2(Throwable cause) {
    super(cause);
  }
}
