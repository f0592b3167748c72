/*
 * Final exception type whose three constructors pass a message, a cause, or both straight to
 * BaseException.
 */
package app.notch;

public final class AppException extends BaseException {

    public AppException(String s) {
        super(s);
    }

    public AppException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public AppException(Throwable throwable) {
        super(throwable);
    }
}
