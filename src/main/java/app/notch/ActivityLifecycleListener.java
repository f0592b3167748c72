/*
 * Each time an activity is created, checks that it is non-null and passes it to
 * LifecycleHelper.installLifecycleDispatcher.
 */
package app.notch;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityLifecycleListener extends ActivityLifecycleCallbacksAdapter {

    @Override public void onActivityCreated(Activity activity, Bundle bundle) {
        Preconditions.checkParameterNonNull(activity, "activity");
        int v = LifecycleState.stateCode;
        LifecycleHelper.installLifecycleDispatcher(activity);
    }

}
