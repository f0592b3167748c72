/*
 * Runs music tap input against an IslandContext and tracks one pending handle and action, guarded
 * by a generation counter. startInput validates and pins the action and begins a frame in the
 * music scene. cancelPending and close both bump the generation and cancel what is pending, and
 * they must run on the main thread.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;

import java.util.Objects;
import java.util.concurrent.CancellationException;

public final class MusicInputSession implements AutoCloseable {
  public final IslandContext authority;
  public final AnimationBuilder settings;
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public volatile long generation;
  public BindingHost pendingHandle;
  public MusicTapValidator pendingAction;
  public boolean closed;

  public MusicInputSession(final IslandContext authority, final AnimationBuilder settings) {
    this.authority = Objects.requireNonNull(authority);
    this.settings = settings;
  }

  public static void requireMainThread() {
    if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Music input requires Main");
  }

  public final void startInput(final MusicTapValidator action, final boolean bypassQueue, final ResultCallback12 callback) {
    // Any stale condition, including an action that was already pinned, cancels the action and
    // throws, so one action can start at most one frame.
    if (!action.isStillValid() || !action.resultSent || action.pinned || !authority.hasAccessibilityFlag() || !authority.musicScene.isEnabled()) {
      action.cancel();
      throw new CancellationException("Actual Music tap/account/controller authority became stale");
    }
    action.pinned = true;
    final var completed = new boolean[1];
    try {
      // completed is shared with TaskCallback3; if the callback fires inside begin, the flag is
      // already true on return and the frame is not stored on the action.
      final var frame = authority.musicScene.begin(new ConditionCheck(action, 13), new TaskCallback3(completed, action, callback, 2), bypassQueue);
      if (completed[0] || !action.isStillValid()) {
        // An action that became invalid during begin gets its frame cancelled, unless the callback
        // already completed it.
        if (!completed[0]) frame.cancel();
        return;
      }
      action.frame = frame;
    } catch (final RuntimeException exception) {
      action.cancel();
      throw exception;
    }
  }

  public final void cancelPending() {
    requireMainThread();
    // Fields are read and cleared before any cancel runs, so a re-entrant call sees nothing
    // pending; the nested finally blocks make the later steps run even if an earlier cancel
    // throws.
    generation++;
    final var pendingHandle = this.pendingHandle;
    this.pendingHandle = null;
    final var pendingAction = this.pendingAction;
    this.pendingAction = null;
    try {
      if (pendingHandle != null) pendingHandle.cancel();
    } finally {
      try {
        if (pendingAction != null) pendingAction.cancel();
      } finally {
        settings.reset();
      }
    }
  }

  @Override
  public final void close() {
    requireMainThread();
    // A second close returns at once; unlike cancelPending it does not reset settings but drops
    // every queued message on the main handler.
    if (closed) return;
    closed = true;
    generation++;
    final var pendingHandle = this.pendingHandle;
    this.pendingHandle = null;
    final var pendingAction = this.pendingAction;
    this.pendingAction = null;
    try {
      if (pendingHandle != null) pendingHandle.cancel();
    } finally {
      try {
        if (pendingAction != null) pendingAction.cancel();
      } finally {
        mainHandler.removeCallbacksAndMessages(null);
      }
    }
  }
}
