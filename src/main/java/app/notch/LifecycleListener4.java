/*
 * Lifecycle hooks with empty defaults, so implementers override only what they need.
 */
package app.notch;

public interface LifecycleListener4 extends LifecycleWatcher {

  default void onCreate(LifecycleHost owner) {
  }

  default void onDestroy(LifecycleHost owner) {
  }

}
