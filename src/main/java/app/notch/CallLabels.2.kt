package app.notch

import android.app.Activity
import android.app.Notification
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.telrevia.cook.R
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

object CallLabels {
    @JvmField var autoColorFlag: Boolean? = null
    @JvmField val noDecision = Marker(2, "NO_DECISION")
    @JvmField val wordGroups: Array<Array<String>>
    @JvmField val declineWords: Array<String>
    @JvmField val answerWords: Array<String>
    @JvmField val hangUpWords: Array<String>
    @JvmField val keywords: Array<String>
    @JvmField val spamPhrases: Array<String>
    @JvmField val callPhrases: Array<String>
    @JvmField val settingPhrases: Array<String>
    @JvmField val callingWords: Array<String>
    @JvmField val endWords: Array<String>
    @JvmField val dismissWords: Array<String>
    @JvmField val blockedPackages: Array<String>
    @JvmField val joinWords: Array<String>
    @JvmField val incomingWords: Array<String>
    @JvmField val callTypeWords: Array<String>
    @JvmField val buttonWords: Array<String>
    @JvmField val callbackWords: Array<String>
    @JvmField val groupWords: Array<String>
    @JvmField val callFromWords: Array<String>
    @JvmField val groupVideoWords: Array<String>
    @JvmField val groupVoiceWords: Array<String>
    @JvmField val cancelWords: Array<String>
    @JvmField val openWords: Array<String>
    @JvmField val lock: Any

    @JvmStatic
    fun setLayoutWidth(view: View, width: Int) {
        // Requires the view to already have layout params. The new width takes effect only after
        // the layout request.
        view.layoutParams.width = width
        view.requestLayout()
    }

    @JvmStatic
    fun isSettingText(text: String?): Boolean = text != null && containsAny(text, settingPhrases)

    @JvmStatic
    fun createLabel(context: Context, text: String?, sizeRes: Int, semiBold: Boolean): TextView {
        val view = TextView(context)
        view.text = text
        // The dimension is already in pixels, so it is applied as PX to avoid scaling it a second
        // time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenPx(context, sizeRes).toFloat())
        val font = if (semiBold) R.font.ios_semi_bold else R.font.ios_medium
        view.typeface = context.resources.getFont(font)
        return view
    }

    @JvmStatic
    fun bundleText(bundle: Bundle?, key: String?): String {
        val value = bundle?.getString(key)
        // An empty string falls through to the CharSequence lookup. A missing key or null bundle
        // gives "".
        if (value != null && value.isNotEmpty()) {
            return value
        }
        val text = bundle?.getCharSequence(key) ?: return ""
        return text.toString()
    }

    @JvmStatic
    fun isSpamText(text: String?): Boolean = text != null && containsAny(text, spamPhrases)

    @JvmStatic
    fun isAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    // Decline words win over answer words.
    @JvmStatic
    fun hasAnswerWord(text: String?): Boolean {
        if (text == null) {
            return false
        }
        val lower = text.lowercase(Locale.ROOT)
        // Only the first 15 decline words and the first 139 answer words are checked. Both arrays
        // must hold at least that many entries or this throws.
        for (i in 0 until 15) {
            if (lower.contains(declineWords[i].lowercase(Locale.ROOT))) {
                return false
            }
        }
        for (i in 0 until 139) {
            if (lower.contains(answerWords[i].lowercase(Locale.ROOT))) {
                return true
            }
        }
        return false
    }

    // Checks the signature of a server response against the signing key named by keyId.
    @JvmStatic
    @Throws(CodedException::class)
    fun verifyResponseSignature(keyId: String?, response: JSONObject, signature: String) {
        var key: ByteArray? = null
        var sig: ByteArray? = null
        var payload: ByteArray? = null
        try {
            val encodedKey = if ("response-20260820-current" == keyId) {
                "MCowBQYDK2VwAyEAf8TtpKXuwHtL3Nog9AYJ6DfdZ89v5KpLPd9YGj0XR0Q"
            } else {
                ""
            }
            // A keyId other than the one listed gives an empty key and is rejected here, before
            // any decoding.
            if (encodedKey.isEmpty()) {
                throw CodedException(12, "unknown response signing key")
            }
            key = SecureBytes.decode(encodedKey)
            sig = SecureBytes.decode(signature)
            payload = SecureBytes.canonicalize(response)
            if (!Signatures.verify(key, payload, sig)) {
                throw CodedException(12, "server response signature mismatch")
            }
        } catch (e: CodedException) {
            throw e
        } catch (e: Throwable) {
            throw CodedException(12, "server response signature verification failed", e)
        } finally {
            SecureBytes.wipe(key)
            SecureBytes.wipe(sig)
            SecureBytes.wipe(payload)
        }
    }

