/*
 * Static helpers for the notch island. Multilingual word lists and case-insensitive matchers sort
 * call notification text and action labels. A gate built on the signature check and a
 * pending-permission marker decides whether DisplayActivity may run. Display and cutout
 * measurement produce a ThemeSnapshot, which applyConfiguration pushes into the shared orientation
 * owner. The gate runs in order: checkActivity calls checkVersionOrFinish, which uses the cached
 * isOfficialSignature result, and then either passes or calls requestDisplayPermission. That call
 * records a target and time in the cook_feature_authorization_gate preferences, which
 * hasPendingAuthorization later reads and expires.
 */
package app.notch

import android.app.Activity
import android.app.Notification
import android.app.Person
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.media.MediaMetadata
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.zentenix.notchscreenview.activity.PermissionActivity
import org.xmlpull.v1.XmlPullParser
import java.security.MessageDigest
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.telrevia.cook.R
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

// Call-related word lists, authorization gate checks, and settings and display helpers.
object CallLabels {
    /**
     * Cached result of isOfficialSignature, null until the first full check completes. Once it
     * holds true or false, later calls return it without reading the package again, so any
     * assignment to it from elsewhere changes what the gate reports.
     */
    var autoColorFlag: Boolean? = null
    private const val OFFICIAL_PACKAGE = "com.telrevia.cook"
    /**
     * Lowercase hex SHA-256 of the single expected signing certificate, compared by exact string
     * equality in isOfficialSignature.
     */
    private const val OFFICIAL_SIGNATURE_SHA256 = "b7b05ae52cc3d53f8af8d269e229cb0da5a44239a92274706eb090bae6832c02"
    /**
     * Preference file read by hasPendingAuthorization and written by requestDisplayPermission.
     * clearPendingDisplay spells this file name and both keys as literals, so renaming them here
     * alone would make the methods disagree.
     */
    private const val PREF_AUTHORIZATION_GATE = "cook_feature_authorization_gate"
    private const val DISPLAY_ACTIVITY_CLASS = "com.zentenix.notchscreenview.activity.DisplayActivity"
    /**
     * Holds the class name of the activity the pending permission request belongs to.
     */
    private const val KEY_AUTHORIZATION_PENDING_TARGET = "pending_target"
    /**
     * Holds the wall-clock time in milliseconds at which the pending request was recorded.
     */
    private const val KEY_AUTHORIZATION_PENDING_AT = "pending_at"
    // PackageManager.GET_SIGNING_CERTIFICATES, used on API 28+.
    private const val AUTHORIZATION_SIGNATURE_FLAGS = 134217728
    /**
     * Algorithm name passed to MessageDigest when hashing the signing certificate.
     */
    private const val AUTHORIZATION_SIGNATURE_DIGEST = "SHA-256"
    // A pending authorization is honoured for 30 minutes.
    private const val AUTHORIZATION_PENDING_MAX_AGE_MS = 30 * 60 * 1000L

    /**
     * True only when the stored target is DisplayActivity and the stored time is positive and no
     * older than the maximum age. Example: an entry written at t and checked at t plus 31 minutes
     * is 1,860,000 ms old, above 1,800,000, so the result is false and the stale entry is removed.
     * A missing entry or a different target returns false without clearing anything.
     */
    @JvmStatic
    fun hasPendingAuthorization(context: Context): Boolean {
        val sp = context.getSharedPreferences(PREF_AUTHORIZATION_GATE, Context.MODE_PRIVATE)
        val targetMatches = DISPLAY_ACTIVITY_CLASS == sp.getString(KEY_AUTHORIZATION_PENDING_TARGET, "")
        val pending = targetMatches &&
            run {
                val pendingAt = sp.getLong(KEY_AUTHORIZATION_PENDING_AT, 0L)
                // A wall clock moved backwards makes the difference negative, which still counts
                // as pending.
                pendingAt > 0L && System.currentTimeMillis() - pendingAt <= AUTHORIZATION_PENDING_MAX_AGE_MS
            }
        // Only an expired DisplayActivity entry is cleared here, so the next check starts from an
        // empty marker.
        if (targetMatches && !pending) clearPendingDisplay(context)
        return pending
    }

    // Checks that this install is a non-debuggable build signed with exactly the official certificate.
    @Synchronized
    @JvmStatic
    fun isOfficialSignature(context: Context?): Boolean {
        if (context == null) return false
        OFFICIAL_PACKAGE == context.packageName
        // The first completed check fixes the answer for the rest of the process. @Synchronized
        // keeps two threads from running the package lookup at the same time and racing to write
        // the cache.
        autoColorFlag?.let { return it }
        // Any exception inside the block, such as NameNotFoundException or an unavailable digest
        // algorithm, becomes false through getOrDefault, and that false is cached like any other
        // result.
        val actual = runCatching {
            val appContext = context.applicationContext
            val pm = appContext.packageManager
            // Comparing the application context's package name rejects a renamed package before
            // any PackageManager lookup is made.
            if (OFFICIAL_PACKAGE != appContext.packageName) {
                false
            } else {
                val info = pm.getApplicationInfo(OFFICIAL_PACKAGE, 0)
                // A build flagged debuggable or test-only is rejected before its signatures are
                // read.
                if ((info.flags and (ApplicationInfo.FLAG_DEBUGGABLE or ApplicationInfo.FLAG_TEST_ONLY)) != 0) {
                    false
                } else {
                    // API 28 and above read signingInfo, while older releases use the deprecated
                    // signatures field; both paths end in an array of Signature objects.
                    val packageInfo = if (Build.VERSION.SDK_INT >= 28) {
                        pm.getPackageInfo(OFFICIAL_PACKAGE, AUTHORIZATION_SIGNATURE_FLAGS)
                    } else {
                        @Suppress("DEPRECATION")
                        pm.getPackageInfo(OFFICIAL_PACKAGE, PackageManager.GET_SIGNATURES)
                    }
                    val signatures = if (Build.VERSION.SDK_INT >= 28) {
                        packageInfo.signingInfo?.apkContentsSigners
                    } else {
                        @Suppress("DEPRECATION")
                        packageInfo.signatures
                    }
                    // Exactly one signer is required, so an APK with several signers fails even
                    // when one of them is the expected certificate.
                    if (
                        signatures == null ||
                        signatures.size != 1 ||
                        signatures[0] == null
                    ) {
                        false
                    } else {
                        val digest = MessageDigest.getInstance(AUTHORIZATION_SIGNATURE_DIGEST)
                            .digest(signatures[0].toByteArray())
                        // Each byte is masked to 0..255 and printed as two lowercase hex digits. A
                        // byte of -1 becomes "ff", giving a 64-character string in the same format
                        // as the constant.
                        val sha256 = StringBuilder(digest.size * 2).also { hex ->
                            for (value in digest) hex.append(String.format(Locale.US, "%02x", value.toInt() and 0xFF))
                        }.toString()
                        // The comparison is case-sensitive, which holds here because both sides
                        // are lowercase hex.
                        OFFICIAL_SIGNATURE_SHA256 == sha256
                    }
                }
            }
        }.getOrDefault(false)
        autoColorFlag = actual
        return actual
    }

