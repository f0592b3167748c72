/*
 * Maps small 1-based integer codes to fixed constant names and to Android string and drawable
 * resource ids, parses two name strings back into codes, and shuts down an AutoCloseable or
 * ExecutorService. Each lookup is an independent switch with no shared state. The strict lookups
 * throw NullPointerException on an unmapped code, while the lenient ones return the four-letter
 * text "null". The three shutdown methods have identical bodies: close an AutoCloseable directly,
 * otherwise shut down any executor other than the common ForkJoinPool, wait for it to terminate,
 * and keep the caller's interrupt status.
 */
package app.notch;

import com.telrevia.cook.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

/**
 * Enum name and resource lookups plus executor shutdown helpers.
 */
public abstract class EnumNames {

    /**
     * Codes run from 1 to 29; 0, negatives and anything above 29 reach the default branch, where
     * throw null raises NullPointerException rather than returning a value.
     */
    public static String islandTypeName(int ordinal) {
        switch (ordinal) {
            case 1: return "CHARGING";
            case 2: return "SILENT";
            case 3: return "SINGLE_NOTIFICATION";
            case 4: return "NOTIFICATION";
            case 5: return "MUSIC";
            case 6: return "WEATHER";
            case 7: return "ALARM";
            case 8: return "STOPWATCH";
            case 9: return "TIMER";
            case 10: return "SCREEN_RECORDING";
            case 11: return "VOICE_RECORDING";
            case 12: return "FLASH";
            case 13: return "FIND_DIRECTION";
            case 14: return "BLUETOOTH";
            case 15: return "QUICK";
            case 16: return "ANALOG_STANDBY";
            case 17: return "CRICKET";
            case 18: return "FOOTBALL";
            case 19: return "ASK_AI";
            case 20: return "DOWNLOAD";
            case 21: return "DIGITAL_STANDBY";
            case 22: return "EXPIRY";
            case 23: return "WELCOME";
            case 24: return "UNASSIGNED";
            case 25: return "FACE_UNLOCK";
            case 26: return "INCOMING_SYSTEM";
            case 27: return "INCOMING_OTHER";
            case 28: return "ONGOING_OTHER";
            case 29: return "ONGOING_SYSTEM";
            // throw null throws a NullPointerException because the thrown expression is null.
            default: throw null;
        }
    }

    /**
     * Covers codes 1 to 15, with 15 giving "unknown". That is still a mapped code, so only values
     * outside 1..15 throw. Several names here, such as "first_hour" and "winback", also appear in
     * promoTriggerName under different codes.
     */
    public static String placementName(int ordinal) {
        switch (ordinal) {
            case 1: return "welcome_bar";
            case 2: return "home_action";
            case 3: return "home_card";
            case 4: return "account_page";
            case 5: return "wechat_login";
            case 6: return "feature_gate_idle";
            case 7: return "feature_gate";
            case 8: return "first_hour";
            case 9: return "trial_ending_island";
            case 10: return "expiry_card";
            case 11: return "renewal_island";
            case 12: return "renewal_app";
            case 13: return "winback";
            case 14: return "support_page";
            case 15: return "unknown";
            default: throw null;
        }
    }

    /**
     * Strict lookup for codes 1 to 5. For example, 2 gives "trial_ending" and 6 throws
     * NullPointerException.
     */
    public static String promoTriggerName(int ordinal) {
        switch (ordinal) {
            case 1: return "first_hour";
            case 2: return "trial_ending";
            case 3: return "renewal_last";
            case 4: return "renewal_early";
            case 5: return "winback";
            default: throw null;
        }
    }

