package app.notch;

/** Takes the code entered in the redeem dialog; the dialog holder keeps the dialog and its buttons. */
public interface RedeemCallback {
    void submit(String code, MainThreadNotificationRemover dialog);
}
