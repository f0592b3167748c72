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

// Call-related word lists, authorization gate checks, and settings and display helpers.
object CallLabels {
    var autoColorFlag: Boolean? = null
    lateinit var blockedPackages: Array<String>
    lateinit var callTypeWords: Array<String>
    lateinit var callingWords: Array<String>
    val noDecision = DecisionState(2, "NO_DECISION")
    private const val OFFICIAL_PACKAGE = "com.telrevia.cook"
    private const val OFFICIAL_SIGNATURE_SHA256 = "b7b05ae52cc3d53f8af8d269e229cb0da5a44239a92274706eb090bae6832c02"
    private const val PREF_AUTHORIZATION_GATE = "cook_feature_authorization_gate"
    private const val DISPLAY_ACTIVITY_CLASS = "com.zentenix.notchscreenview.activity.DisplayActivity"
    private const val KEY_AUTHORIZATION_PENDING_TARGET = "pending_target"
    private const val KEY_AUTHORIZATION_PENDING_AT = "pending_at"
    // PackageManager.GET_SIGNING_CERTIFICATES, used on API 28+.
    private const val AUTHORIZATION_SIGNATURE_FLAGS = 134217728
    private const val AUTHORIZATION_SIGNATURE_DIGEST = "SHA-256"
    // A pending authorization is honoured for 30 minutes.
    private const val AUTHORIZATION_PENDING_MAX_AGE_MS = 30 * 60 * 1000L

    fun hasPendingAuthorization(context: Context): Boolean {
        val sp = context.getSharedPreferences(PREF_AUTHORIZATION_GATE, Context.MODE_PRIVATE)
        val targetMatches = DISPLAY_ACTIVITY_CLASS == sp.getString(KEY_AUTHORIZATION_PENDING_TARGET, "")
        val pending = targetMatches &&
            run {
                val pendingAt = sp.getLong(KEY_AUTHORIZATION_PENDING_AT, 0L)
                // A timestamp of 0 means none was stored. A timestamp later than now gives a
                // negative age and still counts as pending. The limit is 30 * 60 * 1000 =
                // 1,800,000 ms.
                pendingAt > 0L && System.currentTimeMillis() - pendingAt <= AUTHORIZATION_PENDING_MAX_AGE_MS
            }
        // A matching target whose timestamp is missing or expired is dropped here, so later calls
        // see no target.
        if (targetMatches && !pending) clearPendingTarget(context)
        return pending
    }

    // Checks that this install is a non-debuggable build signed with exactly the official certificate.
    @Synchronized
    fun isOfficialSignature(context: Context?): Boolean {
        if (context == null) return false
        OFFICIAL_PACKAGE == context.packageName
        // The first result, true or false, is cached for the life of the process, and later calls
        // return it without checking again.
        autoColorFlag?.let { return it }
        val actual = runCatching {
            val appContext = context.applicationContext
            val pm = appContext.packageManager
            if (OFFICIAL_PACKAGE != appContext.packageName) {
                false
            } else {
                val info = pm.getApplicationInfo(OFFICIAL_PACKAGE, 0)
                // Debuggable or test-only builds are rejected before any certificate is read.
                if ((info.flags and (ApplicationInfo.FLAG_DEBUGGABLE or ApplicationInfo.FLAG_TEST_ONLY)) != 0) {
                    false
                } else {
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
                    // Exactly one signer is required. Zero signers, several signers or a null
                    // entry all fail.
                    if (
                        signatures == null ||
                        signatures.size != 1 ||
                        signatures[0] == null
                    ) {
                        false
                    } else {
                        val digest = MessageDigest.getInstance(AUTHORIZATION_SIGNATURE_DIGEST)
                            .digest(signatures[0].toByteArray())
                        // Each byte masked with 0xFF becomes two lowercase hex digits, so -1
                        // prints as "ff" and not as a sign-extended value. A 32-byte SHA-256
                        // digest gives 64 characters.
                        val sha256 = StringBuilder(digest.size * 2).also { hex ->
                            for (value in digest) hex.append(String.format(Locale.US, "%02x", value.toInt() and 0xFF))
                        }.toString()
                        OFFICIAL_SIGNATURE_SHA256 == sha256
                    }
                }
            }
        }.getOrDefault(false)
        autoColorFlag = actual
        return actual
    }

    @Suppress("DEPRECATION")
    fun getRealDisplayMetrics(context: Context): DisplayMetrics {
        val dmReal = DisplayMetrics()
        // With no window manager or display, the metrics come back all zero.
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        if (wm?.defaultDisplay != null) wm.defaultDisplay.getRealMetrics(dmReal)
        return dmReal
    }

