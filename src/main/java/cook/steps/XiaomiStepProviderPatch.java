/*
 * Reads today's step count on the device family reported by CookDeviceProfile.isXiaomiFamily,
 * keeping a successful result for 60 seconds. getTodaySteps tries a brief-steps content provider
 * first and, on a negative result, sums rows from a second provider since local midnight. A
 * successful value is stored in cachedSteps and lastQueryElapsed and pushed by apply into
 * AppSettings and the two StepCounterViews text views. Internal queries signal failure with -1,
 * which getTodaySteps turns into the caller's fallback.
 */
package cook.steps;

import views.StepCounterViews;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.TextView;

import com.zentenix.notchscreenview.utils.AppSettings;

import cook.compat.CookDeviceProfile;

import java.util.Calendar;

/**
 * 小米机型的今日步数只读适配。
 *
 * 1. 先读取 com.mi.health.provider.main 的 steps 字段。
 * 2. 读不到时回退 com.miui.providers.steps，累加今天零点之后的 _steps。
 * 3. 读到后缓存 60 秒，并写回本地步数显示。
 */
public final class XiaomiStepProviderPatch {

    /**
     * -1 means nothing cached; together with lastQueryElapsed this is the only state, and neither
     * field is synchronized.
     */
    private static int cachedSteps = -1;
    private static long lastQueryElapsed = 0L;

    private XiaomiStepProviderPatch() {
    }

    /**
     * 清掉缓存后重新读取步数并写回灵动岛展示。
     *
     * @param activity 当前页面，用于取 ContentResolver。
     * @return true 表示读到了步数；false 表示没有读到，展示保持不变。
     */
    public static boolean refreshAndApply(Context activity) {
        // 清掉缓存，强制重新查询。
        cachedSteps = -1;
        // Passing -1 as the fallback makes a failed read return -1, so the result maps directly to
        // true or false.
        int steps = getTodaySteps(activity, -1);
        return steps >= 0;
    }

    /**
     * 取今天可用的步数；非小米机型或读取失败时返回传入的默认值。
     * 60 秒内重复调用直接返回缓存。
     */
    public static int getTodaySteps(Context context, int sonyFallback) {
        if (!CookDeviceProfile.isXiaomiFamily()) {
            return sonyFallback;
        }
        if (context == null) {
            return sonyFallback;
        }

        long now = SystemClock.elapsedRealtime();
        // Example: a value cached at elapsed 100000 ms is returned for calls up to 159999 ms; at
        // 160000 ms the providers are queried again. elapsedRealtime keeps counting through deep
        // sleep.
        if (cachedSteps >= 0 && lastQueryElapsed > 0L && now - lastQueryElapsed < 60_000L) {
            return cachedSteps;
        }

        // The fallback runs only on a negative result, so a count of 0 from the first provider is
        // accepted as is.
        int steps = queryMiHealthBrief(context);
        if (steps < 0) {
            steps = queryMiuiSteps(context);
        }
        if (steps >= 0) {
            cachedSteps = steps;
            lastQueryElapsed = now;
            apply(context, steps);
            return steps;
        }
        return sonyFallback;
    }

    private static int queryMiHealthBrief(Context context) {
        Uri uri = Uri.parse("content://com.mi.health.provider.main/activity/steps/brief");
        try {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"steps"}, null, null, null);
            if (cursor == null) {
                return -1;
            }
            try {
                if (cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex("steps");
                    // If the steps column is not found, column 0 is read instead.
                    String value = cursor.getString(idx >= 0 ? idx : 0);
                    // Returning inside the inner try still runs the finally block, so the cursor
                    // is closed on every path.
                    return parseSteps(value);
                }
            } finally {
                cursor.close();
            }
        } catch (Throwable ignored) {
        }
        return -1;
    }

    private static int queryMiuiSteps(Context context) {
        // 主 provider 读取失败时的兜底：累加今天零点之后各条记录的 _steps。
        Uri uri = Uri.parse("content://com.miui.providers.steps/item");
        try {
            // Midnight is computed in the default time zone of the device.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long todayStart = cal.getTimeInMillis();
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    new String[]{"_steps"},
                    "_begin_time >= ?",
                    new String[]{String.valueOf(todayStart)},
                    "_id ASC"
            );
            if (cursor == null) {
                return -1;
            }
            int total = 0;
            int count = 0;
            try {
                int idx = cursor.getColumnIndex("_steps");
                if (idx < 0) {
                    idx = 0;
                }
                // Rows with zero or negative steps add nothing but still count, so rows that are
                // all zero give 0, while no rows at all give -1.
                while (cursor.moveToNext()) {
                    int value = cursor.getInt(idx);
                    if (value > 0) {
                        total += value;
                    }
                    count++;
                }
            } finally {
                cursor.close();
            }
            return count > 0 ? total : -1;
        } catch (Throwable ignored) {
        }
        return -1;
    }

    private static int parseSteps(String raw) {
        if (raw == null) {
            return -1;
        }
        try {
            String text = raw.trim();
            if (text.length() <= 0) {
                return -1;
            }
            // Example: "1234.56" is cut to "1234"; ".5" has its dot at index 0, is not cut, fails
            // to parse and gives -1, as does "-3".
            int dot = text.indexOf(".");
            if (dot > 0) {
                text = text.substring(0, dot);
            }
            int value = Integer.parseInt(text);
            return value >= 0 ? value : -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private static void apply(Context context, int steps) {
        if (steps < 0) {
            return;
        }
        try {
            // Each target has its own try so a failure in the settings write does not stop the
            // text views from updating.
            AppSettings.instance.setStepCount(context, steps);
        } catch (Throwable ignored) {
        }
        try {
            String text = String.valueOf(steps);
            StepCounterViews counterViews = StepCounterViews.instance;
            TextView text1 = counterViews.stepTextView();
            if (text1 != null) {
                text1.setText(text);
            }
            TextView text2 = counterViews.altStepTextView();
            if (text2 != null) {
                text2.setText(text);
            }
        } catch (Throwable ignored) {
        }
    }
}
