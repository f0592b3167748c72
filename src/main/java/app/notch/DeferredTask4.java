/*
 * Runs one of two deferred actions, chosen by the constructor used: a scheduling pass on a
 * RequestScheduler, or the expand step of a SiriIslandView. The scheduling pass resolves the
 * payload to a keyed result and reuses or creates a RequestEntry for that key. It gives the entry
 * a start time and, when that time lies ahead, posts a follow-up on the scheduler's timer before
 * pumping the queue. The island pass shows the GL view, dispatches the session options directly or
 * behind a timeout, and starts the surface renderer.
 */
package app.notch;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DeferredTask4 implements Runnable {

  /**
   * Selects the branch in run: 0 from the scheduler constructor, 1 from the island constructor;
   * run treats any value other than 0 as the island branch.
   */
  public final int kind;
  /**
   * Either a RequestScheduler or a SiriIslandView, matching kind; run casts it without checking.
   */
  public final Object target;
  public final Object payload;
  /**
   * For scheduling, whether the call may reuse a finished last request or inherit its start time;
   * for the island, whether the options are dispatched behind the frame scheduler's timeout
   * instead of being run directly.
   */
  public final boolean immediate;

  public DeferredTask4(RequestScheduler scheduler, Object payload, boolean immediate) {
    this.kind = 0;
    this.target = scheduler;
    this.payload = payload;
    this.immediate = immediate;
  }

  public DeferredTask4(SiriIslandView island, boolean immediate, SessionOptions options) {
    this.kind = 1;
    this.target = island;
    this.immediate = immediate;
    this.payload = options;
  }

  @Override
  public final void run() {
    switch(this.kind) {
    case 0:
       RequestScheduler sched = (RequestScheduler)this.target;
       sched.cancelPending();
       sched.cleanupRequests();
       // A resolved result with status 4 creates no entry; the scheduler is only pumped.
       DialogBuilder wrapper = sched.resolveResult(this.payload);
       if (wrapper.status == 4) {
          sched.pump();
          return;
       }

       TaskState state = TaskState.READY;
       boolean immediate = this.immediate;
       Object key = wrapper.key;
       // When nothing is active or pending and the last request already holds this key in READY
       // state, its snapshot is republished instead of starting a new request.
       if (immediate && sched.activeRequest == null && sched.pendingRequest == null) {
          RequestEntry last = sched.lastRequest;
          if (last != null && last.token.getState() == state && sched.lastRequest.token.payload.equals(key)) {
             sched.publishSnapshot();
             return;
          }
       }

       RequestEntry last = sched.lastRequest;
       RequestEntry entry = sched.findRequest(key);
       // A missing entry is created only when no request is active or the call is immediate;
       // otherwise the current snapshot is published and nothing is queued.
       if (entry == null) {
          if (sched.activeRequest != null && !immediate) {
             sched.publishSnapshot();
             return;
          }

          entry = sched.obtainRequest(key);
       }

       // A start time of 0 means unset; such an entry first inherits the start time of a different
       // active entry with an equal key, so both are due together.
       if (entry.startTime == 0L) {
          RequestEntry active = sched.activeRequest;
          if (active != null && active != entry && sched.keysEqual(active.token.payload, key)) {
             entry.startTime = active.startTime;
          }
       }

       // Failing that, an immediate call inherits from the last request with an equal key whose
       // token is neither READY nor REJECTED.
       if (entry.startTime == 0L && last != null && last != entry && immediate) {
          ScheduledTask2 token = last.token;
          if (sched.keysEqual(token.payload, key) && token.getState() != state && token.getState() != TaskState.REJECTED) {
             entry.startTime = last.startTime;
          }
       }

       // Otherwise the start is now plus timeoutMillis; e.g. elapsedRealtime 10000 and
       // timeoutMillis 500 give 10500.
       if (entry.startTime == 0L) {
          PlatformAdapter timer = sched.timer;
          long deadline = sched.timeoutMillis;
          entry.startTime = timer.elapsedRealtime() + deadline;
       }

       // A start still in the future marks the entry queued and posts a follow-up for the
       // remaining time; with the numbers above, checked at 10100, the delay is 400 ms.
       if (sched.timer.elapsedRealtime() < entry.startTime) {
          entry.queued = true;
          TaskRunnable4 r = new TaskRunnable4(this, 22, entry);
          PlatformAdapter timer = sched.timer;
          long delay = entry.startTime - sched.timer.elapsedRealtime();
          timer.postDelayed(r, delay);
       }

       // The queue is pumped whether or not a follow-up was posted.
       sched.pump();
       break;
    default:
       SiriIslandView island = (SiriIslandView)this.target;
       // An exiting island ignores the expand request entirely.
       if (!island.exiting) {
          // The generation is read before any asynchronous work so the completion runnable
          // receives the value current at this moment.
          int generation = island.generation;
          island.compactMode = true;
          island.frameStartMillis = SystemClock.uptimeMillis();
          Log.d("CookSiriAI", "handoff entry complete; siri expand start duration=420ms directLongIsland="
                + ((SiriIslandView)this.target).directIsland);
          ((SiriIslandView)this.target).glView.setVisibility(View.VISIBLE);
          ((SiriIslandView)this.target).glView.setAlpha(1.0F);
          DispatchTask3 afterDispatch = null;
          // Immediate mode resets the frame scheduler, marks it pending and arms a 1400 ms timeout
          // that runs requestAssistant; the options are then carried by afterDispatch under the
          // same token.
          if (this.immediate) {
             FrameScheduler frameScheduler = ((SiriIslandView)this.target).frameScheduler;
             SessionOptions options = (SessionOptions)this.payload;
             TaskRunnable2 requestAssistant = new TaskRunnable2(this, 1);
             frameScheduler.reset();
             long token = frameScheduler.token;
             frameScheduler.pending = true;
             CallErrorUpdate timeoutTask = new CallErrorUpdate(frameScheduler, token, requestAssistant, 14);
             frameScheduler.timeout = timeoutTask;
             long timeout = Math.max(0L, 1400L);
             // If the timeout cannot be posted, request the assistant right away.
             if (!frameScheduler.handler.postDelayed(timeoutTask, timeout)) {
                frameScheduler.pending = false;
                frameScheduler.timeout = null;
                requestAssistant.run();
             }

             afterDispatch = new DispatchTask3(frameScheduler, token, options);
          }

          // Without immediate mode the options run synchronously on this thread.
          if (afterDispatch == null) {
             ((SessionOptions)this.payload).run();
          }

          LiquidSurfaceView surface = ((SiriIslandView)this.target).glView;
          ActionRunnable5 completion = new ActionRunnable5(this, generation, afterDispatch, 4);
          AtomicBoolean surfaceScheduled = surface.scheduled;
          // The renderer is started only when the surface has nothing scheduled; otherwise
          // completion is not handed to it here.
          if (!surfaceScheduled.get()) {
             surface.bumpGeneration();
             if (surface.hasIslandState) {
                surface.surfaceReady = false;
                LiquidGlassRenderer renderer = surface.renderer;
                DispatchRunnable3 listener = new DispatchRunnable3(surface, 2, completion);
                renderer.start(listener);
                MultiTaskRunnable frame = surface.frameCallback;
                // Removing the frame callback before posting it keeps at most one copy queued for
                // the next animation frame.
                surface.removeCallbacks(frame);
                surface.postOnAnimation(frame);
             }
          }

          // Islands that are not direct also post restoreTask after 180 ms.
          if (!((SiriIslandView)this.target).directIsland) {
             Runnable restoreTask = ((SiriIslandView)this.target).restoreTask;
             ((SiriIslandView)this.target).postDelayed(restoreTask, 180L);
          }
       }
       break;
    }
  }
}
