/*
 * Captures a screenshot of the screen region behind the island overlay through the accessibility
 * screenshot API and delivers it to the overlay's GL renderer as a refraction backdrop.
 * startCapture runs on the main handler and may be re-entered by retryRunnable until it has an
 * active window and a scene source, then hands off to a ScreenshotCallback. complete is the single
 * exit for success, failure and timeout. It decides whether the overlay still wants the snapshot
 * and releases the overlay for attachment. Every BackdropPhotometry that reaches complete is
 * either stored in the renderer's pendingBackdrop or recycled.
 */
package app.notch;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.lang.ref.WeakReference;
import java.util.List;

public final class BackdropCapture {
  public final MyAccesibilityService service;
  public final Rect bounds;
  public final RectF clipRect;
  /**
   * The budget is 120 ms without a clip rect and 500 ms with one; it sets the timeout post, the
   * deadline for retries and the cutoff for accepting a late snapshot.
   */
  public final long timeoutMs;
  /**
   * Posted on SceneTracker.mainHandler after 16 ms whenever startCapture has to wait for window
   * metadata or a foreground scene; complete removes it.
   */
  public final CaptureRunnable retryRunnable = new CaptureRunnable(this, 1);
  /**
   * Posted once, timeoutMs after the first startCapture; complete removes it.
   */
  public final CaptureRunnable timeoutRunnable = new CaptureRunnable(this, 2);
  public TaggedHolder request;
  public boolean waitingLogged;
  /**
   * Volatile because complete can be reached from the capture callback as well as from the main
   * handler; once set, further results are only recycled.
   */
  public volatile boolean done;
  public int attempts;
  /**
   * Uptime millis by which a snapshot must arrive; it stays 0 until the first startCapture.
   */
  public long deadline;
  public boolean alive;

  public BackdropCapture(
      MyAccesibilityService service,
      Rect bounds,
      RectF clipRect,
      TaggedHolder request) {
    this.service = service;
    this.bounds = new Rect(bounds);
    this.clipRect = clipRect == null ? null : new RectF(clipRect);
    timeoutMs = clipRect == null ? 120 : 500;
    this.request = request;
  }

  /**
   * Idempotent: only the first call acts, and later calls recycle whatever they are given, so a
   * late callback after a timeout cannot leak a bitmap.
   */
  public final void complete(BackdropPhotometry result) {
    if (done) {
      if (result != null) result.recycle();
      return;
    }
    done = true;
    SceneTracker.mainHandler.removeCallbacks(timeoutRunnable);
    SceneTracker.mainHandler.removeCallbacks(retryRunnable);
    TaggedHolder currentRequest = request;
    request = null;
    BackdropPhotometry snapshot = result;
    // A snapshot arriving after the deadline is dropped. If startCapture never ran, deadline is
    // still 0, so any snapshot counts as late.
    if (snapshot != null && SystemClock.uptimeMillis() > deadline) {
      snapshot.recycle();
      snapshot = null;
    }
    // Since deadline is start plus timeoutMs, this prints time since start: with timeoutMs 120,
    // start 1000 and now 1090, it gives 120 + 1090 - 1120 = 90.
    Log.d(
        "CookSiriBackdrop",
        "snapshot complete valid="
            + (snapshot != null)
            + " elapsedMs="
            + (timeoutMs + SystemClock.uptimeMillis() - deadline));
    if (currentRequest == null) {
      if (snapshot != null) snapshot.recycle();
      return;
    }
    SiriIslandView primary = (SiriIslandView) currentRequest.primary;
    MyAccesibilityService owner = (MyAccesibilityService) currentRequest.secondary;
    // The snapshot is applied only while the same overlay view is still the pending, unattached
    // overlay for the same service; otherwise it is discarded.
    if (IslandOverlayController.overlayView == primary
        && !IslandOverlayController.overlayAttached
        && IslandOverlayController.service == owner) {
      IslandOverlayController.snapshotBackdrop = null;
      // The snapshot is kept only for a morphed view or when real refraction is enabled; otherwise
      // a valid snapshot is turned into null here and recycled on the next line.
      BackdropPhotometry accepted =
          primary.morphed
                  || DeviceInfo2.isRealRefractionEnabled(owner)
                  || snapshot == null
              ? snapshot
              : null;
      if (accepted == null && snapshot != null) snapshot.recycle();
      LiquidSurfaceView glView = primary.glView;
      int frameLeft = primary.frameLeft;
      int frameTop = primary.frameTop;
      // The renderer is fed only when the GL view is not released and its surface is ready;
      // otherwise the accepted snapshot is recycled, though the overlay is still attached below.
      if (!glView.released.get() && glView.surfaceReady) {
        glView.backdropValid = accepted != null;
        Log.d("CookSiriGL", "backdrop received valid=" + glView.backdropValid);
        glView.renderer.backdropFrame = new float[] {frameLeft, frameTop, 1.0F, 1.0F};
        LiquidGlassRenderer renderer = glView.renderer;
        float density = glView.getResources().getDisplayMetrics().density;
        // Hand-off happens under the renderer lock so it cannot be destroyed between the check and
        // the store; a destroyed renderer gets nothing and the snapshot is recycled.
        synchronized (renderer) {
          renderer.prepareBackdrop();
          if (renderer.destroyed) {
            if (accepted != null) accepted.recycle();
          } else {
            renderer.pendingBackdrop = accepted;
            renderer.backdropDirty = true;
            renderer.backdropDensity = density;
          }
        }
      } else if (accepted != null) {
        accepted.recycle();
      }
      // Runs whether or not a backdrop was delivered, so a failed capture still lets the overlay
      // appear.
      IslandOverlayController.attachOverlay();
    } else {
      if (snapshot != null) snapshot.recycle();
      if (IslandOverlayController.overlayView == primary
          && !IslandOverlayController.overlayAttached) {
        IslandOverlayController.cancelPendingOverlay();
      }
    }
  }

