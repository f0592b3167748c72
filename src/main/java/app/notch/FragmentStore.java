package app.notch;

import android.util.Log;

import java.util.HashMap;

/** Keeps the fragments that retain their instance across configuration changes, by id. */
public final class FragmentStore {
    public final HashMap retainedFragments = new HashMap();

    public void removeRetainedFragment(FragmentRecord fragment) {
        boolean removed = this.retainedFragments.remove(fragment.who) != null;
        if (removed && FragmentLog.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Updating retained Fragments: Removed " + fragment);
        }
    }
}
