/*
 * Gathers static helpers for the notch app and also serves as the abstract base of a curve type
 * whose concrete forms come from createSpline. The helpers sort into groups: parsing HTTP status
 * lines, version strings and certificate pins; sizing the notch from SharedPreferences and screen
 * geometry; opening battery or settings screens through a chain of fallbacks; driving the duo
 * runtime, which is always located as the view tagged "cook_duo_runtime" under AppHolder's
 * scroller; dispatching keys and checking permissions on older API levels; and turning drawables
 * into pooled bitmaps. Shared state is held in static fields that are filled on first use and kept
 * for the process: cached prefs, a noise paint, a number format, reflection lookups and the
 * preview hold count. Most runtime helpers do nothing when the scroller, the tagged view or its
 * runtime is missing.
 */
package app.notch;

import android.view.Gravity;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.coroutines.Continuation;
import kotlin.text.StringsKt;
import kotlinx.coroutines.internal.DispatchedContinuation;
import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.KeyEventDispatcher;
import androidx.core.view.ViewCompat;
import androidx.profileinstaller.ProfileInstaller;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import com.zentenix.notchscreenview.customthemeviews.MyThemeLinearLayout;
import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import cook.duo.CookDuoView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ProtocolException;

import okhttp3.Protocol;
import okio.ByteString;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;
import java.util.function.IntConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract only because of the curve methods at the end; every helper is static and is called
 * without an instance.
 */
public abstract class CompatHelper {
    /**
     * Holds the lock that TransformationUtils returns when the class loads. drawableToBitmap asks
     * TransformationUtils for the lock again on each call and does not read this field.
     */
    public static final Lock lockHolder = TransformationUtils.getBitmapDrawableLock();
    /**
     * Filled by getTimePrefs on the first call that has a context and succeeds, and never
     * refreshed after that. If it was opened from device-protected storage while the user was
     * locked, it keeps pointing there after unlock.
     */
    public static SharedPreferences timePrefs;
    /**
     * The four onboarding and how-to arrays run in parallel: index i of each belongs to page i.
     * Each has four entries, so adding a page means extending all of them together.
     */
    public static final int[] onboardingTitles = {R.string.welcome_to_dynamic_notch, R.string.quick_controls_made_easy,
            R.string.live_weather_at_a_glance, R.string.fully_customizable_notch};
    public static final int[] howToDescriptions = {R.string.howtouse_description_1, R.string.howtouse_description_2,
            R.string.howtouse_description_3, R.string.howtouse_description_4};
    public static final int[] howToRawPages = {R.raw.htu1_page_view, R.raw.htu2_page_view, R.raw.htu3_page_view,
            R.raw.htu4_page_view};
    public static final int[] onboardingBackgrounds = {R.drawable.img_onboard_back1, R.drawable.img_onboard_back2,
            R.drawable.img_onboard_back3, R.drawable.img_onboard_back4};
    /**
     * Passed to BitmapResource.obtain as the pool for bitmaps that drawableToBitmap did not take
     * from the caller's pool, so those bitmaps never go back into the caller's pool.
     */
    public static final NoOpBitmapTarget smallCache = new NoOpBitmapTarget(6);
    public static final InstallerCallback largeCache = new InstallerCallback(10);
    /**
     * Both reflection caches work the same way. The member is looked up once, and the boolean next
     * to it records that the lookup was tried, so a failed lookup leaves null and is not repeated
     * on every key event.
     */
    public static Method onMenuKeyEventMethod;
    public static boolean menuKeyLookedUp;
    public static Field dialogOnKeyListenerField;
    public static boolean dialogKeyFieldLookedUp;
    /**
     * Built on the first drawNoiseOverlay call and reused afterwards, so the noise bitmap is
     * decoded only once.
     */
    public static Paint noisePaint;
    /**
     * Created lazily by snapToStep with a '.' separator, so the strings it produces can always be
     * read back by Float.parseFloat.
     */
    public static DecimalFormat decimalFormat;
    /** Duo settings previews running now (acquire/release, main thread). */
    public static int duoPreviewHolders;

