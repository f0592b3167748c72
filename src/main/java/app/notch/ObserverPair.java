/*
 * Pairs a ViewTreeObserver with its pre-draw dispatcher as one immutable value.
 */
package app.notch;

import android.view.ViewTreeObserver;

public final class ObserverPair {
    public final ViewTreeObserver observer;
    public final PreDrawDispatcher listener;

    public ObserverPair(ViewTreeObserver observer, PreDrawDispatcher listener) {
        this.observer = observer;
        this.listener = listener;
    }
}
