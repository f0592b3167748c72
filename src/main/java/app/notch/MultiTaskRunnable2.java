/*
 * Runs one task per switch branch, chosen by kind, with first, second and third holding that
 * task's inputs. Each constructor fixes the kind and decides which argument goes into which slot.
 * The branches forward a posted notification to the focus controller, track network availability,
 * open a payment session, attach a request to a scheduler group, finish a render surface, confirm
 * a linked account, apply a pending update, step a header fling, post a callable's result to a
 * handler, attach a pager indicator, or start an insets animation. Several branches switch threads
 * by posting follow-up runnables to a handler, a view or an activity's UI thread.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import cook.display.CookOrientationRootLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;
import androidx.core.view.WindowInsetsAnimationCompat;

/** A [Runnable] that performs one of several tasks, selected by its kind. */
public final class MultiTaskRunnable2 implements Runnable {
  /**
   * Selects the branch in run; any value outside 0 to 10 runs the insets-animation branch.
   */
  public final int kind;
  /**
   * The meaning of first, second and third depends on kind. run casts each slot to the type its
   * branch expects, so a slot filled with the wrong type fails with ClassCastException at run
   * time.
   */
  public Object first;
  public Object second;
  public Object third;
  /**
   * Kind 9 with every slot null; run reads a handler, a callable and a dispatcher from these
   * slots.
   */
  public MultiTaskRunnable2() {
    this.kind = 9;
  }

  public MultiTaskRunnable2(int kind, Object first, Object second, Object third, boolean unused) {
    this.kind = kind;
    this.first = first;
    this.second = second;
    this.third = third;
  }

  /**
   * Stores the arguments rotated: the third argument goes into first, the first into second, the
   * second into third.
   */
  public MultiTaskRunnable2(Object onOperationEvaluated, Object onOperationStarted, Object onOperationComplete, int slot) {
    this.kind = slot;
    this.second = onOperationEvaluated;
    this.third = onOperationStarted;
    this.first = onOperationComplete;
  }

  /**
   * Kind 3: scheduler in first, request in second, lock key in third.
   */
  public MultiTaskRunnable2(RequestScheduler requestScheduler, Object lock, TimedRequest requestOrWord) {
    this.kind = 3;
    this.first = requestScheduler;
    this.third = lock;
    this.second = requestOrWord;
  }

