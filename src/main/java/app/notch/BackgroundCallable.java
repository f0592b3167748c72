/*
 * Runs one background job chosen by kind and returns its result to whoever submitted it. The jobs
 * cast input and arg per kind: app icon and label lookups through the package manager, a shrink,
 * blur and enlarge of a bitmap with RenderScript, guarded runs of tasks that may complete or
 * retry, reading notch appearance preferences and building a card background from them, gathering
 * theme colors for a notification's package, pulling text views or time text out of a
 * notification, a visibility check for a call event, and a synchronous Lottie asset load. Kinds
 * that only cause side effects return null.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public final class BackgroundCallable implements Callable {
    /**
     * Values 0 to 12 have their own branches, and any other value loads a Lottie asset; input and
     * arg must have the types that branch casts to.
     */
    public final int kind;
    public final Object input;
    public final Object arg;

    public BackgroundCallable(Object callback, int kind, Object sortedEntries) {
        this.kind = kind;
        this.input = callback;
        this.arg = sortedEntries;
    }

    /**
     * Sets kind 8; the package name may be null, which makes the job fall back to the newest
     * notification's package for the color check.
     */
    public BackgroundCallable(NotificationController provider, String packageName, AccessibilityService service) {
        this.kind = 8;
        this.input = provider;
        this.arg = packageName;
    }

    @Override
    public Object call() throws Exception {
        switch (this.kind) {
            case 0:
                // Kind 0: arg is a package name; an unknown package makes the package manager
                // throw NameNotFoundException, which leaves call as is.
                return ((DownloadIslandController) this.input).host.service.getPackageManager().getApplicationIcon(((String) this.arg));
            case 1:
                PackageManager pm = ((DownloadIslandController) ((EventReceiver) this.input).target).host.service.getPackageManager();
                String packageName = (String) this.arg;
                // With a null package both info and drawable stay null, and String.valueOf turns
                // the null label into the text "null"; a FetchResult is still returned.
                ApplicationInfo applicationInfo = packageName == null ? null : pm.getApplicationInfo(packageName, 0);
                String applicationLabel = String.valueOf(applicationInfo == null ? null : pm.getApplicationLabel(applicationInfo));
                Drawable drawable = null;
                if (applicationInfo != null) {
                    drawable = pm.getApplicationIcon(applicationInfo);
                }
                return new FetchResult(applicationLabel, drawable);
            case 2: {
                Context context = (Context) this.input;
                if (context != null) {
                    Bitmap source = (Bitmap) this.arg;
                    if (source != null) {
                        Bitmap scaled = null;
                        RenderScript renderScript = null;
                        Allocation inAllocation = null;
                        Allocation outAllocation = null;
                        ScriptIntrinsicBlur blur = null;
                        Bitmap blurred;
                        try {
                            // The copy is 30% of the source size, truncated, e.g. 1000x500 becomes
                            // 300x150. A source under 4 pixels wide gives width 0, which
                            // createScaledBitmap rejects, so the catch returns the source.
                            scaled = Bitmap.createScaledBitmap(source, (int) (source.getWidth() * 0.3f), (int) (source.getHeight() * 0.3f), true);
                            renderScript = RenderScript.create(context);
                            inAllocation = Allocation.createFromBitmap(renderScript, scaled);
                            outAllocation = Allocation.createTyped(renderScript, inAllocation.getType());
                            blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                            blur.setRadius(18.0f);
                            blur.setInput(inAllocation);
                            blur.forEach(outAllocation);
                            // The blurred pixels are written back into the small copy, which is
                            // then enlarged to the source's own size.
                            outAllocation.copyTo(scaled);
                            // Nulled after destroy, so the catch does not destroy it again if the
                            // final enlarge throws.
                            renderScript.destroy();
                            renderScript = null;
                            blurred = Bitmap.createScaledBitmap(scaled, source.getWidth(), source.getHeight(), true);
                        } catch (Throwable t) {
                            // On any failure, release what was created and hand back the unblurred source
                            DeviceInfo2.release(blur);
                            DeviceInfo2.release(outAllocation);
                            DeviceInfo2.release(inAllocation);
                            if (renderScript != null) {
                                try {
                                    renderScript.destroy();
                                } catch (Throwable ignored) {
                                }
                            }
                            DeviceInfo2.recycle(scaled, source, source);
                            return source;
                        }
                        DeviceInfo2.release(blur);
                        DeviceInfo2.release(outAllocation);
                        DeviceInfo2.release(inAllocation);
                        DeviceInfo2.recycle(scaled, source, blurred);
                        return blurred;
                    }
                }
                // Reached when the context or the bitmap is null; throwing null raises a
                // NullPointerException.
                throw null;
            }
            // Kind 3 runs the request through the task's guarded runner; kind 3 and kinds 4 and 5
            // below return null.
            case 3:
                ((ServiceTask) this.input).runGuarded(((ServiceRequest) this.arg));
                return null;
            case 4:
                Runnable runnable = (Runnable) this.arg;
                RetrieverTask retrieverTask = (RetrieverTask) this.input;
                // Kind 4 runs the runnable only while the task is alive; an exception completes
                // the task with a null result and that exception instead of leaving call.
                if (retrieverTask.isAlive()) {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        retrieverTask.complete(null, e);
                    }
                }
                return null;
            case 5:
                Runnable runnable2 = (Runnable) this.arg;
                ScheduledTask3 scheduledTask3 = (ScheduledTask3) this.input;
                // Kind 5 likewise runs only while the task is active, but a failure either retries
                // the task or completes it with FALSE, depending on retryable.
                if (scheduledTask3.isActive()) {
                    try {
                        runnable2.run();
                    } catch (Exception e2) {
                        // Rechecked because the runnable itself may have ended the task. Then it
                        // is either started over or completed with FALSE.
                        if (scheduledTask3.isActive()) {
                            if (scheduledTask3.retryable) {
                                scheduledTask3.retry();
                            } else {
                                scheduledTask3.complete(Boolean.FALSE, null);
                            }
                        }
                    }
                }
                return null;
            case 6:
                String colorPackage = (String) this.arg;
                NotificationAppearance settings = (NotificationAppearance) this.input;
                NotchColor colors = settings.getColors(colorPackage);
                SharedPreferences sharedPreferences = settings.prefs;
                // Kind 6 defaults: big border off, border color "#FFFF00FF" (also used if the
                // stored value comes back null) and notch style 1.
                boolean bigBorderEnabled = sharedPreferences.getBoolean("isBigNotchBorderEnabled", false);
                String borderColor = sharedPreferences.getString("notchExpandedBorderColorKey", "#FFFF00FF");
                if (borderColor == null) {
                    borderColor = "#FFFF00FF";
                }
                return new ResultValue(colors, bigBorderEnabled, borderColor, sharedPreferences.getInt("keyNotchStyle", 1));
            case 7:
                // Kind 7 takes the ResultValue built by kind 6 and uses its style, background
                // color, border flag and border color for the card background.
                NotificationAppearance notchSettings = ((NotificationAppearanceTask) this.input).notifManager;
                notchSettings.getClass();
                ResultValue resultValue = (ResultValue) this.arg;
                return NotchUtils.createCardBackground(notchSettings.service, R.drawable.bg_black_notch_notification, resultValue.style, resultValue.color.backgroundColor, resultValue.bigBorder, resultValue.borderColor);
            case 8:
                NotificationController provider = (NotificationController) this.input;
                String targetPackage = (String) this.arg;
                List<NotificationItem> items;
                String colorKey;
                // Without an explicit package, fall back to the most recent notification's package
                if (targetPackage == null && (items = provider.host.host.notificationWindows) != null && !items.isEmpty()) {
                    colorKey = items.get(items.size() - 1).packageName;
                } else {
                    colorKey = targetPackage;
                }
                provider.host.getClass();
                // Colors are refreshed when per-app auto color is on, or when a custom color is
                // stored under "notch_custom_app_color_" plus the key; the returned ThemeColors
                // still looks up colors with targetPackage, which may be null.
                if (provider.host.scene.getPrefBoolean("key_auto_color_app_wise", false) || (colorKey != null && (((SharedPreferences) provider.host.prefs.secondary).getString(("notch_custom_app_color_".concat(colorKey)), null) != null))) {
                    provider.host.refreshColors("multi t0 active app/custom color authority");
                }
                return new ThemeColors(provider.host.windowHelper.getTitleTextSize(), provider.host.windowHelper.getSubTextSize(), provider.host.windowHelper.getButtonTextSize(), provider.host.windowHelper.getColors(targetPackage), provider.host.scene.getPrefBoolean("key_silent_notification", false));
            case 9:
                NativeCallSession nativeCallSession = (NativeCallSession) this.input;
                nativeCallSession.getClass();
                Notification notification = ((StatusBarNotification) this.arg).getNotification();
                ArrayList arrayList = new ArrayList();
                // The expanded layout is preferred over the collapsed one; with neither, view
                // stays null and that null is what collectTextViews receives.
                RemoteViews remoteViews = notification.bigContentView;
                if (remoteViews == null) {
                    remoteViews = notification.contentView;
                }
                View view = null;
                if (remoteViews != null) {
                    // The remote views are inflated on the service context into a fresh
                    // FrameLayout parent.
                    view = remoteViews.apply(nativeCallSession.host.service, new FrameLayout(nativeCallSession.host.service));
                }
                NativeCallSession.collectTextViews(view, arrayList, true);
                return arrayList;
            case 10:
                // Kinds 10 and 11 do the same thing: they read the time text from the notification
                // for the runnable's owner.
                return NativeCallSession.extractTimeText(((NotifDelayedRunnable) this.input).owner, ((StatusBarNotification) this.arg).getNotification());
            case 11:
                return NativeCallSession.extractTimeText(((NotifDelayedRunnable) this.input).owner, ((StatusBarNotification) this.arg).getNotification());
            case 12:
                // Kind 12 asks the call overlay controller whether the call event is visible on
                // the lock screen.
                return ((CallOverlayController) this.input).isVisibleOnLock(((CallEvent) this.arg));
            default:
                // Any kind without its own branch loads a Lottie composition synchronously from
                // the named asset, so it must run off the main thread.
                LottieAnimationView lottieAnimationView = (LottieAnimationView) this.input;
                String assetName = (String) this.arg;
                // Loaded under the cache key "asset_" + name, as the view loads assets while its
                // composition cache is on (the library's default).
                return LottieCompositionFactory.fromAssetSync(lottieAnimationView.getContext(), assetName, "asset_" + assetName);
        }
    }
}
