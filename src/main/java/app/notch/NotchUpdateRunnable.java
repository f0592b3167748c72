/*
 * Runs one of three steps of a notch scroller session against the shared NotchPageManager state,
 * chosen by mode. Mode 0 claims the shared state for this session, stopping any previous session
 * and attaching a listener. Mode 1 cancels this session's build and redraws if the session is
 * still current. Other modes cancel the build and, if still current, rebuild page selection,
 * order, layout and overlay. Each step first compares the session's epoch, service and scroller
 * with the manager's, so a task from a superseded session does nothing.
 */
package app.notch;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

public final class NotchUpdateRunnable implements Runnable {

  public final int mode;
  public final NotchScrollerState state;

  public NotchUpdateRunnable(NotchScrollerState owner, int mode) {
    this.mode = mode;
    state = owner;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0:
        // Mode 0 refuses when running or flagged is set, or when the service epoch, the
        // accessibility service or the current scroller differs from what the session recorded.
        if (state.running
            || state.flagged
            || state.startTime != NotchPageManager.serviceEpoch
            || state.lock != NotchPageManager.getAccessibilityService()
            || state.scroller != NotchPageManager.getCurrentScroller()) {
          return;
        }
        NotchState2 ticket = NotchPageManager.getOrCreateState(state.scroller);
        if (ticket == null) return;
        NotchScrollerState previous = ticket.session;
        // A different session holding the state has running set and its build cancelled, so the
        // state is held by one session at a time.
        if (previous != null && previous != state) {
          previous.running = true;
          NotchPageManager.cancelBuild(ticket.session);
        }
        ticket.session = state;
        // Feedback stays off here and is switched back on by the default branch.
        ticket.feedbackEnabled = false;
        // The listener is stored on the state before being registered, so the session keeps the
        // reference to the exact listener it added.
        state.animator = new ViewAttachListener(this, 16);
        state.scroller.addOnAttachStateChangeListener(state.animator);
        return;
      case 1:
        NotchPageManager.cancelBuild(state);
        if (NotchPageManager.state != null
            && state.startTime == NotchPageManager.serviceEpoch
            && NotchPageManager.state.service == state.lock
            && NotchPageManager.state.session == state
            && NotchPageManager.state.activityRef.get() == state.scroller) {
          NotchPageManager.invalidateView(state.scroller);
        }
        return;
      default:
        // A session that had an attached scroller which is now detached has running set, which
        // makes the check below return.
        if (state.attached && !state.scroller.isAttachedToWindow()) {
          state.running = true;
        }
        NotchPageManager.cancelBuild(state);
        if (NotchPageManager.state == null
            || state.running
            || state.startTime != NotchPageManager.serviceEpoch
            || NotchPageManager.state.service != state.lock
            || state.lock != NotchPageManager.getAccessibilityService()
            || NotchPageManager.state.session != state
            || NotchPageManager.state.activityRef.get() != state.scroller
            || state.scroller != NotchPageManager.getCurrentScroller()) {
          return;
        }
        DynamicNotchScroller scroller = state.scroller;
        NotchPageManager.state.feedbackEnabled = true;
        // With no service connection and no pending work, a page is selected for the state
        // directly.
        if (!NotchPageManager.state.serviceConnected
            && !NotchPageManager.hasPendingWork(NotchPageManager.state)) {
          NotchPageManager.selectPageForState(NotchPageManager.state, scroller);
        }
        // With a connection, a lastX id that is not among the visible pages is queued in
        // pendingPackages.
        if (NotchPageManager.state.serviceConnected
            && NotchPageManager.findPageById(
                    NotchPageManager.getVisiblePages(scroller), NotchPageManager.state.lastX)
                == null) {
          NotchPageManager.state.pendingPackages.add(NotchPageManager.state.lastX);
        }
        // The transition attaches only while no focus ticket is valid. The overlay clear at the
        // end runs only when one is valid, checked again after the layout refresh.
        if (!NotchFocusController.isTicketValid(scroller)) {
          NotchPageManager.attachTransition(NotchPageManager.state, scroller);
        }
        NotchPageManager.refreshPageOrder(NotchPageManager.state, scroller);
        NotchPageManager.invalidateView(scroller);
        // prepareLayoutHelper is called before each NotchLayoutHelper use.
        NotchPageManager.prepareLayoutHelper();
        NotchLayoutHelper.refreshLayout();
        FlexibleRelativeLayout single = NotchPageManager.getSingleVisiblePage(scroller);
        if (single != null) {
          NotchPageManager.prepareLayoutHelper();
          NotchLayoutHelper.applyAnchor(scroller, single);
        }
        if (NotchFocusController.isTicketValid(scroller)) {
          NotchFocusController.dispatchClearOverlay();
        }
    }
  }
}
