/*
 * Declares two callbacks, each given an EventSink: one on attach and one on detach.
 */
package app.notch;

public interface LifecycleListener {
   void onAttached(EventSink sink);

   void onDetached(EventSink sink);
}
