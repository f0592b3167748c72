/*
 * Completion callback for a pending load on a HotspotController. It always marks the shared
 * completed flag, then acts only if the host's generation and session id still equal the values
 * captured at creation. On success it may post a retry state to the main thread; on a real failure
 * it logs and closes the host.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class LoadCompletionCallback implements CallCallback {

  public final HotspotController host;
  public final boolean[] completedFlag;
  public final long sequence;
  public final long generation;
  public final ValidityCheck shouldRetry;
  public final boolean allowRetry;

  public LoadCompletionCallback(final HotspotController host, final boolean[] completedFlag, final long sequence, final long generation, final ValidityCheck shouldRetry, final boolean allowRetry) {
    this.host = host;
    this.completedFlag = completedFlag;
    this.sequence = sequence;
    this.generation = generation;
    this.shouldRetry = shouldRetry;
    this.allowRetry = allowRetry;
  }

  @Override
  public final void onResult(final Object value, final Exception exception) {
    // Set before the staleness check so the caller that shares this array sees completion even
    // when the result is then ignored.
    completedFlag[0] = true;
    if (host.generation != sequence || host.sessionId != generation) return;
    host.pendingTask = null;
    // Success with shouldRetry false, and any CancellationException, leave the host open with
    // pendingTask already cleared and do nothing else.
    if (exception == null && shouldRetry.getAsBoolean()) NotchFocusController.runOnMain(new StateRunnable2(6, allowRetry));
    else if (exception != null && !(exception instanceof CancellationException)) {
      host.host.logActionFailure(exception);
      host.close();
    }
  }
}