    /**
     * When the intent names an explicit component, the component's short flattened name replaces
     * the action for the test. Example: component "pkg/.BatteryActivity" lowers to
     * "pkg/.batteryactivity", which contains "battery", so the result is true. A null intent, or
     * one with neither action nor component, gives false.
     */
    public static boolean isPowerOrBatteryIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        ComponentName component = intent.getComponent();
        if (component != null) {
            action = component.flattenToShortString();
        }
        if (action == null) {
            return false;
        }
        // Lowering with Locale.US keeps the substring match independent of the device locale;
        // Turkish casing rules, for example, would otherwise change how 'I' lowers.
        String lower = action.toLowerCase(Locale.US);
        return lower.contains("power") || lower.contains("battery");
    }

    /**
     * Only the values 0 and 2 count as eligible; every other mode value gives false.
     */
    public static boolean isEligibleMode(int cookDuoMode) {
        return cookDuoMode == 0 || cookDuoMode == 2;
    }

    /**
     * Stores lastUpdateTime as an 8-byte DataOutputStream long in the same marker file that
     * installProfile deletes. An IOException is swallowed, so the caller gets no signal that the
     * write failed.
     */
    public static void writeProfileTimestamp(PackageInfo packageInfo, File filesDir) {
        File profileMarkerFile = new File(filesDir, "profileinstaller_profileWrittenFor_lastUpdateTime.dat");
        try (DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(profileMarkerFile))) {
            outputStream.writeLong(packageInfo.lastUpdateTime);
        } catch (IOException ignored) {
        }
    }

    /**
     * Parses "HTTP/1.x CODE[ message]" or "ICY CODE[ message]" into protocol, code and message.
     * Example "HTTP/1.1 200 OK": char 8 is a space and char 7 is '1', so the protocol is HTTP_1_1
     * and index 9; the code is substring(9,12) = "200", char 12 is a space, and the message is
     * "OK". "ICY 200" keeps HTTP_1_0 and gives code 200 with an empty message. Every malformed
     * form throws ProtocolException and never returns null.
     */
    public static ComplexColor parseStatusLine(String statusLine) throws ProtocolException {
        Preconditions.checkParameterNonNull(statusLine, "statusLine");

        Protocol protocol = Protocol.HTTP_1_0;
        int index = 0;
        // The prefix test is case sensitive (ignoreCase is false), so "http/1.1 200" is rejected.
        if (StringsKt.startsWith(statusLine, "HTTP/1.", false)) {

            // "HTTP/1.x " takes nine characters, so a shorter line, or one without a space at
            // position 8, cannot hold a version followed by a code.
            if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            // Only minor version digits 0 and 1 are accepted. "HTTP/1.2 200" reaches the final
            // else branch and throws.
            int status = statusLine.charAt(7) - '0';
            if (status == 0) {
                protocol = Protocol.HTTP_1_0;
            } else if (status == 1) {
                protocol = Protocol.HTTP_1_1;
            } else {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            index = 9;
        } else if (StringsKt.startsWith(statusLine, "ICY ", false)) {

            // ICY lines carry no version, so the protocol keeps its HTTP_1_0 default and the code
            // starts right after "ICY ".
            index = 4;
        } else {
            throw new ProtocolException("Unexpected status line: ".concat(statusLine));
        }
        // Three characters are needed for the status code. "HTTP/1.1 20" has length 11, which is
        // less than 9 + 3, so it throws here before any parsing.
        if (statusLine.length() < index + 3) {
            throw new ProtocolException("Unexpected status line: ".concat(statusLine));
        }
        int result = 0;
        try {
            String statusCode = statusLine.substring(index, index + 3);

            Preconditions.requireNotNullLabel(statusCode, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            result = Integer.parseInt(statusCode);
        } catch (NumberFormatException e) {
            throw new ProtocolException("Unexpected status line: ".concat(statusLine));
        }
        String message = "";
        // Anything after the three digits has to start with a single space, and the rest, possibly
        // empty, becomes the message. "HTTP/1.1 200 " gives message "", and "HTTP/1.1 200X"
        // throws.
        if (statusLine.length() > index + 3) {
            if (statusLine.charAt(index + 3) != ' ') {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            message = statusLine.substring(index + 4);

            Preconditions.requireNotNullLabel(message, "this as java.lang.String).substring(startIndex)");
        }
        return new ComplexColor(protocol, result, message, 8);
    }

    /**
     * The regex makes the minor and patch groups mandatory, so "1.2" returns null. "1.2.3-beta"
     * gives (1, 2, 3, "beta"), and "1.2.3" gives an empty pre-release string. Null, blank or
     * non-matching input returns null rather than throwing.
     */
    public static SemanticVersion parseVersion(String value) {
        if (value == null) return null;
        if (StringsKt.isBlank(value)) {
            return null;
        }
        // The pattern is compiled on every call, and matches() requires the whole string to fit,
        // so text before or after the version makes the result null.
        Pattern versionRegex = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?");
        Matcher regexMatcher = versionRegex.matcher(value);
        if (regexMatcher.matches()) {
            String major = regexMatcher.group(1);
            if (major != null) {
                int majorInt = Integer.parseInt(major);
                String minor = regexMatcher.group(2);
                if (minor != null) {
                    int minorInt = Integer.parseInt(minor);
                    String patch = regexMatcher.group(3);
                    if (patch != null) {
                        int patchInt = Integer.parseInt(patch);
                        String preRelease = regexMatcher.group(4) != null ? regexMatcher.group(4) : "";
                        SemanticVersion defaultVersion = SemanticVersion.DEFAULT;
                        Preconditions.requireNonNull(preRelease);
                        return new SemanticVersion(majorInt, minorInt, patchInt, preRelease);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds "sha256/" followed by the SHA-256 digest of the certificate's encoded public key,
     * converted to text by hand through Base64Alphabet.MAP with '=' padding. A 32-byte digest
     * needs ((32 + 2) / 3) * 4 = 44 output bytes. alignedLength is 30, so ten full groups give 40
     * characters, and the 2-byte tail adds three characters plus one '='.
     */
    public static String computeCertificatePin(X509Certificate cert) throws NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder("sha256/");
        ByteString byteView = ByteString.EMPTY;
        byte[] encoded = cert.getPublicKey().getEncoded();

        Preconditions.requireNotNullLabel(encoded, "publicKey.encoded");
        int size = encoded.length;
        long encodedLength = encoded.length;
        CallLabels.checkOffsetCount(encodedLength, 0, size);

        ArraysKt.copyOfRangeToIndexCheck(size, encoded.length);
        // The copy covers the whole encoded key, from 0 to its length, and it is the copy that is
        // digested.
        byte[] copyOfRange = Arrays.copyOfRange(encoded, 0, size);

        Preconditions.requireNotNullLabel(copyOfRange, "copyOfRange(...)");
        ByteString byteView2 = ByteString.of(copyOfRange);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(copyOfRange, 0, byteView2.size());
        byte[] digestBytes = digest.digest();

        Preconditions.requireNonNull(digestBytes);
        ByteString.of(digestBytes);
        byte[] base64Map = Base64Alphabet.MAP;

        Preconditions.checkParameterNonNull(base64Map, "map");
        // Output size is four characters for every started group of three input bytes. A partial
        // last group is padded with '=' instead of being shortened.
        byte[] result = new byte[((digestBytes.length + 2) / 3) * 4];
        // Rounds the length down to a multiple of three so the loop only reads whole groups. For
        // 32 bytes that is 30, which leaves 2 bytes for the switch.
        int alignedLength = digestBytes.length - (digestBytes.length % 3);
        int outIndex = 0;
        int inIndex = 0;
        while (inIndex < alignedLength) {
            byte b0 = digestBytes[inIndex++];
            byte b1 = digestBytes[inIndex++];
            byte b2 = digestBytes[inIndex++];
            // Masking with 0xFF undoes Java's signed-byte sign extension before shifting. Each
            // group of three bytes is split into four 6-bit indices into the map.
            result[outIndex++] = base64Map[(b0 & 0xFF) >> 2];
            result[outIndex++] = base64Map[((b0 & 3) << 4) | ((b1 & 0xFF) >> 4)];
            result[outIndex++] = base64Map[((b1 & 0xF) << 2) | ((b2 & 0xFF) >> 6)];
            result[outIndex++] = base64Map[b2 & 0x3F];
        }
        // A remainder of 1 byte yields two characters and "==", a remainder of 2 yields three
        // characters and "=", and a remainder of 0 adds nothing.
        switch (digestBytes.length - alignedLength) {
            case 1: {
                byte b0 = digestBytes[inIndex];
                result[outIndex++] = base64Map[(b0 & 0xFF) >> 2];
                result[outIndex++] = base64Map[(b0 & 3) << 4];
                result[outIndex++] = '=';
                result[outIndex] = '=';
                break;
            }
            case 2: {
                byte b0 = digestBytes[inIndex];
                byte b1 = digestBytes[inIndex + 1];
                result[outIndex++] = base64Map[(b0 & 0xFF) >> 2];
                result[outIndex++] = base64Map[((b0 & 3) << 4) | ((b1 & 0xFF) >> 4)];
                result[outIndex++] = base64Map[(b1 & 0xF) << 2];
                result[outIndex] = '=';
                break;
            }
        }
        // Every output byte is either an entry of the map or '=', so the bytes are decoded as
        // UTF-8 into the pin text.
        Charset charset = StandardCharsets.UTF_8;
        sb.append(new String(result, charset));
        return sb.toString();
    }

    /**
     * Opens the private "cook_duo_status" prefs. The touch and bounds checks below read the clock
     * and module-swap settings from them.
     */
    public static SharedPreferences getStatusPrefs(Context context) {
        return context.getSharedPreferences("cook_duo_status", Context.MODE_PRIVATE);
    }

    /**
     * The v2 key holds 0..15, and a stored value outside that range gives 7. If only the legacy
     * key exists, its 0..3 range is scaled by 5, so 2 becomes 10 and 3 becomes 15. A missing key,
     * an out-of-range legacy value, or a value of the wrong type (ClassCastException) gives 7.
     * When the v2 key exists but has the wrong type, the else-if means the legacy key is not
     * consulted.
     */
    public static int getAnimationSpeed(SharedPreferences preferences) {
        if (preferences.contains("animation_speed_v2")) {
            try {
                int speed = preferences.getInt("animation_speed_v2", 7);
                if (speed >= 0 && speed <= 15) {
                    return speed;
                }
                return 7;
            } catch (ClassCastException ignored) {
            }
        } else if (preferences.contains("animation_speed")) {
            try {
                int legacySpeed = preferences.getInt("animation_speed", -1);
                if (legacySpeed >= 0 && legacySpeed <= 3) {
                    return legacySpeed * 5;
                }
            } catch (ClassCastException ignored) {
            }
        }
        return 7;
    }

    /**
     * Acts only when the given context is the same object as AppHolder's service (reference
     * comparison). Any other context, or a missing scroller, view or runtime, does nothing.
     */
    public static void stopCookDuoRuntime(Context context) {
        if (AppHolder.getService() == context) {
            View notchLayoutView = AppHolder.getScroller();
            View cookDuoView = notchLayoutView == null ? null : notchLayoutView.findViewWithTag("cook_duo_runtime");
            if (cookDuoView instanceof CookDuoView) {
                NotchController runtime = ((CookDuoView) cookDuoView).runtime;
                if (runtime != null) {
                    runtime.stop(true);
                }
            }
        }
    }

    /**
     * Ensures the runtime exists, then re-posts its membership watcher and refreshes it. A stopped
     * runtime is left alone.
     */
    public static void resumeCookDuoRuntime() {
        View notchLayoutView = AppHolder.getScroller();
        if (notchLayoutView != null) {
            View cookDuoView = notchLayoutView.findViewWithTag("cook_duo_runtime");
            notchLayoutView.getContext();
            if (cookDuoView instanceof CookDuoView) {
                // attachRuntime creates the runtime if the view does not have one yet and its
                // parent chain allows it.
                attachRuntime((CookDuoView) cookDuoView);
            }
            // The view is looked up a second time so that the runtime read below includes one that
            // attachRuntime may have just created.
            View cookDuoView2 = notchLayoutView.findViewWithTag("cook_duo_runtime");
            if (cookDuoView2 instanceof CookDuoView) {
                CookDuoView view = (CookDuoView) cookDuoView2;
                NotchController runtime = view.runtime;
                if (runtime != null && !runtime.released) {
                    MembershipWatcher watcher = runtime.membershipWatcher;
                    if (watcher != null && !watcher.released) {
                        // The flag is set before posting, so it is already true when the watcher
                        // runs on its handler.
                        watcher.dirty = true;
                        Handler h = watcher.handler;
                        // Removing before posting keeps at most one copy of the watcher queued.
                        h.removeCallbacks(watcher);
                        h.post(watcher);
                    }
                    // applyState runs synchronously now, before the posted watcher gets its turn
                    // on the handler.
                    runtime.applyState();
                }
            }
        }
    }

    /** A duo settings preview starts. */
    public static void acquire() {
        // Every acquire must be matched by one release. Otherwise the count never returns to zero
        // and release never refreshes the runtime.
        duoPreviewHolders++;
    }

    /**
     * A duo settings preview stops; when the last one stops, the live duo runtime is refreshed so
     * it takes up what was changed in the page.
     */
    public static void release() {
        // A release with no matching acquire is ignored, so the count never goes negative and an
        // extra release cannot cause a refresh.
        if (duoPreviewHolders <= 0) {
            return;
        }
        duoPreviewHolders--;
        if (duoPreviewHolders == 0) {
            resumeCookDuoRuntime();
        }
    }

    /**
     * Piecewise-linear mapping through (x0,y0), (x1,y1) and (x2,y2). Values up to and including x1
     * use the first segment, larger ones the second, and neither end is clamped. Example: x =
     * 0/10/20 and y = 0/100/150; value 5 gives 50, value 15 gives 0.5 * 50 + 100 = 125, and value
     * 25 extrapolates to 175. A NaN value goes to the first branch, and roundFloat then throws.
     */
    public static int interpolateRounded(float value, float x0, float x1, float x2, float y0, float y1, float y2) {
        if (!(value > x1)) {
            float normalized0 = (value - x0) / (x1 - x0);
            return CompatHelper.roundFloat((y1 - y0) * normalized0 + y0);
        }
        float normalized1 = (value - x1) / (x2 - x1);
        return CompatHelper.roundFloat((y2 - y1) * normalized1 + y1);
    }

    /**
     * The view id is resolved by name at runtime. It throws IllegalStateException when the name
     * has no id, when the dialog has no such view (null fails isInstance), or when the view is of
     * a different type. The dialog builder therefore fails before it shows anything.
     */
    public static View findDialogView(Dialog dialog, Activity activity, String viewName, Class<?> viewType) {
        int viewId = getResourceId(activity, "id", viewName);
        View view = dialog.findViewById(viewId);
        if (!viewType.isInstance(view)) {
            throw new IllegalStateException("Missing or invalid weather dialog view: " + viewName);
        }
        return (View) viewType.cast(view);
    }

    /**
     * getIdentifier returns 0 for an unknown name. That is turned into an exception, so callers
     * never receive an id of 0.
     */
    public static int getResourceId(Activity activity, String resourceType, String resourceName) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier(resourceName, resourceType, activity.getPackageName());
        if (resourceId == 0) {
            throw new IllegalStateException("Missing weather dialog resource: " + resourceType + "/" + resourceName);
        }
        return resourceId;
    }

    /**
     * Clamps to the int range instead of letting the cast wrap, so 1e12 gives Integer.MAX_VALUE
     * and infinities clamp as well. Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives
     * -2. NaN throws instead of becoming 0.
     */
    public static int roundToInt(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) Math.round(value);
    }

    /**
     * Math.round(float) already saturates at the int bounds, so only NaN needs a separate check;
     * without it NaN would quietly become 0.
     */
    public static int roundFloat(float value) {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(value);
    }

    /**
     * Tries one screen after another and returns whether any of them started. The caller's intent
     * is started only on direct-intent devices. On vendor-managed devices, only the
     * power-or-battery classification of the intent is used, to choose the vendor page. After that
     * come the standard battery-optimization list (only for power or battery intents), then this
     * app's details page, then the main settings screen. The result is false only when all of them
     * fail or the context is null.
     */
    public static boolean openBatterySettings(Context context, Intent primaryIntent) {
        if (context == null) {
            return false;
        }
        if (DeviceInfo2.isDirectIntentDevice()) {
            if (tryStartActivity(context, primaryIntent)) {
                return true;
            }
        } else if (DeviceInfo2.isVendorManagedDevice()) {
            int vendorId = DeviceInfo2.getVendorId();
            // A vendor id of 1 skips the vendor page and falls through to the generic fallbacks.
            if (vendorId != 1 && openVendorBatteryPage(context, isPowerOrBatteryIntent(primaryIntent))) {
                return true;
            }
        }
        if (isPowerOrBatteryIntent(primaryIntent)
                && tryStartActivity(context, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))) {
            Log.i("CookCompat", "opened standard battery optimization settings " + DeviceInfo2.getDeviceLabel());
            return true;
        }
        if (tryStartActivity(context, new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())))) {
            Log.i("CookCompat", "brand settings unavailable; opened app details " + DeviceInfo2.getDeviceLabel());
            return true;
        }
        boolean openedSystemSettings = tryStartActivity(context, new Intent(Settings.ACTION_SETTINGS));
        Log.i("CookCompat", "brand settings final fallback=" + openedSystemSettings + " " + DeviceInfo2.getDeviceLabel());
        return openedSystemSettings;
    }

    /**
     * Compares only width, height, isWide, isFolded and rotation, so any other difference between
     * the two objects does not count. A null argument throws NullPointerException.
     */
    public static boolean sameConfiguration(NotchInfo left, NotchInfo right) {
        return left.width == right.width
                && left.height == right.height
                && left.isWide == right.isWide
                && left.isFolded == right.isFolded
                && left.rotation == right.rotation;
    }

    /**
     * A null context falls back to AppHolder's service, and the context is only checked against
     * null. Both the landscape notch preference and the secondary flag, which defaults to true,
     * must be on. Any RuntimeException thrown while reading them gives false.
     */
    public static boolean shouldShowFixedNotchInLandscape(Context context) {
        try {
            if (context == null) {
                context = AppHolder.getService();
            }
            if (context != null
                    && AppHolder.requireOrientationOwner().preferences.isNotchShownInLandscape()
                    && ((SharedPreferences) AppHolder.requireOrientationOwner().preferences.secondary)
                    .getBoolean("key_show_fixed_notch_in_landscape", true)) {
                return true;
            }
        } catch (RuntimeException ignored) {
        }
        return false;
    }

    /**
     * Before API 33, POST_NOTIFICATIONS is not a runtime permission, so no rationale is ever shown
     * for it. API 32 and above, and anything below 31, use the platform method. API 31 alone goes
     * through ActivityHelper.
     */
    public static boolean shouldShowPermissionRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, permission)) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            return activity.shouldShowRequestPermissionRationale(permission);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S) {
            return ActivityHelper.shouldShowPermissionRationale(activity, permission);
        } else {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
    }

    /**
     * optionIds and checkIds name each option row and its check icon, and dialogIds holds the
     * value each row reports. The loops run over optionIds.length, so checkIds and dialogIds need
     * at least that many entries. selectedId marks the row that starts out selected. A missing
     * view or resource throws IllegalStateException before the dialog is shown.
     */
    public static Dialog showPermissionDialog(
            Activity activity,
            String layoutName,
            int selectedId,
            IntConsumer onSelected,
            String[] optionIds,
            String[] checkIds,
            int[] dialogIds
    ) {
        Objects.requireNonNull(activity, "activity");
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getResourceId(activity, "layout", layoutName));
        dialog.setCancelable(true);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The transparent
            // ColorDrawable lets the layout's own background show instead of the default dialog
            // frame.
            dialogWindow.setLayout(-1, -2);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.setDimAmount(0.82f);
            dialogWindow.setAttributes(layoutParams);
        }
        MyThemeLinearLayout[] optionLayouts = new MyThemeLinearLayout[optionIds.length];
        ImageView[] checkViews = new ImageView[checkIds.length];
        for (int index = 0; index < optionIds.length; index++) {
            optionLayouts[index] = (MyThemeLinearLayout) findDialogView(
                    dialog,
                    activity,
                    optionIds[index],
                    MyThemeLinearLayout.class
            );
            checkViews[index] = (ImageView) findDialogView(
                    dialog,
                    activity,
                    checkIds[index],
                    ImageView.class
            );
        }
        ImageView closeButton = (ImageView) findDialogView(
                dialog,
                activity,
                "imgCloseDialog",
                ImageView.class
        );
        // The four color ids are resolved once and shared with each click listener, so the first
        // paint and every repaint after a selection use the same colors.
        int lightSelectedColorId = getResourceId(activity, "color", "dialog_back_blue_light_theme");
        int darkSelectedColorId = getResourceId(activity, "color", "dialog_back_blue_dark_theme");
        int lightNormalColorId = getResourceId(activity, "color", "black_5");
        int darkNormalColorId = getResourceId(activity, "color", "white_5");
        // Paints the initial selection before any listener is attached.
        updateDialogItems(
                optionLayouts,
                checkViews,
                dialogIds,
                selectedId,
                lightSelectedColorId,
                darkSelectedColorId,
                lightNormalColorId,
                darkNormalColorId
        );
        closeButton.setOnClickListener(new DismissClickListener(dialog, 10));
        for (int index = 0; index < optionLayouts.length; index++) {
            // Each row's listener receives its own value from dialogIds at the same index,
            // together with the shared arrays it needs to repaint every row.
            int optionId = dialogIds[index];
            optionLayouts[index].setOnClickListener(new DialogOptionClickListener(
                    onSelected,
                    optionId,
                    optionLayouts,
                    checkViews,
                    dialogIds,
                    lightSelectedColorId,
                    darkSelectedColorId,
                    lightNormalColorId,
                    darkNormalColorId,
                    dialog
            ));
        }
        dialog.setOnDismissListener(new DismissListener2(
                closeButton,
                optionLayouts,
                dialog,
                2
        ));
        dialog.show();
        return dialog;
    }

    /**
     * Example with baseWidth 100 and no stored values: maxWidth is 150, the default slider percent
     * is computePercentage(120, 100, 150) = 40, and adaptiveWidth is lerpPercent(40, 100, 150) =
     * 120. When the status or call level is 0, the call width lerpPercent(91, 125, 185) = 179
     * applies, and max(179, 120) = 179 is returned. With baseWidth 0 the percentage divides by
     * zero, gives NaN, and casts to 0.
     */
    public static int computeNotchWidth(
            NotchSettings themeSettings,
            int baseWidth,
            int statusLevel,
            int callLevel,
            boolean duoEnabled
    ) {
        Objects.requireNonNull(themeSettings, "preferences");
        int storedWidth = ((SharedPreferences) themeSettings.primary).getInt("notchWidth", baseWidth);
        int maxWidth = (int) (baseWidth * 1.5f);
        int defaultWidth = computePercentage(
                (int) (baseWidth * 1.2f),
                baseWidth,
                maxWidth
        );
        SharedPreferences prefs = (SharedPreferences) themeSettings.secondary;
        // The slider value interpolates between max(base, stored) and max(stored, max). If the
        // stored width is already above 150% of base, both bounds equal it and the slider has no
        // effect.
        int adaptiveWidth = lerpPercent(
                prefs.getInt("key_notch_width_extra", defaultWidth),
                Math.max(baseWidth, storedWidth),
                Math.max(storedWidth, maxWidth)
        );
        // Triple-single mode replaces the slider result. With duo enabled it uses the larger of
        // the stored width and the triple-single width; without duo it uses the stored width.
        if (CookUtils.isTripleSingleEnabled(prefs)) {
            adaptiveWidth = duoEnabled
                    ? Math.max(storedWidth, prefs.getInt(
                    "cook_triple_single_width_v1",
                    storedWidth
            ))
                    : storedWidth;
        }
        // The call widening runs after the triple-single choice, so it can still push the width
        // above that value.
        if (statusLevel == 0 || callLevel == 0) {
            int callMinWidth = (int) (baseWidth * 1.25f);
            int callMaxWidth = (int) (baseWidth * 1.85f);
            // Example for base 100: min 125 and max 185. The default 180 maps to (55 / 60) * 100 =
            // 91.67, which truncates to 91%.
            int callDefaultWidth = (int) (baseWidth * 1.8f);
            int callWidth = lerpPercent(
                    prefs.getInt(
                            "key_call_notch_width_extra",
                            computePercentage(callDefaultWidth, callMinWidth, callMaxWidth)
                    ),
                    callMinWidth,
                    callMaxWidth
            );
            adaptiveWidth = Math.max(callWidth, adaptiveWidth);
        }
        return adaptiveWidth;
    }

    /**
     * Dismisses the runtime's presenter only when it currently has a view. With no scroller,
     * tagged view or runtime, nothing happens.
     */
    public static void collapseCookDuoAnimation() {
        View notchLayoutView = AppHolder.getScroller();
        View cookDuoView = notchLayoutView == null ? null : notchLayoutView.findViewWithTag("cook_duo_runtime");
        if (cookDuoView instanceof CookDuoView) {
            CookDuoView duoView = (CookDuoView) cookDuoView;
            NotchController runtime = duoView.runtime;
            if (runtime != null) {
                NotchPresenter presenter = runtime.vectorController;
                if (presenter.hasView()) {
                    presenter.dismiss(false);
                }
            }
        }
    }

    /**
     * Checks run in order and any failure ends the call: the scroller's current function code must
     * be 22, the touch must fall inside the notch, and no presenter may be current. Then it
     * vibrates, attaches the runtime lazily, requires the runtime to be visible, and checks again
     * on the runtime's own scroller that the code is 22, that it is showing on the lockscreen, and
     * that the presenter has no view. Only after all of that does it present.
     */
    public static void updateRuntimeTouch(float x) {
        DynamicNotchScroller notch = AppHolder.getScroller();
        boolean isModeCook = notch != null && notch.getCurrentDynamicFunction() != null
                && notch.getCurrentDynamicFunction().code == 22;
        boolean effectDuoTriple = notch != null && CookUtils.isTripleIslandActive(getStatusPrefs(notch.getContext()));
        if (notch != null && effectDuoTriple) {
            notch.getContext();
        }
        if (!isModeCook) {
            return;
        }
        // A NaN x skips the hit test, so a caller can pass NaN to request presentation wherever
        // the touch was.
        if (!Float.isNaN(x) && !isPointInNotch(x)) {
            notch.getContext();
            return;
        }
        // While a presenter is current, further taps are ignored and do not vibrate.
        if (NotchPresenter.current != null) {

            if (notch != null) {
                notch.getContext();
            }
            return;
        }

        if (notch == null) {
            return;
        }
        // The vibration comes before the runtime is attached or checked for visibility, so a tap
        // that reaches this point vibrates even if nothing is presented afterwards.
        Haptics.vibrateOnTap(notch.getContext());
        View subView = notch.findViewWithTag("cook_duo_runtime");
        boolean isCookDuoView = subView instanceof CookDuoView;
        if (isCookDuoView && ((CookDuoView) subView).runtime == null) {
            attachRuntime((CookDuoView) subView);
        }
        if (!(isCookDuoView && ((CookDuoView) subView).runtime != null)) {
            notch.getContext();
            return;
        }
        NotchController runtime = ((CookDuoView) subView).runtime;
        if (!runtime.isVisibleNow()) {
            return;
        }
        DynamicNotchScroller parentNotch = runtime.scroller;
        boolean parentModecook = parentNotch.getCurrentDynamicFunction() != null
                && parentNotch.getCurrentDynamicFunction().code == 22;
        boolean isShow = runtime.isShowingOnLockscreen();
        boolean hasTargetedViews = runtime.vectorController.hasView();
        if (!parentModecook || !isShow || hasTargetedViews) {
            runtime.view.getContext();
            return;
        }
        boolean isNotchExpand = runtime.isShowingOnLockscreen();
        if (isNotchExpand && parentNotch.getCurrentDynamicFunction() != null
                && parentNotch.getCurrentDynamicFunction().code == 22) {
            runtime.vectorController.present(parentNotch, runtime, 1, false, true, null);
        }
        runtime.view.getContext();
    }

    /**
     * Reads one attribute from the platform Animation_Activity style and returns -1 when it has no
     * resource. The TypedArray is recycled because the framework pools these arrays.
     */
    public static int getStyleResourceId(Context context, int attr) {
        TypedArray attributes = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{attr});
        int resourceId = attributes.getResourceId(0, -1);
        attributes.recycle();
        return resourceId;
    }

    /**
     * toDebugString for the app's own continuations: a ReusableDispatchContinuation uses its own
     * toString, others their toString plus an identity hash in hex, or the class name if toString
     * throws.
     */
    public static final String describeObject(Object target) {
        if (target instanceof ReusableDispatchContinuation) {
            return target.toString();
        }
        try {
            // The concatenation calls toString, and that is what may throw. hexAddress uses the
            // identity hash, so an overridden hashCode cannot change the suffix.
            return target + "@" + hexAddress(target);
        } catch (Throwable e) {
            return target.getClass().getName() + "@" + hexAddress(target);
        }
    }

    /**
     * DispatchedContinuation uses its own toString. Other targets get their toString plus an identity
     * hash in hex. If toString throws, the class name is used in its place.
     */
    public static final String toDebugString(Continuation<?> target) {
        if (target instanceof DispatchedContinuation) {
            return target.toString();
        }
        Object result;
        try {
            result = target + "@" + hexAddress(target);
        } catch (Throwable e) {
            // The exception is captured as a Kotlin Result failure, and exceptionOrNull below
            // picks the fallback string in its place.
            result = ResultKt.createFailure(e);
        }
        return (String) (ResultUtils.exceptionOrNull(result) != null
                ? target.getClass().getName() + "@" + hexAddress(target) : result);
    }

    /**
     * Starting an activity from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK,
     * which is added to the caller's intent object itself. Every Throwable, such as
     * ActivityNotFoundException, SecurityException, or a NullPointerException from a null context,
     * becomes false.
     */
    public static boolean tryStartActivity(Context context, Intent intent) {
        if (intent == null) return false;
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * When min is greater than max, min wins: coerceIn(5, 10, 0) gives max(10, 0) = 10.
     */
    public static int coerceIn(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Maps value to its position between min and max, truncated toward zero and clamped to 0..100.
     * Example: (120, 100, 150) gives 20 / 50 = 0.4, which is 40. When max equals min, a value
     * above it gives +Infinity and clamps to 100, while an equal value gives NaN and a lower value
     * gives -Infinity, both of which end up as 0.
     */
    public static int computePercentage(int value, int min, int max) {
        int range = max - min;
        float ratio = (float) (value - min) / range;
        int percent = (int) (ratio * 100f);
        return Math.max(0, Math.min(100, percent));
    }

    /**
     * Accepts the touch (true) when there is no duo view, when its visible bounds are empty, or
     * when their screen width is not positive. The hit test is therefore only strict when the duo
     * view is actually on screen.
     */
    public static boolean isPointInNotch(float x) {
        View notchLayoutView = AppHolder.getScroller();
        View cookDuoView = notchLayoutView == null ? null : notchLayoutView.findViewWithTag("cook_duo_runtime");
        if (cookDuoView instanceof CookDuoView) {
            CookDuoView duoView = (CookDuoView) cookDuoView;
            duoView.updateVisibleBounds();
            Rect bounds = duoView.visibleBounds;
            if (!bounds.isEmpty()) {
                int[] location = new int[2];
                duoView.getLocationOnScreen(location);
                boolean clockShown = CallLabels.shouldShowClock(getStatusPrefs(duoView.getContext()));
                SharedPreferences prefs = getStatusPrefs(duoView.getContext());
                boolean isSwap = prefs != null && prefs.getBoolean("swap_modules", false);
                // The view-local bounds are moved to screen x by adding the view's screen left.
                // Example: bounds 10..110 at screen x 200 give 210..310 with center 260. With the
                // clock shown all of 210..310 counts; without it, 260..310 counts, or 210..260
                // when the modules are swapped.
                float leftPadding = bounds.left + location[0];
                float rightPadding = location[0] + bounds.right;
                if (rightPadding <= leftPadding) return true;
                float centerPadding = (leftPadding + rightPadding) / 2.0F;
                // Without the clock only one half of the notch accepts touches; which half depends on the module swap
                float minPadding = !clockShown && !isSwap ? centerPadding : leftPadding;
                float maxPadding = !clockShown && isSwap ? centerPadding : rightPadding;
                return x >= minPadding && x <= maxPadding;
            }
        }
        return true;
    }

    /**
     * For each known vendor id, powerMode chooses the power-usage screen and otherwise the
     * background-start screen. Where two components are listed, the second is tried only if the
     * first fails to start. Any other vendor id returns false without starting anything.
     */
    public static boolean openVendorBatteryPage(Context context, boolean powerMode) {
        int vendorId = DeviceInfo2.getVendorId();
        if (vendorId == 2) {
            if (powerMode) {
                return openVendorComponent(
                        context,
                        "com.iqoo.powersaving",
                        "com.iqoo.powersaving.PowerSavingManagerActivity"
                ) || openVendorComponent(
                        context,
                        "com.vivo.abe",
                        "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity"
                );
            }
            return openVendorComponent(
                    context,
                    "com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"
            ) || openVendorComponent(
                    context,
                    "com.iqoo.secure",
                    "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"
            );
        }
        if (vendorId == 3) {
            if (powerMode) {
                return openVendorComponent(
                        context,
                        "com.oplus.battery",
                        "com.oplus.powermanager.fuelgaue.PowerUsageModelActivity"
                ) || openVendorComponent(
                        context,
                        "com.coloros.oppoguardelf",
                        "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"
                );
            }
            return openVendorComponent(
                    context,
                    "com.oplus.safecenter",
                    "com.oplus.safecenter.permission.startup.StartupAppListActivity"
            ) || openVendorComponent(
                    context,
                    "com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity"
            );
        }
        if (vendorId == 4) {
            return openVendorComponent(
                    context,
                    "com.huawei.systemmanager",
                    powerMode
                            ? "com.huawei.systemmanager.power.ui.HwPowerManagerActivity"
                            : "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
            );
        }
        if (vendorId == 5) {
            return openVendorComponent(
                    context,
                    "com.hihonor.systemmanager",
                    powerMode
                            ? "com.hihonor.systemmanager.power.ui.HwPowerManagerActivity"
                            : "com.hihonor.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
            );
        }
        return false;
    }

    /**
     * With the preference on (default true) weather is always visible. With it off, weather is
     * visible only when the keyguard is known to be unlocked. A null context, a missing
     * KeyguardManager, or any RuntimeException hides it. The timePrefs parameter shadows the
     * static field of the same name.
     */
    public static boolean isWeatherVisibleOnLock(Context context, SharedPreferences timePrefs, String weatherKey) {
        try {
            if (!timePrefs.getBoolean(weatherKey, true)) {
                KeyguardManager keyguardManager = context == null
                        ? null
                        : context.getSystemService(KeyguardManager.class);
                Boolean isLocked = keyguardManager != null
                        ? Boolean.valueOf(keyguardManager.isKeyguardLocked())
                        : null;
                // Boolean.FALSE.equals(null) is false, so an unknown lock state is treated as
                // locked and hides the weather.
                if (!Boolean.FALSE.equals(isLocked)) {
                    return false;
                }
            }
            return true;
        } catch (RuntimeException exception) {
            return false;
        }
    }

    public static boolean openVendorComponent(Context context, String packageName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        // The app's package name is placed under all three extra keys. The log line is written
        // only when the start succeeded.
        String packageNameValue = context.getPackageName();
        intent.putExtra("packageName", packageNameValue);
        intent.putExtra("extra_pkgname", packageNameValue);
        intent.putExtra("pkg_name", packageNameValue);
        boolean started = tryStartActivity(context, intent);
        if (started) {
            Log.i("CookCompat", "opened vendor settings component=" + packageName + "/" + className);
        }
        return started;
    }

    /**
     * On the first call, blue_noise is decoded and redrawn at alpha 38 of 255 (about 15%) into an
     * ARGB bitmap, which is then tiled by a repeating shader. SRC_ATOP lays noise only over pixels
     * the canvas already has, so transparent areas stay transparent. Later calls reuse the paint,
     * and the context is read only on that first call.
     */
    public static void drawNoiseOverlay(Canvas canvas, Context context, int width, int height) {
        if (noisePaint == null) {
            Bitmap decodedNoise = BitmapFactory.decodeResource(context.getResources(), R.drawable.blue_noise);
            Bitmap fadedNoise = Bitmap.createBitmap(decodedNoise.getWidth(), decodedNoise.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas noiseCanvas = new Canvas(fadedNoise);
            Paint alphaPaint = new Paint();
            alphaPaint.setAlpha(38);
            noiseCanvas.drawBitmap(decodedNoise, 0.0f, 0.0f, alphaPaint);
            noisePaint = new Paint();
            noisePaint.setAntiAlias(true);
            noisePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            noisePaint.setShader(new BitmapShader(fadedNoise, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        canvas.drawRect(0.0f, 0.0f, width, height, noisePaint);
    }

    /**
     * The arrays run in parallel by index. Every row whose id equals selectedId gets the selected
     * tint and a visible check, and all other rows get the normal tint and a check set to GONE,
     * which takes no space. The dark or light color is chosen per row from that row's context. A
     * color id of 0 leaves that row's tint unchanged.
     */
    public static void updateDialogItems(
            MyThemeLinearLayout[] optionLayouts,
            ImageView[] checkViews,
            int[] optionIds,
            int selectedId,
            int lightSelectedColorId,
            int darkSelectedColorId,
            int lightNormalColorId,
            int darkNormalColorId
    ) {
        for (int index = 0; index < optionLayouts.length; index++) {
            boolean isSelected = optionIds[index] == selectedId;
            View optionLayout = optionLayouts[index];
            int backgroundId = isSelected ? lightSelectedColorId : lightNormalColorId;
            int darkBackgroundId = isSelected ? darkSelectedColorId : darkNormalColorId;
            if (AppSupport.isDarkMode(optionLayout.getContext())) {
                backgroundId = darkBackgroundId;
            }
            if (backgroundId != 0) {
                optionLayout.setBackgroundTintList(ColorStateList.valueOf(optionLayout.getResources()
                        .getColor(backgroundId, optionLayout.getContext().getTheme())));
            }
            checkViews[index].setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hiding uses INVISIBLE, so the view keeps its layout space. On show, the pending fields are
     * read and cleared before anything is posted, so a second show call finds them empty and does
     * not post again. The deferred action runs in a later main-looper message. It needs a
     * scroller, a controller and an owner, while the geometry may be null.
     */
    public static void setRuntimeHidden(boolean hidden) {
        NotchPresenter presenter = NotchPresenter.current;
        if (presenter != null && presenter.view != null) {
            presenter.view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
        if (!hidden) {
            DynamicNotchScroller pendingScroller = NotchPresenter.pendingScroller;
            NotchController pendingController = NotchPresenter.pendingEvent;
            int pendingId = NotchPresenter.pendingMode;
            BatteryState pendingInfo = NotchPresenter.pendingGeometry;
            NotchPresenter presenterToClear = NotchPresenter.pendingOwner;
            NotchPresenter.pendingScroller = null;
            NotchPresenter.pendingEvent = null;
            NotchPresenter.pendingGeometry = null;
            NotchPresenter.pendingOwner = null;
            if (pendingScroller != null && pendingController != null && presenterToClear != null) {
                new Handler(Looper.getMainLooper()).post(new DeferredAction3(
                        presenterToClear,
                        pendingScroller,
                        pendingController,
                        pendingId,
                        pendingInfo
                ));
            }
        }
    }

    /**
     * Does nothing when a runtime already exists. A runtime is created only when the view sits in
     * a FlexibleRelativeLayout inside a DynamicNotchScroller that has an interaction host;
     * otherwise runtime stays null, and callers such as updateRuntimeTouch check for that.
     */
    public static void attachRuntime(CookDuoView cookDuoView) {
        if (cookDuoView.runtime != null) {
            return;
        }
        if (!(cookDuoView.getParent() instanceof FlexibleRelativeLayout)) {
            cookDuoView.getContext();
            return;
        }
        FlexibleRelativeLayout layoutView = (FlexibleRelativeLayout) cookDuoView.getParent();
        if (!(layoutView.getParent() instanceof DynamicNotchScroller)) {
            cookDuoView.getContext();
            return;
        }
        DynamicNotchScroller notch = (DynamicNotchScroller) layoutView.getParent();
        if (notch.getInteractionHost() == null) {
            cookDuoView.getContext();
            return;
        }
        cookDuoView.runtime = new NotchController(cookDuoView, layoutView, notch);
        cookDuoView.getContext();
        NotchController runtime = cookDuoView.runtime;
        SharedPreferences duoPreferences = runtime.defaultPrefs;
        // The migration runs before the runtime is registered as a listener on the three prefs,
        // and applyState runs last so that the runtime starts from the current values.
        RenderHelper.migrateEventEndMode(duoPreferences);
        duoPreferences.registerOnSharedPreferenceChangeListener(runtime);
        runtime.smartPrefs.registerOnSharedPreferenceChangeListener(runtime);
        runtime.timePrefs.registerOnSharedPreferenceChangeListener(runtime);
        runtime.applyState();
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Example: left 100, width 200, x 250 and step 0.25 give fraction "0.75", which is exactly 3
     * steps and snaps to 0.75. With tag 2 the result is 2 - (1 - 0.75) = 1.75. Both values pass
     * through "#.##", so results carry at most two decimals. The view's tag must be an Integer, or
     * the cast fails.
     */
    public static float snapToStep(View stepView, float step, float x) {
        if (CompatHelper.decimalFormat == null) {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
            symbols.setDecimalSeparator('.');
            CompatHelper.decimalFormat = new DecimalFormat("#.##", symbols);
        }
        NumberFormat format = CompatHelper.decimalFormat;
        float snapped = Math.round(Float.parseFloat(format.format((x - stepView.getLeft()) / stepView.getWidth())) / step) * step;
        return Float.parseFloat(format.format(((Integer) stepView.getTag()).intValue() - (1.0F - snapped)));
    }

    /**
     * Before the user's first unlock, credential-encrypted storage cannot be read, so the prefs
     * come from device-protected storage. Three files are opened, but only "time_pref_key" feeds
     * the result. A null context throws IllegalArgumentException.
     */
    public static boolean isWeatherOnLockScreenEnabled(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is required");
        }
        UserManager userManager = context.getSystemService(UserManager.class);
        Context storageContext;
        if (userManager != null && userManager.isUserUnlocked()) {
            storageContext = context;
        } else {
            storageContext = context.createDeviceProtectedStorageContext();
        }
        storageContext.getSharedPreferences("mySmartPreference", 4);
        SharedPreferences timePreferences = storageContext.getSharedPreferences("time_pref_key", 0);
        storageContext.getSharedPreferences("cook_privacy_indicator_preferences", 0);
        return isWeatherVisibleOnLock(context, timePreferences, "key_weather_in_lock_screen");
    }

    /**
     * Below API 33, POST_NOTIFICATIONS is answered from whether notifications are enabled: 0
     * (PERMISSION_GRANTED) or -1 (PERMISSION_DENIED). Every other case checks the permission for
     * this process's pid and uid. A null permission throws NullPointerException.
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, permission)) {
            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                return 0;
            }
            return -1;
        }
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    /**
     * Example: height 2000 and width 1000 give (50, 350, 450). The first value comes from the
     * height, the other two are 35% and 45% of the width.
     */
    public static IntTriple computeSizesForConfiguration(NotchInfo configuration) {
        Objects.requireNonNull(configuration, "configuration");
        return new IntTriple(
                roundToInt(configuration.height * 0.025),
                roundToInt(configuration.width * 0.35),
                roundToInt(configuration.width * 0.45)
        );
    }

    /**
     * Only works before API 28, where the platform has no unhandled-key dispatch; from API 28 it
     * always returns false. The manager lives as a tag on the root view and is created on first
     * use. The same KeyEvent object is handled once: a repeat call with it returns false. A key-up
     * removes that key code's view mapping after using it. Once a view is mapped, the result is
     * true even if the view is detached or no listener handled the key.
     */
    public static boolean handleUnhandledKey(View rootView, KeyEvent event) {
        WeakHashMap<?, ?> tagCache = ViewTagCache.tags;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            ArrayList<?> listeners = UnhandledKeyFinder.LISTENERS;
            UnhandledKeyFinder manager = (UnhandledKeyFinder) rootView.getTag(R.id.tag_unhandled_key_event_manager);
            Reference viewRef = null;
            if (manager == null) {
                manager = new UnhandledKeyFinder();
                manager.keyedViews = null;
                manager.tags = null;
                manager.focusedRef = null;
                rootView.setTag(R.id.tag_unhandled_key_event_manager, manager);
            }
            Reference lastEventRef = manager.focusedRef;
            if (lastEventRef == null || lastEventRef.get() != event) {
                manager.focusedRef = new WeakReference<>(event);
                if (manager.tags == null) {
                    manager.tags = new SparseArray<>();
                }
                SparseArray tags = manager.tags;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    int index = tags.indexOfKey(event.getKeyCode());
                    if (index >= 0) {
                        viewRef = (WeakReference) tags.valueAt(index);
                        tags.removeAt(index);
                    }
                }
                if (viewRef == null) {
                    viewRef = (WeakReference) tags.get(event.getKeyCode());
                }
                if (viewRef != null) {
                    View eventView = (View) viewRef.get();
                    if (eventView != null && eventView.isAttachedToWindow()) {
                        ArrayList<?> viewListeners = (ArrayList<?>) eventView.getTag(
                                R.id.tag_unhandled_key_listeners
                        );
                        if (viewListeners != null) {
                            // Listeners are asked from last to first until one handles the key.
                            for (int lastIndex = viewListeners.size() - 1; lastIndex >= 0; lastIndex--) {
                                if (((ViewCompat.OnUnhandledKeyEventListenerCompat) viewListeners.get(lastIndex)).onUnhandledKeyEvent(eventView, event)) {
                                    break;
                                }
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null component gives false, and from API 28 the component does everything. Before that,
     * the Activity branch follows the platform order: onUserInteraction, the menu key to the
     * action bar, the window, unhandled-key listeners on the decor view, and finally
     * KeyEvent.dispatch to the activity. A Dialog first goes to its own OnKeyListener, which is
     * read from the private mOnKeyListener field. Any other callback tries the root view's
     * unhandled-key listeners before the component.
     */
    public static boolean dispatchKeyEventCompat(
            KeyEventDispatcher.Component dispatcherCompat,
            View rootView,
            Window.Callback callback,
            KeyEvent event
    ) {
        if (dispatcherCompat != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return dispatcherCompat.superDispatchKeyEvent(event);
            } else if (callback instanceof Activity) {
                Activity activity = (Activity) callback;
                activity.onUserInteraction();
                Window window = activity.getWindow();
                if (window.hasFeature(Window.FEATURE_ACTION_BAR)) {
                    ActionBar actionBar = activity.getActionBar();
                    if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                            && actionBar != null) {
                        // The flag is set even when the lookup fails, so a missing method is
                        // looked up only once per process.
                        if (!menuKeyLookedUp) {
                            try {
                                onMenuKeyEventMethod = actionBar.getClass().getMethod("onMenuKeyEvent", KeyEvent.class);
                            } catch (NoSuchMethodException exception) {
                            }
                            menuKeyLookedUp = true;
                        }
                        boolean actionBarHandled = false;
                        if (onMenuKeyEventMethod != null) {
                            try {
                                Object result = onMenuKeyEventMethod.invoke(actionBar, event);
                                if (result != null) {
                                    // A failed reflective call, or a null return, counts as not
                                    // handled, and the key continues to the window.
                                    actionBarHandled = (Boolean) result;
                                }
                            } catch (IllegalAccessException exception) {
                            } catch (InvocationTargetException exception) {
                            }
                        }
                        if (actionBarHandled) {
                            return true;
                        }
                    }
                }
                if (!window.superDispatchKeyEvent(event)) {
                    View decorView = window.getDecorView();
                    if (!ViewTagCache.dispatchUnhandledKey(decorView, event)) {
                        // KeyEvent.dispatch calls the receiver's onKeyDown, onKeyUp and related
                        // callbacks. The decor view's dispatcher state lets it track long presses
                        // across events.
                        return event.dispatch(
                                activity,
                                decorView != null ? decorView.getKeyDispatcherState() : null,
                                activity
                        );
                    }
                }
                return true;
            } else if (!(callback instanceof Dialog)) {
                return rootView != null && ViewTagCache.dispatchUnhandledKey(rootView, event)
                        || dispatcherCompat.superDispatchKeyEvent(event);
            } else {
                Dialog dialog = (Dialog) callback;
                if (!dialogKeyFieldLookedUp) {
                    try {
                        dialogOnKeyListenerField = Dialog.class.getDeclaredField("mOnKeyListener");
                        dialogOnKeyListenerField.setAccessible(true);
                    } catch (NoSuchFieldException exception) {
                    }
                    dialogKeyFieldLookedUp = true;
                }
                DialogInterface.OnKeyListener dialogListener = null;
                if (dialogOnKeyListenerField != null) {
                    try {
                        dialogListener = (DialogInterface.OnKeyListener) dialogOnKeyListenerField.get(dialog);
                    } catch (IllegalAccessException exception) {
                    }
                }
                if (dialogListener != null
                        && dialogListener.onKey(dialog, event.getKeyCode(), event)) {
                    return true;
                }
                Window win = dialog.getWindow();
                if (win.superDispatchKeyEvent(event)) {
                    return true;
                }
                View decorView = win.getDecorView();
                if (ViewTagCache.dispatchUnhandledKey(decorView, event)) {
                    return true;
                }
                return event.dispatch(
                        dialog,
                        decorView != null ? decorView.getKeyDispatcherState() : null,
                        dialog
                );
            }
        } else {
            return false;
        }
    }

    /**
     * The threshold is the longer side divided by 1.7, and the result is true when the shorter
     * side is larger, meaning the shape is squarer than 1.7:1. Example: 1080x1920 gives threshold
     * 1129, and 1080 is not above it, so false. 1600x2000 gives threshold 1176, so true. Argument
     * order does not matter.
     */
    public static boolean isAspectExceeded(int firstDimension, int secondDimension) {
        int aspectRatio = 17;
        int max;
        int min;
        if (firstDimension > secondDimension) {
            max = firstDimension;
            min = secondDimension;
        } else {
            max = secondDimension;
            min = firstDimension;
        }
        int threshold = roundToInt(max / (aspectRatio / 10.0));
        return min > threshold;
    }

    /**
     * Returns four values, chosen and reordered by edge; any edge other than 1, 2 or 3 takes the
     * default layout. Example: containerWidth 1080, offset1 300 and margin 10 give
     * centeredPosition (780 / 2) + 10 = 400. The default is {400, scaledB, 300, scaledA}, and edge
     * 1 is {scaledB, 1080 - 400 - 300 = 380, scaledA, 300}. Edges 2 and 3 also use containerHeight
     * - scaledB - scaledA.
     */
    public static int[] computeSlotOffsets(
            int edge,
            int containerWidth,
            int containerHeight,
            int offset1,
            int scaledA,
            int margin,
            int scaledB
    ) {
        int centeredPosition = (containerWidth - offset1) / 2 + margin;
        switch (edge) {
            case 1:
                return new int[]{scaledB, containerWidth - centeredPosition - offset1, scaledA, offset1};
            case 2:
                return new int[]{containerWidth - centeredPosition - offset1, containerHeight - scaledB - scaledA, offset1, scaledA};
            case 3:
                return new int[]{(containerHeight - scaledB) - scaledA, centeredPosition, scaledA, offset1};
            default:
                return new int[]{centeredPosition, scaledB, offset1, scaledA};
        }
    }

    /**
     * No clamping: 150 extrapolates beyond highValue. The cast truncates toward zero, so
     * lerpPercent(91, 125, 185) = 179.6 becomes 179.
     */
    public static int lerpPercent(int percent, int lowValue, int highValue) {
        double fraction = percent / 100.0;
        return (int) (lowValue + (highValue - lowValue) * fraction);
    }

    /**
     * The smallest of 111dp in pixels, the saved width, and the height from computeNotchHeight.
     * Example at density 3 with saved width 300 and height 102: min(333, min(300, 102)) = 102.
     */
    public static int computeNotchMaxWidth(
            NotchSettings preferences,
            NotchInfo configuration,
            float scale,
            int baseWidth,
            float density
    ) {
        Objects.requireNonNull(preferences, "preferences");
        int savedWidth = ((SharedPreferences) preferences.primary).getInt("notchWidth", baseWidth);
        int baseWidthMax = CompatHelper.roundFloat(111 * density);
        int maxHeightLimit = computeNotchHeight(preferences, configuration, scale);
        return Math.min(baseWidthMax, Math.min(savedWidth, maxHeightLimit));
    }

    /**
     * Returns null while no context has been given or opening keeps failing; failures are
     * swallowed and the next call tries again. After the first success the cached instance is
     * always returned and the context is ignored.
     */
    public static SharedPreferences getTimePrefs(Context context) {
        if (context != null && timePrefs == null) {
            try {
                UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
                Context storageContext = userManager != null && userManager.isUserUnlocked()
                        ? context
                        : context.createDeviceProtectedStorageContext();
                timePrefs = storageContext.getSharedPreferences("time_pref_key", 0);
            } catch (Exception e) {
            }
        }
        return timePrefs;
    }

    /**
     * Installs the packaged baseline profile into the reference profile of this app and records
     * the outcome, through the profile installer. Without saveResultToDeviceProtectedStorage an
     * install already done for this build is skipped; with it, the marker of the last install is
     * removed first, so the profile is always written again.
     */
    public static void installProfile(
            Context context,
            Executor host,
            final ProfileInstaller.DiagnosticsCallback view,
            final boolean saveResultToDeviceProtectedStorage
    ) {
        if (saveResultToDeviceProtectedStorage) {
            // The result of delete is not checked, so a missing marker file is not an error.
            new File(context.getFilesDir(), "profileinstaller_profileWrittenFor_lastUpdateTime.dat").delete();
        }
        ProfileInstaller.writeProfile(context, host, view);
    }

    /**
     * Uses the drawable's current child (getCurrent). A BitmapDrawable hands over its own bitmap,
     * which is wrapped with smallCache so that releasing it cannot put the drawable's bitmap into
     * the caller's pool. An Animatable gives a null bitmap. Any other drawable is drawn into a
     * bitmap taken from the caller's pool. When Target.SIZE_ORIGINAL (Integer.MIN_VALUE) meets a
     * missing intrinsic size, only a warning is logged and the bitmap stays null;
     * BitmapResource.obtain returns null for a null bitmap.
     */
    public static BitmapResource drawableToBitmap(BitmapPool pool, Drawable drawable, int finalTargetWidth, int finalTargetHeight) {
        Bitmap result = null;
        Drawable current = drawable.getCurrent();
        boolean recyclable = false;

        if (current instanceof BitmapDrawable) {
            result = ((BitmapDrawable) current).getBitmap();
        } else if (current instanceof Animatable) {
            result = null;
        } else {
            if (finalTargetWidth == Integer.MIN_VALUE && current.getIntrinsicWidth() <= 0) {
                if (Log.isLoggable("DrawableToBitmap", 5)) {
                    Log.w("DrawableToBitmap",
                            "Unable to draw " + current + " to Bitmap with Target.SIZE_ORIGINAL because the Drawable has no intrinsic width");
                }
            } else if (finalTargetHeight == Integer.MIN_VALUE && current.getIntrinsicHeight() <= 0) {
                if (Log.isLoggable("DrawableToBitmap", 5)) {
                    Log.w("DrawableToBitmap",
                            "Unable to draw " + current + " to Bitmap with Target.SIZE_ORIGINAL because the Drawable has no intrinsic height");
                }
            } else {

                // An intrinsic size beats the target size. Example: target 200x200 with intrinsic
                // width 48 and intrinsic height -1 gives a 48x200 bitmap.
                int width = finalTargetWidth;
                if (current.getIntrinsicWidth() > 0) {
                    width = current.getIntrinsicWidth();
                }

                int height = finalTargetHeight;
                if (current.getIntrinsicHeight() > 0) {
                    height = current.getIntrinsicHeight();
                }
                // Drawing happens under Glide's shared bitmap-drawable lock, and the finally block
                // releases it even if draw throws.
                Lock lock = TransformationUtils.getBitmapDrawableLock();
                lock.lock();
                result = pool.get(width, height, Bitmap.Config.ARGB_8888);
                try {
                    Canvas canvas = new Canvas(result);
                    current.setBounds(0, 0, width, height);
                    current.draw(canvas);
                    // Detaching the bitmap from the canvas leaves the canvas holding no reference
                    // to a bitmap that the pool may later reuse.
                    canvas.setBitmap(null);
                } finally {
                    lock.unlock();
                }
            }

            recyclable = true;
        }
        BitmapPool poolToUse = recyclable ? pool : smallCache;
        return BitmapResource.obtain(result, poolToUse);
    }

    /**
     * The default height is round(scale * 34), and a stored "notchHeight" replaces it. Only a
     * configuration that is both folded and wide multiplies by 1.45, truncated. Example: scale 3
     * gives 102, and folded plus wide gives 147.9, which becomes 147.
     */
    public static int computeNotchHeight(NotchSettings themeSettings, NotchInfo configuration, float scale) {
        Objects.requireNonNull(themeSettings, "preferences");
        Objects.requireNonNull(configuration, "configuration");
        int height = Math.round(scale * 34.0F);
        int rawHeight = ((SharedPreferences) themeSettings.primary).getInt("notchHeight", height);
        float heightMultiplier = configuration.isFolded && configuration.isWide ? 1.45F : 1.0f;
        return (int) (rawHeight * heightMultiplier);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        // The cache and inflation described above are ResourcesCompat's own.
        return ResourcesCompat.getColorStateList(context.getResources(), resId, context.getTheme());
    }

    /**
     * Uses the identity hash in hex without leading zeros, so an overridden hashCode on the object
     * has no effect.
     */
    public static final String hexAddress(Object value) {
        return Integer.toHexString(System.identityHashCode(value));
    }

    /**
     * Returns how far half the container plus |edge| exceeds half the shorter screen side, as a
     * negative number, or 0 when it fits. Example: 1080x2400 gives 540; containerWidth 1000 with
     * edge -60 gives 540 - 560 = -20, and edge 0 gives 540 - 500, so 0.
     */
    public static int computeNotchOffset(
            int edge,
            int containerWidth,
            NotchInfo configuration
    ) {
        Objects.requireNonNull(configuration, "configuration");
        int availableSpace = Math.min(configuration.width, configuration.height) / 2;
        int halfEdge = Math.abs(edge);
        int delta = availableSpace - (containerWidth / 2 + halfEdge);
        return delta < 0 ? delta : 0;
    }

    /**
     * The size factor is 45 below 1448px, 46 minus 0.00133 per pixel above 1448 up to 2200, and 45
     * minus 0.01 per pixel above 2200; at exactly 1448 it is 46. Example width 2000: factor 46 -
     * 0.734 = 45.266, text round(2 * 45.266) = 91, margin 50, sound 140. Width 1080 gives (27, 49,
     * 76).
     */
    public static IntTriple computeSizesForWidth(int width) {
        double widthValue = width;
        double sizeFactor = 45.0;
        if (!(widthValue < 1448.0)) {
            double reduction;
            if (widthValue <= 2200.0) {
                reduction = (widthValue - 1448.0) * 133.0 / 100000.0;
                sizeFactor = 46.0;
            } else {
                reduction = (widthValue - 2200.0) * 10.0 / 1000.0;
            }
            sizeFactor -= reduction;
        }
        int nextMargin = roundToInt(0.025 * widthValue);
        int nextTextSize = roundToInt(widthValue / 1000.0 * sizeFactor);
        int nextSoundSize = roundToInt(widthValue * 0.07);
        return new IntTriple(nextMargin, nextTextSize, nextSoundSize);
    }

    /**
     * These five abstract members are the curve contract; the objects returned by createSpline are
     * the subclasses that implement them.
     */
    public abstract double[] getKnots();

    public abstract void evaluateInto(double x, double[] result);

    public abstract double evaluate(double x);

    public abstract void evaluateFloatInto(double x, float[] result);

    public abstract void evaluateDerivative(double x, double[] result);

    /**
     * A single knot always forces the constant curve, which holds knots[0] and values[0]. Type 0
     * builds a SplineCurve over all knots. Every other type builds a CurveInterpolator whose
     * slopes array has values[0].length zero-filled entries and which keeps references to the
     * given arrays rather than copies. values needs one row per knot.
     */
    public static CompatHelper createSpline(int type, double[] knots, double[][] values) {
        if (knots.length == 1) {
            type = 2;
        }
        if (type != 0) {
            if (type != 2) {
                CurveInterpolator curve = new CurveInterpolator();
                int length = values[0].length;
                curve.slopes = new double[length];
                curve.xs = knots;
                curve.values = values;
                if (length > 2) {
                    double previous = 0.0;
                    int index = 0;
                    while (index < knots.length) {
                        double current = values[index][0];
                        if (index > 0) {
                            Math.hypot(current - previous, current - previous);
                        }
                        index++;
                        previous = current;
                    }
                }
                return curve;
            }
            double time = knots[0];
            double[] value = values[0];
            ConstantCurve constantCurve = new ConstantCurve();
            constantCurve.time = time;
            constantCurve.value = value;
            return constantCurve;
        }
        return new SplineCurve(knots, values);
    }
}
