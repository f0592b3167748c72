/*
 * Drives native island notification views on the main thread: it looks up, hides and slides out
 * the expanded views and MotionLayouts held by a NativeScene, after checking that the feature's
 * owner object is loaded. The constructor sets the mode: mode 0 binds the scene's own
 * NotificationSession and keeps runnables, animating views and a swipe handler, while mode 1 keeps
 * a condition check, two suppliers and a set of call sessions. The lookup, hide and touch methods
 * first call checkMainThreadAndActive, so they fail once close has run or the host service stops
 * being active.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;

public final class NativeNotificationProducer
  implements AutoCloseable
{
  public final int mode;
  public final NativeScene host;
  public final Object session;
  public final Handler handler;
  /**
   * Typed Object because the two constructors store different kinds here: mode 0 keeps an
   * ArrayList of runnables and mode 1 a supplier, and animatingViews and producers differ the same
   * way.
   */
  public final Object pendingRunnables;
  public final Object animatingViews;
  public final Object producers;
  /**
   * Volatile so that isActive on another thread sees a close; close sets it and nothing here
   * clears it.
   */
  public volatile boolean closed;

  public NativeNotificationProducer(NativeScene host, NotificationSession session)
  {
    this.mode = 0;
    this.handler = new Handler(Looper.getMainLooper());
    this.pendingRunnables = new ArrayList();
    this.animatingViews = new LinkedHashSet();
    // The swipe handler gets this producer; close recycles its velocity tracker and resets its
    // swipe flags.
    this.producers = new SwipeDismissHandler(this);
    this.host = Objects.requireNonNull(host);
    this.session = session;
    // Compares by identity after the fields are set, so only the session the host scene holds is
    // accepted.
    if (host.session != session) {
      throw new IllegalArgumentException("Actual notification Session/Scene required");
    }
  }

  public NativeNotificationProducer(NativeScene host,
                                    ConditionCheck call,
                                    ValueSupplier3 toastScaleSupplier,
                                    ValueSupplier3 velocityTrackerSupplier)
  {
    this.mode = 1;
    this.handler = new Handler(Looper.getMainLooper());
    // Concurrent key set whose members close casts to CallSession and cancels from a snapshot
    // copy.
    this.producers = ConcurrentHashMap.newKeySet();
    this.host = Objects.requireNonNull(host);
    // The call constructor puts the condition check and the two suppliers into fields that mode 0
    // uses for its session, runnables and views.
    this.session = call;
    this.pendingRunnables = toastScaleSupplier;
    this.animatingViews = velocityTrackerSupplier;
  }

  /**
   * Returns an Exception unchanged and wraps any other Throwable, such as an Error, in
   * WrappedException.
   */
  public static Exception toException(Throwable t)
  {
    if (t instanceof Exception e) return e;
    return new WrappedException(t);
  }

  /**
   * Labels a NotificationType by its ordinal; ordinal 6 and any ordinal above 7 throw
   * IllegalArgumentException.
   */
  public static String describeSource(NotificationType type)
  {
    return switch (type.ordinal()) {
      case 0 ->
        "v1.v / FNS$b actual Download continuation";
      case 1 ->
        "b.g actual Timer continuation";
      case 2 ->
        "b.f actual Stopwatch continuation";
      case 3 ->
        "b.d actual Alarm continuation";
      case 4 ->
        "k.m actual screen-recording continuation";
      case 5 ->
        "l.q actual voice-recording time gate/continuation";
      case 7 ->
        "FNS$b actual CALL actions/NLS snooze continuation";
      default ->
        throw new IllegalArgumentException("Not a source child: " + type);
    };
  }

  /**
   * Throws NullPointerException naming the feature when the host has not loaded that feature's
   * owner.
   */
  public static void requireOwner(Object owner, LayoutType feature)
  {
    Objects.requireNonNull(
      owner,
      "Loaded " + feature + " requires its actual native feature owner");
  }

  /**
   * Throws NullPointerException when no view has the id, and a non-MotionLayout view fails the
   * cast.
   */
  public static MotionLayout findMotionLayout(View root, int actual)
  {
    return (MotionLayout) Objects.requireNonNull(
      root.findViewById(actual),
      "Loaded actual page's original MotionLayout");
  }

  /**
   * Eight zero-based indices map directly; any other index resolves by name through valueOf, which
   * throws IllegalArgumentException when no constant matches.
   */
  public static LayoutType featureForType(int type)
  {
    int native_ = ResourceUtils.toZeroBased(type);
    return switch (native_) {
      case 1 -> LayoutType.SILENT_ALERT;
      case 16 -> LayoutType.CRICKET_SCORE;
      case 17 -> LayoutType.FOOTBALL_SCORE;
      case 19 -> LayoutType.DOWNLOAD_UPLOAD;
      case 25 -> LayoutType.INCOMING_SYSTEM_CALL;
      case 26 -> LayoutType.INCOMING_OTHER_CALL;
      case 27 -> LayoutType.ONGOING_OTHER_CALL;
      case 28 -> LayoutType.ONGOING_SYSTEM_CALL;
      default -> LayoutType.valueOf(EnumNames.islandTypeName(type));
    };
  }

  @Override
  public final void close()
  {
    switch (mode) {
      // Mode 1 sets closed before cancelling and has no repeat guard, so a second close cancels
      // whatever the set then holds.
      case 1:
        closed = true;
        for (CallSession thread : new ArrayList<>((ConcurrentHashMap.KeySetView<CallSession, Boolean>) producers))
          thread.cancel();
        return;
      default:
        // Mode 0 tears down only once; later calls return at once.
        if (closed) return;
        closed = true;
        for (Runnable runnable : new ArrayList<>((ArrayList<Runnable>) pendingRunnables))
          handler.removeCallbacks(runnable);
        ((ArrayList<Runnable>) pendingRunnables).clear();
        // Clears the end action and listener before cancelling so no tracked callback runs after
        // close.
        for (View view : (LinkedHashSet<View>) animatingViews)
          view.animate().withEndAction(null).setListener(null).cancel();
        ((LinkedHashSet<View>) animatingViews).clear();
        ((SwipeDismissHandler) producers).recycleVelocityTracker();
        ((SwipeDismissHandler) producers).swiping = false;
        ((SwipeDismissHandler) producers).horizontalSwipe = false;
        return;
    }
  }

  /**
   * Needs the main thread and a mode-0 producer, and tracks the view so close can cancel it. A
   * horizontal slide moves by the root width, right when removeViewNotClamp is true and left
   * otherwise (a 1080-pixel root gives translationX 1080 or -1080); a vertical one moves up by the
   * view's height.
   */
  public void slideOutView(
    View view, boolean horizontal, boolean removeViewNotClamp, long durationMs, Runnable onEnd)
  {
    host.idleTimer.requestHideCheck();
    NotificationSession session = (NotificationSession) this.session;
    NotificationSession.requireMainThread();
    // DispatchTask7 gets this producer, the view and onEnd, and runs when the animation finishes.
    session.animationLock.set(true);
    ((LinkedHashSet<View>) animatingViews).add(view);
    // Stops any running animation first so its callbacks do not overlap this one.
    view.animate().cancel();
    ViewPropertyAnimator animator = view.animate();
    if (horizontal) {
      view.setTranslationY(0f);
      float target = view.getRootView().getWidth() * (removeViewNotClamp ? 1 : -1);
      animator.translationX(target).translationY(0f);
    }
    else {
      view.setTranslationX(0f);
      float target = -view.getHeight();
      animator.translationX(0f).translationY(target);
    }
    animator.setDuration(durationMs)
      .setListener(
        new AnimatorActionListener(animator, new DispatchTask7(this, view, onEnd, 7)))
      .start();
  }

  /**
   * True only while close has not run and the host reports its service as active.
   */
  public boolean isActive()
  {
    return !closed && host.isActiveService(host.service);
  }

  /**
   * Gives null when the expanded slot has no view. Welcome and expiry use the screen owner's
   * hidden view, the notification panel gives its preview layout, and the rest are found by id
   * after their owner is checked; other types throw.
   */
  public View getContentView(LayoutType type)
  {
    checkMainThreadAndActive();
    final var state = host.state.expandedSlot(type);
    final var root = state.view;
    if (root == null) return null;

    if (type == LayoutType.WELCOME || type == LayoutType.EXPIRY) {
      var actual = host.screenOwner;
      requireOwner(actual, type);
      return actual.slotFor(type).hiddenView;
    }
    if (type == LayoutType.MUSIC) {
      requireOwner(host.musicScene, type);
      return root.findViewById(R.id.visibleImgMusicLayout);
    }
    if (type == LayoutType.CHARGING) {
      requireOwner(host.sourceOwner, type);
      return root.findViewById(R.id.visibleChargingLayout);
    }
    if (type == LayoutType.NOTIFICATION) return getNotificationPanel().previewLayout;
    if (type == LayoutType.ONGOING_SYSTEM_CALL || type == LayoutType.INCOMING_SYSTEM_CALL) {
      requireOwner(host.callOwner, type);
      return root.findViewById(
        type == LayoutType.ONGOING_SYSTEM_CALL
          ? R.id.visibleOngoingSystemCallLayout
          : R.id.visibleIncomingSystemCallLayout);
    }
    if (type == LayoutType.ONGOING_OTHER_CALL || type == LayoutType.INCOMING_OTHER_CALL) {
      requireOwner(host.contentOwner, type);
      return root.findViewById(
        type == LayoutType.ONGOING_OTHER_CALL
          ? R.id.visibleOngoingOtherCallLayout
          : R.id.visibleIncomingOtherCallLayout);
    }

    throw new IllegalStateException(
      "Loaded feature content is not delegated by this notification owner: " + type);
  }

  public void hide(LayoutType type)
  {
    checkMainThreadAndActive();
    // Returns early only when the slot has no view and is not marked visible (0 is View.VISIBLE).
    if (host.state.expandedSlot(type).view == null && host.state.expandedSlot(type).visibility != 0) return;

    if (type == LayoutType.WELCOME || type == LayoutType.EXPIRY) {
      var actual = host.screenOwner;
      requireOwner(actual, type);
      actual.slotFor(type).hide(false);
      return;
    }
    if (type == LayoutType.MUSIC) {
      var actual = host.musicScene;
      requireOwner(actual, type);
      actual.hide(false);
      return;
    }
    if (type == LayoutType.CHARGING) {
      var actual = host.sourceOwner;
      requireOwner(actual, type);
      ChargingAlertController.checkMainThread();
      actual.alertPresenter.hideWindow(false);
      return;
    }
    if (type == LayoutType.NOTIFICATION) {
      ((NotificationSession) session).collapseNotif(false);
      return;
    }
    // Hidden without force, so nothing changes unless the slot is marked visible.
    if (type == LayoutType.ONGOING_OTHER_CALL || type == LayoutType.INCOMING_OTHER_CALL) {
      hideCallBackground(type, false);
      return;
    }

    // Legacy pages are matched by their LayoutType ordinal to the owner they need
    switch (type.ordinal()) {
      case 5, 7 ->
          requireOwner(host.callOwner, type);
      case 11 ->
          requireOwner(host.sceneOwner, type);
      case 12, 13, 15 ->
          requireOwner(host.clockSource, type);
      case 14 ->
          requireOwner(host.flashSession, type);
      case 16 ->
          requireOwner(host.volumeSession, type);
      case 17 ->
          requireOwner(host.stopwatchOwner, type);
      case 18, 19 ->
          requireOwner(host.childSource, type);
      case 20 ->
          requireOwner(host.weatherCard, type);
      case 22 ->
          requireOwner(host.timerOwner, type);
      case 23, 24 ->
          requireOwner(host.standbySession, type);
      case 28 ->
          requireOwner(host.actionOwner, type);
      default ->
          throw new IllegalStateException(
            "Loaded legacy page has no current im producer: " + type);
    }
    // Both switches cover the same ordinals, so any type that passes the owner check has a session
    // hide route.
    NotificationSession session = (NotificationSession) this.session;
    NotificationSession.requireMainThread();
    switch (type.ordinal()) {
      case 5, 7, 28,
           11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
           22, 23, 24 -> session.hideType(type);
      default -> throw new IllegalArgumentException(
        "No internal im hide route for " + type);
    }
  }

  /**
   * Acts when the slot is marked visible or force is set. The slot is recorded as 8 (View.GONE)
   * even without a view, so a later hide of that slot returns early; INCOMING_OTHER_CALL uses the
   * incoming background id and any other type the ongoing one.
   */
  public void hideCallBackground(LayoutType type, boolean force)
  {
    if (host.state.expandedSlot(type).visibility == 0 || force) {
      requireOwner(host.contentOwner, type);
      View root = host.state.expandedSlot(type).view;
      if (root != null) root.setVisibility(View.GONE);
      host.state.setExpandedVisibility(type, 8);
      View bg = root == null
        ? null
        : root.findViewById(
            type == LayoutType.INCOMING_OTHER_CALL
              ? R.id.bgIncomingOtherCallLayout
              : R.id.bgOngoingOtherCallLayout);
      if (bg != null) bg.setVisibility(View.GONE);
    }
  }

  /**
   * Gives null when the slot has no view. The zero-based index picks the owner to check and where
   * the layout lives: an id under the slot view, or a field or created page on the owner; unlisted
   * indices throw IllegalStateException.
   */
  public MotionLayout getMotionLayout(int type)
  {
    checkMainThreadAndActive();
    LayoutType feature = featureForType(type);
    View root = host.state.expandedSlot(feature).view;
    if (root == null) return null;
    return switch (ResourceUtils.toZeroBased(type)) {
      case 0 -> {
        requireOwner(host.sourceOwner, feature);
        yield findMotionLayout(root, R.id.chargingMotionLayout);
      }
      case 3 -> getNotificationPanel().motionLayout;
      case 4 -> {
        requireOwner(host.musicScene, feature);
        yield findMotionLayout(root, R.id.musicMotionLayout);
      }
      case 5 -> {
        requireOwner(host.weatherCard, feature);
        yield findMotionLayout(root, R.id.weatherMotionLayout);
      }
      case 6, 7, 8 -> {
        requireOwner(host.clockSource, feature);
        yield findMotionLayout(
          root,
          type == 7 ? R.id.alarmMotionLayout
            : (type == 9 ? R.id.timerMotionLayout : R.id.stopWatchMotionLayout));
      }
      case 9, 10 -> {
        requireOwner(host.childSource, feature);
        yield findMotionLayout(
          root, type == 10 ? R.id.screenRecordingMotionLayout : R.id.voiceRecordMotionLayout);
      }
      case 14 -> {
        requireOwner(host.volumeSession, feature);
        yield findMotionLayout(root, R.id.expandMotionLayout);
      }
      case 15, 20 -> {
        requireOwner(host.standbySession, feature);
        yield findMotionLayout(root, type == 16 ? R.id.analogStandByMotionLayout : R.id.digitalStandByMotionLayout);
      }
      case 11 -> {
        TorchController tc = host.flashSession;
        requireOwner(tc, feature);
        var overlay = tc.overlay;
        // A missing torch overlay yields null instead of throwing.
        yield overlay == null ? null : overlay.motionLayout;
      }
      case 19 -> {
        DownloadIslandController cc = host.actionOwner;
        requireOwner(cc, feature);
        yield cc.motionLayout;
      }
      case 13 -> {
        BluetoothSession lc = host.sceneOwner;
        requireOwner(lc, feature);
        yield ((MotionLayout) lc.createPage(type).primary);
      }
      case 24 -> {
        FaceUnlockController mc = host.timerOwner;
        requireOwner(mc, feature);
        yield mc.motionLayout;
      }
      case 21, 22 -> {
        MusicController ninetyFifthSlot = host.screenOwner;
        requireOwner(ninetyFifthSlot, feature);
        yield ninetyFifthSlot.slotFor(feature).motionLayout;
      }
      case 25, 28 -> {
        var controller = host.callOwner;
        requireOwner(controller, feature);
        yield (MotionLayout) controller.createCallView(type).primary;
      }
      case 26, 27 -> {
        var control = host.contentOwner;
        requireOwner(control, feature);
        yield (MotionLayout) control.createPage(type).primary;
      }
      default ->
          throw new IllegalStateException(
            "Loaded legacy page has no current native producer: "
              .concat(EnumNames.islandTypeNameOrNull(type)));
    };
  }

  /**
   * Casts the mode-0 session and requires the main thread before returning its multi-notification
   * page.
   */
  public MultiNotifPage getNotificationPanel()
  {
    NotificationSession session = (NotificationSession) this.session;
    NotificationSession.requireMainThread();
    return session.multiPage;
  }

  /**
   * The thread is checked first, so an off-main call throws IllegalStateException even after
   * close; CancellationException follows once inactive.
   */
  public void checkMainThreadAndActive()
  {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("Native notification UI requires Main");
    }
    if (!isActive()) {
      throw new CancellationException(
        "Native notification production owner retired");
    }
  }

  /**
   * Only the RecyclerView that is the pager's first child is accepted. A handler exception is
   * logged through the host and the method returns false.
   */
  public boolean dispatchPagerTouch(RecyclerView recyclerView, MotionEvent event)
  {
    checkMainThreadAndActive();
    Objects.requireNonNull(recyclerView);
    Objects.requireNonNull(event);
    MultiNotifPage page = getNotificationPanel();
    if (page.pager == null || page.pager.getChildAt(0) != recyclerView) {
      throw new IllegalArgumentException("Actual multi ViewPager RecyclerView required");
    }
    try {
      return ((SwipeDismissHandler) producers).handleTouch(recyclerView, event);
    }
    catch (Exception x) {
      host.logActionFailure(x);
      return false;
    }
  }

  /**
   * A missing pager gives position -1, clamped to 0, and a null list counts 0, so no pager and
   * three windows call updateArrows(0, 3).
   */
  public void updatePageIndicator()
  {
    List<?> pages = host.config.notificationWindows;
    MultiNotifPage page = getNotificationPanel();
    int position =
      getNotificationPanel().pager == null
        ? -1
        : getNotificationPanel().pager.getCurrentItem();
    page.updateArrows(Math.max(0, position), pages == null ? 0 : pages.size());
  }
}
