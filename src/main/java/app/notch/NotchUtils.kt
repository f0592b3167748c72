/*
 * Gathers the helpers behind a notch island overlay and a hider for system notifications.
 * activeIsland holds the single island holder on screen: isIslandReady, isCurrentRequest and
 * updateReadyState decide whether it may be shown, markIslandVisible arms it, and
 * refreshActiveIsland and dismissIsland tear it down and release its surfaces. The hider
 * classifies status-bar notifications as media, hotspot or device-connection kinds. It stores
 * hidden ones as JSON under Base64 keys in the cook_system_island_hider preferences and merges
 * active, snoozed and stored entries for display. Other functions handle vector path parsing,
 * sorted-array search, color and drawable styling, coroutine resumption and a membership lease
 * request that adds an envelope to a response body.
 */
package app.notch

import android.accessibilityservice.AccessibilityService
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.text.SpannableStringBuilder
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStoreOwner

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.zentenix.notchscreenview.customviews.CustomRadiusCardView
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.telrevia.cook.R
import com.telrevia.cook.feature.home.MainActivity

import cook.duo.CookDuoView

import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.Locale

import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession

import org.json.JSONArray
import org.json.JSONObject

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import okhttp3.Handshake
import androidx.core.content.ContextCompat

object NotchUtils {
    /**
     * The island holder currently on screen, or null. Readiness and dismissal checks compare
     * against it by identity, and dismissIsland sets it to null before releasing the holder's
     * surfaces.
     */
    @JvmField
    var activeIsland: NotchLayoutHolder? = null
    /**
     * A session waiting for a readiness decision; updateReadyState clears it when it processes
     * that same session.
     */
    @JvmField
    var pendingIsland: SessionState? = null
    /**
     * Shared zero-length arrays that callers can return instead of allocating new empty ones.
     */
    @JvmField
    val emptyInts = IntArray(0)
    @JvmField
    val emptyLongs = LongArray(0)
    @JvmField
    val emptyObjects = arrayOfNulls<Any>(0)

    /**
     * Group numbers chosen by joinQqGroup with a 1-based index, so index 1 maps to the first entry
     * and 9 to the last.
     */
    @JvmField
    val qqGroupIds = arrayOf(
        "10000001",
        "10000002",
        "10000003",
        "10000004",
        "10000005",
        "10000006",
        "10000007",
        "10000008",
        "10000009"
    )
    @JvmField
    val closedEmptyState = HingeState(2, "CLOSED_EMPTY")
    @JvmField
    val slotNineteen = InstallerCallback(19)
    @JvmField
    val slotTwenty = InstallerCallback(20)
    @JvmField
    val slotEighteen = InstallerCallback(18)

    /**
     * Reports whether some hidden notification belongs to kind type (0 other, 1 media, 2 hotspot,
     * 3 device connection), and returns false whenever the hider's enabled flag is off. Snoozed
     * notifications from the listener are checked first with their live classification. If none
     * match, every stored hidden.* entry is classified again from its saved fields, so a hidden
     * notification still counts after it has left the shade.
     */
    @JvmStatic
    fun isTypeHidden(service: AccessibilityService?, type: Int): Boolean {
        if (service == null) return false
        if (!service.getSharedPreferences("cook_system_island_hider", 0)
                .getBoolean("enabled", false)
        ) return false
        FloatingNotifService.instance?.let { listener ->
            runCatching {
                // Errors while reading snoozed notifications are swallowed by runCatching, and the
                // stored entries below are still checked.
                listener.snoozedNotifications?.forEach { info ->
                    if (info == null) return@forEach
                    val key = getNotificationKey(info)
                    if (key.isEmpty()) {
                        return@forEach
                    }
                    // A snoozed notification counts only when its key has a stored hidden entry
                    // and its live kind equals type; the return leaves isTypeHidden from inside
                    // the inline lambdas.
                    if (service.getSharedPreferences("cook_system_island_hider", 0)
                            .contains(hiddenPrefKey(key)) &&
                        classifyNotification(info) == type
                    ) {
                        return true
                    }
                }
            }
        }
        // Stored entries use broader keywords than classifyNotification. item.title holds the
        // saved package name and item.groupName the app label, so a package such as
        // com.example.musicplayer classifies as 1. probe joins package, label, title and text, so
        // hotspot and connection words can match in any of them.
        return service.getSharedPreferences("cook_system_island_hider", 0).all.entries.any {
            val key = it.key
            if (!key.startsWith("hidden.")) return@any false
            val item = parseHiddenEntry(it.value) ?: return@any false
            val title = item.title.lowercase(Locale.US)
            val channel = item.groupName.lowercase(Locale.US)
            val probe = nullToEmpty("${item.title} ${item.groupName} ${item.channelName} ${item.description}")
                .lowercase(Locale.US)
            when {
                title.contains("music") || title.contains("player") || channel.contains("音乐") -> 1
                containsAny(
                    probe,
                    "个人热点",
                    "热点已开启",
                    "热点连接",
                    "共享网络",
                    "网络共享",
                    "hotspot",
                    "softap",
                    "tether"
                ) -> 2

                containsAny(
                    probe,
                    "连接电脑",
                    "电脑连接",
                    "已连接到电脑",
                    "设备互联",
                    "互联互通",
                    "跨设备",
                    "跨屏协同",
                    "设备协同",
                    "妙享",
                    "pc connect",
                    "interconnect",
                    "continuity"
                ) -> 3

                else -> 0
            } == type
        }
    }