  public final void startCapture() {
    if (done) return;
    // Only the first call sets the deadline and arms the timeout; retries reuse them, so retries
    // never extend the total wait.
    if (deadline == 0) {
      deadline = SystemClock.uptimeMillis() + timeoutMs;
      SceneTracker.mainHandler.postDelayed(timeoutRunnable, timeoutMs);
      if (SceneTracker.lastService.get() != service) SceneTracker.updateActiveWindow(service);
    }
    try {
      AccessibilityServiceInfo info = service.getServiceInfo();
      // Capture needs API 33 or later, a non-empty region and the screenshot capability on the
      // service; failing any of these completes at once with no snapshot.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
          || bounds.isEmpty()
          || info == null
          || (info.getCapabilities()
                  & AccessibilityServiceInfo.CAPABILITY_CAN_TAKE_SCREENSHOT)
              == 0) {
        complete(null);
        return;
      }
      WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
      Display display = wm == null ? null : wm.getDefaultDisplay();
      if (display == null || display.getDisplayId() != Display.DEFAULT_DISPLAY) {
        complete(null);
        return;
      }
      Point real = new Point();
      display.getRealSize(real);
      int rotation = display.getRotation();
      if (real.x <= 0 || real.y <= 0) {
        complete(null);
        return;
      }
      Rect screenRect = new Rect(0, 0, real.x, real.y);
      // intersect clips this object's own bounds copy to the screen in place, and a region wholly
      // off-screen ends the capture.
      if (!bounds.intersect(screenRect)) {
        complete(null);
        return;
      }
      List<AccessibilityWindowInfo> windows = service.getWindows();
      int activeWindowId = -1;
      int appType = -1;
      String sourcePackage = null;
      boolean sourceActive = false;
      int sourceWindowId = -1;
      int bestScore = Integer.MIN_VALUE;
      boolean currentVisible = false;
      Rect activeBounds = new Rect();
      try {
        if (windows != null) {
          for (AccessibilityWindowInfo window : windows) {
            // Takes only the first active window on the default display that is not an
            // accessibility overlay; its id, type and bounds describe the foreground.
            if (activeWindowId < 0
                && window != null
                && window.isActive()
                && window.getDisplayId() == Display.DEFAULT_DISPLAY
                && window.getType() != AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY) {
              activeWindowId = window.getId();
              appType = window.getType();
              window.getBoundsInScreen(activeBounds);
            }
            if (window != null
                && window.getDisplayId() == Display.DEFAULT_DISPLAY
                && window.getType() == AccessibilityWindowInfo.TYPE_APPLICATION) {
              // Marks whether the application window remembered in SceneTracker is still listed,
              // which permits the remembered-package fallback below.
              if (SceneTracker.lastService.get() == service
                  && window.getId() == SceneTracker.lastWindowId) {
                currentVisible = true;
              }
              AccessibilityNodeInfo root = window.getRoot();
              try {
                CharSequence pkg = root == null ? null : root.getPackageName();
                if (pkg != null && !PackageFilter.isExcludedPackage(pkg.toString())) {
                  // Active windows always outrank inactive ones; layer breaks ties.
                  int score = window.getLayer()
                      + (window.isActive() ? 1_000_000 : 0);
                  // For example, an active window on layer 3 scores 1,000,003 and beats an
                  // inactive one on layer 40; a window replaces the choice only with a strictly
                  // higher score, so on a tie the earlier window stays.
                  if (score > bestScore) {
                    sourcePackage = pkg.toString();
                    sourceWindowId = window.getId();
                    sourceActive = window.isActive();
                    bestScore = score;
                  }
                }
              } finally {
                if (root != null) root.recycle();
              }
            }
          }
        }
      } finally {
        // Every listed window is recycled even if the scan throws, and node roots are recycled in
        // their own finally above.
        if (windows != null) {
          for (AccessibilityWindowInfo window : windows) {
            if (window != null) window.recycle();
          }
        }
      }
      // With no usable active window there is nothing to capture against yet; the wait is logged
      // once and retried until the deadline, after which only the timeout ends the capture.
      if (activeWindowId < 0 || activeBounds.isEmpty()) {
        if (!waitingLogged) {
          waitingLogged = true;
          Log.d("CookSiriBackdrop", "waiting for active window metadata");
        }
        // A retry is posted only if another 16 ms tick still fits before the deadline.
        if (SystemClock.uptimeMillis() + 16 < deadline) {
          SceneTracker.mainHandler.postDelayed(retryRunnable, 16);
        }
        return;
      }
      String resolvedSource = sourcePackage;
      String sceneOrigin = "window";
      // When the best application window is not the active one, the package and window id
      // remembered from an earlier capture are used instead, as long as that window is still
      // listed.
      if (!sourceActive
          && currentVisible
          && SceneTracker.lastService.get() == service
          && SceneTracker.foregroundPackage != null) {
        resolvedSource = SceneTracker.foregroundPackage;
        sourceWindowId = SceneTracker.lastWindowId;
        sceneOrigin = "remembered-visible-window";
      }
      // Last fallback asks SceneTracker for the foreground package; no window id is known then, so
      // it is marked -1.
      if (resolvedSource == null) {
        String visibleTaskPackage = SceneTracker.getForegroundPackage(service);
        if (visibleTaskPackage != null) {
          resolvedSource = visibleTaskPackage;
          sourceWindowId = -1;
          sceneOrigin = "visible-own-task";
        }
      }
      // At most 3 extra tries, and only while 72 ms of budget remain: with timeoutMs 120, a check
      // at 40 ms retries (112 < 120) but one at 50 ms does not (122 ≥ 120), and capture goes ahead
      // with a null source.
      if (resolvedSource == null
          && attempts < 3
          && SystemClock.uptimeMillis() + 72 < deadline) {
        attempts++;
        Log.d("CookSiriBackdrop", "waiting for foreground scene attempt=" + attempts);
        SceneTracker.mainHandler.postDelayed(retryRunnable, 16);
        return;
      }
      // Only a source tied to a real window id is remembered, so a "visible-own-task" result is
      // never stored.
      if (resolvedSource != null && sourceWindowId >= 0) {
        SceneTracker.lastService = new WeakReference<>(service);
        SceneTracker.foregroundPackage = resolvedSource;
        SceneTracker.lastWindowId = sourceWindowId;
      }
      // The trust result is passed into the callback with the capture geometry.
      boolean trustedSource = SceneTracker.isValidPackage(service, resolvedSource);
      Log.d(
          "CookSiriBackdrop",
          "scene source="
              + resolvedSource
              + " origin="
              + sceneOrigin
              + " application="
              + trustedSource);
      int activeType = appType;
      Log.d(
          "CookSiriBackdrop",
          "capture start mode=display activeType=" + activeType + " id=" + activeWindowId + " bounds=" + screenRect);
      // A copy is intersected again so the callback gets its own clipped target rect.
      Rect targetBounds = new Rect(bounds);
      if (!targetBounds.intersect(screenRect)) {
        complete(null);
        return;
      }
      ScreenshotCallback callback = new ScreenshotCallback(
          this, screenRect, display, rotation, targetBounds, trustedSource);
      // The screen rect, display, rotation, clipped target and trust flag go to the callback; the
      // pending timeoutRunnable still bounds the wait until complete runs.
      SystemBridge.captureScreenshot(service, SceneTracker.executor, callback);
    } catch (Throwable throwable) {
      Log.w("CookSiriBackdrop", "capture unavailable: " + throwable.getClass().getSimpleName());
      complete(null);
    }
  }
}
