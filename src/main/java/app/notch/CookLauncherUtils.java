/*
 * Static helpers in one abstract class: launcher icon alias switching with rollback, a cached
 * check of the installed APK's digest, cleanup of legacy membership preferences, battery reading
 * formatters, generic reflection type resolution, free-form date parsing, little-endian and zlib
 * byte I/O, RecyclerView scrollbar metrics and parity-constrained size selection. setLauncherIcon
 * validates a preset, commits it to the cook_brand_icon preferences and then calls
 * applyLauncherIcon, which enables the chosen alias and reads every alias back; any failure there
 * restores the saved preset and the previous alias. Shared state lives in volatile statics:
 * brandIconError holds the last switch result, while licenseState and cachedInstallTime are filled
 * lazily by isRestricted. getExactSupertype feeds getSupertype into resolveType, which recurses
 * through arrays, parameterized types and wildcards and uses a visited map to stop on cyclic type
 * variables.
 */
package app.notch;

import okhttp3.TlsVersion;
import android.content.ComponentName;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.gson.internal.$Gson$Types;
import com.telrevia.cook.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import org.json.JSONObject;

/**
 * Launcher icon aliases, install verification, preference cleanup, and misc helpers.
 */
public abstract class CookLauncherUtils {
    /**
     * Index i here selects launcher alias LAUNCHER_ICON_NAMES[i] for i 0 to 7 in
     * applyLauncherIcon, so both arrays must keep the same order; classic_k at index 0 is also the
     * default and rollback preset in setLauncherIcon.
     */
    public static final String[] CLASSIC_PRESET_KEYS = {
            "classic_k", "classic_black", "classic_red", "classic_orange",
            "classic_yellow", "classic_green", "classic_indigo", "classic_purple"
    };

    /**
     * Activity alias suffixes appended to "<package>.launcher.". Index 0 counts as enabled while
     * the package manager reports the default state, index 8 is chosen for siri_white, and index 9
     * is never selected by applyLauncherIcon, so any switch that writes states disables it.
     */
    public static final String[] LAUNCHER_ICON_NAMES = {
            "ClassicIcon", "ClassicBlackIcon", "ClassicRedIcon", "ClassicOrangeIcon",
            "ClassicYellowIcon", "ClassicGreenIcon", "ClassicIndigoIcon", "ClassicPurpleIcon",
            "SiriWhiteIcon", "ClassicBlueIcon"
    };

    // Message describing why the last launcher icon switch failed; empty on success.
    public static volatile String brandIconError = "";

    /**
     * Framework attribute ids grouped by vector drawable element: this array for the root element,
     * then group, path, clip-path, animated-vector and animated-vector target arrays below.
     */
    public static final int[] VECTOR_DRAWABLE_ATTRS = {android.R.attr.name, android.R.attr.tint,
            android.R.attr.height, android.R.attr.width, android.R.attr.alpha, android.R.attr.autoMirrored,
            android.R.attr.tintMode, android.R.attr.viewportWidth, android.R.attr.viewportHeight};
    public static final int[] VECTOR_GROUP_ATTRS = {android.R.attr.name, android.R.attr.pivotX,
            android.R.attr.pivotY, android.R.attr.scaleX, android.R.attr.scaleY, android.R.attr.rotation,
            android.R.attr.translateX, android.R.attr.translateY};
    public static final int[] VECTOR_PATH_ATTRS = {android.R.attr.name, android.R.attr.fillColor,
            android.R.attr.pathData, android.R.attr.strokeColor, android.R.attr.strokeWidth,
            android.R.attr.trimPathStart, android.R.attr.trimPathEnd, android.R.attr.trimPathOffset,
            android.R.attr.strokeLineCap, android.R.attr.strokeLineJoin, android.R.attr.strokeMiterLimit,
            android.R.attr.strokeAlpha, android.R.attr.fillAlpha, android.R.attr.fillType};
    public static final int[] VECTOR_CLIP_PATH_ATTRS = {android.R.attr.name, android.R.attr.pathData,
            android.R.attr.fillType};
    public static final int[] ANIMATED_VECTOR_ATTRS = {android.R.attr.drawable};
    public static final int[] ANIMATED_VECTOR_TARGET_ATTRS = {android.R.attr.name, android.R.attr.animation};

    public static volatile int licenseState; // 0 unknown, 1 verified, 2 failed
    /**
     * Expected SHA-256 of the APK, 32 bytes, each stored XORed with (61 + 29 * i) for its index i;
     * isRestricted applies the same mask before comparing, so this table is never the plain
     * digest.
     */
    public static final byte[] expectedDigestBytes = {
            (byte) 0x8a, (byte) 0xea, (byte) 0x2d, (byte) 0x71, (byte) 0x9d, (byte) 0x0d,
            (byte) 0x3e, (byte) 0x37, (byte) 0xaf, (byte) 0xba, (byte) 0x8d, (byte) 0x15,
            (byte) 0x7b, (byte) 0x9f, (byte) 0x18, (byte) 0xfd, (byte) 0xa8, (byte) 0x8e,
            (byte) 0x05, (byte) 0x5d, (byte) 0x28, (byte) 0xbc, (byte) 0xcf, (byte) 0xa8,
            (byte) 0x9b, (byte) 0xa2, (byte) 0xbf, (byte) 0xf6, (byte) 0x8f, (byte) 0x05,
            (byte) 0x8f, (byte) 0xc2
    };

    public static volatile long cachedInstallTime = -1L; // -1 = not checked yet

    /**
     * Treat button, title and price view ids are parallel arrays of seven entries each, matched by
     * index with TREAT_LABELS and TREAT_PRICES; adding a treat means adding one entry to all five
     * in the same position.
     */
    public static final int[] TREAT_BUTTON_IDS = {R.id.btnCoffeeTreat, R.id.btnBurgerTreat, R.id.btnPizzaTreat,
            R.id.btnDessertTreat, R.id.btnSpecialMealTreat, R.id.btnTeamDinner, R.id.btnCelebrationTreat};
    public static final int[] TREAT_TITLE_IDS = {R.id.cookSupportTitleCoffee, R.id.cookSupportTitleBurger,
            R.id.cookSupportTitlePizza, R.id.cookSupportTitleDessert, R.id.cookSupportTitleSpecialMeal,
            R.id.cookSupportTitleTeamDinner, R.id.cookSupportTitleCelebration};
    public static final int[] TREAT_PRICE_IDS = {R.id.txtCoffeePrice, R.id.txtBurgerPrice, R.id.txtPizzaPrice,
            R.id.txtDessertPrice, R.id.txtSpecialMealPrice, R.id.txtTeamDinnerPrice, R.id.txtCelebrationPrice};

    /**
     * Display labels for the seven treats, same order as the id arrays above.
     */
    public static final String[] TREAT_LABELS = {
            "\u77ff\u6cc9\u6c34", "\u871c\u96ea\u51b0\u57ce", "\u534e\u83b1\u58eb", "\u5496\u5561", "\u7279\u522b\u5957\u9910", "\u56e2\u961f\u5957\u9910", "\u5e86\u795d\u5957\u9910"
    };
    /**
     * Display price strings for the seven treats, same order as TREAT_LABELS.
     */
    public static final String[] TREAT_PRICES = {
            "\u00a50.99", "\u00a52.99", "\u00a54.99", "\u00a59.99", "\u00a529.99", "\u00a549.99", "\u00a599.99"
    };

    /**
     * Shared zero-length array, so callers needing an empty Type[] need not allocate one.
     */
    public static final Type[] EMPTY_TYPE_ARRAY = new Type[0];
    public static final BoundedCache typeCache = new BoundedCache(10);

    private static final String TAG_BRAND_ICON = "CookLauncherIcons";