    /**
     * Several codes share one label: 1 and 2 both give weather_clear, 5 and 6 give partly_cloudy,
     * and 7 and 8 give mostly_cloudy. Codes 10 and 24 both give weather_windy. Unmapped codes
     * throw NullPointerException.
     */
    public static int weatherLabelRes(int code) {
        switch (code) {
            case 1:
            case 2:
                return R.string.weather_clear;
            case 3:
                return R.string.weather_clear_morning;
            case 4:
                return R.string.weather_clear_evening;
            case 5:
            case 6:
                return R.string.weather_partly_cloudy;
            case 7:
            case 8:
                return R.string.weather_mostly_cloudy;
            case 9:
                return R.string.weather_cloudy;
            case 10:
                return R.string.weather_windy;
            case 11:
                return R.string.weather_rain;
            case 12:
                return R.string.weather_light_rain;
            case 13:
                return R.string.weather_scattered_showers;
            case 14:
                return R.string.weather_heavy_rain;
            case 15:
                return R.string.weather_light_snow;
            case 16:
                return R.string.weather_moderate_snow;
            case 17:
                return R.string.weather_snow_showers;
            case 18:
                return R.string.weather_heavy_snow;
            case 19:
                return R.string.weather_rain_and_snow;
            case 20:
                return R.string.weather_thunderstorm;
            case 21:
                return R.string.weather_hail;
            case 22:
                return R.string.weather_fog;
            case 23:
                return R.string.weather_freezing_fog;
            case 24:
                return R.string.weather_windy;
            default:
                throw null;
        }
    }

    /**
     * Pairs with weatherLabelRes over the same 1..24 range, but the groupings differ. Codes 1 and
     * 2 share a label yet get separate day and night icons, and 10 and 24 share the windy label
     * yet get windy_day and windy_night icons. In the other direction, 3 and 4 have distinct
     * labels but share the horizon icon.
     */
    public static int weatherIconRes(int code) {
        switch (code) {
            case 1:
                return R.drawable.ic_weather_small_clear_day;
            case 2:
                return R.drawable.ic_weather_small_clear_night;
            case 3:
            case 4:
                return R.drawable.ic_weather_small_horizon;
            case 5:
                return R.drawable.ic_weather_small_mostly_clear_day;
            case 6:
                return R.drawable.ic_weather_small_mostly_clear_night;
            case 7:
                return R.drawable.ic_weather_small_mostly_cloudy_day;
            case 8:
                return R.drawable.ic_weather_small_mostly_cloudy_night;
            case 9:
                return R.drawable.ic_weather_small_cloudy;
            case 10:
                return R.drawable.ic_weather_small_windy_day;
            case 11:
            case 12:
                return R.drawable.ic_weather_small_rain_shower;
            case 13:
                return R.drawable.ic_weather_small_scattered_rain;
            case 14:
                return R.drawable.ic_weather_small_heavy_rain_shower;
            case 15:
            case 16:
                return R.drawable.ic_weather_small_light_snow;
            case 17:
                return R.drawable.ic_weather_small_scattered_snow;
            case 18:
                return R.drawable.ic_weather_small_heavy_snow_shower;
            case 19:
                return R.drawable.ic_weather_small_rain_and_snow;
            case 20:
                return R.drawable.ic_weather_small_thunder_storm;
            case 21:
                return R.drawable.ic_weather_small_hail;
            case 22:
                return R.drawable.ic_weather_small_fog;
            case 23:
                return R.drawable.ic_weather_small_depositing_rime_fog;
            case 24:
                return R.drawable.ic_weather_small_windy_night;
            default:
                throw null;
        }
    }

    /**
     * Lenient lookup: any code other than 1 or 2 returns the string "null", not a null reference,
     * so callers comparing against null never see a match.
     */
    public static String downloadSourceName(int ordinal) {
        switch (ordinal) {
            case 1: return "DOWNLOAD";
            case 2: return "NOTIFICATION";
            default: return "null";
        }
    }

    /**
     * Lenient lookup for codes 1 to 7. Unmapped codes return the text "null".
     */
    public static String gestureActionName(int ordinal) {
        switch (ordinal) {
            case 1: return "OPEN_SELECTED";
            case 2: return "OPEN_NOTIFICATIONS";
            case 3: return "OPEN_QUICK";
            case 4: return "LONG_CALL";
            case 5: return "LONG_WEATHER";
            case 6: return "DUO_COMPLETED_TAP";
            case 7: return "TERMINAL_TAP";
            default: return "null";
        }
    }

