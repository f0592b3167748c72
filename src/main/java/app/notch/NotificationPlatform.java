/*
 * Provides main-thread helpers for the notch UI: strings in a user-chosen language, relative-time
 * labels, touch vibration and wake sessions. languageCode reads the stored language,
 * localizedResources builds and caches Resources for it, and both string getters fall back to the
 * context's own resources when that fails. An instance must be built, started and closed on the
 * main looper. startSession records WakeRequest objects in pendingSessions with a 500 ms timeout,
 * and close cancels them and releases the wake lock. The resource cache, the language preferences
 * and the vibration flag are static and shared across instances.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.UserManager;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

public final class NotificationPlatform implements AutoCloseable {
    public static final String[] aodSettingKeys = {
            "doze_always_on", "aod_mode", "aod_show_state", "aod_display_mode",
            "always_on_display", "aod_using_super_wallpaper", "aod_state",
            "screen_off_memo", "user_aod_enabled",
            "dose_always_on", "oppo_aod_mode", "oppo_aod_enable", "com.oppo.aod.state"
    };
    /**
     * Maps a language code to a WeakReference to its Resources. An entry whose Resources has been
     * collected reads as a miss, and localizedResources rebuilds and re-stores it.
     */
    public static final HashMap resourceCache = new HashMap();
    /**
     * Opened lazily by the first languageCode call and reused for the rest of the process.
     */
    public static SharedPreferences languagePrefs = null;
    /**
     * Stays null until the first vibrateTouch call reads the preference. After that the cached
     * value is used, so later changes to the stored preference are not seen by vibrateTouch.
     */
    public static Boolean vibrateOnTouch = null;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds WakeRequest objects started by startSession; close cancels each one it finds here.
     */
    public final HashSet pendingSessions = new HashSet();
    public final SharedPreferences preferences;
    public final ValueSupplier3 sessionSettings;
    public final ConditionCheck host;
    public final SettingsSupplier sessionGate;
    public final MatchPredicate helper;
    public final Executor nativeExecutor;
    public PowerManager.WakeLock wakeLock;
    public PowerManager powerManager;
    /**
     * Once set, isActive returns false, startSession fails at once, and further close calls do
     * nothing.
     */
    public boolean closed;

    /**
     * Must run on the main looper. The preferences come from source.secondary by cast. Only source
     * and nativeExecutor are null-checked; the other dependencies are stored unchecked.
     */
    public NotificationPlatform(NotchSettings source, ValueSupplier3 sessionSettings, ConditionCheck host, SettingsSupplier sessionGate, MatchPredicate helper, ConstantSupplier constants, Executor nativeExecutor) {
        checkMainThread();
        Objects.requireNonNull(source, "source preferences");
        this.preferences = (SharedPreferences) source.secondary;
        this.sessionSettings = sessionSettings;
        this.host = host;
        this.sessionGate = sessionGate;
        this.helper = helper;
        this.nativeExecutor = Objects.requireNonNull(nativeExecutor, "native IO executor");
    }

    /**
     * A null service returns the fixed English text, because no resources are reachable. Integer
     * division truncates each unit: a timestamp 90 minutes old gives seconds 5400, minutes 90 and
     * hours 1, which selects "hours_ago" with 1.
     */
    public static String relativeTime(AccessibilityService service, Long timestamp) {
        if (service == null) {
            return "Just now";
        } else if (timestamp == null) {
            return getLocalizedStringByName(service, "just_now");
        } else {
            long time = timestamp.longValue();
            long now = System.currentTimeMillis();
            // Timestamps older than 20 days are treated as current.
            long since = time < now - 1728000000L ? now : time;
            // A timestamp in the future gives a negative count, which falls under 60 and yields
            // just_now. Because old times are clamped to now, days_ago never exceeds 20.
            long seconds = (System.currentTimeMillis() - since) / 1000L;
            long minutes = seconds / 60L;
            long hours = minutes / 60L;
            long days = hours / 24L;
            if (seconds < 60L) {
                return getLocalizedStringByName(service, "just_now");
            } else if (minutes < 60L) {
                return getLocalizedQuantity(service, "minutes_ago", minutes);
            } else if (hours < 24L) {
                return getLocalizedQuantity(service, "hours_ago", hours);
            } else {
                return getLocalizedQuantity(service, "days_ago", days);
            }
        }
    }

    /**
     * Returns cached Resources when the weak entry is still alive, otherwise builds them from a
     * copy of the context's configuration. "zh-rTW" is special-cased to language zh and region TW,
     * because new Locale would take the whole string as a language. Any exception yields null, and
     * callers then use the context's own strings.
     */
    public static Resources localizedResources(Context context, String languageCode) {
        WeakReference cached = (WeakReference) resourceCache.get(languageCode);
        Resources resources;
        if (cached == null) {
            resources = null;
        } else {
            resources = (Resources) cached.get();
        }

        if (resources != null) {
            return resources;
        } else {
            try {
                Locale locale;
                if ("zh-rTW".equals(languageCode)) {
                    locale = new Locale("zh", "TW");
                } else {
                    locale = new Locale(languageCode);
                }

                Configuration configuration = new Configuration(context.getResources().getConfiguration());
                // This changes the process-wide default locale as a side effect. That also affects
                // String.format and any other code relying on the default locale.
                Locale.setDefault(locale);
                configuration.setLocale(locale);
                Resources localized = context.createConfigurationContext(configuration).getResources();
                resourceCache.put(languageCode, new WeakReference(localized));
                return localized;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Formats only when arguments are given, so a string with literal percent signs is safe
     * without arguments. If the localized lookup or formatting throws, the context's own resources
     * are tried, and if that throws too the result is "".
     */
    public static String getLocalizedString(Context context, int resId, Object... formatArgs) {
        Objects.requireNonNull(context, "context");

        try {
            Resources resources = localizedResources(context, languageCode(context));
            String string = resources == null ? context.getString(resId) : resources.getString(resId);
            return formatArgs.length == 0 ? string : String.format(string, formatArgs);
        } catch (Exception e) {
            try {
                String fallback;
                if (formatArgs.length == 0) {
                    fallback = context.getString(resId);
                } else {
                    fallback = context.getString(resId, formatArgs);
                }

                return fallback;
            } catch (Exception e1) {
                return "";
            }
        }
    }

    public static String getLocalizedStringByName(Context context, String name) {
        Objects.requireNonNull(context, "context");
        // getIdentifier returns 0 for an unknown name. getString then throws for that id, so an
        // unknown name resolves to "".
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return getLocalizedString(context, resId);
    }

    /**
     * Passes the quantity as the single format argument. If both localized and default lookups
     * throw, the bare number is returned, for example "5".
     */
    public static String getLocalizedQuantity(AccessibilityService service, String name, long quantity) {
        int resId = service.getResources().getIdentifier(name, "string", service.getPackageName());

        try {
            Resources resources = localizedResources(service, languageCode(service));
            return resources == null ? service.getString(resId, new Object[]{quantity}) : resources.getString(resId, new Object[]{quantity});
        } catch (Exception e) {
            try {
                return service.getString(resId, new Object[]{quantity});
            } catch (Exception e1) {
                return String.valueOf(quantity);
            }
        }
    }

    public static void checkMainThread() {
        // A thread without a looper has a null myLooper, so it is rejected as well.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Notification platform actions require Main");
        }
    }

    /**
     * Falls back to "zh" when nothing is stored or reading fails, and to "en" when the stored code
     * is empty or blank.
     */
    public static String languageCode(Context context) {
        String code;
        try {
            if (languagePrefs == null) {
                Context appContext = context.getApplicationContext();
                UserManager userManager = appContext.getSystemService(UserManager.class);
                // Before the user unlocks the device, credential-protected storage cannot be read,
                // so device-protected storage is used instead. Because the result is cached, the
                // storage chosen on the first call stays in use afterwards.
                if (userManager != null && userManager.isUserUnlocked()) {
                    context = appContext;
                } else {
                    context = appContext.createDeviceProtectedStorageContext();
                }

                languagePrefs = context.getSharedPreferences("my_languages_pref", 0);
            }

            code = languagePrefs.getString("my_languageCode", "zh");
            if (code == null) {
                code = "zh";
            }
        } catch (Exception e) {
            code = "zh";
        }

        for (int i = 0; i < code.length(); ++i) {
            if (!Character.isWhitespace(code.charAt(i)) && !Character.isSpaceChar(code.charAt(i))) {
                return code;
            }
        }

        return "en";
    }

    /**
     * A null context is a no-op, and any failure, including a missing vibrator service, is
     * swallowed. When enabled, a 40 ms one-shot at amplitude 30 is played.
     */
    public final void vibrateTouch(Context context) {
        if (context != null) {
            try {
                Boolean vibrate = vibrateOnTouch;
                if (vibrate == null) {
                    try {
                        vibrate = this.preferences.getBoolean("key_vibrate_on_touch", true);
                    } catch (Exception e) {
                        vibrate = Boolean.TRUE;
                    }

                    vibrateOnTouch = vibrate;
                }

                if (vibrate.booleanValue()) {
                    Vibrator vibrator = (Vibrator) context.getSystemService("vibrator");
                    if (vibrator.hasVibrator()) {
                        vibrator.vibrate(VibrationEffect.createOneShot(40L, 30));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void close() {
        checkMainThread();
        if (!this.closed) {
            this.closed = true;
            // Iterates over a copy so cancel can change pendingSessions without breaking the loop.
            Iterator iterator = (new ArrayList(this.pendingSessions)).iterator();

            while (iterator.hasNext()) {
                ((WakeRequest) iterator.next()).cancel();
            }

            // Release errors are ignored so that the fields below are always cleared.
            try {
                PowerManager.WakeLock lock = this.wakeLock;
                if (lock != null && lock.isHeld()) {
                    this.wakeLock.release();
                }
            } catch (Exception e) {
            }

            this.wakeLock = null;
            this.powerManager = null;
        }
    }

    public final boolean isActive() {
        // Requires both an open platform and a bound session behind host.target.
        return !this.closed && ((NotificationSession) this.host.target).isBound();
    }

    /**
     * Has three outcomes. If inactive, the callback gets a CancellationException at once. If the
     * gate value is anything other than FALSE, including null, the callback gets null and null at
     * once. Only when the gate is FALSE is a WakeRequest tracked and its timeout posted for 500
     * ms. In the first two cases the callback runs before this method returns.
     */
    public final Cancelable startSession(ResultCallback12 callback) {
        checkMainThread();
        if (!this.isActive()) {
            callback.onResult(null, new CancellationException("Native session retired"));
            return new ResourceReleaser(2);
        } else if (!Boolean.FALSE.equals(this.sessionGate.get())) {
            callback.onResult(null, null);
            return new ResourceReleaser(2);
        } else {
            WakeRequest request = new WakeRequest(this, callback);
            this.pendingSessions.add(request);
            this.mainHandler.postDelayed(request.timeoutRunnable, 500L);
            return request;
        }
    }

}
