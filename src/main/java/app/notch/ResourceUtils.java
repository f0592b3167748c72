/*
 * Static helpers that map 1-based int codes to preference keys, picker names and display names,
 * parse names back into codes, and do small string-building steps. Some code-to-name maps throw on
 * an unknown code, while getSizeName, getFeatureName and getMusicModeName return the text "null"
 * instead. The closing helpers pick a release path by runtime type. Through rethrowUnchecked they
 * let checked exceptions escape without a throws clause. ids is the shared table that copyIdPrefix
 * slices from its start.
 */
package app.notch;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class ResourceUtils {

    /**
     * Treats an int resource of 0 as absent and throws NullPointerException carrying the given
     * message; any nonzero value passes.
     */
    public static void checkNotNull(
            final int resource,
            final String message) {
        if (resource == 0) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Maps a 1-based color code to its preference key, e.g. 2 gives "NotchTextColor"; codes
     * outside 1 to 5 throw NullPointerException through throw null. getColorPickerName takes the
     * same codes, so one code pairs a key with its picker.
     */
    public static String getNotchColorKey(final int colorType) {
        switch (colorType) {
            case 1:
                return "NotchColor";
            case 2:
                return "NotchTextColor";
            case 3:
                return "notchBorderColorKey";
            case 4:
                return "notchExpandedBorderColorKey";
            case 5:
                return "flashyBorderColorKey";
            default:
                throw null;
        }
    }

    /**
     * Picker name for the color codes of getNotchColorKey, e.g. 4 gives
     * "ExpandedBorderColorPicker"; other codes throw NullPointerException.
     */
    public static String getColorPickerName(final int colorType) {
        switch (colorType) {
            case 1:
                return "NotchBgColorPicker";
            case 2:
                return "NotchTextsColorPicker";
            case 3:
                return "CollapseBorderColorPicker";
            case 4:
                return "ExpandedBorderColorPicker";
            case 5:
                return "FlashyBorderColorPicker";
            default:
                throw null;
        }
    }

    public static String appendViewTo(
            final RecyclerView view,
            final StringBuilder builder) {
        // RecyclerView's own exception label (package-private there), built from public getters.
        builder.append(" ").append(view).append(", adapter:").append(view.getAdapter())
                .append(", layout:").append(view.getLayoutManager()).append(", context:").append(view.getContext());
        // Returns the builder's whole content, including anything it held before the call, and
        // leaves the builder changed.
        return builder.toString();
    }

    /**
     * Appends the number, then the suffix, to the caller's builder and returns everything it now
     * holds, e.g. an empty builder, 12 and "px" give "12px".
     */
    public static String concatInt(
            final StringBuilder builder,
            final int value,
            final String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String concat2(
            final String prefix,
            final String value) {
        return prefix + value;
    }

    /**
     * Same steps as concatInt: the builder is mutated and its full content returned.
     */
    public static String appendIntAndString(
            final StringBuilder builder,
            final int value,
            final String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Appends both strings in order to the given builder and returns its full content, not just
     * the two new parts.
     */
    public static String appendTwoStrings(
            final StringBuilder builder,
            final String first,
            final String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Returns the builder rather than a String so the caller can keep appending; the prefix sets
     * the starting content.
     */
    public static StringBuilder buildString(
            final String prefix,
            final String firstValue,
            final String secondValue) {
        return new StringBuilder(prefix)
                .append(firstValue)
                .append(secondValue);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background,
     * reporting no failure to the caller.
     */
    public static void putIntPreference(
            final SharedPreferences preferences,
            final String key,
            final int value) {
        preferences.edit()
                .putInt(key, value)
                .apply();
    }

    /**
     * Picks a release path by runtime type: close() for an AutoCloseable, the executor shutdown
     * sequence for an ExecutorService, release() otherwise. A null retriever matches no branch and
     * throws IllegalArgumentException.
     */
    public static void closeRetriever(final MediaMetadataRetriever retriever)
            throws Exception {
        if (retriever instanceof AutoCloseable) {
            ((AutoCloseable) retriever).close();
        } else if (retriever instanceof ExecutorService) {
            final ExecutorService executor = (ExecutorService) retriever;
            // The shared common pool is not shut down here.
            if (executor != ForkJoinPool.commonPool()) {
                boolean terminated = executor.isTerminated();
                if (!terminated) {
                    executor.shutdown();
                    boolean closed = false;
                    // Waits in one-day slices until termination; the first interrupt escalates to
                    // shutdownNow and waiting continues, and later interrupts are ignored.
                    while (!terminated) {
                        try {
                            terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                        } catch (final InterruptedException exception) {
                            if (!closed) {
                                executor.shutdownNow();
                                closed = true;
                            }
                        }
                    }
                    // Restores the interrupt flag cleared by the caught exception so callers still
                    // see it.
                    if (closed) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        } else if (retriever != null) {
            retriever.release();
        } else {
            throw new IllegalArgumentException();
        }
    }

    public static void cancelViewAnimation(
            final View view,
            final Runnable endAction) {
        view.animate()
                .withEndAction(endAction)
                .cancel();
    }

    public static void cancelLayoutAnimation(
            final RelativeLayout overlay,
            final Runnable endAction) {
        overlay.animate()
                .withEndAction(endAction)
                .cancel();
    }

    /**
     * Same type-driven closing, extended with TypedArray recycle and MediaMetadataRetriever or
     * MediaDrm release. A null argument matches no branch and reaches the final
     * IllegalArgumentException. Every throwable, including checked ones from close(), leaves
     * unchanged through rethrowUnchecked.
     */
    public static void closeResource(final AutoCloseable autoCloseable) {
        try {
            if (autoCloseable instanceof AutoCloseable) {
                autoCloseable.close();
            } else if (autoCloseable instanceof ExecutorService) {
                ExecutorService executorService;
                if ((executorService = (ExecutorService) autoCloseable) != ForkJoinPool.commonPool()) {
                    boolean terminated;
                    if (!(terminated = executorService.isTerminated())) {
                        executorService.shutdown();
                        boolean interrupted = false;
                        while (!terminated) {
                            try {
                                terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (final InterruptedException e) {
                                if (!interrupted) {
                                    executorService.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            } else if (autoCloseable instanceof TypedArray) {
                ((TypedArray) autoCloseable).recycle();
            } else if (autoCloseable instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) autoCloseable).release();
            } else if (autoCloseable instanceof MediaDrm) {
                ((MediaDrm) autoCloseable).release();
            } else {
                throw new IllegalArgumentException();
            }
        } catch (final Throwable t) {
            // Declared to return RuntimeException so the throw statement compiles; the call itself
            // throws the original throwable.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Accepts any Object and dispatches by runtime type like closeResource, covering
     * AutoCloseable, executors, TypedArray, MediaMetadataRetriever and MediaDrm; any other type,
     * or null, throws IllegalArgumentException.
     */
    public static void closeObject(final Object closeable) {
        try {
            if (closeable instanceof AutoCloseable) {
                ((AutoCloseable) closeable).close();
            } else if (closeable instanceof ExecutorService) {
                ExecutorService executorService;
                if ((executorService = (ExecutorService) closeable) != ForkJoinPool.commonPool()) {
                    boolean terminated;
                    if (!(terminated = executorService.isTerminated())) {
                        executorService.shutdown();
                        boolean interrupted = false;
                        while (!terminated) {
                            try {
                                terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (final InterruptedException e) {
                                if (!interrupted) {
                                    executorService.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            } else if (closeable instanceof TypedArray) {
                ((TypedArray) closeable).recycle();
            } else if (closeable instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) closeable).release();
            } else if (closeable instanceof MediaDrm) {
                ((MediaDrm) closeable).release();
            } else {
                throw new IllegalArgumentException();
            }
        } catch (final Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Handles only AutoCloseable and ExecutorService at runtime; anything else, or null, throws
     * IllegalArgumentException, rethrown unchanged like any close() failure.
     */
    public static void closeExecutorOrCloseable(final ListenerRegistration closeable) {
        try {
            if (closeable instanceof AutoCloseable) {
                ((AutoCloseable) closeable).close();
            } else if ((Object) closeable instanceof ExecutorService) {
                ExecutorService executorService;
                if ((executorService = (ExecutorService) (Object) closeable) != ForkJoinPool.commonPool()) {
                    boolean terminated;
                    if (!(terminated = executorService.isTerminated())) {
                        executorService.shutdown();
                        boolean interrupted = false;
                        while (!terminated) {
                            try {
                                terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (final InterruptedException e) {
                                if (!interrupted) {
                                    executorService.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            } else {
                throw new IllegalArgumentException();
            }
        } catch (final Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Hands the three arrays to EditorCommit.wipe one after another, in argument order.
     */
    public static void wipeBytes(
            final byte[] candidateIdentity,
            final byte[] deviceAttestation,
            final byte[] challenge) {
        EditorCommit.wipe(candidateIdentity);
        EditorCommit.wipe(deviceAttestation);
        EditorCommit.wipe(challenge);
    }

    /**
     * Names a 1-based edge code, e.g. 3 gives "TOP" and 9 gives "CENTER_Y"; codes outside 1 to 9
     * throw NullPointerException.
     */
    public static String getAlignmentName(final int edge) {
        switch (edge) {
            case 1:
                return "NONE";
            case 2:
                return "LEFT";
            case 3:
                return "TOP";
            case 4:
                return "RIGHT";
            case 5:
                return "BOTTOM";
            case 6:
                return "BASELINE";
            case 7:
                return "CENTER";
            case 8:
                return "CENTER_X";
            case 9:
                return "CENTER_Y";
            default:
                throw null;
        }
    }

    /**
     * Turns a 1-based code into a 0-based index, e.g. 5 gives 4; only 0 is rejected, with
     * NullPointerException.
     */
    public static int toZeroBased(final int value) {
        if (value == 0) {
            throw null;
        }
        return value - 1;
    }

    /**
     * Unlike getAlignmentName, an unknown code yields the four-letter string "null", not a null
     * reference; 5 gives "AUTO_WIDTH".
     */
    public static String getSizeName(final int dimension) {
        switch (dimension) {
            case 1:
                return "WIDTH";
            case 2:
                return "HEIGHT";
            case 3:
                return "X";
            case 4:
                return "Y";
            case 5:
                return "AUTO_WIDTH";
            case 6:
                return "BIG_WIDTH";
            default:
                return "null";
        }
    }

    /**
     * Same 1-based scheme with the "null" string fallback, e.g. 6 gives "FLASHY_BORDER".
     */
    public static String getFeatureName(final int featureType) {
        switch (featureType) {
            case 1:
                return "LANDSCAPE";
            case 2:
                return "AUTO_EXPAND_SMALL_NOTCH";
            case 3:
                return "EXTEND_NOTIFICATION";
            case 4:
                return "NOTCH_BORDER";
            case 5:
                return "BIG_NOTCH_BORDER";
            case 6:
                return "FLASHY_BORDER";
            default:
                return "null";
        }
    }

    /**
     * Music mode names for codes 1 to 5, e.g. 3 gives "ALBUM_AS_BACKGROUND"; other codes give
     * "null".
     */
    public static String getMusicModeName(final int musicMode) {
        switch (musicMode) {
            case 1:
                return "MUSIC_MAIN";
            case 2:
                return "VOLUME_ADJUST";
            case 3:
                return "ALBUM_AS_BACKGROUND";
            case 4:
                return "FAST_FORWARD";
            case 5:
                return "ONLY_SHOW_WITH_AUDIO";
            default:
                return "null";
        }
    }

    /**
     * Exact, case-sensitive match returns the 1-based position, e.g. "GPS" gives 3. Null throws
     * NullPointerException and an unknown name throws IllegalArgumentException with the value
     * appended to the message, the same messages Enum.valueOf gives.
     */
    public static int parseLocationOrigin(final String value) {
        if (value == null) {
            throw new NullPointerException("Name is null");
        }
        if (value.equals("OEM")) {
            return 1;
        }
        if (value.equals("MANUAL_CITY")) {
            return 2;
        }
        if (value.equals("GPS")) {
            return 3;
        }
        if (value.equals("STALE_GPS")) {
            return 4;
        }
        if (value.equals("SUCCESS_CACHE")) {
            return 5;
        }
        throw new IllegalArgumentException(
                "No enum constant cook.weather.CookCurrentWeather.LocationOrigin."
                        + value
        );
    }

    /**
     * Same parsing for nine switch results, "ENABLED" as 1 through "FAILED" as 9, e.g.
     * "DEVICE_UNSUPPORTED" gives 7; names differing only in case do not match.
     */
    public static int parseSwitchResult(final String value) {
        if (value == null) {
            throw new NullPointerException("Name is null");
        }
        if (value.equals("ENABLED")) {
            return 1;
        }
        if (value.equals("DISABLED")) {
            return 2;
        }
        if (value.equals("ACCESSIBILITY_REQUIRED")) {
            return 3;
        }
        if (value.equals("NOTIFICATION_ACCESS_REQUIRED")) {
            return 4;
        }
        if (value.equals("CALL_AUTHORIZATION_REQUIRED")) {
            return 5;
        }
        if (value.equals("INSTALL_IDENTITY_REQUIRED")) {
            return 6;
        }
        if (value.equals("DEVICE_UNSUPPORTED")) {
            return 7;
        }
        if (value.equals("TEST_ACCESS_REQUIRED")) {
            return 8;
        }
        if (value.equals("FAILED")) {
            return 9;
        }
        throw new IllegalArgumentException(
                "No enum constant cook.feature.island.ui.CookIslandMasterSwitch.Result."
                        + value
        );
    }

    /**
     * Copies the first size entries of ids, so copyIdPrefix(3) gives {1, 2, 3}; a size above 34
     * makes arraycopy throw IndexOutOfBoundsException, and a negative size throws
     * NegativeArraySizeException.
     */
    public static int[] copyIdPrefix(final int size) {
        final int[] result = new int[size];
        System.arraycopy(ResourceUtils.ids, 0, result, 0, size);
        return result;
    }

    // Throws any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(
            final Throwable throwable) throws T {
        // The cast to T is erased at runtime, so nothing is checked and the original throwable
        // propagates with its own type; T is inferred as RuntimeException at call sites, which
        // keeps checked ones off their throws clauses.
        throw (T) throwable;
    }

    /**
     * Holds 1 to 34 in ascending order; copyIdPrefix copies from its start.
     */
    public static final int[] ids;

    static {
        ids = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
    }
}