    /**
     * Lenient lookup for codes 1 to 6. Unmapped codes return the text "null".
     */
    public static String actionName(int ordinal) {
        switch (ordinal) {
            case 1: return "COLLAPSE";
            case 2: return "SCREENSHOT";
            case 3: return "EDITOR";
            case 4: return "STANDBY";
            case 5: return "CONTACT";
            case 6: return "RECENT_CALLS";
            default: return "null";
        }
    }

    /**
     * Same shape as downloadSourceName: 1 and 2 are mapped and everything else returns the text
     * "null".
     */
    public static String sourceName(int ordinal) {
        switch (ordinal) {
            case 1: return "ACCESSIBILITY";
            case 2: return "NOTIFICATION";
            default: return "null";
        }
    }

    /**
     * Inverse direction: turns an exact, case-sensitive name into a 1-based code. "CAPTURE" gives
     * 2, while "capture" or an empty string throws IllegalArgumentException with the name appended
     * to the message.
     */
    public static int parseCaptureKind(String name) {
        // The explicit null check is needed because a switch on a null String would otherwise fail
        // with its own NullPointerException without this message.
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        switch (name) {
            case "SYNC": return 1;
            case "CAPTURE": return 2;
            case "EXPIRED": return 3;
            default: throw new IllegalArgumentException("No enum constant cook.feature.island.ui.CookSystemCallNativeSession.CaptureKind." + name);
        }
    }

    /**
     * Lenient lookup for codes 1 to 6, where 6 gives "FINISHED". Other codes return the text
     * "null".
     */
    public static String engineStepName(int ordinal) {
        switch (ordinal) {
            case 1: return "INITIALIZE";
            case 2: return "RESOURCE_CACHE";
            case 3: return "DATA_CACHE";
            case 4: return "SOURCE";
            case 5: return "ENCODE";
            case 6: return "FINISHED";
            default: return "null";
        }
    }

    /**
     * Lenient lookup for codes 1 to 5. Other codes return the text "null".
     */
    public static String cacheLocationName(int ordinal) {
        switch (ordinal) {
            case 1: return "LOCAL";
            case 2: return "REMOTE";
            case 3: return "DATA_DISK_CACHE";
            case 4: return "RESOURCE_DISK_CACHE";
            case 5: return "MEMORY_CACHE";
            default: return "null";
        }
    }

    /**
     * Lenient lookup for codes 1 to 4. Other codes return the text "null".
     */
    public static String islandStateName(int ordinal) {
        switch (ordinal) {
            case 1: return "IDLE";
            case 2: return "COLLAPSING";
            case 3: return "HIDDEN";
            case 4: return "EXPANDING";
            default: return "null";
        }
    }