    /**
     * Whitespace-only text counts as blank: "  " gives true here but false from isNullOrEmpty.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Accepts the eight classic keys plus siri_white; null and any other value give false, which
     * setLauncherIcon relies on to reject a preset before touching preferences.
     */
    public static boolean isClassicPreset(String key) {
        if ("siri_white".equals(key)) return true;
        for (String p : CLASSIC_PRESET_KEYS) if (p.equals(key)) return true;
        return false;
    }

    /**
     * Non-negative remainder for a positive divisor, for example -7 % 3 is -1 in Java, then -1 + 3
     * gives 2; a divisor of zero or below returns -1 as a sentinel instead of throwing.
     */
    public static int floorMod(int value, int divisor) {
        if (divisor <= 0) return -1;
        int result = value % divisor;
        return result < 0 ? result + divisor : result;
    }

    /**
     * Scans input[0, end) token by token and takes the first token matching each of time, day,
     * month and year, in that priority; later matches of a filled field are ignored. Missing or
     * out-of-range fields throw IllegalArgumentException, and the result is milliseconds since the
     * epoch.
     */
    public static long parseDate(int end, String input) {
        // Skips leading delimiters to the first token character; the loop then alternates between
        // finding a token's end (invert true) and the next token's start (invert false).
        int start = findSegmentEnd(input, 0, end, false);
        Matcher matcher = DatePatterns.TIME_PATTERN.matcher(input);
        // Each field starts at -1 so the "== -1" tests below let only the first matching token
        // fill it, and the range checks after the loop reject any field that no token filled.
        int second = -1;
        int minute = -1;
        int hour = -1;
        int day = -1;
        int month = -1;
        int year = -1;
        while (start < end) {
            int segmentEnd = findSegmentEnd(input, start + 1, end, true);
            // Restricting the region makes matches() test only the current token, not the rest of
            // the input.
            matcher.region(start, segmentEnd);
            if (hour == -1 && matcher.usePattern(DatePatterns.TIME_PATTERN).matches()) {
                hour = Integer.parseInt(matcher.group(1));
                minute = Integer.parseInt(matcher.group(2));
                second = Integer.parseInt(matcher.group(3));
            } else if (day == -1 && matcher.usePattern(DatePatterns.DAY_PATTERN).matches()) {
                day = Integer.parseInt(matcher.group(1));
            } else if (month == -1 && matcher.usePattern(DatePatterns.MONTH_PATTERN).matches()) {
                String monthText = matcher.group(1).toLowerCase(Locale.US);
                String monthNames = DatePatterns.MONTH_PATTERN.pattern();
                // The month number is the match position of the lowercased token within the month
                // pattern's own source text, divided by 4.
                month = StringUtils.indexOfRange(monthNames, monthText, 0, 6) / 4;
            } else if (year == -1 && matcher.usePattern(DatePatterns.YEAR_PATTERN).matches()) {
                year = Integer.parseInt(matcher.group(1));
            }
            start = findSegmentEnd(input, segmentEnd + 1, end, false);
        }
        // Two-digit years are expanded: 70 to 99 become 1970 to 1999 and 0 to 69 become 2000 to
        // 2069, for example 95 gives 1995 and 23 gives 2023.
        if (70 <= year && year < 100) year += 1900;
        if (0 <= year && year < 70) year += 2000;
        if (year < 1601) throw new IllegalArgumentException("Failed requirement.");
        if (month == -1) throw new IllegalArgumentException("Failed requirement.");
        if (1 > day || day >= 32) throw new IllegalArgumentException("Failed requirement.");
        if (hour < 0 || hour >= 24) throw new IllegalArgumentException("Failed requirement.");
        if (minute < 0 || minute >= 60) throw new IllegalArgumentException("Failed requirement.");
        if (second < 0 || second >= 60) throw new IllegalArgumentException("Failed requirement.");
        Calendar calendar = new GregorianCalendar(HexDigits.utc);
        // With leniency off, an impossible date such as day 31 of a 30-day month makes
        // getTimeInMillis throw rather than roll into the next month.
        calendar.setLenient(false);
        // Calendar field constants: 1 YEAR, 2 MONTH (zero-based, hence month - 1), 5 DAY_OF_MONTH,
        // 11 HOUR_OF_DAY, 12 MINUTE, 13 SECOND, 14 MILLISECOND.
        calendar.set(1, year);
        calendar.set(2, month - 1);
        calendar.set(5, day);
        calendar.set(11, hour);
        calendar.set(12, minute);
        calendar.set(13, second);
        calendar.set(14, 0);
        return calendar.getTimeInMillis();
    }

    // Reads the download progress from an app store focus notification; -1 when there is none.
    public static int getMarketDownloadProgress(StatusBarNotification notification) {
        // Only notifications from the expected store package are parsed; anything else, or one
        // without a Notification object, reports no progress.
        if (notification == null || !"com.xiaomi.market".equals(notification.getPackageName())
                || notification.getNotification() == null) {
            return -1;
        }
        BaseBundle extras = notification.getNotification().extras;
        if (extras == null) return -1;
        String focusParam;
        try {
            // Bundle reads can throw at runtime for malformed parcel data, so any such failure is
            // treated as no progress.
            focusParam = extras.getString("miui.focus.param");
        } catch (RuntimeException ignored) {
            return -1;
        }
        if (focusParam == null || focusParam.trim().isEmpty()) return -1;
        JSONObject root;
        try {
            root = new JSONObject(focusParam);
        } catch (Exception ignored) {
            return -1;
        }
        JSONObject paramV2 = root.optJSONObject("param_v2");
        // The payload must mark itself updatable; a static notification is ignored even if it
        // carries a progress value.
        if (paramV2 == null || !paramV2.optBoolean("updatable", false)) return -1;
        JSONObject island = paramV2.optJSONObject("param_island");
        if (island == null) return -1;
        JSONObject smallArea = island.optJSONObject("smallIslandArea");
        JSONObject combinePicInfo = smallArea == null ? null : smallArea.optJSONObject("combinePicInfo");
        JSONObject smallProgress = combinePicInfo == null ? null : combinePicInfo.optJSONObject("progressInfo");
        // The small island progress is read first; a missing path at any level yields -1 through
        // the null chain rather than throwing.
        int progress = smallProgress == null ? -1 : smallProgress.optInt("progress", -1);
        // Falls back to the big island's progress text block only when the small island gave
        // nothing usable.
        if (progress < 0) {
            JSONObject bigArea = island.optJSONObject("bigIslandArea");
            JSONObject progressTextInfo = bigArea == null ? null : bigArea.optJSONObject("progressTextInfo");
            JSONObject bigProgress = progressTextInfo == null ? null : progressTextInfo.optJSONObject("progressInfo");
            progress = bigProgress == null ? -1 : bigProgress.optInt("progress", -1);
        }
        // Values above 100 are capped, so 130 reports 100; negative values report -1.
        return progress >= 0 ? Math.min(progress, 100) : -1;
    }

    /**
     * Every method except exactly "GET" and "HEAD" is treated as needing a body; the match is
     * case-sensitive, so "get" returns true, and a null method throws NullPointerException.
     */
    public static final boolean requiresBody(String method) {
        return !(method.equals("GET") || method.equals("HEAD"));
    }

    public static String formatPower(BatterySnapshot state) {
        // NaN marks an unknown reading and renders as empty text. At 10 W and above the value is
        // shown whole, for example 18.4 gives "18W"; below it keeps one decimal, for example 7.46
        // gives "7.5W".
        if (Float.isNaN(state.power)) return "";
        return state.power >= 10.0F
                ? String.format(Locale.ROOT, "%.0fW", state.power)
                : String.format(Locale.ROOT, "%.1fW", state.power);
    }

    public static SharedPreferences getTimePreferences(Context context) {
        // Always opens the file through the application context, so every caller shares the same
        // time_pref_key instance whatever Context it passes.
        return context.getApplicationContext().getSharedPreferences("time_pref_key", Context.MODE_PRIVATE);
    }