    /**
     * Full physical display size including system bars, read through the deprecated
     * defaultDisplay. When no WindowManager or display is available, the returned metrics keep
     * their default zero fields.
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getRealDisplayMetrics(context: Context): DisplayMetrics {
        val dmReal = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        if (wm?.defaultDisplay != null) wm.defaultDisplay.getRealMetrics(dmReal)
        return dmReal
    }

    /**
     * Stores the refraction flag as its effective value: requested, on Tiramisu or later according
     * to ViewEffectUtils, and not in stable mode. When the effective value is on, the popup blur
     * radius is set to 0 in the same edit so both values land together. Turning it off leaves the
     * stored blur radius unchanged.
     */
    @JvmStatic
    fun setSiriBackdropRefraction(context: Context, enabled: Boolean) {
        val effective = enabled && ViewEffectUtils.isTiramisuOrLater() && !ViewEffectUtils.stableMode
        context.applicationContext.getSharedPreferences("cook_siri_ai", Context.MODE_PRIVATE).edit().putBoolean(
            "siri_real_backdrop_refraction_enabled",
            effective,
        ).apply {
            // The inner apply is Kotlin's scope function on the editor. The trailing apply() is
            // SharedPreferences.Editor.apply, which commits the batch asynchronously.
            if (effective) putInt("siri_popup_blur_radius_dp", 0)
        }.apply()
    }

    /**
     * An element whose key equals the given key becomes EmptyContext.INSTANCE; any other element
     * is returned unchanged.
     */
    @JvmStatic
    fun clearIfKeyMatches(element: AbstractKeyedElement, key: ContextKey<*>): Transformer {
        return if (element.key == key) EmptyContext.INSTANCE else element
    }

    /**
     * Despite the parameter name, this is a substring match against the word list blockedPackages.
     * Any text containing "reply" or "busy" in any letter case therefore matches.
     */
    @JvmStatic
    fun isBlockedPackage(packageName: String?): Boolean {
        // A null name is never blocked and never touches blockedPackages.
        return packageName != null && containsAnyIgnoreCase(packageName, blockedPackages)
    }

    /**
     * Without a theme, the attributes resolve against plain resources. With a theme, the default
     * style attribute and style resource are both 0, so only the theme and the explicit attributes
     * apply.
     */
    @JvmStatic
    fun obtainStyledAttributes(
        res: android.content.res.Resources,
        theme: android.content.res.Resources.Theme?,
        attrs: AttributeSet,
        styleableRes: IntArray,
    ): TypedArray = if (theme == null) {
        res.obtainAttributes(attrs, styleableRes)
    } else {
        theme.obtainStyledAttributes(attrs, styleableRes, 0, 0)
    }

    /**
     * True whenever the element sets this attribute in the android namespace, whatever its value,
     * including an empty one.
     */
    @JvmStatic
    fun hasAndroidAttribute(parser: XmlPullParser, name: String): Boolean {
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", name) != null
    }

