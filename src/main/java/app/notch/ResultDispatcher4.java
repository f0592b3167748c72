/*
 * Delivers a font fetch result in one of two ways, chosen by type. Type 0 forwards it to a
 * NotchBinding target. Any other type hands it to every sink queued in FontRequestQueue under the
 * target string and removes that queue.
 */
package app.notch;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

public final class ResultDispatcher4 implements EventSink {
    public final int type;
    public final Object target;

    public ResultDispatcher4(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        ArrayList list;
        switch (this.type) {
            case 0:
                FontFetchResult fontFetchResult = (FontFetchResult) value;
                if (fontFetchResult == null) {
                    // A null result is replaced by a FontFetchResult with code -3, so the binding
                    // always receives an object.
                    fontFetchResult = new FontFetchResult(-3);
                }
                ((NotchBinding) this.target).postAction(fontFetchResult);
                return;
            default:
                FontFetchResult result = (FontFetchResult) value;
                Object lock = FontRequestQueue.lock;
                // The list is taken and removed while holding the lock, but the sinks run after
                // the lock is released. A second delivery for the same key finds no list and
                // returns without notifying anyone.
                synchronized (lock) {
                    SimpleArrayMap pendingRequests = FontRequestQueue.pendingRequests;
                    list = (ArrayList) pendingRequests.get((String) this.target);
                    if (list == null) {
                        return;
                    }
                    pendingRequests.remove((String) this.target);
                }
                for (int i = 0; i < list.size(); i++) {
                    ((EventSink) list.get(i)).accept(result);
                }
                return;
        }
    }
}
