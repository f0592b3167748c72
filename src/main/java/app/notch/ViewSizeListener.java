/*
 * Pre-draw listener shared by two tracker types that run the same logic, chosen by which
 * constructor was used. Each pre-draw checks whether both resolved dimensions are usable; once
 * they are, it passes them to every waiting callback, unregisters the tracker's listener and
 * clears the list. It always returns true so the frame is drawn.
 */
package app.notch;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/** Waits until the tracked view has a usable size, then hands that size to the waiting callbacks. */
public final class ViewSizeListener implements ViewTreeObserver.OnPreDrawListener {
        public final int kind;
        /**
         * Held weakly so the listener does not keep the tracker alive; once the tracker is
         * collected every callback does nothing.
         */
        public final WeakReference<Object> targetRef;

        public ViewSizeListener(CustomViewSizeTracker target) {
            kind = 0;
            targetRef = new WeakReference<>(target);
        }

        public ViewSizeListener(ViewSizeTracker target) {
            kind = 1;
            targetRef = new WeakReference<>(target);
        }

        @Override
        public final boolean onPreDraw() {
            switch (kind) {
                case 0: {
                    if (Log.isLoggable("CustomViewTarget", Log.VERBOSE)) {
                        Log.v("CustomViewTarget", "OnGlobalLayoutListener called attachStateListener=" + this);
                    }
                    CustomViewSizeTracker target = (CustomViewSizeTracker) targetRef.get();
                    if (target != null) {
                        ArrayList<SizeListener> callbacks = target.callbacks;
                        if (!callbacks.isEmpty()) {
                            View view = target.view;
                            // Resolves from the measured size, the layout-params size (0 when
                            // there are no params) and the padding sum on that axis.
                            int currentWidth = target.resolveDimension(view.getWidth(),
                                    view.getLayoutParams() != null ? view.getLayoutParams().width : 0,
                                    view.getPaddingLeft() + view.getPaddingRight());
                            int currentHeight = target.resolveDimension(view.getHeight(),
                                    view.getLayoutParams() != null ? view.getLayoutParams().height : 0,
                                    view.getPaddingTop() + view.getPaddingBottom());
                            // A dimension is usable when positive or Integer.MIN_VALUE; a width of
                            // 0 waits for a later pre-draw pass.
                            if ((currentWidth > 0 || currentWidth == Integer.MIN_VALUE)
                                    && (currentHeight > 0 || currentHeight == Integer.MIN_VALUE)) {
                                // The copy lets a callback change the tracker's list without
                                // breaking this loop; each callback must be a SizedRequest.
                                ArrayList<SizeListener> cbs = new ArrayList<>(callbacks);
                                Iterator<SizeListener> it = cbs.iterator();
                                while (it.hasNext()) {
                                    ((SizedRequest) it.next()).onSizeReady(currentWidth, currentHeight);
                                }
                                ViewTreeObserver observer = view.getViewTreeObserver();
                                // Removal only on a live observer, since ViewTreeObserver throws
                                // IllegalStateException when it is no longer alive.
                                if (observer.isAlive()) {
                                    observer.removeOnPreDrawListener(target.preDrawListener);
                                }
                                // Clearing the listener and the callbacks means the next request
                                // starts fresh.
                                target.preDrawListener = null;
                                callbacks.clear();
                            }
                        }
                    }
                    return true;
                }
                // Same steps for a ViewSizeTracker under its own log tag.
                default: {
                    if (Log.isLoggable("ViewTarget", Log.VERBOSE)) {
                        Log.v("ViewTarget", "OnGlobalLayoutListener called attachStateListener=" + this);
                    }
                    ViewSizeTracker target = (ViewSizeTracker) targetRef.get();
                    if (target != null) {
                        ArrayList<SizeListener> callbacks = target.callbacks;
                        if (!callbacks.isEmpty()) {
                            View view = target.view;
                            int currentWidth = target.resolveDimension(view.getWidth(),
                                    view.getLayoutParams() != null ? view.getLayoutParams().width : 0,
                                    view.getPaddingLeft() + view.getPaddingRight());
                            int currentHeight = target.resolveDimension(view.getHeight(),
                                    view.getLayoutParams() != null ? view.getLayoutParams().height : 0,
                                    view.getPaddingTop() + view.getPaddingBottom());
                            if ((currentWidth > 0 || currentWidth == Integer.MIN_VALUE)
                                    && (currentHeight > 0 || currentHeight == Integer.MIN_VALUE)) {
                                ArrayList<SizeListener> cbs = new ArrayList<>(callbacks);
                                Iterator<SizeListener> it = cbs.iterator();
                                while (it.hasNext()) {
                                    ((SizedRequest) it.next()).onSizeReady(currentWidth, currentHeight);
                                }
                                ViewTreeObserver observer = view.getViewTreeObserver();
                                if (observer.isAlive()) {
                                    observer.removeOnPreDrawListener(target.preDrawListener);
                                }
                                target.preDrawListener = null;
                                callbacks.clear();
                            }
                        }
                    }
                    return true;
                }
            }
        }
    }