    /**
     * Loops because a single read may return fewer bytes than requested; end of stream before
     * count bytes throws IllegalStateException, and count 0 returns an empty array without
     * reading.
     */
    public static byte[] readFully(InputStream inputStream, int count) throws IOException {
        byte[] buffer = new byte[count];
        int read = 0;
        while (read < count) {
            int result = inputStream.read(buffer, read, count - read);
            if (result < 0) {
                throw new IllegalStateException(StringFormatter.concatWithNumber(count, "Not enough bytes to read: "));
            }
            read += result;
        }
        return buffer;
    }

    /**
     * Inflates exactly compressedSize bytes from the stream into a new array of uncompressedSize
     * bytes, reading 2 KB chunks until the inflater finishes, asks for a dictionary, or the
     * compressed size is consumed.
     */
    public static byte[] readInflated(FileInputStream inputStream, int compressedSize, int uncompressedSize)
            throws IOException {
        Inflater inflater = new Inflater();
        byte[] result;
        try {
            result = new byte[uncompressedSize];
            byte[] input = new byte[2048];
            int totalBytesRead = 0;
            int totalInflated = 0;
            while (!inflater.finished() && !inflater.needsDictionary() && totalBytesRead < compressedSize) {
                int read = inputStream.read(input);
                if (read < 0) {
                    throw new IllegalStateException("Invalid zip data. Stream ended after " + totalBytesRead
                            + " bytes. Expected " + compressedSize + " bytes");
                }
                inflater.setInput(input, 0, read);
                try {
                    // Output is written at totalInflated, so each chunk appends after the previous
                    // one and the remaining capacity shrinks accordingly.
                    totalInflated += inflater.inflate(result, totalInflated, uncompressedSize - totalInflated);
                    totalBytesRead += read;
                } catch (DataFormatException e) {
                    // Corrupt deflate data is rethrown as IllegalStateException, the same type
                    // used for short or unfinished data, so callers handle one exception type.
                    throw new IllegalStateException(e.getMessage());
                }
            }
            // Both checks must hold: all compressed bytes consumed and the inflater reporting the
            // end of the deflate stream.
            if (totalBytesRead != compressedSize) {
                throw new IllegalStateException("Didn't read enough bytes during decompression. expected="
                        + compressedSize + " actual=" + totalBytesRead);
            }
            if (!inflater.finished()) {
                throw new IllegalStateException("Inflater did not finish");
            }
        } finally {
            // Ending the inflater releases its native memory on every path, including the
            // exceptions thrown above.
            inflater.end();
        }
        return result;
    }

    /**
     * Reads width bytes, least significant first; for example bytes 0x34, 0x12 with width 2 give
     * 0x1234. Masking with 255 keeps a byte such as 0xFF from sign-extending into the higher bits.
     */
    public static long readLittleEndianLong(InputStream inputStream, int width) throws IOException {
        byte[] bytes = readFully(inputStream, width);
        long value = 0L;
        for (int index = 0; index < width; index++) {
            value += (long) (bytes[index] & 255) << (index * 8);
        }
        return value;
    }

    /**
     * Replaces type variables in toResolve with the actual arguments found by walking from context
     * up to each variable's declaring class, then rebuilds arrays, parameterized types and
     * wildcards only when a part changed. visitedTypeVariables is shared across the recursion and
     * caches results per variable.
     */
    public static Type resolveType(Type context, Class<?> contextRawType, Type toResolve,
            HashMap<TypeVariable<?>, Type> visitedTypeVariables) {
        TypeVariable<?> resolving = null;
        while (true) {
            if (toResolve instanceof TypeVariable) {
                TypeVariable<?> typeVariable = (TypeVariable<?>) toResolve;
                Type previouslyResolved = visitedTypeVariables.get(typeVariable);
                if (previouslyResolved != null) {
                    return previouslyResolved == void.class ? toResolve : previouslyResolved;
                }
                // void.class marks the variable as in progress; meeting it again through a cycle
                // returns the bare variable instead of recursing forever.
                visitedTypeVariables.put(typeVariable, void.class);
                // Remembers only the first variable of a chain so its final resolution is cached
                // once, after the loop.
                if (resolving == null) {
                    resolving = typeVariable;
                }

                toResolve = typeVariable;
                GenericDeclaration genericDeclaration = typeVariable.getGenericDeclaration();
                Class<?> declaredByRaw = genericDeclaration instanceof Class ? (Class<?>) genericDeclaration : null;
                // Variables declared by a method or constructor have no class to look up, so they
                // stay unresolved.
                if (declaredByRaw != null) {
                    Type declaredBy = getSupertype(context, contextRawType, declaredByRaw);
                    if (declaredBy instanceof ParameterizedType) {
                        TypeVariable<?>[] typeParameters = declaredByRaw.getTypeParameters();
                        int index = -1;
                        for (int t = 0; t < typeParameters.length; t++) {
                            if (typeVariable.equals(typeParameters[t])) {
                                index = t;
                                break;
                            }
                        }
                        // A declaring class always lists its own variable, so a miss here signals
                        // inconsistent reflection data.
                        if (index < 0) {
                            throw new NoSuchElementException();
                        }
                        toResolve = ((ParameterizedType) declaredBy).getActualTypeArguments()[index];
                    }
                }
                // Keep resolving until the variable maps to nothing new.
                if (toResolve == typeVariable) {
                    break;
                }
                continue;
            }

            if (toResolve instanceof Class && ((Class<?>) toResolve).isArray()) {
                Class<?> original = (Class<?>) toResolve;
                Type componentType = original.getComponentType();
                Type newComponentType = resolveType(context, contextRawType, componentType, visitedTypeVariables);
                // The original instance is kept when nothing changed, so callers can compare by
                // reference to detect changes.
                toResolve = Objects.equals(componentType, newComponentType)
                        ? original
                        : new ArrayTypeImpl(newComponentType);
            } else if (toResolve instanceof GenericArrayType) {
                GenericArrayType original = (GenericArrayType) toResolve;
                Type componentType = original.getGenericComponentType();
                Type newComponentType = resolveType(context, contextRawType, componentType, visitedTypeVariables);
                if (!Objects.equals(componentType, newComponentType)) {
                    toResolve = new ArrayTypeImpl(newComponentType);
                }
            } else if (toResolve instanceof ParameterizedType) {
                ParameterizedType original = (ParameterizedType) toResolve;
                Type ownerType = original.getOwnerType();
                Type newOwnerType = resolveType(context, contextRawType, ownerType, visitedTypeVariables);
                boolean ownerUnchanged = Objects.equals(newOwnerType, ownerType);

                Type[] args = original.getActualTypeArguments();
                boolean argsChanged = false;
                for (int t = 0, length = args.length; t < length; t++) {
                    Type resolvedTypeArgument = resolveType(context, contextRawType, args[t], visitedTypeVariables);
                    if (!Objects.equals(resolvedTypeArgument, args[t])) {
                        if (!argsChanged) {
                            // The argument array is cloned once, on the first change, so the
                            // original type's array is never modified.
                            args = args.clone();
                            argsChanged = true;
                        }
                        args[t] = resolvedTypeArgument;
                    }
                }

                if (!ownerUnchanged || argsChanged) {
                    toResolve = $Gson$Types.newParameterizedTypeWithOwner(newOwnerType, original.getRawType(), args);
                }
            } else if (toResolve instanceof WildcardType) {
                WildcardType original = (WildcardType) toResolve;
                Type[] originalLowerBound = original.getLowerBounds();
                Type[] originalUpperBound = original.getUpperBounds();

                // A wildcard with a lower bound (? super X) is resolved through that bound;
                // otherwise its single upper bound (? extends X) is used.
                if (originalLowerBound.length == 1) {
                    Type lowerBound = resolveType(context, contextRawType, originalLowerBound[0], visitedTypeVariables);
                    if (lowerBound != originalLowerBound[0]) {
                        toResolve = $Gson$Types.supertypeOf(lowerBound);
                    }
                } else if (originalUpperBound.length == 1) {
                    Type upperBound = resolveType(context, contextRawType, originalUpperBound[0], visitedTypeVariables);
                    if (upperBound != originalUpperBound[0]) {
                        toResolve = $Gson$Types.subtypeOf(upperBound);
                    }
                }
            }
            break;
        }
        if (resolving != null) {
            visitedTypeVariables.put(resolving, toResolve);
        }
        return toResolve;
    }