    @JvmStatic
    fun containsAny(text: String, words: Array<String>): Boolean {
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
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                inspectViewTree(view.getChildAt(i))
            }
        }
        try {
            // A view without an id throws here. The catch keeps the walk going for the remaining
            // views.
            view.resources.getResourceEntryName(view.id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun getAppIcon(context: Context, packageName: String): Drawable? {
        return try {
            val packageManager = context.packageManager
            packageManager.getApplicationIcon(packageManager.getApplicationInfo(packageName, 0))
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    @JvmStatic
    fun inspectNotificationViews(context: Context, notification: Notification) {
        // The expanded layout is preferred. It is inflated into a throwaway FrameLayout only so it
        // can be walked.
        var views = notification.bigContentView
        if (views == null) {
            views = notification.contentView
        }
        if (views != null) {
            inspectViewTree(views.apply(context, FrameLayout(context)))
        }
    }

    @JvmStatic
    fun applyDisplayConfig(context: Context, info: DisplayInfo) {
        val state = Globals.state()
        val size = info.size
        // An odd rotation means width and height are swapped.
        val swapped = (size.rotation and 1) != 0
        val width = size.width
        val height = size.height
        val newWidth = if (swapped) height else width
        val newHeight = if (swapped) width else height
        val screen = state.screen
        if (screen.width == newWidth && screen.height == newHeight) {
            screen.orientation
        }
        screen.width = newWidth
        screen.height = newHeight
        Globals.state()
        screen.sizeClass = Screens.sizeClass(newWidth, newHeight)
        val ignoreRotation = Screens.isRotationIgnored(context)
        val rotation = info.size.rotation
        // When rotation is ignored, both the stored orientation and the state rotation are forced
        // to 0.
        screen.orientation = if (ignoreRotation) 0 else rotation
        val appliedRotation = if (!Screens.isRotationIgnored(context)) rotation else 0
        val current = Globals.state()
        current.rotation = appliedRotation
        (current.store.prefs as SharedPreferences).edit()
            .putInt("ConfigurationWidth", screen.width)
            .putInt("ConfigurationHeight", screen.height)
            .putBoolean("ConfigurationFoldable", screen.foldable)
            .putInt("ConfigurationOrientation", screen.orientation)
            .apply()
        // Views refresh after the new size has been written to state and prefs.
        current.window?.refresh()
        current.overlay?.refresh()
        current.panel?.refresh()
        current.expandedPanel?.refresh()
        current.controller?.renderer?.refresh()
    }

    @JvmStatic
    fun rangeEquals(aOffset: Int, bOffset: Int, byteCount: Int, a: ByteArray, b: ByteArray): Boolean {
        // There are no bounds checks. Callers must keep both offset-plus-count ranges inside their
        // arrays or this throws ArrayIndexOutOfBoundsException.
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
        // Only the producer's own coroutine may wait. Any other context fails here instead of
        // suspending.
        check(coroutineContext[Job] === scope) { "awaitClose() can only be invoked from the producer context" }
        try {
            suspendCancellableCoroutine<Unit> { continuation ->
                scope.invokeOnClose { continuation.resume(Unit) }
            }
        } finally {
            // In finally, so block also runs when the wait is cancelled.
            block()
        }
    }

    @JvmStatic
    fun isCallText(text: String?): Boolean = text != null && containsAny(text, callPhrases)

    @JvmStatic
    fun isUnlocked(activity: Activity?): Boolean =
        isAlive(activity) && isOfficialBuild(activity) && FeatureGate.isAuthorized(activity)

    @JvmStatic
    fun canAutoColor(activity: Activity?): Boolean =
        isUnlocked(activity) && AppPrefs.isAutoColorSupported() &&
            (AppPrefs.getBoolean(activity, "key_auto_color_app_wise", false) || AppPrefs.isAutoColorDefault(activity))

    @JvmStatic
    fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
        // OR-ing offset and byteCount is negative if either one is, so one test covers both.
        // Comparing size - offset instead of offset + byteCount avoids Long overflow. For example,
        // size 10, offset 8 and byteCount 3 throws.
        if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }

    @JvmStatic
    fun clearPendingDisplay(context: Context) {
        val prefs = context.getSharedPreferences("cook_feature_authorization_gate", Context.MODE_PRIVATE)
        // Both keys are removed together, and only when the pending target is DisplayActivity.
        // Other pending targets are left in place.
        if ("com.zentenix.notchscreenview.activity.DisplayActivity" == prefs.getString("pending_target", "")) {
            prefs.edit().remove("pending_target").remove("pending_at").apply()
        }
    }

    @JvmStatic
    fun formatDuration(millis: Long): String {
        // Negative durations clamp to zero. 3725000 ms gives "01:02:05". Hours are not capped, so
        // 360000000 ms gives "100:00:00".
        val seconds = Math.max(0L, millis) / 1000L
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600L, seconds % 3600L / 60L, seconds % 60L)
    }

    @JvmStatic
    fun isClockShown(preferences: SharedPreferences?): Boolean =
        preferences == null || preferences.getBoolean("show_clock", true)

    @JvmStatic
    fun containsIgnoreCase(text: String, word: String): Boolean {
        var i = 0
        // If word is longer than text, the loop never runs and the result is false. An empty word
        // matches any text at index 0.
        while (i <= text.length - word.length) {
            if (text.regionMatches(i, word, 0, word.length, ignoreCase = true)) {
                return true
            }
            i++
        }
        return false
    }

    @JvmStatic
    fun dimenPx(context: Context, res: Int): Int = context.resources.getDimensionPixelSize(res)

    @JvmStatic
    fun hasKeyword(text: String?): Boolean {
        if (text == null) {
            return false
        }
        // Only the first 73 keywords are checked, so the array must hold at least 73.
        for (i in 0 until 73) {
            if (containsIgnoreCase(text, keywords[i])) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int =
        Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics))

    @JvmStatic
    fun toBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            // Returns the drawable's own bitmap rather than a new one.
            return drawable.bitmap
        }
        // Drawables with no intrinsic size report -1, so each side is raised to at least 1 pixel.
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
    fun hasHangUpWord(text: String?): Boolean {
        if (text != null) {
            // This finds the first non-blank character and then decides at once. The outer loop
            // only exists to reject null, empty or all-whitespace text.
            for (i in 0 until text.length) {
                val ch = text[i]
                if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                    val lower = text.lowercase(Locale.ROOT)
                    for (j in 0 until 72) {
                        // hangUpWords entries are not lowercased, but the text is, so an entry
                        // containing upper-case letters can never match.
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
    fun ensureOfficialBuild(activity: Activity?): Boolean {
        if (isOfficialBuild(activity)) {
            return true
        }
        // A null activity just returns false, with no toast and nothing to finish.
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
    fun hasEndWord(text: String?): Boolean = text != null && containsAny(text, endWords)

    @JvmStatic
    fun parseMediaType(value: String): MediaType {
        val typeSubtype = MediaType.TYPE_SUBTYPE.matcher(value)
        require(typeSubtype.lookingAt()) { "No subtype found for: \"$value\"" }
        typeSubtype.group(1).lowercase(Locale.US)
        typeSubtype.group(2).lowercase(Locale.US)
        val parameterNamesAndValues = ArrayList<String>()
        val parameter = MediaType.PARAMETER.matcher(value)
        var end = typeSubtype.end()
        while (end < value.length) {
            parameter.region(end, value.length)
            require(parameter.lookingAt()) {
                "Parameter is not formatted correctly: \"${value.substring(end)}\" for: \"$value\""
            }
            val name = parameter.group(1)
            // A match with no name group is skipped without adding anything, so names and values
            // stay paired at even and odd indices.
            if (name == null) {
                end = parameter.end()
                continue
            }
            val token = parameter.group(2)
            val parameterValue = when {
                token == null -> parameter.group(3)
                // A single-quoted value loses its quotes only when something lies between them.
                // "''" is kept as is.
                token.startsWith("'") && token.endsWith("'") && token.length > 2 ->
                    token.substring(1, token.length - 1)
                else -> token
            }
            parameterNamesAndValues.add(name)
            parameterNamesAndValues.add(parameterValue)
            end = parameter.end()
        }
        return MediaType(value, parameterNamesAndValues.toTypedArray())
    }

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
        // The color is read only when the XML names the attribute in the android namespace.
        // Otherwise the result is the 0 color.
        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", name) != null) {
            val value = TypedValue()
            array.getValue(index, value)
            val type = value.type
            // Inline color values are used directly. Anything else is inflated as a resource, and
            // a failed inflate falls back to the 0 color.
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
    fun checkDisplayAccess(activity: DisplayActivity): Boolean {
        // If the build check fails, that call has already shown a toast and finished the task. If
        // authorization fails, the authorization screen opens and this activity finishes. Both
        // paths return false.
        if (isAlive(activity) && ensureOfficialBuild(activity)) {
            if (FeatureGate.isAuthorized(activity)) {
                return true
            }
            openAuthorization(activity)
            activity.finish()
        }
        return false
    }

    @JvmStatic
    fun isDismissTarget(text: String?): Boolean = text != null && containsAny(text, dismissWords)
}