    fun setSiriBackdropRefraction(context: Context, enabled: Boolean) {
        // Refraction is only stored as on for API 33+ when stable mode is off. Asking for it
        // elsewhere stores false.
        val effective = enabled && ViewEffectUtils.isTiramisuOrLater() && !ViewEffectUtils.stableMode
        PreferenceUtils.getPreferences(context).edit().putBoolean(
            "siri_real_backdrop_refraction_enabled",
            effective,
        ).apply {
            // This is Kotlin's scope apply on the editor. The trailing apply() commits. The blur
            // radius is forced to 0 only when refraction is on; otherwise it is left unchanged.
            if (effective) putInt("siri_popup_blur_radius_dp", 0)
        }.apply()
    }

    fun elementMinusKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext {
        return if (element.key == key) EmptyCoroutineContext else element
    }

    fun isBlockedPackage(packageName: String?): Boolean {
        // A null name is never blocked and never touches blockedPackages. Reading that lateinit
        // list before it is set throws.
        return packageName != null && containsAnyIgnoreCase(packageName, blockedPackages)
    }

    fun obtainStyledAttributes(
        res: android.content.res.Resources,
        theme: android.content.res.Resources.Theme?,
        attrs: AttributeSet,
        styleableRes: IntArray,
    ): TypedArray = if (theme == null) {
        // Without a theme, attributes are resolved from resources only, with no theme or default
        // style.
        res.obtainAttributes(attrs, styleableRes)
    } else {
        theme.obtainStyledAttributes(attrs, styleableRes, 0, 0)
    }

    fun hasAndroidAttribute(parser: XmlPullParser, name: String): Boolean {
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", name) != null
    }