    // Compares the installed APK's SHA-256 with the masked expected digest; results are cached.
    public static boolean isRestricted(Context context) {
        // Returns true only when the APK digest differs from the expected one and either the
        // install time is unknown or at least 12 hours have passed since it; every failure path
        // returns false.
        if (context == null) return false;
        try {
            int state = licenseState;
            if (state == 0) {
                // Starts as verified, so a missing ApplicationInfo or a digest string that is not
                // 64 hex characters is cached as state 1, not as a mismatch.
                state = 1;
                ApplicationInfo ai = context.getApplicationInfo();
                if (ai != null) {
                    String actual = SiriSettings.sha256OfFile(ai.sourceDir);
                    if (actual.length() == 64) {
                        int diff = 0;
                        for (int i = 0; i < 32; i++) {
                            // Unmasks the expected byte with the same index-based XOR used to
                            // store it; for index 0 the mask is 61 and for index 1 it is 90.
                            int expected = (expectedDigestBytes[i] ^ (61 + i * 29)) & 0xff;
                            int value = Integer.parseInt(actual.substring(i * 2, i * 2 + 2), 16);
                            // Differences are ORed together instead of returning early, so all 32
                            // bytes are always compared.
                            diff |= value ^ expected;
                        }
                        if (diff != 0) {
                            state = 2;
                        }
                    }
                }
                // If sha256OfFile throws, this write is skipped and state stays 0, so the next
                // call retries the check.
                licenseState = state;
            }
            if (state != 2) {
                return false;
            }

            long installedAt = cachedInstallTime;
            if (installedAt < 0L) {
                ApplicationInfo ai = context.getApplicationInfo();
                installedAt = 0L;
                try {
                    if (ai != null) {
                        // The APK file's last-modified time stands in for the install time; 0 from
                        // lastModified means it could not be read.
                        installedAt = new File(ai.sourceDir).lastModified();
                    }
                } catch (Throwable ignored) {}
                if (installedAt < 0L) {
                    installedAt = 0L;
                }
                cachedInstallTime = installedAt;
            }
            // 12L * 60 * 60 * 1000 is 43,200,000 ms; with the install at T, calls before T + 12 h
            // return false and calls from then on return true.
            return installedAt <= 0L || System.currentTimeMillis() - installedAt >= 12L * 60L * 60L * 1000L;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * True for a membership plan (month, year or lifetime) when the signed-in user already holds
     * lifetime membership, so there is nothing left to buy.
     */
    public static boolean hasMembership(Activity activity, String productId) {
        return ("month".equals(productId) || "year".equals(productId) || "lifetime".equals(productId))
                && AvatarCache.isLifetimeMember(activity);
    }

    /** The membership dialog, which tells a lifetime member that no upgrade is needed. */
    public static void showPaymentGate(Activity activity) {
        PaymentDialog.showVipDialog(activity, 15, null);
    }

    public static void saveSiriScale(Context context, float value) {
        // A null context is ignored rather than throwing.
        if (context == null) return;
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences("cook_siri_ai", Context.MODE_PRIVATE);
        // Legacy keys are migrated before writing so the new scale is not overwritten by a later
        // migration.
        SiriSettings.migrateLegacyOrbPrefs(preferences);
        // Stored clamped to 0.75 to 1.2; apply() writes asynchronously, so a reader in the same
        // process sees the new value at once while the disk write finishes later.
        preferences.edit().putFloat("siri_expanded_scale", clampScale(value)).apply();
    }

    public static void setAutoColorAppWise(Context context, boolean enabled) {
        // Enabling requires an active SettingsHelper state and is silently dropped otherwise;
        // disabling is always allowed.
        if (enabled && !SettingsHelper.isActive(context)) {
            return;
        }
        SettingsHelper.recordEvent(4);
        // The restore key is removed in the same edit so any pending restore does not later
        // override the value written here.
        getTimePreferences(context).edit().putBoolean("key_auto_color_app_wise", enabled)
                .remove("cook_restore_key_auto_color_app_wise").apply();
    }

    public static void updateParentOffset(View view, MaterialShapeDrawable holder) {
        // Without the elevation overlay the parent offset has no visible effect, so the ancestor
        // walk is skipped.
        if (!holder.isElevationOverlayEnabled()) return;
        float parentOffset = 0.0F;
        ViewParent parent = view.getParent();
        // Sums ViewCompatListener.getOffsetY over every View ancestor up to the first non-View
        // parent, such as the view root.
        while (parent instanceof View) {
            parentOffset += ViewCompatListener.getOffsetY((View) parent);
            parent = parent.getParent();
        }
        // The drawable compares the value itself and redraws only when it changed.
        holder.setParentAbsoluteElevation(parentOffset);
    }

    // Rounds to the nearest 0.05 step within the allowed scale range.
    public static float snapScale(float value) {
        // Clamps first so the rounding works inside the range, then clamps again to absorb float
        // error from the multiply. Example: 0.93 / 0.05 is 18.6, rounds to 19, giving 0.95; 1.3
        // clamps to 1.2, which stays 1.2.
        return clampScale(Math.round(clampScale(value) / 0.05F) * 0.05F);
    }

    public static String formatSource(BatterySnapshot state) {
        // Maps the zero-based source to one of four labels: cases 0, 2 and 3 are localized text,
        // case 1 is "USB", and any other value gives an empty string.
        switch (ResourceUtils.toZeroBased(state.source)) {
            case 0:
                return "\u6709\u7ebf";
            case 1:
                return "USB";
            case 2:
                return "\u65e0\u7ebf";
            case 3:
                return "\u5e95\u5ea7";
            default:
                return "";
        }
    }

    public static String formatChargeStatus(BatterySnapshot state) {
        // Checks run in priority order: full, then charging, where 15 W or more picks the
        // faster-charging label, then plugged versus unplugged. A NaN power fails the 15 W test
        // and shows the regular charging label.
        if (state.full) return "\u5df2\u5145\u6ee1";
        if (state.charging) return state.power >= 15.0F ? "\u5feb\u5145\u4e2d" : "\u5145\u7535\u4e2d";
        return state.plugged ? "\u672a\u5728\u5145\u7535" : "\u672a\u63d2\u7535";
    }

    /**
     * Makes the alias matching preset the only enabled launcher component and verifies every alias
     * afterwards, throwing IllegalStateException on any readback mismatch. Unknown presets fall
     * back to alias 0.
     */
    public static void applyLauncherIcon(Context context, String preset) {
        PackageManager pm = context.getPackageManager();
        ComponentName[] components = new ComponentName[LAUNCHER_ICON_NAMES.length];
        String packageName = context.getPackageName();
        for (int i = 0; i < LAUNCHER_ICON_NAMES.length; i++) {
            components[i] = new ComponentName(packageName, packageName + ".launcher." + LAUNCHER_ICON_NAMES[i]);
        }

        int selected = -1;
        if ("siri_white".equals(preset)) {
            selected = 8;
        } else {
            for (int i = 0; i < CLASSIC_PRESET_KEYS.length; i++) {
                if (CLASSIC_PRESET_KEYS[i].equals(preset)) {
                    selected = i;
                    break;
                }
            }
        }
        if (selected < 0) selected = 0;

        for (int i = 0; i < components.length; i++) {
            ComponentName component = components[i];
            boolean defaultEnabled = i == 0;
            // Alias 0 counts as enabled in the default state, the others as disabled, mirroring
            // how the aliases are treated everywhere in this method.
            int state = pm.getComponentEnabledSetting(component);
            boolean enabled = state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && defaultEnabled);
            // Nothing is written while every alias already matches the target; the first mismatch
            // triggers one full rewrite, and the break at the end stops the loop.
            if (enabled == (i == selected)) continue;
            // From API 33 all ten states are submitted in one setComponentEnabledSettings call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ArrayList<PackageManager.ComponentEnabledSetting> states =
                        new ArrayList<>(LAUNCHER_ICON_NAMES.length);
                for (int target = 0; target < LAUNCHER_ICON_NAMES.length; target++) {
                    int targetState = target == selected
                            ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                    states.add(new PackageManager.ComponentEnabledSetting(components[target], targetState,
                            PackageManager.DONT_KILL_APP));
                }
                pm.setComponentEnabledSettings(states);
            } else {
                // On older releases the selected alias is enabled before any other is disabled, so
                // at no point are all launcher aliases off; only aliases currently enabled are
                // then switched off.
                pm.setComponentEnabledSetting(components[selected],
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                for (int target = 0; target < components.length; target++) {
                    if (target == selected) continue;
                    boolean targetDefaultEnabled = target == 0;
                    int targetState = pm.getComponentEnabledSetting(components[target]);
                    if (targetState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            || (targetState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                            && targetDefaultEnabled)) {
                        pm.setComponentEnabledSetting(components[target],
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                }
            }

            // Reads every alias back after writing; a mismatch throws so setLauncherIcon can roll
            // back to the previous preset.
            for (int target = 0; target < components.length; target++) {
                boolean targetDefaultEnabled = target == 0;
                int targetState = pm.getComponentEnabledSetting(components[target]);
                boolean targetEnabled = targetState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        || (targetState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                        && targetDefaultEnabled);
                if (targetEnabled != (target == selected)) {
                    throw new IllegalStateException("Launcher alias readback mismatch");
                }
            }
            break;
        }
    }

    public static String formatTemperature(BatterySnapshot state) {
        // Integer.MIN_VALUE marks an unknown reading and renders as empty text.
        if (state.temperature == Integer.MIN_VALUE) return "";
        // The reading is in tenths of a degree: 365 gives "36.5" with the degrees Celsius sign,
        // and 370 gives "37.0" which the replace below trims to "37".
        String value = String.format(Locale.ROOT, "%.1f\u2103", state.temperature / 10.0F);
        return value.replace(".0\u2103", "\u2103");
    }

    public static String typeName(Type type) {
        // Classes use getName(), so nested classes show with "$" and arrays in JVM form; other
        // types use their own toString().
        return type instanceof Class ? ((Class<?>) type).getName() : type.toString();
    }

    public static String formatVoltage(BatterySnapshot state) {
        // The reading is in millivolts: 4350 gives "4.35V"; zero or negative gives empty text.
        return state.voltage > 0 ? String.format(Locale.ROOT, "%.2fV", state.voltage / 1000.0F) : "";
    }

    public static String formatCapacity(BatterySnapshot state) {
        // Only a positive capacity is shown, for example 3200 gives "3200mAh"; otherwise empty
        // text.
        return state.remainingCapacity > 0 ? state.remainingCapacity + "mAh" : "";
    }

    /**
     * Tries an even (parity 0) and an odd (parity 1) size, each at least the rounded-up envelope
     * width and at most the frame's computeFrameIndex ceiling, and returns the candidate nearest
     * d. The fallback has size -1 and a NaN offset.
     */
    public static SizeSpec resolveMeasure(NotificationBasis basis, FrameProjection frame, int contentMax, float txMin, float tyMin, int d) {
        SizeSpec fallback = new SizeSpec(-1, contentMax, 1, 0,
                Float.NaN);
        // A non-positive desired size or non-finite offsets skip the search and return the
        // fallback.
        if (d <= 0) return fallback;
        float[] components = {txMin, tyMin};
        if (!Float.isFinite(components[0]) || !Float.isFinite(components[1])) return fallback;

        SizeSpec result = null;
        float c = basis.toFraction(contentMax);
        for (int parity = 0; parity < 2; parity++) {
            float safeTop = frame.projectedOffset(parity == 0 ? 2 : 1);
            float leftEnvelope = c * basis.leftExtent + txMin;
            float topEnvelope = c * basis.topExtent + tyMin;
            float rightEnvelope = c * basis.rightExtent + txMin;
            float bottomEnvelope = c * basis.bottomExtent + tyMin;
            // Takes the lowest of the left and top envelopes and the highest of the right and
            // bottom envelopes, then halfSpan is the larger distance from safeTop to either side.
            float left = Math.min(leftEnvelope, topEnvelope);
            float top = Math.max(rightEnvelope, bottomEnvelope);
            float halfSpan = Math.max(safeTop - left, top - safeTop);
            float secondaryContentFrame = c * basis.centerX + halfSpan;
            // The width is twice the centered extent; values at or below zero, non-finite or above
            // 2147483645 are rejected so the ceil plus the later +1 still fits in an int.
            double raw = 2.0 * secondaryContentFrame;
            int rounded = Double.isFinite(raw) && raw <= 2.147483645E9 && raw > 0.0
                    ? (int) Math.ceil(raw)
                    : -1;
            if (rounded < 1) continue;
            // Raises the size by one when its parity differs, for example 7 becomes 8 for parity 0
            // and stays 7 for parity 1.
            rounded += (rounded & 1) == parity ? 0 : 1;

            int safeCounter = FrameProjection.computeFrameIndex(frame, parity);
            if (rounded <= 0) rounded = parity == 0 ? 2 : 1;
            // A parity whose minimum exceeds its ceiling has no valid size and is skipped.
            if (rounded > safeCounter) continue;

            // Clamps d into [rounded, safeCounter] and then moves one step toward the inside to
            // restore parity. Example: rounded 8, ceiling 20, d 13 gives 13, odd, so parity 0
            // steps down to 12; parity 1 keeps 13.
            int target = Math.max(rounded, Math.min(safeCounter, d));
            target += (target & 1) == parity ? 0 : (target > rounded ? -1 : 1);

            SizeSpec candidate = new SizeSpec(target, contentMax,
                    rounded, safeCounter, frame.projectedOffset(target));
            // Strictly closer wins, so on a tie the even candidate found first is kept; in the
            // example above odd 13 beats even 12.
            if (result == null || Math.abs(target - d) < Math.abs(result.size - d)) {
                result = candidate;
            }
        }
        return result != null ? result : fallback;
    }

    /**
     * Writes the low width bytes of value, least significant first; 0x1234 with width 2 gives
     * 0x34, 0x12. Higher bytes beyond width are dropped.
     */
    public static void writeLongLE(ByteArrayOutputStream outputStream, long value, int width) throws IOException {
        byte[] buffer = new byte[width];
        for (int index = 0; index < width; index++) {
            buffer[index] = (byte) ((value >> (index * 8)) & 0xFFL);
        }
        outputStream.write(buffer);
    }

    /**
     * Class-level synchronization lets only one switch, including its rollback, run at a time.
     * Returns true on success; on false, brandIconError holds a message for the user.
     */
    public static synchronized boolean setLauncherIcon(Context context, String preset) {
        if (context == null) throw new IllegalArgumentException("context is required");
        Context applicationContext = context.getApplicationContext();
        SharedPreferences preferences = (applicationContext == null ? context : applicationContext)
                .getSharedPreferences("cook_brand_icon", Context.MODE_PRIVATE);
        // Unsupported presets, null included, are rejected before any preference or component is
        // touched.
        if (!isClassicPreset(preset)) {
            brandIconError = "\u4ec5\u652f\u6301\u5185\u7f6e\u7684 8 \u79cd\u914d\u8272\u548c Siri \u767d\u8272\u56fe\u6807\u3002";
            return false;
        }
        // The default classic_k preset is always allowed; every other preset needs the brand icon
        // capability.
        if (!"classic_k".equals(preset)
                && !CookUtils.isCapabilityActive(context, "feature.brand_icons")) {
            brandIconError = "\u66f4\u6362\u8f6f\u4ef6\u56fe\u6807\u662f\u4f1a\u5458\u529f\u80fd\u3002";
            return false;
        }
        // Distinguishes a missing key from a stored classic_k so rollback can remove the key
        // instead of writing a value that was never there.
        boolean hadPrevious = preferences.contains("preset");
        String previous = preferences.getString("preset", "classic_k");
        if (previous == null) previous = "classic_k";
        try {
            if (!preset.equals(previous)) {
                // commit() is used rather than apply() so a failed write is known before
                // components change; it is skipped when the preset is unchanged, so reapplying the
                // current preset still repairs the aliases.
                if (!preferences.edit().putString("preset", preset).commit()) {
                    throw new IllegalStateException("Launcher selection could not be saved");
                }
            }
            applyLauncherIcon(context, preset);
            brandIconError = "";
            return true;
        } catch (RuntimeException error) {
            Log.w(TAG_BRAND_ICON, "Launcher icon switch failed", error);
            // Rollback happens in two independent steps, each with its own catch, so a failure in
            // restoring the preference still lets the component restore run.
            boolean preferenceRestored = false;
            try {
                SharedPreferences.Editor editor = preferences.edit();
                if (hadPrevious) editor.putString("preset", previous);
                else editor.remove("preset");
                preferenceRestored = editor.commit();
                if (!preferenceRestored) {
                    Log.w(TAG_BRAND_ICON, "Launcher selection rollback commit failed");
                }
            } catch (RuntimeException rollbackError) {
                Log.w(TAG_BRAND_ICON, "Launcher selection rollback failed", rollbackError);
            }
            boolean componentsRestored = false;
            // A stored preset that is no longer supported is replaced by classic_k so the
            // component rollback has a valid target.
            String restorePreset = isClassicPreset(previous) ? previous : "classic_k";
            try {
                applyLauncherIcon(context, restorePreset);
                componentsRestored = true;
            } catch (RuntimeException rollbackError) {
                Log.w(TAG_BRAND_ICON, "Launcher component rollback failed", rollbackError);
            }
            // The message tells the user whether both rollback steps succeeded or the state may be
            // inconsistent.
            brandIconError = preferenceRestored && componentsRestored
                    ? "\u684c\u9762\u56fe\u6807\u5207\u6362\u5931\u8d25\uff0c\u5df2\u6062\u590d\u539f\u9009\u62e9\u3002"
                    : "\u684c\u9762\u56fe\u6807\u5207\u6362\u5931\u8d25\uff0c\u6062\u590d\u672a\u5b8c\u6210\uff1b\u8bf7\u91cd\u65b0\u8fdb\u5165\u9875\u9762\u91cd\u8bd5\u3002";
            return false;
        }
    }

    public static void writeShortLE(ByteArrayOutputStream outputStream, int value) throws IOException {
        // Writes only the low 16 bits, so 0x12345 is written as 0x45, 0x23.
        writeLongLE(outputStream, value, 2);
    }

    /**
     * Rebuilds types into the ArrayTypeImpl and Gson implementations so they compare consistently;
     * array classes such as String[] become generic array types, non-array classes are returned as
     * is, and type variables pass through unchanged.
     */
    public static Type canonicalize(Type type) {
        if (type instanceof Class) {
            Class<?> cls = (Class<?>) type;
            if (cls.isArray()) {
                return new ArrayTypeImpl(canonicalize(cls.getComponentType()));
            }
            return cls;
        } else if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            return $Gson$Types.newParameterizedTypeWithOwner(pt.getOwnerType(), pt.getRawType(), pt.getActualTypeArguments());
        } else if (type instanceof GenericArrayType) {
            GenericArrayType gat = (GenericArrayType) type;
            return new ArrayTypeImpl(gat.getGenericComponentType());
        } else if (type instanceof WildcardType) {
            WildcardType wt = (WildcardType) type;
            return $Gson$Types.canonicalize(wt);
        }
        return type;
    }

    /**
     * The message comes first, unlike most argument checks; the exception is thrown only when
     * condition is false.
     */
    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void requireNonNull(Object value) {
        requireNonNullWithMessage(value, "Argument must not be null");
    }

    public static void requireNonNullWithMessage(Object value, String message) {
        if (value == null) throw new NullPointerException(message);
    }

    /**
     * Primitive classes such as int.class are rejected; boxed classes, arrays of primitives and
     * every non-Class type pass.
     */
    public static void requireNonPrimitive(Type type) {
        if (type instanceof Class && ((Class<?>) type).isPrimitive()) {
            throw new IllegalArgumentException("Primitive type is not allowed");
        }
    }

    /**
     * Keeps the Siri scale within 0.75 to 1.2; NaN and infinities, which the clamp cannot order,
     * map to 1.0.
     */
    public static float clampScale(float value) {
        if (!Float.isNaN(value) && !Float.isInfinite(value)) {
            return Math.max(0.75F, Math.min(1.2F, value));
        }
        return 1.0F;
    }

    public static void clearLegacyMembership(Context context) {
        if (context == null) return;
        Context applicationContext = context.getApplicationContext();
        // Both files are edited in separate commits, so a failure between them can leave one
        // cleared and the other untouched.
        SharedPreferences membership = applicationContext.getSharedPreferences("cook_online_membership", Context.MODE_PRIVATE);
        SharedPreferences timePreferences = applicationContext.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE);
        if (membership != null) {
            String pendingAction = membership.getString("pending_wechat_action", "");
            String pendingProduct = membership.getString("pending_ticket_product", "");
            String pendingKind = membership.getString("pending_ticket_kind", "");
            // Ticket fields are cleared only when the pending product or kind is the legacy
            // migration; ordinary pending purchases keep their ticket.
            boolean clearTicket = isLegacyMigration(pendingProduct) || isLegacyMigration(pendingKind);
            SharedPreferences.Editor editor = membership.edit().remove("legacy_lifetime_pending")
                    .remove("legacy_grace_started_at").remove("pending_until")
                    .remove("legacy_membership_suppressed_until_server_verify");
            if (pendingAction != null) {
                String action = pendingAction.trim();
                // The pending action is removed only for the two legacy migration forms, compared
                // after trimming whitespace.
                if ("legacy_migration".equals(action) || "payment:legacy_migration".equals(action)) {
                    editor.remove("pending_wechat_action");
                }
            }
            if (clearTicket) {
                editor.remove("pending_ticket").remove("pending_ticket_product").remove("pending_ticket_kind")
                        .remove("pending_ticket_status_url").remove("pending_ticket_launch_url")
                        .remove("pending_ticket_qr_url").remove("pending_ticket_product_name")
                        .remove("pending_ticket_launch_pending").remove("pending_ticket_until")
                        .remove("pending_ticket_state").remove("pending_ticket_paid_result")
                        .remove("pending_ticket_paid_at").remove("pending_ticket_bound_user")
                        .remove("pending_ticket_bound_device").remove("pending_ticket_bound_token_fp")
                        .remove("pending_ticket_query_token_fp").remove("pending_ticket_before_product")
                        .remove("pending_ticket_before_expires").remove("pending_ticket_before_lifetime");
            }
            // commit() writes synchronously, so callers that read membership state right after see
            // the cleared keys on disk as well as in memory.
            editor.commit();
        }
        if (timePreferences != null) {
            timePreferences.edit().remove("key_lifetime_premium").remove("key_manual_premium")
                    .remove("cook_reward_confirmed").remove("cook_reward_screenshot_confirmed")
                    .remove("cook_reward_wechat_opened").remove("cook_reward_open_validated")
                    .remove("cook_reward_flow_validated").remove("cook_reward_screenshot_time")
                    .remove("cook_reward_wechat_open_time").remove("cook_reward_return_time")
                    .remove("cook_reward_confirm_time").commit();
        }
    }

    /**
     * Compresses with BEST_SPEED into a zlib stream.
     */
    public static byte[] deflate(byte[] data) throws IOException {
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Closing the stream at the end of the try finishes compression and flushes all output
        // before toByteArray runs.
        try (DeflaterOutputStream deflaterStream = new DeflaterOutputStream(outputStream, deflater)) {
            deflaterStream.write(data);
        } finally {
            // A Deflater passed into DeflaterOutputStream is not ended by close(), so it is ended
            // here to release its native memory.
            deflater.end();
        }
        return outputStream.toByteArray();
    }

    /**
     * Scrollbar thumb extent: with the flag false it is the number of items from first to last
     * inclusive, for example positions 3 and 7 give 5; with it true it is the pixel span between
     * them, capped at the helper's total space. Empty state or missing views give 0.
     */
    public static int computeRangeExtent(RecyclerView.State itemCount, OrientationHelper holderBase, View first, View last, RecyclerView.LayoutManager layoutManager, boolean orientationHorizontal) {
        if (layoutManager.getChildCount() == 0 || itemCount.getItemCount() == 0 || first == null || last == null) return 0;
        if (!orientationHorizontal) return Math.abs(layoutManager.getPosition(first) - layoutManager.getPosition(last)) + 1;
        int visibleSpan = holderBase.getDecoratedEnd(last) - holderBase.getDecoratedStart(first);
        return Math.min(holderBase.getTotalSpace(), visibleSpan);
    }

    /**
     * Scrollbar offset. In item units it is the lowest visible position, or when counted from the
     * end, itemCount - highest position - 1; for example 50 items with 10 to 14 visible gives 35.
     */
    public static int computeScrollOffset(RecyclerView.State itemCount, OrientationHelper holderBase, View startItem, View endItem, RecyclerView.LayoutManager layoutManager, boolean reverseOrdered, boolean outputByReversed) {
        int measuredStart = 0;
        if (layoutManager.getChildCount() != 0 && itemCount.getItemCount() != 0 && startItem != null && endItem != null) {
            int position = Math.min(layoutManager.getPosition(startItem), layoutManager.getPosition(endItem));
            int maxPosition = Math.max(layoutManager.getPosition(startItem), layoutManager.getPosition(endItem));
            if (outputByReversed) {
                measuredStart = Math.max(0, itemCount.getItemCount() - maxPosition - 1);
            } else {
                measuredStart = Math.max(0, position);
            }
            if (!reverseOrdered) {
                return measuredStart;
            }
            // In pixel units the item offset is scaled by the average visible item size, and the
            // scroll past the start padding is added. Example: 500 px over 5 items is 100 px each;
            // offset 10, padding start 0 and decorated start -30 give 1000 + 30 = 1030.
            float visibleSpace = Math.abs(holderBase.getDecoratedEnd(endItem) - holderBase.getDecoratedStart(startItem));
            float itemSize = visibleSpace / (Math.abs(layoutManager.getPosition(startItem) - layoutManager.getPosition(endItem)) + 1);
            measuredStart = Math.round(measuredStart * itemSize + (holderBase.getStartAfterPadding() - holderBase.getDecoratedStart(startItem)));
        }
        return measuredStart;
    }

    /**
     * Scrollbar range: without smooth scrolling it is the item count; with it, the average visible
     * item size times the item count, for example 500 px over 5 items and 50 items gives 5000.
     */
    public static int computeScrollRange(RecyclerView.State itemCount, OrientationHelper holderBase, View startItem, View endItem, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbar) {
        if (layoutManager.getChildCount() != 0 && itemCount.getItemCount() != 0 && startItem != null && endItem != null) {
            if (!smoothScrollbar) {
                return itemCount.getItemCount();
            }
            float visibleSpace = holderBase.getDecoratedEnd(endItem) - holderBase.getDecoratedStart(startItem);
            return (int) (visibleSpace
                    / (Math.abs(layoutManager.getPosition(startItem) - layoutManager.getPosition(endItem)) + 1)
                    * itemCount.getItemCount());
        }
        return 0;
    }

    /**
     * toIndex equal to size is allowed because it is an exclusive end; only a larger value throws.
     */
    public static final void checkToIndex(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }

    /**
     * Only kind 1 selects AlternateVariant; every other value, including 0 and negatives, gets
     * DefaultVariant.
     */
    public static VariantBase createVariant(int kind) {
        if (kind == 1) {
            return new AlternateVariant();
        }
        return new DefaultVariant();
    }

    /**
     * Returns the first index in [startIndex, endIndex) whose character is a token character, or
     * with invertChecks the first delimiter, or endIndex when there is none. Digits, letters,
     * colon, control characters other than tab and anything from 0x7F up count as token
     * characters.
     */
    public static int findSegmentEnd(String input, int startIndex, int endIndex, boolean invertChecks) {
        for (int index = startIndex; index < endIndex; index++) {
            char ch = input.charAt(index);
            boolean matched = ch < ' ' && ch != '\t'
                    || ch >= '\u007f'
                    || '0' <= ch && ch < ':'
                    || 'a' <= ch && ch < '{'
                    || 'A' <= ch && ch < '['
                    || ch == ':';
            if (matched == !invertChecks) {
                return index;
            }
        }
        return endIndex;
    }

    public static int dpToPx(Context context, float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        // Rounds half up for positive values, for example 10.5 px gives 11.
        int rounded = (int) (px + 0.5);
        // A positive size that would round to zero becomes 1 px, so 0.2 dp at density 1 still
        // draws one pixel.
        if (rounded == 0 && px > 0.0F) {
            return 1;
        }
        return rounded;
    }

    public static boolean typesEqual(Type a, Type b) {
        if (a == b) return true;

        // Class instances compare by equals only, so a Class never equals a parameterized or
        // generic array type here.
        if (a instanceof Class) return a.equals(b);

        if (a instanceof ParameterizedType) {
            if (!(b instanceof ParameterizedType)) return false;
            ParameterizedType pa = (ParameterizedType) a, pb = (ParameterizedType) b;
            // Type arguments are compared with their own equals, not recursively with typesEqual.
            return Objects.equals(pa.getOwnerType(), pb.getOwnerType())
                    && (pa.getRawType().equals(pb.getRawType()))
                    && Arrays.equals(pa.getActualTypeArguments(), pb.getActualTypeArguments());
        }

        if (a instanceof GenericArrayType) {
            if (!(b instanceof GenericArrayType)) return false;
            GenericArrayType ga = (GenericArrayType) a, gb = (GenericArrayType) b;
            return typesEqual(ga.getGenericComponentType(), gb.getGenericComponentType());
        }

        if (a instanceof WildcardType) {
            if (!(b instanceof WildcardType)) return false;
            WildcardType wa = (WildcardType) a, wb = (WildcardType) b;
            return Arrays.equals(wa.getUpperBounds(), wb.getUpperBounds())
                    && Arrays.equals(wa.getLowerBounds(), wb.getLowerBounds());
        }

        if (a instanceof TypeVariable) {
            if (!(b instanceof TypeVariable)) return false;
            TypeVariable<?> va = (TypeVariable<?>) a, vb = (TypeVariable<?>) b;
            // Type variables match when they share a declaring element and a name, so variables
            // from different classes never match even with the same name.
            return Objects.equals(va.getGenericDeclaration(), vb.getGenericDeclaration())
                    && va.getName().equals(vb.getName());
        }

        return false;
    }

    public static TlsVersion parseTlsVersion(String javaName) {
        // Accepts only the five Java protocol names listed; a null name throws
        // NullPointerException from the string switch, and any other name throws
        // IllegalArgumentException.
        switch (javaName) {
            case "TLSv1.3":
                return TlsVersion.TLS_1_3;
            case "TLSv1.2":
                return TlsVersion.TLS_1_2;
            case "TLSv1.1":
                return TlsVersion.TLS_1_1;
            case "TLSv1":
                return TlsVersion.TLS_1_0;
            case "SSLv3":
                return TlsVersion.SSL_3_0;
            default:
                break;
        }
        throw new IllegalArgumentException("Unexpected TLS version: ".concat(javaName));
    }

    /**
     * Returns the generic form of supertype as written in the declarations between contextRawType
     * and it, for example Map<K, V> from HashMap<K, V>; when no path is found, the raw supertype
     * class itself is returned.
     */
    public static Type getSupertype(Type context, Class<?> contextRawType, Class<?> supertype) {
        if (supertype == contextRawType) {
            return context;
        }
        // Direct interfaces are checked first; an interface that only extends the target is
        // followed recursively through its generic declaration.
        if (supertype.isInterface()) {
            Class<?>[] interfaces = contextRawType.getInterfaces();
            for (int i = 0, length = interfaces.length; i < length; i++) {
                if (interfaces[i] == supertype) {
                    return contextRawType.getGenericInterfaces()[i];
                } else if (supertype.isAssignableFrom(interfaces[i])) {
                    return getSupertype(contextRawType.getGenericInterfaces()[i], interfaces[i], supertype);
                }
            }
        }
        // Interfaces have no superclass chain to walk; for classes the chain is followed up to
        // Object, recursing when a superclass merely inherits the target.
        if (!contextRawType.isInterface()) {
            while (contextRawType != Object.class) {
                Class<?> rawSupertype = contextRawType.getSuperclass();
                if (rawSupertype == supertype) {
                    return contextRawType.getGenericSuperclass();
                } else if (supertype.isAssignableFrom(rawSupertype)) {
                    return getSupertype(contextRawType.getGenericSuperclass(), rawSupertype, supertype);
                }
                contextRawType = rawSupertype;
            }
        }
        return supertype;
    }

    /**
     * Erases a type to its class: a generic array of List<String> gives the List[] class, a type
     * variable gives Object, and a wildcard uses its first upper bound, which is Object for "?
     * super X".
     */
    public static Class<?> getRawClassFromType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        } else if (type instanceof GenericArrayType) {
            GenericArrayType gat = (GenericArrayType) type;
            Type componentType = gat.getGenericComponentType();
            Class<?> rawComponent = getRawClassFromType(componentType);
            return Array.newInstance(rawComponent, 0).getClass();
        } else if (type instanceof TypeVariable) {
            return Object.class;
        } else if (type instanceof WildcardType) {
            WildcardType wt = (WildcardType) type;
            Type[] bounds = wt.getUpperBounds();
            return getRawClassFromType(bounds[0]);
        } else {
            String typeName = (type == null) ? "null" : type.getClass().getName();
            throw new IllegalArgumentException("Expected a Class, ParameterizedType, or " +
                    "GenericArrayType, but <" + type + "> is of type " + typeName);
        }
    }

    /**
     * A wildcard context is replaced by its first upper bound before lookup. The supertype found
     * by getSupertype is then resolved with a fresh visited map, so no cached variable bindings
     * leak between calls.
     */
    public static Type getExactSupertype(Type context, Class<?> contextRawType, Class<?> supertype) {
        if (context instanceof WildcardType) {
            context = ((WildcardType) context).getUpperBounds()[0];
        }
        // Rejects unrelated classes up front; otherwise getSupertype would fall back to the raw
        // supertype.
        if (!supertype.isAssignableFrom(contextRawType)) {
            throw new IllegalArgumentException(contextRawType + " is not the same as or a subtype of " + supertype);
        }
        return resolveType(context, contextRawType, getSupertype(context, contextRawType, supertype),
                new HashMap<TypeVariable<?>, Type>());
    }

    /**
     * Checks only direct children of the toolbar, not nested views, and compares text content with
     * TextUtils.equals, so a styled CharSequence matches plain text with the same characters.
     */
    public static ArrayList<TextView> findTextViewsWithText(MaterialToolbar toolbar, CharSequence text) {
        ArrayList<TextView> matches = new ArrayList<>();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                if (TextUtils.equals(textView.getText(), text)) {
                    matches.add(textView);
                }
            }
        }
        return matches;
    }

    /**
     * Same parity search as resolveMeasure, aiming at limit instead of d, but the minimum size
     * comes from a linear combination of the basis extents scaled by toFraction(maxSpec); that
     * minimum is the same for both parities, which differ only in the parity adjustment.
     */
    public static SizeSpec resolveSpecLimit(NotificationBasis basis, FrameProjection frame, int maxSpec, int limit) {
        SizeSpec fallback = new SizeSpec(-1, maxSpec, 1, 0,
                Float.NaN);
        if (maxSpec <= 0 || limit <= 0) return fallback;

        SizeSpec result = null;
        for (int parity = 0; parity < 2; parity++) {
            double raw = (double) (basis.startExtent + basis.endExtent + basis.rightExtent - basis.topExtent
                    + basis.centerY) * basis.toFraction(maxSpec);
            int rounded = Double.isFinite(raw) && raw <= 2.147483645E9 && raw > 0.0
                    ? (int) Math.ceil(raw)
                    : -1;
            if (rounded < 1) continue;
            rounded += (rounded & 1) == parity ? 0 : 1;

            int safeCounter = FrameProjection.computeFrameIndex(frame, parity);
            if (rounded <= 0) rounded = parity == 0 ? 2 : 1;
            if (rounded > safeCounter) continue;

            int target = Math.max(rounded, Math.min(safeCounter, limit));
            target += (target & 1) == parity ? 0 : (target > rounded ? -1 : 1);

            SizeSpec candidate = new SizeSpec(target, maxSpec,
                    rounded, safeCounter, frame.projectedOffset(target));
            if (result == null || Math.abs(target - limit) < Math.abs(result.size - limit)) {
                result = candidate;
            }
        }
        return result != null ? result : fallback;
    }

    // Samples the drawable (at most 96x96) and returns its dominant color, or the fallback.
    public static int extractDominantColor(Drawable drawable, int fallback) {
        if (drawable == null) {
            return fallback;
        }
        // Tracks whether the bitmap was created here, so the drawable's own bitmap is never
        // recycled.
        boolean ownsBitmap = false;
        Bitmap bitmap = null;
        try {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap == null) {
                    return fallback;
                }
                if (bitmap.getWidth() > 96 || bitmap.getHeight() > 96) {
                    // Large bitmaps are scaled to exactly 96x96, so aspect ratio is not kept; this
                    // only changes sampling weights.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, true);
                    ownsBitmap = true;
                }
            } else {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                // Non-bitmap drawables are rendered at their intrinsic size capped at 96, or 96
                // when they report no intrinsic size.
                bitmap = Bitmap.createBitmap(intrinsicWidth > 0 ? Math.min(intrinsicWidth, 96) : 96,
                        intrinsicHeight > 0 ? Math.min(intrinsicHeight, 96) : 96,
                        Bitmap.Config.ARGB_8888);
                ownsBitmap = true;
                Rect bounds = new Rect(drawable.getBounds());
                try {
                    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    drawable.draw(new Canvas(bitmap));
                } finally {
                    // Original bounds are restored even if draw throws, so a drawable shown
                    // elsewhere is not left resized.
                    drawable.setBounds(bounds);
                }
            }
            ColorSampler sampler = new ColorSampler(bitmap);
            // Limits the sampled palette to eight colors before picking the dominant one.
            sampler.maxColors = 8;
            ColorSample dominant = (ColorSample) sampler.generate().dominant;
            if (dominant != null) {
                fallback = dominant.rgb;
            }
        } catch (Exception ignored) {
            // Sampling failures keep the fallback color.
        } finally {
            if (ownsBitmap && bitmap != null) {
                bitmap.recycle();
            }
        }
        return fallback;
    }

    public static boolean isLegacyMigration(String value) {
        // Surrounding whitespace is ignored and null counts as not legacy.
        return "legacy_migration".equals(value == null ? "" : value.trim());
    }

    /**
     * These three abstract methods are the class's only instance members; every other member is
     * static.
     */
    public abstract void setLightStatusBars(boolean enabled);

    public abstract void setLightNavigationBars(boolean enabled);

    public abstract boolean isLightStatusBars();
}
