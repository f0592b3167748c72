/*
 * Runnable posted by CookFirstLaunchRecovery.schedule that runs the recovery check for the held
 * activity, with allowRetry deciding whether an island retry may start.
 */
package cook.ios27;

import com.zentenix.notchscreenview.activity.MainActivity;

public final class CookFirstLaunchRecovery$1 implements Runnable {
    private final MainActivity activity;
    private final boolean allowRetry;

    public CookFirstLaunchRecovery$1(MainActivity activity,
                                     boolean allowRetry) {
        this.activity = activity;
        this.allowRetry = allowRetry;
    }

    @Override
    public void run() {
        CookFirstLaunchRecovery.run(activity, allowRetry);
    }
}