    fun openAppDetailsSettings(activity: Activity) {
        try {
            // The toast only shows if the details screen started. The fallback to general settings
            // is not itself guarded.
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${activity.packageName}")),
            )
            Toast.makeText(activity, "Please enable auto-start & set battery as don't optimize manually", Toast.LENGTH_LONG).show()
        } catch (_: Exception) {
            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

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
     * Three steps: a vendor-specific power-saving screen, then the stock battery usage screen,
     * then general settings.
     */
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

    fun formatLifetimeLabel(info: LicenseInfo, fallback: String): String {
        val segs = ArrayList<String>()
        // Prices of zero or less are left out. If both are left out, the fallback is returned.
        // Otherwise the segments are joined with a middle dot.
        if (info.lifetimePrice > 0) segs += "\u6c38\u4e45 ${PriceFormat.formatPrice(info.lifetimePrice)}"
        if (info.annualPrice > 0) segs += "\u5e74\u5ea6 ${PriceFormat.formatPrice(info.annualPrice)}"
        return if (segs.isNotEmpty()) segs.joinToString(" \u00B7 ") else fallback
    }

    fun isReturnedFromDisplayActivity(activity: Activity): Boolean {
        return activity.intent != null &&
            DISPLAY_ACTIVITY_CLASS == activity.intent.getStringExtra("cook_permission_return_component")
    }

    fun requestDisplayPermission(activity: Activity) {
        // The pending marker is written before the throttle check, so a throttled call still
        // refreshes the timestamp.
        activity.getSharedPreferences(PREF_AUTHORIZATION_GATE, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_AUTHORIZATION_PENDING_TARGET, DISPLAY_ACTIVITY_CLASS)
            .putLong(KEY_AUTHORIZATION_PENDING_AT, System.currentTimeMillis())
            .apply()
        val now = System.currentTimeMillis()
        // A repeat call within 700 ms of the last launch starts nothing.
        if (now - lastPermissionRequestTime < 700L) return
        lastPermissionRequestTime = now
        val intent = Intent(activity, PermissionActivity::class.java)
            .putExtra("imfromact", "cook_feature_gate")
            .putExtra("cook_permission_return_component", DISPLAY_ACTIVITY_CLASS)
        // Highlight extras from the incoming intent are carried into the permission screen.
        DisplayUtil.copyHighlightExtras(activity.intent, intent)
        activity.startActivity(intent)
    }

    var lastPermissionRequestTime: Long = 0L

    // Any excluded word rules the text out before the matching words are checked.
    fun matchesVendorList(s: String?): Boolean {
        if (s == null) return false
        val lower = s.lowercase(Locale.ROOT)
        // Exclusion words win: one match returns false before the calling words are checked.
        // Locale.ROOT keeps case folding independent of the device language.
        callTypeWords.forEach { if (lower.contains(it.lowercase(Locale.ROOT))) return false }
        callingWords.forEach { if (lower.contains(it.lowercase(Locale.ROOT))) return true }
        return false
    }

    fun elementPlus(element: CoroutineContext.Element, context: CoroutineContext): CoroutineContext {
        return PreferenceUtils.plusContext(element, context)
    }

    @Suppress("DEPRECATION")
    fun computeNotchLayout(context: Context, view: View?): DisplayConfig? {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        val display = (view?.display) ?: wm?.defaultDisplay ?: return null
        val rot = display.rotation
        val dmReal = DisplayMetrics()
        display.getRealMetrics(dmReal)
        var w = dmReal.widthPixels
        var h = dmReal.heightPixels
        // Zero metrics fall back to getRealSize.
        if (w <= 0 || h <= 0) {
            val pt = Point()
            display.getRealSize(pt)
            w = pt.x
            h = pt.y
        }
        if (w <= 0 || h <= 0) return null
        // If the rotation changed while measuring, the sizes may mix two orientations, so no
        // layout is returned.
        if (display.rotation != rot) return null

        var L = 0
        var T = 0
        var R = 0
        var B = 0
        if (Build.VERSION.SDK_INT >= 28) {
            // maximumWindowMetrics only describes the default display, so it is used only when
            // measuring that display. A detached view gives null insets, and the insets stay 0.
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
        // A density of 0 or less is replaced by 1.
        val density = dmReal.density.takeIf { it > 0f } ?: 1f

        // The width is clamped to [1, screen width], e.g. a stored 2000 on a 1080 px screen gives
        // 1080. The height always uses the default, not a stored value.
        val nw = sp.getInt("notchWidth", NotchConfig.getInstance().getDefaultNotchWidth()).coerceAtMost(w).coerceAtLeast(1)
        val nh = NotchConfig.getInstance().getDefaultNotchHeight().coerceAtMost(h).coerceAtLeast(1)

        // Any change to these preferences changes this signature. Missing keys print as "null",
        // e.g. "x_coordinate=null;".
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
            append("mode=").append(NotchConfig.getInstance().mode).append(':')
                .append(NotchConfig.getInstance().settings.getLayoutMode()).append(':')
                .append(
                    (NotchConfig.getInstance().settings.preferences as SharedPreferences)
                        .getBoolean("key_show_fixed_notch_in_landscape", true),
                )
        }

        return DisplayConfig(
            DisplaySnapshot(display.displayId, rot, w, h, L, T, R, B, paramsSig),
            density,
            nw,
            nh,
        )
    }

    fun appendValue(current: Any?, value: Any?): Any? {
        // null becomes the value itself. A single value becomes a two-item list. An existing list
        // is added to in place and returned.
        return when (current) {
            null -> value
            is ArrayList<*> -> current.apply { @Suppress("UNCHECKED_CAST") (this as ArrayList<Any?>).add(value) }
            else -> ArrayList<Any?>(4).apply { add(current); add(value) }
        }
    }

    @Suppress("DEPRECATION")
    fun loadArtworkBitmap(context: Context?, meta: MediaMetadata?, notification: Notification?): Bitmap? {
        // Lookup order: metadata bitmaps, then notification picture and icons, then metadata URIs.
        // Any exception gives null.
        return runCatching {
            var bmp = meta?.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)
                ?: meta?.getBitmap(MediaMetadata.METADATA_KEY_ART)
                ?: meta?.getBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON)
            if (bmp != null) return bmp

            val extras = notification?.extras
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
                if (context == null || uriString.isEmpty()) continue
                // A URI that cannot be opened or decoded falls through to the next key.
                bmp = runCatching {
                    val uri = Uri.parse(uriString)
                    val scheme = uri.scheme
                    // Only local schemes are opened. Others, such as http, are skipped without a
                    // network read.
                    if (scheme != "content" && scheme != "file" && scheme != "android.resource") {
                        null
                    } else {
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
    fun loadNotificationBitmap(context: Context, sbn: StatusBarNotification): Bitmap? {
        val n = sbn.notification ?: return null
        val extras = n.extras ?: return null
        if (Build.VERSION.SDK_INT >= 28) {
            // When a call person icon exists, its result is returned even if loading fails, with
            // no fallback to the large icon.
            extras.getParcelable<Person>("android.callPerson")?.icon?.let { icon ->
                return runCatching { icon.loadDrawable(context)?.let { drawableToBitmap(it) } }.getOrNull()
            }
        }
        val largeIcon = n.largeIcon
        // Likewise, a large icon that fails to load returns null rather than the app icon.
        if (largeIcon != null) {
            return runCatching { largeIcon.loadDrawable(context)?.let { drawableToBitmap(it) } }.getOrNull()
        }
        // The last resort is the posting package's app icon.
        return runCatching {
            drawableToBitmap(
                context.packageManager.getApplicationIcon(
                    context.packageManager.getApplicationInfo(sbn.packageName, 0),
                ),
            )
        }.getOrNull()
    }

}