    /**
     * Opens this app's details screen and then shows the hint toast. If starting the screen
     * throws, for example with ActivityNotFoundException, the general settings screen opens
     * instead and no toast is shown. An exception from that second start reaches the caller.
     */
    @JvmStatic
    fun openAppDetailsSettings(activity: Activity) {
        try {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${activity.packageName}")),
            )
            Toast.makeText(activity, "Please enable auto-start & set battery as don't optimize manually", Toast.LENGTH_LONG).show()
        } catch (_: Exception) {
            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

    /**
     * Same target as openAppDetailsSettings, but started with NEW_TASK and without the toast; the
     * same fallback to general settings applies.
     */
    @JvmStatic
    fun openAppDetailsSettingsNewTask(activity: Activity) {
        try {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${activity.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        } catch (_: Exception) {
            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

    /**
     * Tries three targets in order: a vendor power-saving manager component, the stock settings
     * power usage summary, then general settings. Each step runs only when the previous
     * startActivity threw, and all three use NEW_TASK.
     */
    @JvmStatic
    fun openPowerSavingSettings(activity: Activity) {
        try {
            activity.startActivity(
                Intent()
                    .setComponent(ComponentName("com.iqoo.powersaving", "com.iqoo.powersaving.PowerSavingManagerActivity"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        } catch (_: Exception) {
            try {
                activity.startActivity(
                    Intent()
                        .setComponent(
                            ComponentName(
                                "com.android.settings",
                                "com.android.settings.Settings\$PowerUsageSummaryActivity",
                            ),
                        )
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
            } catch (_: Exception) {
                activity.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }

    /**
     * Joins up to two price segments, lifetime first and then yearly, with a middle dot. A price
     * of zero or less drops its segment, and when both are dropped the fallback is returned.
     * Example: lifetimePrice 0 with a positive yearPrice yields only the yearly segment, with no
     * separator.
     */
    @JvmStatic
    fun formatLifetimeLabel(info: CookRewardState, fallback: String): String {
        val segs = ArrayList<String>()
        if (info.lifetimePrice > 0) segs += "\u6c38\u4e45 ${MembershipTexts.formatPrice(info.lifetimePrice)}"
        if (info.yearPrice > 0) segs += "\u5e74\u5ea6 ${MembershipTexts.formatPrice(info.yearPrice)}"
        return if (segs.isNotEmpty()) segs.joinToString(" \u00B7 ") else fallback
    }

    /**
     * True when the activity was started with the return-component extra that
     * requestDisplayPermission sets for DisplayActivity.
     */
    @JvmStatic
    fun isReturnedFromDisplayActivity(activity: Activity): Boolean {
        return activity.intent != null &&
            DISPLAY_ACTIVITY_CLASS == activity.intent.getStringExtra("cook_permission_return_component")
    }

    /**
     * The pending marker is written before the debounce test, so a call dropped by the 700 ms
     * window still refreshes the timestamp that hasPendingAuthorization measures. Example: calls
     * at 0 ms and 500 ms both write the marker, but only the first starts PermissionActivity; a
     * call at 800 ms starts it again.
     */
    @JvmStatic
    fun requestDisplayPermission(activity: Activity) {
        activity.getSharedPreferences(PREF_AUTHORIZATION_GATE, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_AUTHORIZATION_PENDING_TARGET, DISPLAY_ACTIVITY_CLASS)
            .putLong(KEY_AUTHORIZATION_PENDING_AT, System.currentTimeMillis())
            .apply()
        val now = System.currentTimeMillis()
        if (now - lastPermissionRequestTime < 700L) return
        lastPermissionRequestTime = now
        // The return-component extra is what isReturnedFromDisplayActivity looks for when control
        // comes back. copyHighlightExtras carries the current intent's highlight extras over to
        // the new intent.
        val intent = Intent(activity, PermissionActivity::class.java)
            .putExtra("imfromact", "cook_feature_gate")
            .putExtra("cook_permission_return_component", DISPLAY_ACTIVITY_CLASS)
        CookUtils.copyHighlightExtras(activity.intent, intent)
        activity.startActivity(intent)
    }

    /**
     * Wall-clock time of the last started permission request, shared by every caller in the
     * process. Its initial 0 lets the first request through.
     */
    var lastPermissionRequestTime: Long = 0L

    // Any excluded word rules the text out before the matching words are checked.
    @JvmStatic
    fun matchesVendorList(s: String?): Boolean {
        if (s == null) return false
        // Both sides are lowercased with Locale.ROOT so the result does not depend on the device
        // locale. Example: "Missed incoming call" contains "incoming call", but it hits "missed"
        // first and returns false.
        val lower = s.lowercase(Locale.ROOT)
        callTypeWords.forEach { if (lower.contains(it.lowercase(Locale.ROOT))) return false }
        callingWords.forEach { if (lower.contains(it.lowercase(Locale.ROOT))) return true }
        return false
    }

    /**
     * Combines the element with the given context through CombinedContext.plus, with the element
     * as the left operand.
     */
    @JvmStatic
    fun applyContext(element: AbstractKeyedElement, context: Transformer): Transformer {
        return CombinedContext.plus(element, context)
    }

    // The cutout rect nearest the horizontal centre of the display view is on (or the default
    // display), or null when there is none or the API is below 28.
    @Suppress("DEPRECATION")
    @JvmStatic
    fun readCutout(context: Context, view: View?): android.graphics.Rect? {
        if (Build.VERSION.SDK_INT < 28) return null
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        val insets = when {
            // A view's root insets describe the window it is attached to. Without a view, API 30
            // and above use the largest window's insets; when those give no cutout, the default
            // display's own cutout is tried.
            view != null -> view.rootWindowInsets
            Build.VERSION.SDK_INT >= 30 && wm != null -> wm.maximumWindowMetrics.windowInsets
            else -> null
        }
        val cut = insets?.displayCutout ?: wm?.defaultDisplay?.cutout ?: return null
        val centerX = getRealDisplayMetrics(context).widthPixels / 2f
        // Empty rects are dropped, and of the rest the one whose centre lies closest to half the
        // real display width wins. Example: at width 1080 the centre is 540, so a rect spanning
        // 500..580 (distance 0) beats one spanning 0..100 (distance 490).
        return cut.boundingRects.filter { !it.isEmpty }
            .minByOrNull { Math.abs(it.exactCenterX() - centerX) }
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun computeNotchLayout(context: Context, view: View?): ThemeSnapshot? {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        val display = (view?.display) ?: wm?.defaultDisplay ?: return null
        // Rotation is read before measuring and compared again afterwards, so a mid-way rotation
        // yields null rather than a size paired with the wrong rotation.
        val rot = display.rotation
        val dmReal = DisplayMetrics()
        display.getRealMetrics(dmReal)
        var w = dmReal.widthPixels
        var h = dmReal.heightPixels
        // When getRealMetrics leaves a zero or negative size, getRealSize is tried as a second
        // source before giving up.
        if (w <= 0 || h <= 0) {
            val pt = Point()
            display.getRealSize(pt)
            w = pt.x
            h = pt.y
        }
        if (w <= 0 || h <= 0) return null
        if (display.rotation != rot) return null

        var L = 0
        var T = 0
        var R = 0
        var B = 0
        if (Build.VERSION.SDK_INT >= 28) {
            // On API 30 and above, the maximum window insets are used only when this is the
            // default display. Otherwise the view's root insets are used, and with neither source
            // all four safe insets stay 0.
            val insets = when {
                Build.VERSION.SDK_INT >= 30 &&
                    wm != null &&
                    wm.defaultDisplay.displayId == display.displayId -> wm.maximumWindowMetrics.windowInsets

                view != null -> view.rootWindowInsets
                else -> null
            }
            val cut = insets?.displayCutout
            if (cut != null) {
                L = cut.safeInsetLeft
                T = cut.safeInsetTop
                R = cut.safeInsetRight
                B = cut.safeInsetBottom
            }
        }

        val sp = context.getSharedPreferences("mySmartPreference", Context.MODE_PRIVATE)
        val tsp = context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
        // A zero or negative density from the metrics is replaced by 1 so later dp conversions
        // never divide by or scale with 0.
        val density = dmReal.density.takeIf { it > 0f } ?: 1f

        // The stored width is used when present, else the configured width, and the result is
        // clamped to 1..w. Example: a stored 2000 on a 1080-wide display becomes 1080, and a
        // stored 0 becomes 1. The height is computed the same way and clamped to 1..h.
        val nw = sp.getInt("notchWidth", AppHolder.requireOrientationOwner().getNotchWidthFromConfig()).coerceAtMost(w).coerceAtLeast(1)
        val nh = AppHolder.requireOrientationOwner().computeDensityHeight().coerceAtMost(h).coerceAtLeast(1)

        // Lists each tracked preference as key=value; (a missing key prints as null), followed by
        // both modes and the landscape flag. Two snapshots with identical display geometry
        // therefore still differ whenever any of these settings differ.
        val paramsSig = buildString {
            val sall = sp.all
            val tall = tsp.all
            for (k in arrayOf("x_coordinate", "y_coordinate", "notchWidth", "notchHeight", "keyNotchStyle")) {
                append(k).append('=').append(sall[k]).append(';')
            }
            for (k in arrayOf(
                "Notch_position_X_For_camera",
                "Notch_position_Y_For_camera",
                "Notch_position_X_For_camera_unfold",
                "Notch_position_Y_For_camera_unfold",
                "key_auto_small_notch_expand",
            )) {
                append(k).append('=').append(tall[k]).append(';')
            }
            append("mode=").append(AppHolder.requireOrientationOwner().notchMode).append(':')
                .append(AppHolder.requireOrientationOwner().layoutMode).append(':')
                .append(
                    (AppHolder.requireOrientationOwner().preferences.secondary as SharedPreferences)
                        .getBoolean("key_show_fixed_notch_in_landscape", true),
                )
        }

        return ThemeSnapshot(
            ThemeConfig(display.displayId, rot, w, h, L, T, R, B, paramsSig),
            density,
            nw,
            nh,
        )
    }

    /**
     * Collects values for one key without building a list in the single-value case. Example:
     * starting from null and adding a, b, c gives a, then a new list [a, b], then the same list
     * extended to [a, b, c]. A current value that is an ArrayList is always extended in place.
     */
    @JvmStatic
    fun appendValue(current: Any?, value: Any?): Any? {
        return when (current) {
            null -> value
            is ArrayList<*> -> current.apply { @Suppress("UNCHECKED_CAST") (this as ArrayList<Any?>).add(value) }
            else -> ArrayList<Any?>(4).apply { add(current); add(value) }
        }
    }

    /**
     * Looks for artwork in a fixed order: metadata bitmaps, then the notification's picture and
     * large icons, then metadata URIs opened through the content resolver. The first non-null
     * result wins, and any exception in the outer block yields null.
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun extractArtwork(context: Context?, meta: MediaMetadata?, notification: Notification?): Bitmap? {
        return runCatching {
            var bmp = meta?.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)
                ?: meta?.getBitmap(MediaMetadata.METADATA_KEY_ART)
                ?: meta?.getBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON)
            if (bmp != null) return bmp

            val extras = notification?.extras
            // A value stored under these keys as anything other than a Bitmap, such as an Icon, is
            // skipped by the safe cast.
            bmp = extras?.get(Notification.EXTRA_PICTURE) as? Bitmap
            if (bmp == null) bmp = extras?.get(Notification.EXTRA_LARGE_ICON_BIG) as? Bitmap
            if (bmp == null) bmp = extras?.get(Notification.EXTRA_LARGE_ICON) as? Bitmap
            if (bmp != null) return bmp

            val uriKeys = arrayOf(
                MediaMetadata.METADATA_KEY_ALBUM_ART_URI,
                MediaMetadata.METADATA_KEY_ART_URI,
                MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI,
            )
            for (key in uriKeys) {
                val uriString = meta?.getString(key) ?: continue
                // Without a context no URI can be opened, so every URI key is skipped and the
                // result is null.
                if (context == null || uriString.isEmpty()) continue
                // A URI that cannot be opened or decoded falls through to the next key.
                bmp = runCatching {
                    val uri = Uri.parse(uriString)
                    val scheme = uri.scheme
                    // Only content, file and android.resource schemes are opened. Any other
                    // scheme, such as http, is skipped without a network read.
                    if (scheme != "content" && scheme != "file" && scheme != "android.resource") {
                        null
                    } else {
                        // openInputStream returning null gives a null bitmap, and use closes the
                        // stream even when decoding throws.
                        context.contentResolver.openInputStream(uri)?.use {
                            BitmapFactory.decodeStream(it)
                        }
                    }
                }.getOrNull()
                if (bmp != null) return bmp
            }
            null
        }.getOrNull()
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun loadNotificationBitmap(context: Context, sbn: StatusBarNotification): Bitmap? {
        val n = sbn.notification ?: return null
        val extras = n.extras ?: return null
        if (Build.VERSION.SDK_INT >= 28) {
            extras.getParcelable<Person>("android.callPerson")?.icon?.let { icon ->
                return runCatching { icon.loadDrawable(context)?.let { toBitmap(it) } }.getOrNull()
            }
        }
        val largeIcon = n.getLargeIcon()
        if (largeIcon != null) {
            return runCatching { largeIcon.loadDrawable(context)?.let { toBitmap(it) } }.getOrNull()
        }
        return runCatching {
            toBitmap(
                context.packageManager.getApplicationIcon(
                    context.packageManager.getApplicationInfo(sbn.packageName, 0),
                ),
            )
        }.getOrNull()
    }

    @JvmField val noDecision = NamedMarker(2, "NO_DECISION")
    // Clock apps whose timer notifications are told apart by channel: package, a channel name part
    // that marks an unwanted channel, and an unwanted channel id.
    @JvmField val notificationChannels: Array<Array<String>> = arrayOf(
        arrayOf("com.google.android.deskclock", "Missed", "Firing"),
        arrayOf("com.android.deskclock", "Missed", "Firing"),
        arrayOf("com.sec.android.app.clockpackage", "Missed", "Alarm"),
        arrayOf("com.oneplus.deskclock", "Missed", "Firing"),
        arrayOf("com.coloros.alarmclock", "Missed", "Alarm"),
        arrayOf("com.android.BBKClock", "Missed", "Alarm"),
        arrayOf("com.hihonor.deskclock", "Missed", "Alarm"),
        arrayOf("com.asus.deskclock", "Missed", "Firing"),
        arrayOf("com.lge.clock", "Missed", "Alarm"),
    )
    // Action labels and notification words, matched ignoring case. The first words of each list
    // are English, the rest other languages the island is used in.
    @JvmField val declineWords: Array<String> = arrayOf("decline", "reject", "ignore", "拒绝", "拒接",
        "拒絕", "rechazar", "refuser", "ablehnen", "rifiuta", "recusar", "отклонить", "reddet", "tolak", "từ chối")
    /**
     * Checked by isAllowedApp only after no decline word has matched.
     */
    @JvmField val answerWords: Array<String> = arrayOf("answer", "accept", "pick up", "接听", "接聽",
        "应答", "contestar", "responder", "atender", "répondre", "annehmen", "rispondi", "ответить", "cevapla", "jawab", "angkat", "trả lời")
    /**
     * matchesHangUpWords compares these against lowercased text using plain contains, so each
     * entry is matched as written.
     */
    @JvmField val hangUpWords: Array<String> = arrayOf("hang up", "end call", "挂断", "掛斷",
        "结束通话", "colgar", "raccrocher", "auflegen", "riaggancia", "desligar", "завершить", "kapat", "tutup")
    /**
     * Also includes leave and exit words, so matchesFList matches leaving a call as well as
     * hanging up.
     */
    @JvmField val keywords: Array<String> = arrayOf("hang up", "end call", "leave", "挂断", "掛斷",
        "离开", "離開", "colgar", "salir", "raccrocher", "quitter", "auflegen", "verlassen", "esci")
    /**
     * Read by isSpamText.
     */
    @JvmField val spamPhrases: Array<String> = arrayOf("spam", "scam", "fraud", "骚扰", "诈骗",
        "推销", "疑似")
    /**
     * Read by isCallText. Substring matching means "call" also matches inside "callback" or
     * "recall".
     */
    @JvmField val callWords: Array<String> = arrayOf("call", "通话", "通話", "电话",
        "llamada", "appel", "anruf", "chiamata", "chamada", "звонок", "arama", "panggilan", "cuộc gọi")
    /**
     * Read by isSettingText.
     */
    @JvmField val settingPhrases: Array<String> = arrayOf("settings", "设置", "設定", "ajustes",
        "paramètres", "einstellungen", "impostazioni")
    /**
     * The positive list for matchesVendorList, tested only after callTypeWords finds nothing.
     */
    @JvmField val callingWords: Array<String> = arrayOf("calling", "incoming call", "来电", "來電",
        "呼叫", "llamando", "appel entrant", "eingehender anruf", "chiamata in arrivo")
    /**
     * Read by matchesEndWords. Substring matching means "end" also matches inside words such as
     * "weekend" or "pending".
     */
    @JvmField val endWords: Array<String> = arrayOf("end", "结束", "結束", "terminar", "finalizar",
        "terminer", "beenden", "termina", "завершить", "bitir")
    /**
     * Read by matchesLList.
     */
    @JvmField val dismissWords: Array<String> = arrayOf("dismiss", "close", "关闭", "關閉",
        "忽略", "cerrar", "fermer", "schließen", "chiudi", "fechar")
    /**
     * Read by isBlockedPackage.
     */
    @JvmField val blockedPackages: Array<String> = arrayOf("busy", "reply", "message", "忙",
        "回复", "短信", "ocupado", "occupé", "besetzt", "occupato")
    /**
     * Read by matchesHList.
     */
    @JvmField val joinWords: Array<String> = arrayOf("join", "加入", "unirse", "rejoindre", "beitreten",
        "partecipa", "entrar", "присоединиться", "katil", "gabung")
    /**
     * Words marking an incoming call in several languages.
     */
    @JvmField val incomingWords: Array<String> = arrayOf("incoming", "来电", "來電", "entrante",
        "entrant", "eingehend", "in arrivo", "recebida", "входящий", "gelen", "masuk")
    /**
     * The exclusion list for matchesVendorList: any hit makes that method return false.
     */
    @JvmField val callTypeWords: Array<String> = arrayOf("missed", "未接", "perdida", "manqué",
        "verpasst", "persa", "пропущен")
    /**
     * Read by matchesIList.
     */
    @JvmField val buttonWords: Array<String> = arrayOf("slide to answer", "swipe to answer", "滑动接听",
        "滑動接聽", "desliza para contestar", "glisser pour répondre")
    @JvmField val callbackWords: Array<String> = arrayOf("call back", "callback", "回拨", "回撥",
        "回电", "devolver", "rappeler", "zurückrufen", "richiama", "retornar", "перезвонить")
    @JvmField val groupWords: Array<String> = arrayOf("group", "群", "grupo", "groupe", "gruppe", "gruppo",
        "групп", "grup")
    @JvmField val callFromWords: Array<String> = arrayOf("call from", "来自", "來自", "llamada de",
        "appel de", "anruf von", "chiamata da", "chamada de")
    @JvmField val videoWords: Array<String> = arrayOf("video", "视频", "視訊", "vídeo",
        "vidéo", "видео")
    @JvmField val voiceWords: Array<String> = arrayOf("voice", "audio", "语音", "語音", "voz",
        "vocal", "sprach", "voce", "голос")
    /**
     * Read by matchesMList.
     */
    @JvmField val cancelWords: Array<String> = arrayOf("cancel", "取消", "cancelar", "annuler", "abbrechen",
        "annulla", "отмена", "iptal", "batal")
    /**
     * Read by matchesJList.
     */
    @JvmField val openWords: Array<String> = arrayOf("open", "view", "return to call", "打开",
        "查看", "返回通话", "abrir", "ouvrir", "öffnen", "apri")
    /**
     * Holds the same words as callTypeWords plus two more languages.
     */
    @JvmField val missedCallWords: Array<String> = arrayOf("missed", "未接", "perdida", "manqué",
        "verpasst", "persa", "пропущен", "cevapsız", "tak terjawab")
    @JvmField val incomingAltWords: Array<String> = arrayOf("calling you", "is calling", "邀请你",
        "正在呼叫", "te está llamando", "vous appelle", "ruft dich an", "ti sta chiamando")
    @JvmField val incomingExtraWords: Array<String> = arrayOf("ringing", "响铃", "響鈴", "sonando",
        "sonne", "klingelt", "squilla", "tocando")
    // Text of the system's ongoing-call prompt (no actions, channel "system_1").
    @JvmField val ongoingPromptWords: Array<String> = arrayOf("ongoing call", "tap to return to call",
        "通话中", "正在通话", "返回通话", "llamada en curso", "appel en cours", "laufender anruf", "chiamata in corso")
    /**
     * Shared monitor exposed as a field; no method in this object synchronizes on it.
     */
    @JvmField val lock: Any = Any()

    /**
     * Each of these one-line helpers tests a single word list with containsAnyIgnoreCase, and null
     * text never matches.
     */
    @JvmStatic
    fun matchesGList(text: String?): Boolean = text != null && containsAnyIgnoreCase(text, declineWords)

    @JvmStatic
    fun matchesHList(text: String?): Boolean = text != null && containsAnyIgnoreCase(text, joinWords)

    @JvmStatic
    fun matchesIList(text: String?): Boolean = text != null && containsAnyIgnoreCase(text, buttonWords)

    @JvmStatic
    fun matchesJList(text: String?): Boolean = text != null && containsAnyIgnoreCase(text, openWords)

    @JvmStatic
    fun matchesMList(text: String?): Boolean = text != null && containsAnyIgnoreCase(text, cancelWords)

    // The posting app's label, or its package name when the label cannot be read.
    @JvmStatic
    fun resolveAppName(context: Context, sbn: StatusBarNotification): String {
        val pm = context.packageManager
        return try {
            // A label that is not a String, such as styled text, is flattened by toString.
            pm.getApplicationLabel(pm.getApplicationInfo(sbn.packageName, 0)).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            sbn.packageName
        }
    }

    // The caller-side large icon as a drawable (see loadNotificationBitmap).
    @JvmStatic
    fun getLargeIcon(context: Context, sbn: StatusBarNotification): Drawable? =
        loadNotificationBitmap(context, sbn)?.let { BitmapDrawable(context.resources, it) }

    /**
     * Changes the existing layout params, so the view must already have them. requestLayout makes
     * the new width take effect on the next layout pass.
     */
    @JvmStatic
    fun setLayoutWidth(view: View, width: Int) {
        view.layoutParams.width = width
        view.requestLayout()
    }

    @JvmStatic
    fun isSettingText(text: String?): Boolean = text != null && containsAnyIgnoreCase(text, settingPhrases)

    /**
     * The size is set in raw pixels taken from the dimension resource, so it is not scaled a
     * second time. Resources.getFont needs API 26.
     */
    @JvmStatic
    fun createTextView(context: Context, text: String?, sizeRes: Int, semiBold: Boolean): TextView {
        val view = TextView(context)
        view.text = text
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPx(context, sizeRes).toFloat())
        val font = if (semiBold) R.font.ios_semi_bold else R.font.ios_medium
        view.typeface = context.resources.getFont(font)
        return view
    }

    /**
     * A non-empty String wins. Otherwise the value is read as a CharSequence, which covers styled
     * text: a SpannableString makes getString return null, so its plain text comes from the second
     * read. A missing key or a null bundle gives "" rather than null.
     */
    @JvmStatic
    fun getBundleText(bundle: Bundle?, key: String?): String {
        val value = bundle?.getString(key)
        if (value != null && value.isNotEmpty()) {
            return value
        }
        val text = bundle?.getCharSequence(key) ?: return ""
        return text.toString()
    }

    @JvmStatic
    fun isSpamText(text: String?): Boolean = text != null && containsAnyIgnoreCase(text, spamPhrases)

    /**
     * False for null, finishing or destroyed activities, so callers never show UI on an activity
     * that is going away.
     */
    @JvmStatic
    fun canShowActivity(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    // Decline words win over answer words.
    @JvmStatic
    fun isAllowedApp(text: String?): Boolean {
        if (text == null) {
            return false
        }
        // Example: "Decline / Answer" contains "decline" and returns false, while "Answer" alone
        // returns true.
        val lower = text.lowercase(Locale.ROOT)
        for (i in declineWords.indices) {
            if (lower.contains(declineWords[i].lowercase(Locale.ROOT))) {
                return false
            }
        }
        for (i in answerWords.indices) {
            if (lower.contains(answerWords[i].lowercase(Locale.ROOT))) {
                return true
            }
        }
        return false
    }

    // Checks the signature of a server response against the signing key named by keyId.
    @JvmStatic
    @Throws(CodedException::class)
    fun verifyServerResponse(keyId: String?, response: JSONObject, signature: String) {
        // These three arrays start null so the finally block can wipe whichever ones were actually
        // decoded.
        var key: ByteArray? = null
        var sig: ByteArray? = null
        var payload: ByteArray? = null
        try {
            // Only one key id is recognised. Any other id, including null, fails with code 12
            // before anything is decoded.
            val encodedKey = if ("response-20260820-current" == keyId) {
                "MCowBQYDK2VwAyEAf8TtpKXuwHtL3Nog9AYJ6DfdZ89v5KpLPd9YGj0XR0Q"
            } else {
                ""
            }
            if (encodedKey.isEmpty()) {
                throw CodedException(12, "unknown response signing key")
            }
            key = ProofCodec.decodeBase64Url(encodedKey)
            sig = ProofCodec.decodeBase64Url(signature)
            payload = ProofCodec.canonicalBytes(response)
            // The signature is checked over the canonical bytes of the JSON, so the canonical form
            // must reproduce exactly the bytes the server signed.
            if (!Ed25519.verify(key, payload, sig)) {
                throw CodedException(12, "server response signature mismatch")
            }
        } catch (e: CodedException) {
            // A CodedException is rethrown unchanged. Every other throwable, such as malformed
            // base64, is wrapped with code 12, so callers only ever see CodedException.
            throw e
        } catch (e: Throwable) {
            throw CodedException(12, "server response signature verification failed", e)
        } finally {
            // The decoded key, signature and canonical payload are wiped whether verification
            // passed or failed; an array never decoded is still null here.
            ProofCodec.wipe(key)
            ProofCodec.wipe(sig)
            ProofCodec.wipe(payload)
        }
    }

    /**
     * Stops at the first word found. An empty array gives false, and an empty word matches any
     * text.
     */
    @JvmStatic
    fun containsAnyIgnoreCase(text: String, words: Array<String>): Boolean {
        for (word in words) {
            if (containsIgnoreCase(text, word)) {
                return true
            }
        }
        return false
    }

    // Walks the view tree and looks up each view's resource entry name; the name itself is not used.
    @JvmStatic
    fun inspectViewTree(view: View?) {
        if (view == null) {
            return
        }
        // Children are visited before the view itself. A view without an id makes
        // getResourceEntryName throw; the exception is printed and the walk continues.
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                inspectViewTree(view.getChildAt(i))
            }
        }
        try {
            view.resources.getResourceEntryName(view.id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null when the package is not installed or not visible to this app.
     */
    @JvmStatic
    fun getAppIcon(context: Context, packageName: String): Drawable? {
        return try {
            val packageManager = context.packageManager
            packageManager.getApplicationIcon(packageManager.getApplicationInfo(packageName, 0))
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * Inflates the expanded RemoteViews when present, else the collapsed ones, under a throwaway
     * FrameLayout parent. A notification with neither does nothing.
     */
    @JvmStatic
    fun inspectNotificationViews(context: Context, notification: Notification) {
        var views = notification.bigContentView
        if (views == null) {
            views = notification.contentView
        }
        if (views != null) {
            inspectViewTree(views.apply(context, FrameLayout(context)))
        }
    }

    @JvmStatic
    fun applyConfiguration(context: Context, info: ThemeSnapshot) {
        val state = AppHolder.requireOrientationOwner()
        val size = info.config
        // An odd rotation means width and height are swapped.
        val swapped = (size.rotation and 1) != 0
        val width = size.width
        val height = size.height
        val newWidth = if (swapped) height else width
        val newHeight = if (swapped) width else height
        val screen = state.configuration
        if (screen.width == newWidth && screen.height == newHeight) {
            screen.rotation
        }
        screen.width = newWidth
        screen.height = newHeight
        AppHolder.requireOrientationOwner()
        screen.isWide = CompatHelper.isAspectExceeded(newWidth, newHeight)
        // When the fixed notch is shown in landscape, both the stored rotation and the logical
        // rotation become 0, so the notch is laid out as in portrait; otherwise both take the
        // snapshot's rotation.
        val ignoreRotation = CompatHelper.shouldShowFixedNotchInLandscape(context)
        val rotation = info.config.rotation
        screen.rotation = if (ignoreRotation) 0 else rotation
        val appliedRotation = if (!CompatHelper.shouldShowFixedNotchInLandscape(context)) rotation else 0
        val current = AppHolder.requireOrientationOwner()
        current.logicalRotation = appliedRotation
        (current.preferences.primary as SharedPreferences).edit()
            .putInt("ConfigurationWidth", screen.width)
            .putInt("ConfigurationHeight", screen.height)
            .putBoolean("ConfigurationFoldable", screen.isFolded)
            .putInt("ConfigurationOrientation", screen.rotation)
            .apply()
        // The preferences are written before these refresh calls, which run in this order: notch
        // position, ringer geometry, preferences, circle size, then the layout binder when one is
        // attached.
        current.updateNotchPosition()
        current.updateRingerGeometry()
        current.refreshPrefs()
        current.syncCircleSize()
        current.layoutBinder?.refresh()
    }

    /**
     * Compares byteCount bytes starting at each offset, and a byteCount of 0 returns true. An
     * index past either array's end throws ArrayIndexOutOfBoundsException, so ranges are checked
     * beforehand, for example with checkOffsetCount.
     */
    @JvmStatic
    fun rangeEquals(aOffset: Int, bOffset: Int, byteCount: Int, a: ByteArray, b: ByteArray): Boolean {
        for (i in 0 until byteCount) {
            if (a[i + aOffset] != b[i + bOffset]) {
                return false
            }
        }
        return true
    }

    // Suspends until the producer's channel is closed, then runs block.
    @JvmStatic
    suspend fun awaitClose(scope: ProducerScope<*>, block: () -> Unit) {
        // Passes only when the current coroutine's Job is the producer scope itself, which holds
        // only when called directly from the producer block.
        check(coroutineContext[Job] === scope) { "awaitClose() can only be invoked from the producer context" }
        try {
            // Resumes when the channel closes. If the waiting coroutine is cancelled first, the
            // finally block still runs block, so cleanup happens on both paths.
            suspendCancellableCoroutine<Unit> { continuation ->
                scope.invokeOnClose { continuation.resume(Unit) }
            }
        } finally {
            block()
        }
    }

    @JvmStatic
    fun isCallText(text: String?): Boolean = text != null && containsAnyIgnoreCase(text, callWords)

    /**
     * Requires, in order, a live activity, the official signature and ActivityPolicy readiness.
     * Because && short-circuits, isOfficialSignature only ever receives a non-null activity.
     */
    @JvmStatic
    fun isUnlocked(activity: Activity?): Boolean =
        canShowActivity(activity) && isOfficialSignature(activity) && ActivityPolicy.isActivityReady(activity)

    /**
     * Also requires the settings check with argument 4 and either the per-app auto colour
     * preference (default false) or the default from AppPrefs.
     */
    @JvmStatic
    fun shouldAutoColor(activity: Activity?): Boolean =
        isUnlocked(activity) && SettingsHelper.checkAllowed(activity, 4) &&
            (CookLauncherUtils.getTimePreferences(activity).getBoolean("key_auto_color_app_wise", false) || AppPrefs.isAutoColorDefault(activity))

    @JvmStatic
    fun checkOffsetCount(size: Long, offset: Long, byteCount: Long) {
        // The OR of offset and byteCount is negative exactly when either one is, so one test
        // catches both. Writing size - offset < byteCount instead of offset + byteCount > size
        // avoids overflow. Example: size 10, offset 8, byteCount 3 throws, while byteCount 2
        // passes.
        if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }

    /**
     * Removes the marker only when it belongs to DisplayActivity, so a pending entry for any other
     * target survives.
     */
    @JvmStatic
    fun clearPendingDisplay(context: Context) {
        val prefs = context.getSharedPreferences("cook_feature_authorization_gate", Context.MODE_PRIVATE)
        if ("com.zentenix.notchscreenview.activity.DisplayActivity" == prefs.getString("pending_target", "")) {
            prefs.edit().remove("pending_target").remove("pending_at").apply()
        }
    }

    @JvmStatic
    fun formatDuration(millis: Long): String {
        // Negative input is treated as 0, and hours do not wrap at 24. Example: 3,725,000 ms is
        // 3725 s and prints 01:02:05, while 100 hours prints 100:00:00.
        val seconds = Math.max(0L, millis) / 1000L
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600L, seconds % 3600L / 60L, seconds % 60L)
    }

    /**
     * Missing preferences, or a missing key, mean the clock is shown.
     */
    @JvmStatic
    fun shouldShowClock(preferences: SharedPreferences?): Boolean =
        preferences == null || preferences.getBoolean("show_clock", true)

    @JvmStatic
    fun containsIgnoreCase(text: String, word: String): Boolean {
        var i = 0
        // Slides the word over every start position and compares with regionMatches ignoring case,
        // so no lowercased copies are built. A word longer than the text runs no iteration and
        // returns false, and an empty word matches at position 0.
        while (i <= text.length - word.length) {
            if (text.regionMatches(i, word, 0, word.length, ignoreCase = true)) {
                return true
            }
            i++
        }
        return false
    }

    @JvmStatic
    fun getDimensionPx(context: Context, res: Int): Int = context.resources.getDimensionPixelSize(res)

    /**
     * Same first-match loop as containsAnyIgnoreCase, applied to keywords.
     */
    @JvmStatic
    fun matchesFList(text: String?): Boolean {
        if (text == null) {
            return false
        }
        for (i in keywords.indices) {
            if (containsIgnoreCase(text, keywords[i])) {
                return true
            }
        }
        return false
    }

    /**
     * Rounds to the nearest pixel. Example: 3 dp at density 2.625 is 7.875 px, which becomes 8.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int =
        Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics))

    @JvmStatic
    fun toBitmap(drawable: Drawable): Bitmap {
        // A BitmapDrawable's own bitmap is returned without copying, so the caller shares it.
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        // Other drawables are rendered into a new ARGB_8888 bitmap at their intrinsic size. A
        // drawable with no intrinsic size reports -1, which is clamped to 1 px.
        val bitmap = Bitmap.createBitmap(
            Math.max(1, drawable.intrinsicWidth),
            Math.max(1, drawable.intrinsicHeight),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    // Blank text never matches.
    @JvmStatic
    fun matchesHangUpWords(text: String?): Boolean {
        if (text != null) {
            for (i in 0 until text.length) {
                val ch = text[i]
                if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                    // Lowercasing happens once, at the first character that is neither whitespace
                    // nor a space character; text made only of such characters falls through to
                    // false.
                    val lower = text.lowercase(Locale.ROOT)
                    for (j in hangUpWords.indices) {
                        if (lower.contains(hangUpWords[j])) {
                            return true
                        }
                    }
                    return false
                }
            }
        }
        return false
    }

    @JvmStatic
    fun checkVersionOrFinish(activity: Activity?): Boolean {
        // On failure with an activity, a long toast is shown and finishAffinity closes this
        // activity and those below it in the task that share its affinity. The result is false
        // whether or not an activity was given.
        if (isOfficialSignature(activity)) {
            return true
        }
        if (activity != null) {
            Toast.makeText(
                activity,
                "\u5f53\u524d\u5b89\u88c5\u5305\u4e0d\u662f\u5e93\u514b\u8239\u957f\u5b98\u65b9\u7248\u672c\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d\u6700\u65b0\u7248",
                Toast.LENGTH_LONG
            ).show()
            activity.finishAffinity()
        }
        return false
    }

    @JvmStatic
    fun matchesEndWords(text: String?): Boolean = text != null && containsAnyIgnoreCase(text, endWords)

    @JvmStatic
    fun parseMediaType(value: String): MediaType {
        val typeSubtype = MediaType.TYPE_SUBTYPE.matcher(value)
        // The type and subtype must match at the very start of the value, or
        // IllegalArgumentException is thrown.
        require(typeSubtype.lookingAt()) { "No subtype found for: \"$value\"" }
        typeSubtype.group(1).lowercase(Locale.US)
        typeSubtype.group(2).lowercase(Locale.US)
        val parameterNamesAndValues = ArrayList<String>()
        val parameter = MediaType.PARAMETER.matcher(value)
        var end = typeSubtype.end()
        // Parameters are consumed one PARAMETER match at a time, each starting where the last
        // ended, and any text that does not match throws. A match with no name group advances
        // without storing anything.
        while (end < value.length) {
            parameter.region(end, value.length)
            require(parameter.lookingAt()) {
                "Parameter is not formatted correctly: \"${value.substring(end)}\" for: \"$value\""
            }
            val name = parameter.group(1)
            if (name == null) {
                end = parameter.end()
                continue
            }
            val token = parameter.group(2)
            // The value comes from group 3 when group 2 is absent. A group 2 value wrapped in
            // single quotes and longer than two characters loses the quotes, so 'utf-8' becomes
            // utf-8, while '' stays as written.
            val parameterValue = when {
                token == null -> parameter.group(3)
                token.startsWith("'") && token.endsWith("'") && token.length > 2 ->
                    token.substring(1, token.length - 1)
                else -> token
            }
            // Names and values alternate in one flat list: each name at an even index, its value
            // at the next odd index.
            parameterNamesAndValues.add(name)
            parameterNamesAndValues.add(parameterValue)
            end = parameter.end()
        }
        return MediaType(value, parameterNamesAndValues.toTypedArray())
    }

    /**
     * Returns one of its two inputs: attr when the theme resolves it, following references, to a
     * non-zero resource id, otherwise fallback.
     */
    @JvmStatic
    fun attrOrDefault(context: Context, attr: Int, fallback: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        if (value.resourceId != 0) {
            return attr
        }
        return fallback
    }

    @JvmStatic
    fun namedComplexColor(
        array: TypedArray,
        parser: XmlPullParser,
        theme: Resources.Theme?,
        name: String,
        index: Int
    ): ComplexColor {
        // The array is read only when the XML actually sets the android attribute. A direct colour
        // literal becomes a ComplexColor with null parts and that colour value. Any other value is
        // inflated from its resource id, and an inflation failure is logged. Every miss yields a
        // ComplexColor with null parts and colour 0.
        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", name) != null) {
            val value = TypedValue()
            array.getValue(index, value)
            val type = value.type
            if (type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return ComplexColor(null, null, value.data)
            }
            val resources = array.resources
            val resourceId = array.getResourceId(index, 0)
            val color = try {
                ComplexColor.inflate(resources, resourceId, theme)
            } catch (e: Exception) {
                Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", e)
                null
            }
            if (color != null) {
                return color
            }
        }
        return ComplexColor(null, null, 0)
    }

    @JvmStatic
    fun checkActivity(activity: DisplayActivity): Boolean {
        // A live, officially signed activity passes only when ActivityPolicy reports it ready;
        // otherwise a permission request is recorded and started and the activity finishes. After
        // a signature failure, checkVersionOrFinish has already finished the task, so no
        // permission request is made.
        if (canShowActivity(activity) && checkVersionOrFinish(activity)) {
            if (ActivityPolicy.isActivityReady(activity)) {
                return true
            }
            requestDisplayPermission(activity)
            activity.finish()
        }
        return false
    }

    @JvmStatic
    fun matchesLList(text: String?): Boolean = text != null && containsAnyIgnoreCase(text, dismissWords)
}
