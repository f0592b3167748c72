/*
 * Receives either a loaded settings event or a failure for a shared holder. On an event it stores
 * the settings and builds a new AuthorityNode cache from them and the host's span factory and
 * glyph checker. It then sets the host's load state to 1, moves the pending callbacks into a local
 * list and posts them to the main handler. Errors are forwarded to the host's onLoadFailed.
 */
package app.notch;

import android.os.Build;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;

public final class ResponseObserver extends AppSupport {
    public final ResourceHolder2 holder;

    public ResponseObserver(ResourceHolder2 holder) {
        this.holder = holder;
    }

    @Override
    public final void onError(Throwable th) {
        this.holder.host.onLoadFailed(th);
    }

    @Override
    public final void onEvent(NotchSettings event) {
        ResourceHolder2 holder = this.holder;
        holder.snapshot = event;
        NotchSettings notchSettings = holder.snapshot;
        LoadStateHost host = holder.host;
        // On API 34 and later an empty set is passed; older versions get the set from
        // CookUiHelper.
        holder.cache = new AuthorityNode(notchSettings, host.spanFactory, host.glyphChecker, Build.VERSION.SDK_INT >= 34 ? IntArraySets.emptyIntArraySet() : CookUiHelper.getEmojiConsistencySet());
        LoadStateHost stateHost = this.holder.host;
        stateHost.getClass();
        ArrayList arrayList = new ArrayList();
        ((ReadWriteLock) stateHost.lock).writeLock().lock();
        try {
            // Setting state 1 and moving out the pending callbacks happen within one write-lock
            // hold. The callbacks are posted to the main handler only after the lock is released.
            stateHost.loadState = 1;
            arrayList.addAll(stateHost.pendingCallbacks);
            stateHost.pendingCallbacks.clear();
        } finally {
            ((ReadWriteLock) stateHost.lock).writeLock().unlock();
        }
        stateHost.mainHandler.post(new FontErrorDelivery(arrayList, stateHost.loadState, null));
    }
}