    /**
     * True when some active notification from another package passes isEligibleNotification, has a
     * non-zero kind and has not been hidden by the user. A missing listener, an unsupported device
     * or any thrown error yields false.
     */
    @JvmStatic
    fun hasUnhiddenNotification(service: AccessibilityService?): Boolean {
        if (service == null || !isZenteNixSupported(service)) return false
        val listener = FloatingNotifService.instance ?: return false
        runCatching {
            val notifications = listener.activeNotifications ?: return false
            var focused: HashSet<String>? = null
            if (isZenteNixSupported(service)) {
                runCatching {
                    // The secure setting is read as a JSON array of notification keys; blank items
                    // are skipped, and a parse failure leaves focused unset.
                    val value = Settings.Secure.getString(service.contentResolver, "focus_notifs")
                    if (value != null) {
                        val array = JSONArray(value)
                        val keys = HashSet<String>()
                        for (index in 0 until array.length()) {
                            val item = array.optString(index, "")
                            if (item.isNotEmpty()) keys.add(item)
                        }
                        focused = keys
                    }
                }
            }
            // Without the system's focus list every eligible notification counts
            val focusedKeys = focused
            for (info in notifications) {
                if (info != null &&
                    service.packageName != info.packageName &&
                    isEligibleNotification(service, info) &&
                    classifyNotification(info) != 0
                ) {
                    val key = getNotificationKey(info)
                    // A notification with an empty key can never have a hidden entry, so it counts
                    // as unhidden.
                    if ((focusedKeys == null || focusedKeys.contains(key)) &&
                        (key.isEmpty() || !service.getSharedPreferences("cook_system_island_hider", 0)
                            .contains(hiddenPrefKey(key)))
                    ) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Answers whether surface is the primary state of the active island. The cheap identity test
     * runs first, and only then does refreshActiveIsland run, which may dismiss a blocked island,
     * so the second check reflects that outcome.
     */
    @JvmStatic
    fun isActiveFor(surface: PinnedSurface): Boolean {
        val active = activeIsland ?: return false
        if (active.primaryState !== surface) return false
        refreshActiveIsland()
        val current = activeIsland ?: return false
        return current.primaryState === surface
    }

    @JvmStatic
    fun isRtl(view: View): Boolean {
        // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
        return view.layoutDirection == 1
    }

    /**
     * Treats a notification as media when its category is transport, its extras carry a media
     * session, or its template name contains MediaStyle. A null notification, or any exception
     * while reading it, gives false.
     */
    @JvmStatic
    fun isMediaNotification(notification: StatusBarNotification?): Boolean {
        return runCatching {
            val notification = notification?.notification ?: return false
            val extras = notification.extras
            if (notification.category == "transport" ||
                extras?.containsKey("android.mediaSession") == true ||
                nullToEmpty(extras?.getString("android.template")).contains("MediaStyle")
            ) {
                true
            } else {
                false
            }
        }.getOrDefault(false)
    }

    /**
     * Needs a vendor keyword in the lower-cased manufacturer, brand and display strings and also
     * the global setting support_dynamic_island equal to 1. A failed settings read counts as
     * unsupported.
     */
    @JvmStatic
    fun isZenteNixSupported(service: AccessibilityService?): Boolean {
        if (service == null) {
            return false
        }
        val fingerprint = "${Build.MANUFACTURER} ${Build.BRAND} ${Build.DISPLAY}".lowercase(Locale.US)
        return (fingerprint.contains("xiaomi") ||
                fingerprint.contains("redmi") ||
                fingerprint.contains("poco") ||
                fingerprint.contains("miui") ||
                fingerprint.contains("hyperos")) &&
                runCatching {
                    Settings.Global.getInt(service.contentResolver, "support_dynamic_island", 0) == 1
                }.getOrDefault(false)
    }

    /**
     * Decides whether a notification from another app may be listed or classified. Own-package and
     * blank-package notifications are rejected, while the android package and media notifications
     * are accepted at once. Any other app must carry a system flag in its ApplicationInfo. When
     * that lookup throws, for example for a package that is gone, a fixed list of platform and
     * vendor package prefixes decides instead.
     */
    @JvmStatic
    fun isEligibleNotification(context: Context, notification: StatusBarNotification): Boolean {
        val packageName = notification.packageName
        if (packageName == null || packageName.isEmpty() || context.packageName == packageName) {
            return false
        }
        if ("android" == packageName || isMediaNotification(notification)) {
            return true
        }
        try {
            // Only system or updated system apps qualify
            if ((context.packageManager.getApplicationInfo(packageName, 0).flags and 0x81) == 0) {
                return false
            }
        } catch (_: Throwable) {
            val lower = packageName.lowercase(Locale.US)
            return lower.startsWith("com.android.") ||
                    lower.startsWith("com.miui.") ||
                    lower.startsWith("com.xiaomi.") ||
                    lower.startsWith("com.milink.")
        }
        return true
    }

    /**
     * Turns an expected entry count into a hash map capacity that avoids a resize at the default
     * 0.75 load factor. Negative values pass through unchanged and counts below 3 get one extra
     * slot. Larger counts are divided by 0.75 and raised by one, so 4 gives 6 and 12 gives 17.
     * From 2^30 upward the result is Int.MAX_VALUE.
     */
    @JvmStatic
    fun expandCapacity(index: Int): Int {
        if (index < 0) {
            return index
        }
        if (index < 3) {
            return index + 1
        }
        return if (index < 1073741824) (index / 0.75f + 1.0f).toInt() else Int.MAX_VALUE
    }

    /**
     * Arms the holder's options and redraws its scroller and secondary root. This happens only
     * when holder is the active island, session comes from it, the session's listener was built by
     * updateReadyState from these same options, and the options are enabled and not yet armed. Any
     * mismatch leaves everything untouched, so a stale session for a replaced island has no
     * effect.
     */
    @JvmStatic
    fun markIslandVisible(holder: NotchLayoutHolder, session: SessionState?) {
        val state = holder.options
        val listener = session?.listener
        val valid = activeIsland === holder &&
                session != null &&
                session.source === holder &&
                listener != null &&
                state.enabled &&
                listener.payload === state &&
                !state.armed
        if (valid) {
            state.armed = true
            holder.scroller.invalidate()
            holder.secondaryRoot.invalidate()
        }
    }

    /**
     * Returns 1 for media, 2 for hotspot, 3 for device connection and 0 otherwise. A non-media
     * notification is judged from one lower-cased string of its package name, title, text and
     * subtext; a failure while reading extras leaves only the package name.
     */
    @JvmStatic
    fun classifyNotification(notification: StatusBarNotification): Int {
        return when {
            isMediaNotification(notification) -> 1
            else -> nullToEmpty(
                StringBuilder(nullToEmpty(notification.packageName)).apply {
                    runCatching {
                        notification.notification?.extras?.also { extras ->
                            append(' ').append(nullToEmpty(extras.getCharSequence("android.title")))
                            append(' ').append(nullToEmpty(extras.getCharSequence("android.text")))
                            append(' ').append(nullToEmpty(extras.getCharSequence("android.subText")))
                        }
                    }
                }.toString()
            ).lowercase(Locale.US).let { text ->
                when {
                    containsAny(
                        text,
                        "个人热点已开启",
                        "热点已开启",
                        "热点连接",
                        "连接到个人热点",
                        "hotspot active",
                        "hotspot connected"
                    ) -> 2

                    // This test runs before the connection keywords, so text that reads as a
                    // running service stays 0, while a hotspot match above still wins.
                    containsAny(text, "正在运行", "服务运行中", "service is running") -> 0
                    containsAny(
                        text,
                        "已连接到电脑",
                        "电脑已连接",
                        "连接到电脑",
                        "电脑连接状态",
                        "设备已连接",
                        "跨屏协同",
                        "pc connected",
                        "interconnect connected"
                    ) -> 3

                    else -> 0
                }
            }
        }
    }

    @JvmStatic
    fun walkParents(info: EditorInfo, connection: InputConnection?, view: TextView) {
        if (connection != null && info.hintText == null) {
            var parent: ViewParent? = view.parent
            while (parent is View) {
                parent = parent.parent
            }
        }
    }

    /**
     * Opens a fixed page in a browser. A missing handler and any other failure each show their own
     * short toast instead of crashing.
     */
    @JvmStatic
    fun openWebsite(activity: MainActivity) {
        try {
            activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://website.example/")))
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(activity, "未找到可用的浏览器", Toast.LENGTH_SHORT).show()
        } catch (_: Throwable) {
            Toast.makeText(activity, "暂时无法打开网页", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Ignores index values outside 1..9, closes the navigation drawer if it exists, then asks an
     * external app to show the group card. If that launch throws, the group number is copied to
     * the clipboard, and the toast appears even when the copy itself failed.
     */
    @JvmStatic
    fun joinQqGroup(activity: MainActivity, index: Int) {
        if (index < 1 || index > 9) {
            return
        }
        val groupId = qqGroupIds[index - 1]
        try {
            (activity.findViewById<View>(R.id.drawer_layout) as? DrawerLayout)?.closeDrawers()
        } catch (_: Exception) {
        }
        try {
            val intent = Intent("android.intent.action.VIEW")
            intent.setData(
                Uri.parse(
                    "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=" +
                            groupId +
                            "&card_type=group&source=qrcode"
                )
            )
            activity.startActivity(intent)
        } catch (_: Exception) {
            try {
                val clipboard = activity.getSystemService("clipboard") as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("QQ群号", groupId))
            } catch (_: Exception) {
            }
            Toast.makeText(activity, "已复制QQ群号", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Maps integer blend codes to PorterDuff modes; any other code returns fallback, which may be
     * null.
     */
    @JvmStatic
    fun toPorterDuffMode(index: Int, fallback: PorterDuff.Mode?): PorterDuff.Mode? {
        return when (index) {
            3 -> PorterDuff.Mode.SRC_OVER
            5 -> PorterDuff.Mode.SRC_IN
            9 -> PorterDuff.Mode.SRC_ATOP
            14 -> PorterDuff.Mode.MULTIPLY
            15 -> PorterDuff.Mode.SCREEN
            16 -> PorterDuff.Mode.ADD
            else -> fallback
        }
    }

    /**
     * Builds the preference name for a hidden notification key. Flag 11 combines NO_PADDING,
     * NO_WRAP and URL_SAFE, so the name is one line with no '=' padding, and the same key always
     * gives the same name for lookups.
     */
    @JvmStatic
    fun hiddenPrefKey(key: String): String {
        return StringFormatter.concat("hidden.", Base64.encodeToString(key.toByteArray(StandardCharsets.UTF_8), 11))
    }

    @JvmStatic
    fun getHiddenPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences("cook_system_island_hider", 0)
    }

    /**
     * Resolves an id by resource name through Preconditions.requireWhatsNewResource and looks it
     * up under view. A missing view throws IllegalStateException instead of returning null.
     */
    @JvmStatic
    fun findOriginalView(view: View, name: String): View {
        return view.findViewById<View>(Preconditions.requireWhatsNewResource(view.context, "id", name))
            ?: throw IllegalStateException("Missing original WhatsNew view: $name")
    }

    /**
     * Resumes continuation with the task's outcome: a failure result when exceptionOf finds an
     * exception in the taken state, otherwise the value from successOf. The state is taken once,
     * so both checks see the same snapshot. With undispatched set, continuation must be a
     * ReusableDispatchContinuation or the cast throws, and its delegate is resumed directly.
     */
    @JvmStatic
    fun dispatchResume(task: ResumableTask, continuation: Continuation, undispatched: Boolean) {
        val state = task.takeState()
        val exception = task.exceptionOf(state)
        val result = if (exception != null) {
            SiriSettings.createFailure(exception)
        } else {
            task.successOf(state)
        }
        if (undispatched) {
            val dispatched = continuation as ReusableDispatchContinuation
            val delegate = dispatched.continuation
            val context = delegate.context
            // Resume on the caller's thread with the delegate's context installed
            val previous = SiriSettings.resumeCoroutine(context, dispatched.countOrElement)
            // The undispatched completion is recorded for the delegate only when thread context
            // elements were actually installed.
            if (previous !== SiriSettings.noThreadElements) {
                RuntimeHooks.updateUndispatchedCompletion(delegate, context)
            }
            try {
                delegate.resumeWith(result)
            } finally {
                // The earlier thread context is restored even when resumeWith throws.
                SiriSettings.restoreThreadContext(context, previous)
            }
            return
        }
        continuation.resumeWith(result)
    }

    /**
     * Builds the key of the remember rule for one package and channel. The two parts are joined by
     * a newline before Base64, so package ab with channel c ("ab\nc") and package a with channel
     * bc ("a\nbc") get different keys.
     */
    @JvmStatic
    fun buildRuleKey(packageName: String, channelId: String): String {
        return "rule." + Base64.encodeToString(
            (nullToEmpty(packageName) + "\n" + nullToEmpty(channelId)).toByteArray(StandardCharsets.UTF_8),
            11
        )
    }

    /**
     * Returns the notification's key, or an empty string when it is null or reading it throws;
     * callers skip empty keys or treat them as not hidden.
     */
    @JvmStatic
    fun getNotificationKey(notification: StatusBarNotification): String {
        return runCatching { nullToEmpty(notification.key) }.getOrDefault("")
    }

    /**
     * Stores the surrounding text and selection bounds in EditorInfo extras under the androidx
     * EditorInfoCompat keys, creating the bundle when it is missing. The text is copied into a
     * SpannableStringBuilder, so later edits to the caller's text do not change what the editor
     * sees. A null text is stored as null.
     */
    @JvmStatic
    fun setSurroundingText(info: EditorInfo, text: CharSequence?, selectionHead: Int, selectionEnd: Int) {
        if (info.extras == null) {
            info.extras = Bundle()
        }
        val value = if (text != null) {
            SpannableStringBuilder(text)
        } else {
            null
        }
        info.extras.putCharSequence(
            "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT",
            value
        )
        info.extras.putInt(
            "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD",
            selectionHead
        )
        info.extras.putInt(
            "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END",
            selectionEnd
        )
    }

    /**
     * Decides whether a posted notification should be hidden, returning true to hide it. Keys that
     * are already hidden and one fixed plugin flashlight channel are hidden at once. When
     * remember_apps is on and the rule for the notification's package and channel is true, a
     * hidden entry is written and true is returned even if building or writing that entry fails.
     * In every other case the result is false.
     */
    @JvmStatic
    fun saveRememberedNotification(service: FloatingNotifService, notification: StatusBarNotification, key: String): Boolean {
        if (getHiddenPrefs(service).contains(hiddenPrefKey(key)) ||
            "miui.systemui.plugin".equals(notification.packageName) && "flashlight_channel".equals(
                getChannelId(notification)
            )
        ) {
            return true
        }
        if (service.getSharedPreferences("cook_system_island_hider", 0)
                .getBoolean("remember_apps", false)
        ) {
            val packageName = nullToEmpty(notification.packageName)
            val channelId = getChannelId(notification)
            if (service.getSharedPreferences("cook_system_island_hider", 0)
                    .getBoolean(buildRuleKey(packageName, channelId), false)
            ) {
                return runCatching {
                    val item = buildNotificationInfo(service, notification)
                    // The field layout is the inverse of parseHiddenEntry. key holds the
                    // notification key, package the package name, app the label, title and text
                    // the content, and channel the channel id.
                    val entry = JSONObject().apply {
                        put("key", item.channelId)
                        put("package", item.title)
                        put("app", item.groupName)
                        put("title", item.channelName)
                        put("text", item.description)
                        put("channel", item.sound)
                    }
                    service.getSharedPreferences("cook_system_island_hider", 0)
                        .edit()
                        .putString(hiddenPrefKey(key), entry.toString())
                        .apply()
                    true
                }.getOrDefault(true)
            }
        }
        return false
    }

    /**
     * True only when hooked, enabled and closing are all set and scrolling and scrolled are both
     * clear. For example, hooked, enabled and closing with scrolled set gives false.
     */
    @JvmStatic
    fun shouldShowIsland(hooked: Boolean, enabled: Boolean, scrolling: Boolean, closing: Boolean, scrolled: Boolean): Boolean {
        return hooked && enabled && !scrolling && closing && !scrolled
    }

    /**
     * Builds the list of hide choices, keyed by notification key so duplicates merge. Active
     * notifications go in first, then snoozed ones, then stored hidden entries. A stored entry
     * whose key is already present only marks that item hidden; otherwise it is added as hidden
     * and flagged the way snoozed entries are. A null context gives an empty list, and listener
     * errors are swallowed per source before sorting with KeyComparator(3).
     */
    @JvmStatic
    fun collectNotifications(context: Context?, service: FloatingNotifService?): ArrayList<NotificationChannelConfig> {
        val notifications = LinkedHashMap<String, NotificationChannelConfig>()
        if (context == null) {
            return ArrayList()
        }
        if (service != null) {
            runCatching { addNotifications(context, notifications, service.activeNotifications, false) }
            runCatching { addNotifications(context, notifications, service.snoozedNotifications, true) }
        }
        context.getSharedPreferences("cook_system_island_hider", 0).all.entries.forEach { entry ->
            if (!entry.key.startsWith("hidden.")) {
                return@forEach
            }
            val config = parseHiddenEntry(entry.value) ?: return@forEach
            val key = config.channelId
            if (key.isEmpty()) {
                return@forEach
            }
            notifications[key]?.let { current ->
                current.enabled = true
            } ?: run {
                config.enabled = true
                config.showBadge = true
                notifications[key] = config
            }
        }
        val list = ArrayList(notifications.values)
        Collections.sort(list, KeyComparator(3))
        return list
    }

    /**
     * Derives a translucent tint from a background color. A brightest channel below 192 is raised
     * to 192, with the other channels scaled by the same factor, and near-black input (brightest
     * channel below 64) becomes white. Alpha is 77 when the spread between the brightest and the
     * dimmest channel is at least a quarter of the brightest, and 46 otherwise. Example: (100, 50,
     * 50) scales by 1.92 to (192, 96, 96), the spread is 96/192 = 0.5, so the result is ARGB(77,
     * 192, 96, 96).
     */
    @JvmStatic
    fun boostColor(backgroundColor: Int): Int {
        var red = Color.red(backgroundColor)
        var green = Color.green(backgroundColor)
        var blue = Color.blue(backgroundColor)
        var brightness = maxOf(red, green, blue)
        val saturated = if (brightness < 64) {
            red = 255
            green = 255
            blue = 255
            255
        } else {
            if (brightness < 192) {
                val scale = 192f / brightness.toFloat()
                red = (red * scale).roundToInt()
                green = (green * scale).roundToInt()
                blue = (blue * scale).roundToInt()
                brightness = 192
            }
            red
        }
        // In the white branch brightness keeps its small original value, so deltaMin is negative
        // and alpha becomes 46.
        val deltaMin = brightness - min(saturated, min(green, blue))
        val alpha = if (deltaMin.toFloat() / brightness >= 0.25f) 77 else 46
        // Packs alpha, red, green and blue into the standard ARGB int layout.
        return blue or (alpha shl 24) or (saturated shl 16) or (green shl 8)
    }

    /**
     * Returns EmptyMapHolder.EMPTY for no pairs and a singletonMap for one pair. More pairs go
     * into an insertion-ordered LinkedHashMap sized by expandCapacity, where a repeated first
     * value keeps the later pair's second value.
     */
    @JvmStatic
    fun toMap(entries: ArrayList<ObjectPair>): Map<*, *> {
        return when (entries.size) {
            0 -> EmptyMapHolder.EMPTY
            1 -> entries[0].let { java.util.Collections.singletonMap(it.first, it.second) }
            else -> LinkedHashMap<Any?, Any?>(expandCapacity(entries.size)).let { map ->
                for (pair in entries) {
                    map[pair.first] = pair.second
                }
                map
            }
        }
    }

    /**
     * Logs at FINE level the group name, then name left-justified in a 22-character column, then
     * the item name. For example, name x is followed by 21 spaces.
     */
    @JvmStatic
    fun logFine(item: NamedItem, tag: ItemGroup, name: String) {
        ItemGroup.logger.fine(
            tag.name + " " + String.format("%-22s", *arrayOf<Any>(name)) + ": " + item.name
        )
    }

    /**
     * Wraps the first inserted entry in an immutable singleton map; an empty map makes
     * iterator().next() throw NoSuchElementException.
     */
    @JvmStatic
    fun <K : Any, V : Any> firstEntryAsMap(
        map: LinkedHashMap<K, V>
    ): Map<K, V> {
        val entry: MutableMap.MutableEntry<K, V> = map.entries.iterator().next()
        return java.util.Collections.singletonMap(entry.key, entry.value)
    }

    /**
     * Adds eligible notifications with non-empty keys to target; a null array adds nothing.
     * showBadge records the enabled argument, which collectNotifications passes as true for
     * snoozed notifications. enabled records whether a hidden entry exists for the key.
     */
    @JvmStatic
    fun addNotifications(context: Context, target: LinkedHashMap<String, NotificationChannelConfig>, notifications: Array<StatusBarNotification?>?, enabled: Boolean) {
        notifications?.forEach { info ->
            if (info == null || !isEligibleNotification(context, info)) {
                return@forEach
            }
            val key = getNotificationKey(info)
            if (key.isEmpty()) {
                return@forEach
            }
            val config = buildNotificationInfo(context, info)
            config.showBadge = enabled
            config.enabled = getHiddenPrefs(context).contains(hiddenPrefKey(key))
            val existing = target[key]
            // Active entries take precedence over snoozed ones
            if (existing == null || existing.showBadge && !enabled) {
                target[key] = config
            }
        }
    }

    /**
     * Dismisses the active island when NotchOrientation.explainBlockReason reports any reason.
     * Passing null as the pending surface lets dismissIsland release the secondary state unless it
     * equals the primary.
     */
    @JvmStatic
    fun refreshActiveIsland() {
        val active = activeIsland ?: return
        if (NotchOrientation.explainBlockReason(active) != null) {
            dismissIsland(active.scroller, null)
        }
    }

    /**
     * Walks view and all its descendants, replacing with title the text of every TextView whose
     * trimmed text equals one of two fixed labels; all other text is left as it was.
     */
    @JvmStatic
    fun replaceWhatsNewTitle(view: View, title: String) {
        if (view is TextView) {
            val text = view.text.toString().trim { it <= ' ' }
            if ("液态玻璃小爱" == text || "液态玻璃语音助理" == text) {
                view.text = title
            }
        }
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                replaceWhatsNewTitle(view.getChildAt(index), title)
            }
        }
    }

    @JvmStatic
    fun nullToEmpty(text: CharSequence?): String {
        if (text == null) {
            return ""
        }
        return text.toString()
    }

    // Returns the index of key, or the inverted insertion point when absent
    @JvmStatic
    fun binarySearchInt(length: Int, key: Int, array: IntArray): Int {
        // Searches the first length elements, which must be sorted in ascending order. Example:
        // [2, 5, 9] with key 6 moves low to 2, finds 9 > 6, and returns inv(2) = -3, so the caller
        // recovers insertion point 2 as -result - 1.
        var low = 0
        var high = length - 1
        while (low <= high) {
            // The infix ushr binds more loosely than +, so this is (low + high) >>> 1, which stays
            // correct even when the sum passes Int.MAX_VALUE.
            val middle = low + high ushr 1
            val value = array[middle]
            if (value < key) {
                low = middle + 1
            } else {
                // This branch is reached with value >= key, so value <= key means the two are
                // equal.
                if (value <= key) {
                    return middle
                }
                high = middle - 1
            }
        }
        return low.inv()
    }

    /**
     * True only when child has a non-empty visible rectangle and every view from child up to and
     * including ancestor is VISIBLE, has alpha above 0.01, has positive size and has no pending
     * layout. The result is false if ancestor never appears in the parent chain.
     */
    @JvmStatic
    fun isViewVisibleIn(child: View, ancestor: View): Boolean {
        val rect = Rect()
        var current: View? = child
        if (!child.getLocalVisibleRect(rect) || rect.isEmpty) {
            return false
        }
        while (current != null) {
            if (current.visibility != 0 || current.alpha <= 0.01f || current.isLayoutRequested || current.width <= 0 || current.height <= 0) {
                return false
            }
            if (current === ancestor) {
                return true
            }
            val parent = current.parent
            current = if (parent is View) parent else null
        }
        return false
    }

    /**
     * Runs the same search as binarySearchInt over longs, with the array first and the length
     * second, and returns the index or the inverted insertion point.
     */
    @JvmStatic
    fun binarySearchLong(array: LongArray, length: Int, key: Long): Int {
        var low = 0
        var high = length - 1
        while (low <= high) {
            val middle = low + high ushr 1
            val value = array[middle]
            if (value < key) {
                low = middle + 1
            } else {
                if (value <= key) {
                    return middle
                }
                high = middle - 1
            }
        }
        return low.inv()
    }

    /**
     * True when view is the secondary root of the active island and that island's options are
     * still enabled.
     */
    @JvmStatic
    fun isActiveView(view: View): Boolean {
        val active = activeIsland ?: return false
        return active.secondaryRoot === view && active.options.enabled
    }

    /**
     * Two paths can be interpolated only if they have the same number of nodes and each pair of
     * nodes shares its command letter and its coordinate count; null input gives false.
     */
    @JvmStatic
    fun canInterpolate(from: Array<PathNode>?, to: Array<PathNode>?): Boolean {
        if (from == null || to == null || from.size != to.size) {
            return false
        }
        from.indices.forEach { index ->
            if (from[index].type != to[index].type ||
                from[index].coordinates.size != to[index].coordinates.size
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Tears down the active island when view is null or is its scroller; any other view leaves it
     * alone. The options are disabled and the primary state is released. The secondary state is
     * released too, unless it is the primary, which is already released, or pending, which the
     * caller keeps using. Finally the secondary root is invalidated so it redraws.
     */
    @JvmStatic
    fun dismissIsland(view: View?, pending: PinnedSurface?) {
        val active = activeIsland ?: return
        if (view != null && active.scroller !== view) return
        activeIsland = null
        active.options.enabled = false
        val primary = active.primaryState
        primary.release()
        val secondary = active.secondaryState
        if (secondary !== primary && secondary !== pending) {
            secondary.release()
        }
        active.secondaryRoot.invalidateSuper()
    }

    /**
     * Returns the channel id, or an empty string when the notification is null or reading it
     * throws.
     */
    @JvmStatic
    fun getChannelId(notification: StatusBarNotification?): String {
        return runCatching { nullToEmpty(notification?.notification?.channelId) }.getOrDefault("")
    }

    /**
     * Turns line breaks into spaces, trims, returns fallback for empty text, and cuts longer text
     * to 80 characters plus an ellipsis. An 81-character line becomes its first 80 characters
     * followed by the ellipsis character.
     */
    @JvmStatic
    fun truncateText(value: String, fallback: String): String {
        val text = value.replace('\n', ' ').replace('\r', ' ').trim { it <= ' ' }
        if (text.isEmpty()) {
            return fallback
        }
        return if (text.length > 80) text.substring(0, 80) + "…" else text
    }

    /**
     * Closes closeable after a block has finished. With no earlier throwable, a close failure
     * propagates. With one, the close failure is added to it as suppressed and not thrown, so the
     * original error stays primary. A null closeable does nothing.
     */
    @JvmStatic
    fun closeWithSuppressed(closeable: Closeable?, throwable: Throwable?) {
        if (closeable == null) {
            return
        }
        if (throwable == null) {
            closeable.close()
            return
        }
        runCatching {
            closeable.close()
        }.onFailure { closeError ->
            ActivityPolicy.addSuppressedCompat(throwable, closeError)
        }
    }

    /**
     * Case-sensitive substring test in which null or empty items never match; callers lower-case
     * text first so the lower-case English keywords apply.
     */
    @JvmStatic
    fun containsAny(text: String?, vararg items: String?): Boolean {
        if (text == null) {
            return false
        }
        return items.any { item ->
            !item.isNullOrEmpty() && text.contains(item)
        }
    }

    /**
     * Returns the conjunction of every condition for showing the island. Holder must be active and
     * sizing with nothing blocking it, its container must be the current page and match the
     * scroller's size, and transitions and layout passes must be settled. No overlay, panel or
     * resident host may own the scroller, the root must sit in a window with visible alpha, and
     * the content for the island type must have actually drawn. Every value is computed before the
     * final test.
     */
    @JvmStatic
    fun isIslandReady(holder: NotchLayoutHolder): Boolean {
        val isActive = activeIsland === holder
        val sizing = holder.sizing
        val blockReason = NotchOrientation.explainBlockReason(holder)
        val scroller = holder.scroller
        val container = holder.container
        val onContainerPage = scroller.getCurrentPageView() === container
        val root = holder.secondaryRoot
        val rotationContainer = root.rotationContainer
        val rotationSized = rotationContainer != null && rotationContainer.width > 0 && rotationContainer.height > 0
        val canUse = NotchOrientation.canUseLayout(root)
        val transition = NotchOrientation.transitionState
        val transitionIdle = transition.state == 1
        val transitionDone = transition.isDone()
        val overlayVisible = NotchViewRegistry.isOverlayVisible(scroller)
        val rootLayout = NotchLayoutHelper.findRootLayout(scroller)
        val config = (NotchLayoutHelper.stateMap[rootLayout] as PanelState2?)?.config
        val ownedByPanel = config != null && config.scroller === scroller
        val residentHost = scroller === Preconditions.getResidentScroller() && NotchState.isCurrentHost()
        val canAdvance = NotchPageManager.canAdvance(scroller)
        val attached = NotchViewRegistry.isAttached(scroller)
        val rootActive = root.isScrollerActive()
        val rootLayoutRequested = root.isLayoutRequested
        val scrollerLayoutRequested = scroller.isLayoutRequested
        val containerLayoutRequested = container.isLayoutRequested
        val sizesMatch = scroller.width > 0 &&
                scroller.height > 0 &&
                container.width == scroller.width &&
                container.height == scroller.height
        val hasWindowParams = root.layoutParams is WindowManager.LayoutParams
        // Alpha is read from the WindowManager params, so a root without them counts as alpha 0
        // and fails the 0.01 threshold.
        val windowAlpha = if (hasWindowParams) (root.layoutParams as WindowManager.LayoutParams).alpha else 0.0f
        val containerVisible = isViewVisibleIn(container, root)
        val contentReady = when (container.theDynamicFunction) {
            IslandType.Weather -> {
                val icon = container.findViewById<View>(R.id.imgSmallCurrentWeather) as? ImageView
                val temperature = container.findViewById<View>(R.id.txtSmallWeatherTemperature) as? TextView
                val iconVisible = icon != null && icon.visibility == 0
                val temperatureVisible = temperature != null && temperature.visibility == 0
                val iconDrawn = icon != null &&
                        isViewVisibleIn(icon, root) &&
                        icon.drawable != null &&
                        icon.drawable.alpha > 0 &&
                        icon.imageAlpha > 0 &&
                        icon.drawable.bounds.width() > 0 &&
                        icon.drawable.bounds.height() > 0
                val temperatureDrawn = temperature != null &&
                        isViewVisibleIn(temperature, root) &&
                        temperature.text.length > 0 &&
                        temperature.layout != null &&
                        temperature.layout.lineCount > 0 &&
                        Color.alpha(temperature.currentTextColor) > 0
                // Weather is ready when at least one of icon and temperature is visible and each
                // visible one has drawn. A visible icon needs a sized, non-transparent drawable; a
                // visible temperature needs non-empty, laid-out text in a non-transparent color.
                !(!iconVisible && !temperatureVisible || iconVisible && !iconDrawn || temperatureVisible && !temperatureDrawn)
            }

            IslandType.Duo -> {
                val duo = container.findViewWithTag<View>("cook_duo_runtime")
                // Bit flags: 1 idle, 2 bounds known, 4 primary content drawn, 8 secondary content drawn
                var readiness = 0
                if (duo is CookDuoView) {
                    // A view that is not a CookDuoView keeps readiness at 0, so the final test
                    // fails.
                    readiness = if (duo.isAttachedToWindow && duo.pendingFrame == null) 1 else 0
                    duo.updateVisibleBounds()
                    val bounds = duo.visibleBounds
                    if (!bounds.isEmpty) {
                        // Bit 2 is set once bounds are known. Bit 4 is written as 6 so that bit 2
                        // stays set, and it requires either the clock setting off or a primary
                        // height above 30% of the bounds with non-zero alpha; for bounds 100 high
                        // the primary must exceed 30.
                        var flags = readiness or 2
                        val metrics = duo.measureLayout(bounds.width(), bounds.height())
                        if (CallLabels.shouldShowClock(CompatHelper.getStatusPrefs(duo.context))) {
                            val minHeight = bounds.height() * 0.3f
                            if (metrics.primaryHeight > minHeight && metrics.primaryAlpha > 0.0f) {
                                flags = readiness or 6
                            }
                        } else {
                            flags = readiness or 6
                        }
                        // Bit 8 needs a positive secondary size and either style 1 or loadable
                        // motion data; only 1 + 2 + 4 + 8 = 15 passes.
                        readiness = if (metrics.secondaryWidth > 0.0f &&
                            metrics.secondaryHeight > 0.0f &&
                            (duo.style == 1 || ComplexColor.loadMotionData(duo.context) != null)
                        ) flags or 8 else flags
                    }
                }
                duo != null && isViewVisibleIn(duo, root) && readiness == 15
            }

            IslandType.ChargingAnimation -> {
                // Ready once the first child of the animation container is a visible
                // LottieAnimationView whose composition has loaded.
                val animation = container.findViewById<View>(R.id.chargingNotchAnimation)
                val child = (animation as? ViewGroup)
                    ?.takeIf { group -> group.childCount > 0 }
                    ?.getChildAt(0)
                child != null &&
                        isViewVisibleIn(child, root) &&
                        child is LottieAnimationView &&
                        child.composition != null
            }

            else -> {
                // Uses the last ImageView and the last TextView among the direct children. Both
                // must be visible, the image must have a sized, opaque drawable, and the text must
                // be non-empty, laid out and not fully transparent.
                var image: ImageView? = null
                var text: TextView? = null
                for (index in 0 until container.childCount) {
                    val child = container.getChildAt(index)
                    if (child is ImageView) {
                        image = child
                    }
                    if (child is TextView) {
                        text = child
                    }
                }
                val imageVisible = image != null && isViewVisibleIn(image, root)
                val textVisible = text != null && isViewVisibleIn(text, root)
                val hasDrawable = image != null && image.drawable != null
                val drawableOpaque = image != null && image.drawable != null &&
                        image.drawable.alpha > 0 && image.imageAlpha > 0
                val drawableSized = image != null && image.drawable != null &&
                        image.drawable.bounds.width() > 0 && image.drawable.bounds.height() > 0
                val textLength = text?.text?.length ?: 0
                val textLaidOut = text != null && text.layout != null && text.layout.lineCount > 0
                val textColored = text != null && Color.alpha(text.currentTextColor) > 0
                imageVisible && textVisible && hasDrawable && drawableOpaque && drawableSized &&
                        textLength > 0 && textLaidOut && textColored
            }
        }
        return isActive && sizing && blockReason == null && onContainerPage && rotationSized && canUse &&
                transitionIdle && !transitionDone && !overlayVisible && !ownedByPanel && !residentHost &&
                !canAdvance && !attached && rootActive && !rootLayoutRequested && !scrollerLayoutRequested &&
                !containerLayoutRequested && sizesMatch && hasWindowParams && windowAlpha > 0.01f &&
                containerVisible && contentReady
    }

    @JvmStatic
    fun copyFloats(
        fromArray: FloatArray,
        mid: Int,
    ): FloatArray {
        // Returns a new array of length mid holding the leading values of fromArray, padded with
        // zeros when mid exceeds its size; a negative mid throws IllegalArgumentException.
        // parsePathData uses it to trim its buffer to the count it parsed.
        if (mid < 0) {
            throw IllegalArgumentException()
        }
        return FloatArray(mid).also {
            System.arraycopy(fromArray, 0, it, 0, min(mid, fromArray.size))
        }
    }

    @JvmStatic
    fun createCardBackground(
        context: Context,
        resId: Int,
        layoutMode: Int,
        color: Int,
        hasStroke: Boolean,
        strokeColor: String,
    ): Drawable? {
        // Loads resId and mutates it, so other users of the same resource keep their shared state,
        // then rounds it with the CustomRadiusCardView radius. layoutMode 1 rounds all corners.
        // Any other value rounds only the last four radii, which GradientDrawable orders as
        // bottom-right then bottom-left, leaving the top square. The result is null when the
        // resource gives no drawable.
        val radius = CustomRadiusCardView.getRadius()
        val radii = if (layoutMode == 1) {
            floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
        } else {
            floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f, radius, radius, radius, radius)
        }
        return ContextCompat.getDrawable(context, resId)?.mutate().also { drawable ->
            if (drawable is GradientDrawable) {
                drawable.setColor(color)
                drawable.setCornerRadii(radii)
                if (hasStroke) {
                    // The stroke width is density truncated to whole pixels, so density 2.75 gives
                    // 2 px; Color.parseColor throws IllegalArgumentException for a color string it
                    // cannot read.
                    val density = context.getResources().getDisplayMetrics().density.toInt()
                    drawable.setStroke(density, Color.parseColor(strokeColor))
                }
            } else if (drawable is LayerDrawable) {
                // Only gradient layers are rounded; a LayerDrawable gets no color or stroke.
                var index = 0
                while (index < drawable.numberOfLayers) {
                    (drawable.getDrawable(index) as? GradientDrawable)
                        ?.setCornerRadii(radii)
                    ++index
                }
            }
        }
    }

    // Glide builds and fills its own registry of loaders, decoders and encoders. Any leftover
    // module is rejected, so callers must pass an empty list.
    @JvmStatic
    fun buildGlideRegistry(
        glide: Glide,
        modules: ArrayList<*>,
    ): Registry {
        require(modules.isEmpty()) { "Unexpected modules: $modules" }
        return glide.registry
    }

    /**
     * Parses SVG-style path data into command nodes, each holding its numeric arguments. The outer
     * loop cuts value at each command letter. The inner loop splits a segment's numbers at spaces,
     * at commas, at a '-' that starts a new value or at a second decimal point. Example:
     * "M1,2L3-4z" gives M [1, 2], L [3, -4] and z []. A number that cannot be parsed raises a
     * RuntimeException that names the segment.
     */
    @JvmStatic
    fun parsePathData(value: String): Array<PathNode> {
        val indices = ArrayList<PathNode>()
        var index = 0
        // Scanning starts at 1 so the leading command letter is not taken as the next boundary.
        var initial = 1
        while (initial < value.length) {
            // Advance to the next command letter; 'e'/'E' belong to exponents
            while (initial < value.length) {
                val char: Char = value[initial]
                // (c - 90)(c - 65) <= 0 holds exactly for codes 65..90, that is 'A' to 'Z', and
                // the second product does the same for 'a' to 'z'.
                if (((char.code - 90) * (char.code - 65) <= 0 ||
                            (char.code - 122) * (char.code - 97) <= 0) &&
                    char != 'e' &&
                    char != 'E'
                ) {
                    break
                }
                ++initial
            }

            val item = value.substring(index, initial).trim { it <= ' ' }
            if (item.isNotEmpty()) {
                // Close commands take no arguments, so z and Z get an empty array.
                val content = if (
                    item[0] != 'z' &&
                    item[0] != 'Z'
                ) {
                    try {
                        // A segment cannot hold more numbers than characters, so item.length
                        // bounds the buffer, and copyFloats trims it afterwards.
                        val numbers = FloatArray(item.length)
                        var length = 0
                        // Index 0 is the command letter, so numbers start at 1.
                        var numberStart = 1
                        val itemLength = item.length
                        while (numberStart < itemLength) {
                            var cursor = numberStart
                            // afterExponent: previous char was an exponent marker; seenDot: a decimal point was seen
                            var afterExponent = false
                            var seenDot = false
                            var splitsNumber = false
                            var numberEnded = false
                            while (cursor < item.length) {
                                val current = item[cursor]
                                if (current == ' ') {
                                    afterExponent = false
                                    numberEnded = true
                                } else if (current != 'E' && current != 'e') {
                                    when (current) {
                                        ',' -> {
                                            afterExponent = false
                                            numberEnded = true
                                        }

                                        '-' -> {
                                            // A '-' that is not the first character of the number
                                            // and does not follow an exponent marker starts a new
                                            // number. It sets splitsNumber, so the '-' is not consumed and
                                            // becomes the first character of the next value.
                                            if (cursor != numberStart && !afterExponent) {
                                                afterExponent = false
                                                numberEnded = true
                                                splitsNumber = true
                                            } else {
                                                afterExponent = false
                                            }
                                        }

                                        '.' -> {
                                            // A second point ends the current number without
                                            // consuming itself, so "1.5.5" gives 1.5 and .5.
                                            if (!seenDot) {
                                                afterExponent = false
                                                seenDot = true
                                            } else {
                                                afterExponent = false
                                                numberEnded = true
                                                splitsNumber = true
                                            }
                                        }

                                        else -> afterExponent = false
                                    }
                                } else {
                                    afterExponent = true
                                }
                                if (numberEnded) {
                                    break
                                }
                                ++cursor
                            }
                            // An empty run between adjacent separators, as in "1,,2", adds
                            // nothing.
                            if (numberStart < cursor) {
                                numbers[length] =
                                    item.substring(numberStart, cursor).toFloat()
                                ++length
                            }
                            // A splitting '-' or '.' stays as the first character of the next
                            // number, while other separators are skipped.
                            numberStart = if (splitsNumber) cursor else cursor + 1
                        }
                        copyFloats(numbers, length)
                    } catch (exception: NumberFormatException) {
                        throw RuntimeException(
                            "error in parsing \"$item\"",
                            exception
                        )
                    }
                } else {
                    FloatArray(0)
                }
                indices.add(PathNode(item[0], content))
            }

            index = initial
            ++initial
        }
        // A final one-letter command, such as the z in "M1,2L3-4z", is left when the loop exits,
        // so it is added here with no arguments.
        if (initial - index == 1 && index < value.length) {
            indices.add(PathNode(value[index], FloatArray(0)))
        }
        return indices.toTypedArray()
    }

    /**
     * A session stays current only while its holder is still the active island with enabled
     * options and nothing it recorded has changed. The secondary state's version,
     * NotchViewRegistry.revision and NotchLayoutHelper.invalidateCount must still equal sequence,
     * startOffset and endOffset. refreshActiveIsland runs first so that a blocked island is
     * dismissed before the comparison.
     */
    @JvmStatic
    fun isCurrentRequest(session: SessionState?): Boolean {
        if (session == null) {
            return false
        }
        refreshActiveIsland()
        val source = session.source
        return activeIsland === source &&
                source.options.enabled &&
                source.secondaryState.version == session.sequence &&
                session.startOffset == NotchViewRegistry.revision &&
                session.endOffset == NotchLayoutHelper.invalidateCount
    }

    /**
     * Rebuilds a hidden entry from the JSON that saveRememberedNotification writes, feeding key,
     * package, app, title and text to the constructor and channel to sound. A value that is not a
     * string, or malformed JSON, gives null. Missing fields take fixed defaults for app and title
     * and empty strings for the rest.
     */
    @JvmStatic
    fun parseHiddenEntry(value: Any?): NotificationChannelConfig? {
        return runCatching {
            val text = value as? String ?: return null
            JSONObject(text).let { item ->
                NotificationChannelConfig(
                    item.optString("key", ""),
                    item.optString("package", ""),
                    item.optString("app", "\u7cfb\u7edf"),
                    item.optString("title", "\u7cfb\u7edf\u901a\u77e5"),
                    item.optString("text", "")
                ).also { config ->
                    config.sound = item.optString("channel", "")
                }
            }
        }.getOrNull()
    }

    /**
     * Maps every node through PathNode's one-argument constructor into a new array of the same
     * length.
     */
    @JvmStatic
    fun deepCopyPaths(source: Array<PathNode>): Array<PathNode> {
        return (source.map { PathNode(it) }).toTypedArray()
    }

    @JvmStatic
    fun attachSavedStateProvider(owner: SpecProvider) {
        // Registers a SavedStateController under the SavedStateHandlesProvider key unless one is
        // already registered, and then observes the lifecycle with a SavedStateHandleAttacher. It
        // must run while the owner is INITIALIZED or CREATED; later states throw
        // IllegalArgumentException. A second call finds the existing provider and adds nothing,
        // and the owner must be a ViewModelStoreOwner or the cast throws.
        val state = owner.lifecycle.currentState
        if (state != Lifecycle.State.INITIALIZED && state != Lifecycle.State.CREATED) {
            throw IllegalArgumentException("Failed requirement.")
        }
        val registry = owner.spec
        // The registry's internal map is walked to find a provider already stored under the key.
        val iterator = (registry.view as SafeIterableMap<*, *>).iterator()
        var provider: StateProvider? = null
        while (iterator.hasNext()) {
            val entry = iterator.next() as Map.Entry<*, *>
            val key = entry.key as String
            val value = entry.value as StateProvider?
            if (key == "androidx.lifecycle.internal.SavedStateHandlesProvider") {
                provider = value
                break
            }
        }

        if (provider == null) {
            val controller = SavedStateController(owner.spec, owner as ViewModelStoreOwner)
            owner.spec.registerProvider("androidx.lifecycle.internal.SavedStateHandlesProvider", controller)
            owner.lifecycle.addObserver(SavedStateHandleAttacher(controller))
        }
    }

    @JvmStatic
    fun updateReadyState(session: SessionState?) {
        // Works out whether the session's island may be shown and stores the answer in a new
        // SettingsState built from the holder's options; markIslandVisible later accepts only a
        // listener whose payload is those same options. Visibility needs a dirty, enabled session
        // that is not yet active, a ready island and a current request. When the session was the
        // pending one, the pending slot is cleared first.
        if (session == null) return
        if (pendingIsland === session) {
            pendingIsland = null
        }
        val holder = session.source
        val ready = isIslandReady(holder)
        val isCurrent = isCurrentRequest(session)
        val state = holder.options
        val dirty = session.dirty
        val active = session.active
        val isVisible = dirty && session.enabled && ready && isCurrent && !active
        session.listener = SettingsState(state, isVisible)
    }

    @JvmStatic
    fun applyMembershipLease(
        context: Context?,
        token: String,
        path: String?,
        body: JSONObject,
    ): JSONObject {
        // Post-processes a membership response. For the membership path with a non-blank token and
        // an active or trial status, it stores the status and requests a capability lease, unless
        // the persisted lease is still adequate, then adds the lease to body as
        // capabilityLeaseEnvelope. Each attempt records its outcome, duration and time in the
        // metrics preferences and logs a sanitized outcome with duration buckets. body is returned
        // in every case and changes only when a lease is issued.
        if (context == null || "/api/v1/app/membership" != path) {
            return body
        }
        val status = body.optString("status", "")
        // An explicit active field wins; without it, status active or trial counts as active.
        val active = body.optBoolean(
            "active",
            "active" == status || "trial" == status
        )
        if (token.trim { it <= ' ' }.isEmpty() || !active) {
            return body
        }
        // Status writes are serialized on ActivityPolicy.STATE_LOCK with other holders of that
        // lock.
        synchronized(ActivityPolicy.STATE_LOCK) {
            AvatarCache.applyMembershipStatus(context, body)
        }
        val membership = EditorCommit.loadPersistedLease(context)
        // A still valid lease that covers every non-render capability needs no renewal
        if (membership.status == 2 && CapabilityLease.capabilityList().all { behavior ->
                behavior != null && behavior.startsWith("render.") || membership.capabilities.contains(behavior)
            }
        ) {
            // The renewal margin is 24 hours for the lifetime product and 4 hours otherwise, so a
            // non-lifetime lease with 5 hours left is kept and one with 3 hours left is renewed.
            val margin = if ("lifetime" == membership.productId) 86400000L else 14400000L
            if (membership.expiresAtMs - System.currentTimeMillis() > margin) {
                return body
            }
        }
        // elapsedRealtime is monotonic, so measured durations ignore wall-clock changes;
        // currentTimeMillis is used for expiry and for the attempt timestamp.
        val startTime = SystemClock.elapsedRealtime()
        // Starts as internal_failure so that any path that never sets an outcome is recorded as a
        // failure.
        var outcome = "internal_failure"
        try {
            body.put(
                "capabilityLeaseEnvelope",
                CapabilityLease.requestLease(context.getApplicationContext(), token.trim { it <= ' ' }, false)
                    .toString()
            )
            outcome = "issued"
            RenderAssetLoader.startKeyRefresh(context)
        } catch (exception: CodedException) {
            val reason = exception.code
            // For codes 15 and 16 the device keys, one key alias and two render caches are
            // cleared, and one more lease request is made with the reregister flag set to true.
            // Any other code records the exception detail or, when that is blank, a fixed
            // upper-case label for the code.
            if (reason != 16 && reason != 15) {
                val code = exception.detail
                outcome = if (code == null || code.isEmpty()) {
                    when (reason) {
                        1 -> "DISABLED"
                        2 -> "INVALID_GROUP"
                        3 -> "NETWORK_TIMEOUT"
                        4 -> "DNS_FAILURE"
                        5 -> "TLS_FAILURE"
                        6 -> "HTTP_FAILURE"
                        7 -> "MALFORMED_RESPONSE"
                        8 -> "CHALLENGE_EXPIRED"
                        9 -> "CHALLENGE_REPLAYED"
                        10 -> "WRONG_BINDING"
                        11 -> "WRONG_KEY_ID"
                        12 -> "SERVER_SIGNATURE_INVALID"
                        13 -> "POLICY_NOT_ALLOWED"
                        14 -> "KEYSTORE_UNAVAILABLE"
                        15 -> "KEY_INVALIDATED"
                        16 -> "REREGISTER_REQUIRED"
                        17 -> "UNWRAP_AUTH_FAILED"
                        18 -> "CACHE_AUTH_FAILED"
                        19 -> "RESOURCE_AUTH_FAILED"
                        20 -> "STRICT_INTEGRITY_FAILED"
                        21 -> "INTERNAL_ERROR"
                        else -> throw NullPointerException()
                    }
                } else {
                    code
                }
            } else {
                try {
                    DeviceKeys.clearKeys(context)
                    DeviceKeys.deleteAlias("c83_pa_cache_66046")
                    RenderHelper.clearCache(context, "runtime-core-production-v740-74040-r5")
                    RenderHelper.clearCache(context, CookUiHelper.shaderTags[0])
                    body.put(
                        "capabilityLeaseEnvelope",
                        CapabilityLease.requestLease(context.getApplicationContext(), token.trim { it <= ' ' }, true)
                            .toString()
                    )
                    outcome = "reregistered"
                    RenderAssetLoader.startKeyRefresh(context)
                } catch (_: Throwable) {
                    outcome = "reregister_failed"
                }
            }
        } catch (_: Throwable) {
            outcome = "internal_failure"
        }
        // Metrics are written before logging; apply persists them asynchronously.
        context.applicationContext.getSharedPreferences("cook_capability_lease_metrics_v2", 0).edit()
            .putString("outcome", outcome)
            .putLong("duration_ms", max(0L, SystemClock.elapsedRealtime() - startTime))
            .putLong("attempted_at_ms", System.currentTimeMillis()).apply()
        var safeOutcome = "unknown"
        val outcome3 = outcome.trim { it <= ' ' }
        // The outcome is limited to 1 to 48 letters, digits, '_', '.' or '-' before logging, so a
        // free-form detail containing spaces is logged as unknown.
        if (outcome3.matches(Regex("[A-Za-z0-9_.-]{1,48}"))) {
            safeOutcome = outcome3
        }
        val elapsed = max(0L, SystemClock.elapsedRealtime() - startTime)
        val attempt = CapabilityLease3.currentLease.get() as String?
        val loggedOutcome = if (!safeOutcome.matches(Regex("[A-Za-z0-9_.-]{1,48}"))) "unknown" else safeOutcome
        Log.i(
            "CookCapabilityLease",
            "attempt=" + (attempt ?: "unavailable") + ";phase=completed;outcome=" + loggedOutcome +
                    ";durationBucket=" + (if (elapsed <= 1000L) "LE_1S" else if (elapsed <= 5000L) "LE_5S" else if (elapsed <= 10000L) "LE_10S" else if (elapsed <= 20000L) "LE_20S" else "GT_20S")
        )
        val outcome4 = outcome.trim { it <= ' ' }
        val shortOutcome = if (outcome4.matches(Regex("[A-Za-z0-9_.-]{1,48}"))) outcome4 else "unknown"
        val shortElapsed = max(0L, SystemClock.elapsedRealtime() - startTime)
        // This line uses a finer low bucket: 200 ms gives LE_250MS here but LE_1S in the line
        // above, and anything above 5 s is GT_5S.
        val shortBucket = if (shortElapsed <= 250L) {
            "LE_250MS"
        } else if (shortElapsed <= 1000L) {
            "LE_1S"
        } else if (shortElapsed > 5000L) {
            "GT_5S"
        } else {
            "LE_5S"
        }
        Log.i("CookCapabilityLease", "outcome=" + shortOutcome + ";durationBucket=" + shortBucket)
        return body
    }

    @JvmStatic
    fun formatNanos(value: Long): String {
        // Formats nanoseconds as seconds, milliseconds or microseconds, rounded half away from
        // zero and right-aligned in six characters. The thresholds sit at 999500 and 999500000, so
        // a value that would round to 1000 of one unit moves up a unit: 999600 ns gives (999600 +
        // 500000) / 1000000 = 1, printed as "  1 ms". Seconds carry a trailing space to keep the
        // column width.
        return String.format(
            "%6s",
            if (value <= -999500000) """${(value - 500000000) / 1000000000} s """ else if (value <= -999500) """${(value - 500000) / 1000000} ms""" else if (value <= 0) """${(value - 500) / 1000} µs""" else if (value < 999500) """${(value + 500) / 1000} µs""" else if (value < 999500000) """${(value + 500000) / 1000000} ms""" else """${(value + 500000000) / 1000000000} s """
        )
    }

    @JvmStatic
    fun buildNotificationInfo(context: Context, notification: StatusBarNotification): NotificationChannelConfig {
        // Builds a display entry in the NotificationChannelConfig argument order key, package, app
        // label, title, text, and stores the channel id in sound. The label falls back to the
        // package name when the lookup fails and the title falls back to a fixed default. Title
        // and text are flattened and capped by truncateText.
        var title = "系统通知"
        var text = ""
        val packageName = nullToEmpty(notification.packageName)
        val appLabel = runCatching {
            context.packageManager.let { packageManager ->
                nullToEmpty(
                    packageManager.getApplicationLabel(
                        packageManager.getApplicationInfo(
                            packageName,
                            0
                        )
                    )
                )
            }
        }.getOrDefault(
            packageName
        )
        val extras: Bundle? = runCatching {
            notification.notification?.extras
        }.getOrNull()
        if (extras != null) {
            val readTexts = runCatching {
                title = truncateText(nullToEmpty(extras.getCharSequence("android.title")), "系统通知")
                text = truncateText(nullToEmpty(extras.getCharSequence("android.text")), "")
            }.isSuccess
            // Subtext replaces an empty text only when the title and text reads both succeeded.
            if (readTexts) {
                runCatching {
                    if (text.isEmpty()) {
                        text = truncateText(nullToEmpty(extras.getCharSequence("android.subText")), "")
                    }
                }
            }
        }
        return NotificationChannelConfig(
            getNotificationKey(notification),
            packageName,
            appLabel,
            title,
            text
        ).also {
            it.sound = getChannelId(notification)
        }
    }

    /**
     * Wraps an established TLS session in an OkHttp Handshake through Handshake.get.
     */
    @JvmStatic
    fun handshakeFrom(sslSocketSession: SSLSession): Handshake = Handshake.get(sslSocketSession)

}
