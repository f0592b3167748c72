/*
 * Implements four callbacks, each of which only shows its own fixed toast message through the
 * NotificationDismissController; arguments are ignored and nothing else happens.
 */
package app.notch;

public final class UnimplementedFeatureHandler implements RedeemCallback, Notifier, StopListener, ExpansionCallback {

    public final NotificationDismissController toaster;

    public UnimplementedFeatureHandler(NotificationDismissController notificationDismissController) {
        this.toaster = notificationDismissController;
    }

    @Override
    public final void stop() {
        // The messages are fixed literals, so they do not depend on any state of this handler.
        this.toaster.showToast(
                "\u5e94\u7528\u7535\u6c60\u8bbe\u7f6e\u8df3\u8f6c\u5c1a\u672a\u63a5\u5165");
    }

    @Override
    public final void notifyChanged() {
        this.toaster.showToast(
                "\u7535\u6c60\u8bbe\u7f6e\u8df3\u8f6c\u5c1a\u672a\u63a5\u5165");
    }

    @Override
    public final void submit(String name,
            MainThreadNotificationRemover mainThreadNotificationRemover) {
        this.toaster.showToast(
                "\u6fc0\u6d3b\u670d\u52a1\u5c1a\u672a\u63a5\u5165");
    }

    @Override
    public final void onResult(NotchBinding notchBinding) {
        this.toaster.showToast(
                "\u901a\u77e5\u8fc7\u6ee4\u4e1a\u52a1\u5c1a\u672a\u63a5\u5165");
    }
}
