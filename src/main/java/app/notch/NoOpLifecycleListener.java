/*
 * Implements the lifecycle callbacks with empty bodies, so start, stop and reset do nothing.
 */
package app.notch;

public final class NoOpLifecycleListener implements LifecycleListener {
  @Override
  public final void onStart() {
  }

  @Override
  public final void onStop() {
  }

  @Override
  public final void onReset() {
  }
}
