/*
 * A Cancelable whose cancel frees nothing itself. Kind 0 does nothing, and each other kind reads
 * one static field of Haptics, NotificationPlatform, NavigationNotifParser or CallHandoff and
 * discards it.
 */
package app.notch;

import android.os.Handler;

import java.util.ArrayDeque;
import java.util.regex.Pattern;

public final class ResourceReleaser implements Cancelable {
    public final int kind;

    @Override
    public void cancel() {
        // Each branch only reads a static field, which loads the class that holds it.
        switch (this.kind) {
            case 0:
                break;

            case 1: {
                ArrayDeque queue = Haptics.pendingQueue;
                break;
            }

            case 2: {
                String[] resolvedNames = NotificationPlatform.aodSettingKeys;
                return;
            }

            case 3: {
                Pattern pattern = NavigationNotifParser.distancePattern;
                return;
            }

            default: {
                Handler callbackHandler = CallHandoff.mainHandler;
                return;
            }
        }
    }

    /**
     * Any kind other than 0 to 3 takes the CallHandoff branch.
     */
    public ResourceReleaser(int kind) {
        this.kind = kind;
    }

    private void noop() {}
}
