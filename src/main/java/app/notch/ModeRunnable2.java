/*
 * Runs one of two deferred privacy indicator actions: mode 0 shows the stored request when it is
 * nonzero and the indicator is open, and any other mode has the host dismiss the indicator, but
 * only while it is open and the resident service is installed.
 */
package app.notch;

public final class ModeRunnable2 implements Runnable {
    public final PrivacyIndicator owner;
    public final int mode;

    public ModeRunnable2(PrivacyIndicator owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                PrivacyIndicator owner = this.owner;
                int showRequest = owner.showRequest;
                if (showRequest == 0 || owner.closed) {
                    return;
                }
                owner.show(showRequest);
                return;
            }
            default: {
                PrivacyIndicator owner = this.owner;
                if (!owner.closed) {
                    NativeWindowOwner host = owner.host;
                    if (host.isResidentServiceInstalled()) {
                        host.dismissPrivacyIndicator();
                    }
                }
                return;
            }
        }
    }
}
