/*
 * Holds the mutable state of one run tied to a DynamicNotchScroller: a shared lock object,
 * animator and callback references, and the running, flagged, attached and cancelled flags.
 */
package app.notch;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

public final class NotchScrollerState {
  public final DynamicNotchScroller scroller;

  public final long startTime;

  public ViewAttachListener animator;

  public ActionRef callback;

  public final Object lock;

  public volatile boolean running;

  public boolean flagged;

  public boolean attached;

  /**
   * Set when the build is cancelled; its remaining steps then do nothing.
   */
  public volatile boolean cancelled;

  public NotchScrollerState(DynamicNotchScroller scroller, Object lock) {
    this.scroller = scroller;
    this.lock = lock;
    // Records NotchPageManager.serviceEpoch as it stands when this state is created.
    this.startTime = NotchPageManager.serviceEpoch;
    // Attachment is sampled once here; this class does not track later changes.
    this.attached = scroller.isAttachedToWindow();
  }
}
