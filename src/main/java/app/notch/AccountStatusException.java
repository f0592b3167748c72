/*
 * Checked exception for account status; the no-argument constructor supplies a fixed default
 * message.
 */
package app.notch;

public final class AccountStatusException extends Exception {
    public AccountStatusException() {
        super("\u8d26\u53f7\u72b6\u6001\u5df2\u66f4\u65b0\uff0c\u8bf7\u91cd\u8bd5");
    }

    public AccountStatusException(String message) {
        super(message);
    }
}