  /**
   * Kind 11: animator in first, view in second, target bounds in third. The interpolator argument
   * is not stored.
   */
  public MultiTaskRunnable2(View view, WindowInsetsAnimationCompat interpolator, WindowInsetsAnimationCompat.BoundsCompat targetValue, ValueAnimator animate) {
    this.kind = 11;
    this.second = view;
    this.third = targetValue;
    this.first = animate;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        if (NotchFocusController.isNotifEnabled()) {
          StatusBarNotification posted = (StatusBarNotification) second;
          if (posted != null && posted.getKey() != null) {
            Object token = third;
            // The token is compared with the controller's lock token both before and after the
            // supplier check, so a token change during safeCheck drops the posting.
            if (token != null
                && token == NotchFocusController.lockToken
                && NotchFocusController.safeCheck((BooleanSupplier) first)
                && third == NotchFocusController.lockToken) {
              View islandView = NotchPageManager.getCurrentScroller();
              String packageName = ((StatusBarNotification) second).getPackageName();
              Notification notification = ((StatusBarNotification) second).getNotification();
              // Skip this app's own notifications, ongoing ones and those flagged as ongoing events.
              if (islandView != null
                  && packageName != null
                  && !packageName.equals(islandView.getContext().getPackageName())
                  && notification != null
                  && (notification.flags & 2) == 0
                  && !((StatusBarNotification) second).isOngoing()) {
                StatusBarNotification shown = (StatusBarNotification) second;
                // The new posting replaces the focused notification; the notification page (6) is
                // posted last, after the controller fields are set.
                NotchFocusController.focusedNotification = shown;
                NotchFocusController.notifActive = true;
                NotchFocusController.postPage(6, false);
              }
            }
          }
        }
        break;
      case 1:
        NetworkStateCallback availableCallback = (NetworkStateCallback) first;
        NetworkStateMonitor networkStateMonitor = availableCallback.owner;
        // Callbacks from an older registration are ignored by comparing their request time with
        // the monitor's current one.
        if (networkStateMonitor.isCurrent(availableCallback.requestedAt)) {
          NetworkCapabilities caps = (NetworkCapabilities) second;
          Network network = (Network) third;
          // A network with transport 1 gets or creates its state entry. Any other network is
          // removed, and presence drops to 0 once no entries remain.
          if (caps.hasTransport(1)) {
            TimerState timerState = (TimerState) networkStateMonitor.networkStates.get(network);
            if (timerState == null) {
              timerState = new TimerState(SystemClock.elapsedRealtime());
              networkStateMonitor.networkStates.put(network, timerState);
            }
            networkStateMonitor.networkPresence = 1;
            timerState.expired = caps.hasCapability(16);
            // Signal strength is read only on API 31 and later; older versions store -1.
            timerState.selectedIndex = Build.VERSION.SDK_INT >= 31 ? ContextHelper.signalDbm(networkStateMonitor, caps) : -1;
            networkStateMonitor.publishState();
            // While capability 16 is absent, the same state is checked again after 4000 ms.
            if (!timerState.expired) {
              networkStateMonitor.handler.postDelayed(new TaskRunnable4(this, 9, timerState), 4000L);
            }
          } else {
            networkStateMonitor.networkStates.remove(network);
            if (networkStateMonitor.networkStates.isEmpty()) {
              networkStateMonitor.networkPresence = 0;
            }
            networkStateMonitor.publishState();
          }
        }
        break;
      case 2:
        String productTitle = (String) second;
        Activity hostActivity = (Activity) first;
        try {
          String placement = (String) third;
          JSONObject requestBody = new JSONObject().put("productId", productTitle);
          // Placement 15 is the fallback when no candidate's placement name equals the requested
          // placement.
          int entrySource = 15;
          for (int candidate : ResourceUtils.copyIdPrefix(15)) {
            if (EnumNames.placementName(candidate).equals(placement)) {
              entrySource = candidate;
              break;
            }
          }
          JSONObject response =
              AppSupport.requestWithSession(
                  hostActivity,
                  "POST",
                  "/api/v1/payments/wechat/miniprogram/session",
                  requestBody.put("entrySource", EnumNames.placementName(entrySource)));
          String ticket = response.optString("ticket", "");
          String statusUrl =
              ActivityStack.normalizeUrl(response.optString("statusUrl", "/api/v1/payment-launches/" + ticket + "/status"));
          String productId = response.optString("productId", productTitle);
          String productKind = response.optString("productKind", "membership");
          String launchUrl = response.optString("launchUrl", "");
          String sessionQrUrl = ActivityStack.normalizeUrl(response.optString("qrUrl", ""));
          String productName = response.optString("productName", productId);
          // Missing product data shows the paywall instead of an error. This path releases the
          // payment lock itself because no exception reaches the catch.
          if (CookLauncherUtils.isBlank(productId) || CookLauncherUtils.isBlank(productKind)) {
            Log.w("CookMembership", "payment session without product data");
            hostActivity.runOnUiThread(() -> Membership.showPaywall(hostActivity));
            PaymentCoordinator.lock.set(false);
          } else if (ticket.isEmpty()
              || statusUrl.isEmpty()
              || !launchUrl.startsWith("weixin://")) {
            // A session needs a ticket, a status URL and a launch URL with the weixin scheme;
            // otherwise the failure goes to the catch below.
            throw new Exception("服务器返回的支付会话无效");
          } else if (PaymentCoordinator.savePendingTicket(
              (Activity) first,
              ticket,
              productId,
              statusUrl,
              response.optString("expiresAt", ""),
              productKind,
              launchUrl,
              sessionQrUrl,
              productName)) {
            // Saving fails while an earlier ticket is still pending. That case is reported as an
            // error instead of opening a second payment.
            hostActivity.runOnUiThread(new ShowSuccessTask(this, 25));
          } else {
            throw new Exception("上一笔订单正在确认，请稍后再试");
          }
        } catch (Exception e) {
          // Each failure releases the payment lock before posting the error to the UI thread. The
          // success path does not release it here.
          PaymentCoordinator.lock.set(false);
          hostActivity.runOnUiThread(new TaskRunnable4(this, 12, e));
        }
        break;
      case 3:
        RequestScheduler scheduler = (RequestScheduler) this.first;
        scheduler.getClass();
        TimedRequest request = (TimedRequest) this.second;
        // A request that can no longer proceed, or whose resolved result has status 4, is answered
        // CANCELLED and never joins a group.
        if (!request.canProceed()) {
          scheduler.notifyWaiter(request, TaskState.CANCELLED, null);
          break;
        } else {
          DialogBuilder result = scheduler.resolveResult(this.third);
          if (result.status == 4) {
            scheduler.notifyWaiter(request, TaskState.CANCELLED, null);
            break;
          } else {
            scheduler.cancelPending();
            Object lock = result.key;
            // Requests that resolve to the same key share one group, which is created on first
            // use.
            RequestEntry group = scheduler.findRequest(lock);
            if (group == null) {
              group = scheduler.obtainRequest(lock);
            }
            // At most 32 waiters are attached to one group.
            if (group.listeners.size() >= 32) {
              scheduler.notifyWaiter(request, TaskState.UNAVAILABLE, null);
            } else {
              // Running again for the same request does not add it twice.
              if (!group.listeners.contains(request)) {
                group.listeners.add(request);
              }
              ScheduledTask2 scheduledTask = group.token;
              long scheduledAt = scheduledTask.startTime;
              // If the group's task is already running, the request moves from QUEUED to RUNNING.
              // The loop retries the compare-and-set only while the state is still QUEUED, so a
              // concurrent move to any other state wins.
              if (scheduledTask.getState() == TaskState.RUNNING) {
                TaskState queued = TaskState.QUEUED;
                TaskState running = TaskState.RUNNING;
                AtomicReference<TaskState> atomicReference = request.state;
                do {
                  if (atomicReference.compareAndSet(queued, running)) {
                    break;
                  }
                } while (atomicReference.get() == queued);
              }
              scheduler.pump();
            }
          }
        }
        break;
      case 4:
        // Defers the work to a kind 2 runnable on the layout's message queue.
        MultiTaskRunnable multiTaskRunnable = new MultiTaskRunnable(this, 2);
        ((CookOrientationRootLayout) this.second).post(multiTaskRunnable);
        break;
      case 5:
        CountDownLatch countDownLatch = (CountDownLatch) this.third;
        LiquidSurfaceView liquidSurfaceView = (LiquidSurfaceView) this.first;
        try {
          // The compare-and-set lets only one caller finish the renderer. The latch is counted
          // down in finally, so a waiting thread is released even if finishing throws.
          if (((AtomicBoolean) this.second).compareAndSet(true, false)) {
            LiquidGlassRenderer touchShape = liquidSurfaceView.renderer;
            if (!touchShape.isFinished()) {
              liquidSurfaceView.renderer.finish();
            }
          }
          break;
        } finally {
          countDownLatch.countDown();
        }
      case 6:
        WeakReference activityRef = (WeakReference) this.third;
        Context context = (Context) this.second;
        try {
          JSONObject accountRoot = AppSupport.fetchAccount(context, false, 0L);
          JSONObject userNode = accountRoot.optJSONObject("user");
          // An account with no user node, or one not yet linked, is treated as a failure and
          // handled by the catch.
          if (userNode == null || !userNode.optBoolean("wechatLinked", false)) {
            throw new Exception("微信绑定尚未完成，请重新登录");
          }
          Activity resolved = ActivityStack.resolveActivity(activityRef);
          // If the activity is gone, only the pending action is resumed. Otherwise the account is
          // handed to the UI thread under a new weak reference.
          if (resolved == null) {
            ActivityStack.resumePendingAction(context);
            return;
          }
          WeakReference<Activity> innerActivityRef = new WeakReference<Activity>(resolved);
          resolved.runOnUiThread(new DispatchRunnable3(this, innerActivityRef, accountRoot));
          return;
        } catch (Exception e) {
          // Failures resume the pending action, and the error is shown only if the activity still
          // exists.
          ActivityStack.resumePendingAction(context);
          Activity fallback = ActivityStack.resolveActivity(activityRef);
          if (fallback != null) {
            Membership.showError(fallback, e);
          }
        }
        break;
      case 7:
        ArrayList runningUpdates = (ArrayList) this.second;
        OperationType updatePayload = (OperationType) this.third;
        // The operation is removed before its final state is applied, so a second run for the same
        // operation does nothing.
        if (runningUpdates.contains(updatePayload)) {
          runningUpdates.remove(updatePayload);
          ((ItemHolder) this.first).getClass();
          updatePayload.applyFinalState();
        }
        break;
      case 8:
        View headerView = (View) this.third;
        if (headerView != null) {
          AppBarScrollBehavior appBarScrollHelper = (AppBarScrollBehavior) this.first;
          OverScroller snapScroller = appBarScrollHelper.scroller;
          if (snapScroller != null) {
            // While the scroller is still moving, the header is scrolled to the current y and this
            // runnable reposts itself for the next animation frame. Once the scroller stops, the
            // fling-finished hook runs.
            boolean isSettlingSnap = snapScroller.computeScrollOffset();
            CoordinatorLayout parentCoordinatorLayout = (CoordinatorLayout) this.second;
            if (isSettlingSnap) {
              appBarScrollHelper.scrollChildTo(parentCoordinatorLayout, headerView, appBarScrollHelper.scroller.getCurrY());
              headerView.postOnAnimation(this);
            } else {
              appBarScrollHelper.onFlingFinished(parentCoordinatorLayout, headerView);
            }
          }
        }
        break;
      case 9:
        Object operation = null;
        try {
          // An exception from the callable is swallowed, and null is delivered as the result.
          operation = ((ResultCallable) this.second).call();
        } catch (Exception ignored) {
        }
        // The result is posted to the handler in every case, wrapped in a dispatcher of kind 10.
        DispatchRunnable3 callback = new DispatchRunnable3((ResultDispatcher4) this.third, operation, false, 10);
        ((Handler) this.first).post(callback);
        break;
      case 10:
        ScrollingPagerIndicator pagerIndicator = (ScrollingPagerIndicator) this.first;
        pagerIndicator.attachToPager((ViewPager2) this.second);
        break;
      default:
        WindowInsetsAnimationCompat.BoundsCompat value = (WindowInsetsAnimationCompat.BoundsCompat) this.third;
        View view = (View) this.second;
        // Applies the target bounds to the view before starting the animator.
        InsetsAnimationHelper.applyTranslation(view, value);
        ((ValueAnimator) this.first).start();
    }
  }
}
