/*
 * Counters and the last activity name are static fields of CrashDiagnostics, so they are shared
 * across the app. Each resume in the non-zero mode reads a pending flag from the
 * cook_effect_safety preferences. markEffectArmed writes the time a heavy effect was enabled into
 * that same store.
 */
package app.notch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 两用生命周期回调：kind 为 0 时记录 Activity 生命周期与前台计数；
 * 其他取值在 Activity 恢复时提示已自动切到稳定模式。
 */
public final class EffectSafetyTracker implements Application.ActivityLifecycleCallbacks {
    public final int kind;

    public EffectSafetyTracker(int kind) {
        this.kind = kind;
    }

    /** 稳定模式未开启时记录重效果的启用时间。 */
    public static void markEffectArmed(Context context) {
        // Does nothing for a null context or when stable mode is already on.
        if (context == null || ViewEffectUtils.stableMode) return;
        context.getApplicationContext()
                .getSharedPreferences("cook_effect_safety", Context.MODE_PRIVATE)
                .edit()
                .putLong("heavy_effect_armed_at", System.currentTimeMillis())
                .apply();
    }

    @Override public void onActivityCreated(Activity a, Bundle s) {
        if (kind == 0) CrashDiagnostics.recordActivity(a, "CREATED");
    }

    @Override public void onActivityStarted(Activity a) {
        if (kind == 0) {
            CrashDiagnostics.visibleActivityCount++;
            CrashDiagnostics.recordActivity(a, "STARTED");
        }
    }

    @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}

    @Override public void onActivityDestroyed(Activity a) {
        if (kind == 0) CrashDiagnostics.recordActivity(a, "DESTROYED");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (kind == 0) {
            CrashDiagnostics.foregroundActivityCount++;
            CrashDiagnostics.lastActivity = StringUtils.truncate(180, activity.getClass().getName());
            return;
        }
        SharedPreferences prefs = activity.getApplicationContext()
                .getSharedPreferences("cook_effect_safety", Context.MODE_PRIVATE);
        if (prefs.getBoolean("stable_mode_notice_pending", false)) {
            // The flag is removed before the toast, so the notice shows once even if several
            // activities resume.
            prefs.edit().remove("stable_mode_notice_pending").apply();
            Toast.makeText(activity, "检测到可能卡住过，已自动切到稳定模式（帧率设置里可关）",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Counts are clamped at zero, so an unmatched pause or stop cannot drive them negative.
        if (kind == 0) CrashDiagnostics.foregroundActivityCount = Math.max(0, CrashDiagnostics.foregroundActivityCount - 1);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (kind == 0) {
            CrashDiagnostics.visibleActivityCount = Math.max(0, CrashDiagnostics.visibleActivityCount - 1);
            CrashDiagnostics.recordActivity(activity, "STOPPED");
        }
    }

}