    /**
     * Same contract as parseCaptureKind, using equals chains instead of a string switch. "SOFT"
     * gives 3, and any unlisted or differently cased name throws IllegalArgumentException.
     */
    public static int parseShortKeyMode(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("DISABLED")) {
            return 1;
        }
        if (name.equals("OBSERVE")) {
            return 2;
        }
        if (name.equals("SOFT")) {
            return 3;
        }
        if (name.equals("ENFORCE")) {
            return 4;
        }
        throw new IllegalArgumentException("No enum constant cook.feature.account.data.lease.CookShortKeyConfig.Mode." + name);
    }

    /**
     * Same table as islandTypeName, but an unmapped code returns the text "null" instead of
     * throwing. For example, 30 yields "null", while islandTypeName(30) throws.
     */
    public static String islandTypeNameOrNull(int ordinal) {
        switch (ordinal) {
            case 1: return "CHARGING";
            case 2: return "SILENT";
            case 3: return "SINGLE_NOTIFICATION";
            case 4: return "NOTIFICATION";
            case 5: return "MUSIC";
            case 6: return "WEATHER";
            case 7: return "ALARM";
            case 8: return "STOPWATCH";
            case 9: return "TIMER";
            case 10: return "SCREEN_RECORDING";
            case 11: return "VOICE_RECORDING";
            case 12: return "FLASH";
            case 13: return "FIND_DIRECTION";
            case 14: return "BLUETOOTH";
            case 15: return "QUICK";
            case 16: return "ANALOG_STANDBY";
            case 17: return "CRICKET";
            case 18: return "FOOTBALL";
            case 19: return "ASK_AI";
            case 20: return "DOWNLOAD";
            case 21: return "DIGITAL_STANDBY";
            case 22: return "EXPIRY";
            case 23: return "WELCOME";
            case 24: return "UNASSIGNED";
            case 25: return "FACE_UNLOCK";
            case 26: return "INCOMING_SYSTEM";
            case 27: return "INCOMING_OTHER";
            case 28: return "ONGOING_OTHER";
            case 29: return "ONGOING_SYSTEM";
            default: return "null";
        }
    }

    /**
     * Accepts only an AutoCloseable or an ExecutorService; any other object, including null, ends
     * in IllegalArgumentException. The AutoCloseable branch is checked first, so an object that is
     * both is closed rather than put through the executor shutdown steps.
     */
    public static void closeExecutorResource(Object resource) throws Exception {
        if (resource instanceof AutoCloseable) {
            ((AutoCloseable) resource).close();
            return;
        }
        if (resource instanceof ExecutorService) {
            ExecutorService executor = (ExecutorService) resource;
            // The shared ForkJoinPool is skipped entirely, so passing it returns at once without
            // shutting it down.
            if (executor != ForkJoinPool.commonPool()) {
                boolean interrupted = false;
                // The outer loop runs at most once because of the break below. Its condition only
                // skips the work when the executor has already terminated.
                while (!executor.isTerminated()) {
                    executor.shutdown();
                    boolean terminated = false;
                    while (!terminated) {
                        try {
                            // Waits in one-day slices and repeats until termination is reported,
                            // so this call blocks until every submitted task has finished.
                            terminated = executor.awaitTermination(1, TimeUnit.DAYS);
                        } catch (InterruptedException e) {
                            // The first interrupt escalates to shutdownNow so running tasks are
                            // interrupted. Later interrupts are swallowed and waiting simply
                            // continues.
                            if (!interrupted) {
                                executor.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    break;
                }
                // The interrupt caught above cleared the thread's flag, so it is set again here
                // for the caller to see.
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
            return;
        }
        // Reached for null and for objects that are neither AutoCloseable nor ExecutorService.
        throw new IllegalArgumentException();
    }

    /**
     * Body matches closeExecutorResource step for step: close an AutoCloseable, otherwise shut
     * down a non-common-pool executor and wait, or throw IllegalArgumentException for anything
     * else.
     */
    public static void closeAsyncResource(Object resource) throws Exception {
        if (resource instanceof AutoCloseable) {
            ((AutoCloseable) resource).close();
            return;
        }
        if (resource instanceof ExecutorService) {
            ExecutorService executor = (ExecutorService) resource;
            if (executor != ForkJoinPool.commonPool()) {
                boolean interrupted = false;
                while (!executor.isTerminated()) {
                    executor.shutdown();
                    boolean terminated = false;
                    while (!terminated) {
                        try {
                            terminated = executor.awaitTermination(1, TimeUnit.DAYS);
                        } catch (InterruptedException e) {
                            if (!interrupted) {
                                executor.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    break;
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Also identical to closeExecutorResource. An interrupt during the wait triggers one
     * shutdownNow, and the interrupt flag is restored once the executor has terminated.
     */
    public static void releaseAsyncResource(Object resource) throws Exception {
        if (resource instanceof AutoCloseable) {
            ((AutoCloseable) resource).close();
            return;
        }
        if (resource instanceof ExecutorService) {
            ExecutorService executor = (ExecutorService) resource;
            if (executor != ForkJoinPool.commonPool()) {
                boolean interrupted = false;
                while (!executor.isTerminated()) {
                    executor.shutdown();
                    boolean terminated = false;
                    while (!terminated) {
                        try {
                            terminated = executor.awaitTermination(1, TimeUnit.DAYS);
                        } catch (InterruptedException e) {
                            if (!interrupted) {
                                executor.shutdownNow();
                                interrupted = true;
                            }
                        }
                    }
                    break;
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Shifts value by progress, scales the difference, then offsets it. For example, value 10,
     * progress 4, scale 2 and translation 1 give (10 - 4) * 2 + 1 = 13.
     */
    public static float scaleValue(float value, float progress, float scale, float translation) {
        return (value - progress) * scale + translation;
    }

}
