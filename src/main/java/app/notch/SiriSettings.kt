/*
 * Stores, clamps and migrates settings for the assistant overlay's glass and edge styles, and
 * turns them into the parameter objects the accessibility service renders with. Every read goes
 * through getSiriPreferences or an explicit migrateLegacyOrbPrefs call, so legacy values ending in
 * "_orb" are copied into the current keys before anything else is read. The companion also checks
 * the app's own APK Signing Block and caches the verdict in volatile fields. It keeps a one-shot
 * rect handoff that is stamped with uptime, and it provides view, theme, resource and
 * coroutine-context helpers. All state lives in companion fields shared by every caller, and the
 * class's abstract members are left to subclasses.
 */
package app.notch

import android.app.Activity
import android.app.Notification
import android.content.ContentUris
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.database.Cursor
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.RemoteException
import android.os.SystemClock
import android.os.UserManager
import android.text.InputFilter
import android.text.method.TransformationMethod
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.collection.ArraySet
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import cook.security.CookNativeEvidence
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.Arrays
import java.util.Collections
import java.util.ConcurrentModificationException
import java.util.IdentityHashMap
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

abstract class SiriSettings {

    companion object {
        /**
         * Written by other code together with pendingRectTime. consumePendingRect reads both,
         * clears this field and hands out a copy only while the stamp is at most one second old.
         */
        @JvmField
        var pendingRect: RectF? = null
        @JvmField
        var pendingRectTime = 0L
        @JvmField
        var consumedAt = 0L
        @JvmField
        var consumedRect: RectF? = null
        @JvmField
        var consumedSource: String? = null
        /**
         * Reset to null each time consumePendingRect hands out a rect, together with cachedColors.
         */
        @JvmField
        var cachedVertices: FloatArray? = null
        @JvmField
        var cachedColors: FloatArray? = null
        @JvmField
        var sharedState: SharedStateHolder? = null

        /**
         * Holds one half of the expected 64-character digest. checkIntegrity XORs each word with
         * the word at the same index in keyMaskB and writes the result as 16 zero-padded hex
         * digits.
         */
        @JvmField
        val keyMaskA = longArrayOf(
            7808731142709301380L, 3143025051466725214L,
            -7943319560340481171L, 6846265180758506260L
        )
        @JvmField
        val keyMaskB = longArrayOf(
            -2599010745560332869L, -6816595199654216621L,
            3776244973081210653L, 3580996475494029078L
        )

        /**
         * -1 means no verdict has been computed yet. Otherwise it holds 0 (unknown), 1 (state
         * "official") or 2 (any mismatch), cached for the life of the process.
         */
        @JvmField
        @Volatile var integrityStatus = -1
        @Volatile var integrityLabel = "unknown"
        /**
         * Cached by isRecentlyInstalled. -1 means not looked up yet, and 0 is also stored when the
         * lookup fails, so a failed lookup is never retried.
         */
        @JvmField
        @Volatile var firstInstallTime = -1L

        @JvmField
        val hexDigits = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

        // "APK Sig Block 42"
        @JvmField
        val SIGNING_BLOCK_MAGIC = byteArrayOf(
            0x41, 0x50, 0x4B, 0x20, 0x53, 0x69, 0x67, 0x20,
            0x42, 0x6C, 0x6F, 0x63, 0x6B, 0x20, 0x34, 0x32
        )

        init {
            GlassParams(1.4f, 0.42f, 0.82f, 0.24f, 0.54f)
        }

        /**
         * Colours are ARGB ints. The negative literals are colours with a fully opaque alpha byte.
         * buildSiriStyle picks one array by the "edge_palette" value.
         */
        @JvmField
        val rainbowColors = intArrayOf(0xFFFF0000.toInt(), 0xFFFFFF00.toInt(), 0xFF00FF00.toInt(), 0xFF00FFFF.toInt())
        @JvmField
        val coolColors = intArrayOf(-15280654, -13338378, -9483009, -4113153)
        @JvmField
        val warmColors = intArrayOf(-14805, -30165, -45510, -53403)
        @JvmField
        val auroraColors = intArrayOf(-14094158, -13182465, -10068737, -2337281)
        @JvmField
        val magentaColors = intArrayOf(-46901, -4956929, -13182465, -12196958)
        @JvmField
        val iceColors = intArrayOf(-2490624, -8519936, -16711846, -16711768)

        /**
         * Each tunable is read through load(service) inside buildGlassParams, buildEdgeParams or
         * buildSiriStyle.
         */
        @JvmField
        val GLASS_SHADOW_STRENGTH = FloatPreference("glass_shadow_strength", 0f, 0.3f, 0.15f, 0.01f)
        @JvmField
        val GLASS_LOWER_GRADIENT = FloatPreference("glass_lower_gradient", 0f, 0.7f, 0.44f, 0.02f)
        @JvmField
        val WAVE_WAVINESS = FloatPreference("wave_waviness", 0.5f, 1.1f, 0.82f, 0.02f)
        @JvmField
        val WAVE_SPREAD = FloatPreference("wave_spread", 0.12f, 0.4f, 0.24f, 0.01f)
        @JvmField
        val VOICE_SENSITIVITY = FloatPreference("voice_sensitivity", 0.15f, 1.5f, 0.54f, 0.01f)
        @JvmField
        val EXPAND_BOUNCE = FloatPreference("expand_bounce", 0f, 0.05f, 0.015f, 0.005f)
        @JvmField
        val EDGE_ORIGIN_POSITION = FloatPreference("edge_origin_position", 0f, 1f, 0.45f, 0.01f)
        @JvmField
        val EDGE_CORNER_RADIUS_DP = FloatPreference("edge_corner_radius_dp", 0f, 80f, 40f, 1f)
        @JvmField
        val EDGE_WIDTH_SCALE = FloatPreference("edge_width_scale", 0.5f, 2f, 1.0f, 0.05f)
        @JvmField
        val EDGE_FLOW_SPEED = FloatPreference("edge_flow_speed", 1f, 10f, 4f, 0.5f)
        @JvmField
        val EDGE_VOICE_GAIN = FloatPreference("edge_voice_gain", 1f, 4f, 2f, 0.05f)

        @JvmField
        val signatureComparator = KeyComparator(1)

        /**
         * Marker returned by resumeCoroutine when the context has no thread elements.
         * restoreThreadContext checks for it by identity.
         */
        @JvmField
        val noThreadElements = NamedMarker(2, "NO_THREAD_ELEMENTS")

        /**
         * Every accessor below goes through here, so the legacy migration has run on the returned
         * preferences before any key is read.
         */
        @JvmStatic
        fun getSiriPreferences(context: Context): android.content.SharedPreferences {
            val preferences = DeviceInfo2.getPreferences(context)
            migrateLegacyOrbPrefs(preferences)
            return preferences
        }

        /**
         * Any stored value other than "edge" or "dual", including a missing or unknown one, comes
         * back as "glass".
         */
        @JvmStatic
        fun getSiriStyle(context: Context): String =
            getSiriPreferences(context).getString("siri_style", "glass").let { if (it == "edge" || it == "dual") it else "glass" }

        /**
         * Only the exact value "microphone" turns synthetic audio off. A missing key or any other
         * string keeps it on.
         */
        @JvmStatic
        fun isSyntheticAudio(context: Context): Boolean =
            getSiriPreferences(context).getString("siri_audio_source", "synthetic") != "microphone"

        /**
         * The fallback moves linearly with roundness: 0 gives 0.42 and 1 gives 0.42 - 0.08 = 0.34.
         * A stored value is clamped to [0.32, 0.52], so 0.6 reads back as 0.52. NaN or infinity
         * yields the roundness-based fallback.
         */
        @JvmStatic
        fun getWaveAmplitude(context: Context): Float {
            val roundness = clampUnit(getGlassRoundness(context))
            val fallback = roundness * -0.07999998f + 0.42f
            // Opened by name rather than through getSiriPreferences, so the migration is run here
            // explicitly.
            val preferences = context.applicationContext.getSharedPreferences("cook_siri_ai", 0)
            migrateLegacyOrbPrefs(preferences)
            val value = preferences.getFloat("wave_amplitude", fallback)
            if (value.isNaN() || value.isInfinite()) return fallback
            return max(0.32f, min(0.52f, value))
        }

        /**
         * Uses the same roundness-derived fallback and the same [0.32, 0.52] clamp as
         * getWaveAmplitude, so a value written here reads back unchanged.
         */
        @JvmStatic
        fun setWaveAmplitude(context: Context, amplitude: Float) {
            getSiriPreferences(context).edit()
                .putFloat("wave_amplitude", if (amplitude.isNaN() || amplitude.isInfinite()) clampUnit(getGlassRoundness(context)) * -0.07999998f + 0.42f else max(0.32f, min(0.52f, amplitude)))
                .apply()
        }

        /**
         * An explicit "wave_speed" wins and is clamped to [0.8, 1.8]. Without one, the old
         * "wave_preset" maps to a speed ("soft" 1.05, "lively" 1.7, anything else 1.4).
         */
        @JvmStatic
        fun getWaveSpeed(context: Context): Float {
            val preferences = getSiriPreferences(context)
            if (preferences.contains("wave_speed")) {
                val value = preferences.getFloat("wave_speed", 1.4f)
                if (value.isNaN() || value.isInfinite()) return 1.4f
                return max(0.8f, min(1.8f, value))
            }
            val migrated = when (preferences.getString("wave_preset", "standard")) {
                "soft" -> 1.05f
                "lively" -> 1.7f
                else -> 1.4f
            }
            // Persisting the derived speed and resetting the preset to "standard" means later
            // calls take the contains branch, so the migration happens once.
            preferences.edit().putFloat("wave_speed", migrated).putString("wave_preset", "standard").apply()
            return migrated
        }

        /**
         * Also resets "wave_preset", so an old preset can never override a speed the user set
         * explicitly.
         */
        @JvmStatic
        fun setWaveSpeed(context: Context, speed: Float) {
            getSiriPreferences(context).edit()
                .putFloat("wave_speed", if (speed.isNaN() || speed.isInfinite()) 1.4f else max(0.8f, min(1.8f, speed)))
                .putString("wave_preset", "standard")
                .apply()
        }

        // With gesture navigation (navigation_mode 2) the assistant is summoned from the bottom
        // edge; with buttons it comes from the side key on the right.
        @JvmStatic
        fun isGestureNavigation(context: Context): Boolean =
            android.provider.Settings.Secure.getInt(context.contentResolver, "navigation_mode", 0) == 2

        /**
         * "auto" passes through unchanged for buildEdgeParams to resolve. Every other value,
         * including the default "right", is passed through ExpandAnimator.normalizeSide.
         */
        @JvmStatic
        fun getEdgeOrigin(context: Context): String {
            val preferences = getSiriPreferences(context)
            return when (val value = preferences.getString("edge_origin_edge", "right")) {
                "auto" -> "auto"
                else -> ExpandAnimator.normalizeSide(value)
            }
        }

        /**
         * Values above 0.95 are reset to the default rather than clamped, so a stored 0.97 reads
         * as 0.5 while a stored 0.01 is raised to 0.05. NaN fails the first comparison and is
         * caught by the second check.
         */
        @JvmStatic
        fun getGlassHighlightStrength(context: Context): Float {
            val value = getSiriPreferences(context).getFloat("glass_highlight_strength", 0.5f)
            if (value > 0.95f) return 0.5f
            if (value.isNaN() || value.isInfinite()) return 0.5f
            return max(0.05f, min(0.95f, value))
        }

        @JvmStatic
        fun setGlassHighlightStrength(context: Context, strength: Float) {
            getSiriPreferences(context).edit()
                .putFloat("glass_highlight_strength", if (strength.isNaN() || strength.isInfinite()) 0.5f else max(0.05f, min(0.95f, strength)))
                .apply()
        }

        @JvmStatic
        fun getGlassRoundness(context: Context): Float = clampUnit(getSiriPreferences(context).getFloat("glass_roundness", 0f))

        /**
         * Keeps the legacy "glass_shape" key in step: 0.5 and above writes "orb", anything lower
         * writes "superellipse". A NaN input is stored as 0 through clampUnit.
         */
        @JvmStatic
        fun setGlassRoundness(context: Context, roundness: Float) {
            val value = clampUnit(roundness)
            getSiriPreferences(context).edit()
                .putFloat("glass_roundness", value)
                .putString("glass_shape", if (value >= 0.5f) "orb" else "superellipse")
                .apply()
        }

        /**
         * Out-of-range offsets are clamped to ±12 dp. NaN or infinity reads as 0.
         */
        @JvmStatic
        fun getSiriYOffsetDp(context: Context): Float {
            val value = getSiriPreferences(context).getFloat("siri_y_offset_dp", 0f)
            if (value.isNaN() || value.isInfinite()) return 0f
            return max(-12f, min(12f, value))
        }

        @JvmStatic
        fun setSiriYOffsetDp(context: Context, offsetDp: Float) {
            getSiriPreferences(context).edit()
                .putFloat("siri_y_offset_dp", if (offsetDp.isNaN() || offsetDp.isInfinite()) 0f else max(-12f, min(12f, offsetDp)))
                .apply()
        }

        // Glass roundness runs over [0, 1] in steps of 0.05 (see clampUnit and snapToStep).
        const val GLASS_ROUNDNESS_MIN = 0f
        const val GLASS_ROUNDNESS_MAX = 1f
        const val GLASS_ROUNDNESS_STEP = 0.05f

        /**
         * Maps NaN and both infinities to 0 rather than to a bound, so +∞ gives 0, not 1.
         */
        @JvmStatic
        fun clampUnit(value: Float): Float {
            if (value.isNaN() || value.isInfinite()) return 0f
            return max(0f, min(1f, value))
        }

        // Rounds to the nearest 0.05 step within [0, 1].
        @JvmStatic
        fun snapToStep(value: Float): Float = clampUnit(Math.round(clampUnit(value) / 0.05f) * 0.05f)

        /**
         * Sub-brands collapse onto one family name, for example "poco" to "xiaomi" and "realme" to
         * "oppo". An unlisted value returns "", which getBrandAssistantName treats as "try the
         * next source".
         */
        @JvmStatic
        fun normalizeManufacturer(value: String): String = when (value) {
            "xiaomi", "redmi", "poco", "pocophone" -> "xiaomi"
            "huawei", "honor", "zte", "nubia", "redmagic", "maimang", "samsung" -> value
            "oppo", "oneplus", "realme", "oplus" -> "oppo"
            "vivo", "iqoo" -> "vivo"
            "lenovo", "motorola", "moto" -> "lenovo"
            "meizu", "meilan", "mblu" -> "meizu"
            "wiko", "hichangxiang" -> "wiko"
            else -> if (value.startsWith("oneplustechnology")) "oppo" else ""
        }

        /**
         * Copies the value stored under key + "_orb" into key, for example "wave_speed_orb" into
         * "wave_speed". The given default is used when the legacy key is missing.
         */
        @JvmStatic
        fun copyOrbPref(source: android.content.SharedPreferences, target: android.content.SharedPreferences.Editor, key: String, default: Float) {
            target.putFloat(key, source.getFloat("${key}_orb", default))
        }

        /**
         * Runs only while "glass_roundness" is absent. Since this method writes that key, the body
         * executes at most once per preferences file.
         */
        @JvmStatic
        fun migrateLegacyOrbPrefs(preferences: android.content.SharedPreferences) {
            if (preferences.contains("glass_roundness")) return
            val isOrb = preferences.getString("glass_shape", "superellipse") == "orb"
            val editor = preferences.edit().putFloat("glass_roundness", if (isOrb) 1f else 0f)
            if (isOrb) {
                copyOrbPref(preferences, editor, "wave_speed", 1.4f)
                copyOrbPref(preferences, editor, "wave_amplitude", 0.34f)
                copyOrbPref(preferences, editor, "siri_y_offset_dp", 0f)
                copyOrbPref(preferences, editor, "glass_highlight_strength", 0.5f)
                copyOrbPref(preferences, editor, "siri_expanded_scale", 1.0f)
                editor.putString("edge_palette", preferences.getString("edge_palette_orb", "rainbow"))
                editor.putString("wave_preset", "standard")
            }
            // commit writes synchronously, so the migrated keys are visible to the reads that the
            // calling accessor performs straight after.
            editor.commit()
        }

        @JvmStatic
        fun buildGlassParams(service: android.accessibilityservice.AccessibilityService): GlassParams = GlassParams(
            getWaveSpeed(service),
            getWaveAmplitude(service),
            WAVE_WAVINESS.load(service),
            WAVE_SPREAD.load(service),
            VOICE_SENSITIVITY.load(service)
        )

        /**
         * "auto" becomes "bottom" under gesture navigation and "right" otherwise. A bottom origin
         * reached through "auto" is pinned to the middle (0.5) and ignores the stored position.
         */
        @JvmStatic
        fun buildEdgeParams(service: android.accessibilityservice.AccessibilityService): EdgeParams {
            val requested = getEdgeOrigin(service)
            val origin = when (requested) {
                "auto" -> if (isGestureNavigation(service)) "bottom" else "right"
                else -> requested
            }
            val position = if (getEdgeOrigin(service) == "auto" && origin == "bottom") 0.5f else EDGE_ORIGIN_POSITION.load(service)
            val preferences = DeviceInfo2.getPreferences(service)
            migrateLegacyOrbPrefs(preferences)
            val corner = preferences.getBoolean("edge_corner_auto", true)
            return EdgeParams(
                origin,
                position,
                corner,
                EDGE_CORNER_RADIUS_DP.load(service),
                EDGE_WIDTH_SCALE.load(service),
                EDGE_FLOW_SPEED.load(service),
                EDGE_VOICE_GAIN.load(service),
            )
        }

        /**
         * An unrecognised palette name falls back to rainbow through normalizePalette. The chosen
         * array is cloned, so a caller that changes it leaves the shared companion arrays intact.
         */
        @JvmStatic
        fun buildSiriStyle(service: android.accessibilityservice.AccessibilityService): DisplayState {
            val palette = when (normalizePalette(getSiriPreferences(service).getString("edge_palette", "rainbow"))) {
                "cool" -> coolColors
                "warm" -> warmColors
                "aurora" -> auroraColors
                "magenta" -> magentaColors
                "ice" -> iceColors
                else -> rainbowColors
            }
            return DisplayState(
                buildGlassParams(service),
                palette.clone(),
                getGlassHighlightStrength(service),
                getGlassRoundness(service),
                GLASS_SHADOW_STRENGTH.load(service),
                GLASS_LOWER_GRADIENT.load(service),
                EXPAND_BOUNCE.load(service),
            )
        }

        @JvmStatic
        fun normalizePalette(value: String?): String = when (value) {
            "cool", "warm", "aurora", "magenta", "ice" -> value
            else -> "rainbow"
        }

        /**
         * Returns true only when checkIntegrity yields 2 and either the install time is unknown
         * (0) or at least 12 hours (43,200,000 ms) have passed since install. Any exception yields
         * false.
         */
        @JvmStatic
        fun isRecentlyInstalled(appContext: Context?): Boolean {
            if (appContext == null) return false
            return try {
                val status = checkIntegrity(appContext)
                if (status != 2) return false
                val installedAt = firstInstallTime.takeIf { it >= 0L } ?: run {
                    val resolved = try {
                        val info = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
                        max(0L, info.firstInstallTime)
                    } catch (_: Throwable) {
                        0L
                    }
                    firstInstallTime = resolved
                    resolved
                }
                val now = System.currentTimeMillis()
                status == 2 && (installedAt <= 0L || now - installedAt >= 12L * 60L * 60L * 1000L)
            } catch (_: Throwable) {
                false
            }
        }

        /**
         * Returns the cached verdict once one exists. A null context returns 0 without caching, so
         * a later call with a context still runs the check.
         */
        @JvmStatic
        fun checkIntegrity(appContext: Context?): Int {
            val cached = integrityStatus
            if (cached >= 0) return cached
            if (appContext == null) return 0
            val context = appContext.applicationContext ?: appContext
            val signer = PackageIntegrityChecker.getSignerDigest(context)
            // Despite its name, this holds the SHA-256 of the first certificate found in the APK
            // Signing Block, or "" when none can be read.
            val baseApkDigest = try {
                sha256OfFile(context.applicationInfo.sourceDir)
            } catch (_: Throwable) {
                ""
            }
            val nativeVerdict = CookNativeEvidence.scan()
            // The expected digest is stored as two XOR-ed halves.
            val expectedDigest = buildString(64) {
                keyMaskA.indices.forEach { i ->
                    val word = java.lang.Long.toHexString(keyMaskA[i] xor keyMaskB[i])
                    repeat(16 - word.length) { append('0') }
                    append(word)
                }
            }
            val signerDigest = signer?.trim()?.lowercase(Locale.US) ?: ""
            val apkDigest = baseApkDigest.trim().lowercase(Locale.US)
            // An empty digest counts as matched here, so a digest that could not be read does not
            // by itself cause a mismatch.
            val signerMatched = signerDigest.isEmpty() || expectedDigest == signerDigest
            val baseApkMatched = apkDigest.isEmpty() || expectedDigest == apkDigest
            // Checks run in order: signer, then block, then the native scan. "official"
            // additionally needs a non-empty signer digest equal to the expected one, so an empty
            // signer with no mismatch ends as "unknown".
            val state = when {
                !signerMatched -> "signer_mismatch"
                !baseApkMatched -> "block_mismatch"
                nativeVerdict == -2 -> "native_mismatch"
                expectedDigest == signerDigest &&
                    (apkDigest.isEmpty() || expectedDigest == apkDigest) -> "official"
                else -> "unknown"
            }
            val status = if (state == "official") 1 else if (state == "unknown") 0 else 2
            // Both fields are written under the class lock, so another thread taking the same lock
            // sees the label and status as a pair.
            synchronized(SiriSettings::class.java) {
                integrityLabel = state
                integrityStatus = status
            }
            val result = "integrity"
            val negotiation = "na"
            try {
                val pref = context.getSharedPreferences("cook_capability_observe_v1", Context.MODE_PRIVATE)
                val now = System.currentTimeMillis()
                val last = pref.getLong("integrity_reported_at", 0L)
                // Reports at most once per 24 hours. If the clock has moved backwards (now <
                // last), it reports again and resets the stamp. Failures in this block are
                // swallowed and do not affect the returned status.
                if (last <= 0L || now < last || now - last >= 24L * 60L * 60L * 1000L) {
                    pref.edit().putLong("integrity_reported_at", now).apply()
                    Preconditions.reportCapabilityResult(context, status, result, integrityLabel, negotiation)
                }
            } catch (_: Throwable) {}
            return status
        }

        /**
         * Each digest byte becomes two lowercase hex characters, high nibble first, so 0xAB gives
         * "ab" and a full digest gives 64 characters.
         */
        @JvmStatic
        fun sha256Hex(bytes: ByteArray): String {
            val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
            val chars = "0123456789abcdef".toCharArray()
            val out = CharArray(digest.size * 2)
            for (i in digest.indices) {
                val v = digest[i].toInt() and 0xFF
                out[i * 2] = chars[v ushr 4]
                out[i * 2 + 1] = chars[v and 0x0F]
            }
            return String(out)
        }

        /**
         * Returns "" for a null or empty path, a path that is not a regular file, an APK without a
         * readable signing block, or any error. The file is closed in every case.
         */
        @JvmStatic
        fun sha256OfFile(path: String?): String {
            if (path.isNullOrEmpty()) return ""
            var file: RandomAccessFile? = null
            return try {
                val target = File(path)
                if (!target.isFile) return ""
                file = RandomAccessFile(target, "r")
                val block = findSigningBlock(file) ?: return ""
                sha256Hex(block)
            } catch (_: Throwable) {
                ""
            } finally {
                if (file != null) {
                    try { file.close() } catch (_: IOException) {}
                }
            }
        }

        // Locates the APK Signing Block before the central directory and returns the first signer's certificate data.
        @JvmStatic
        fun findSigningBlock(file: RandomAccessFile): ByteArray? {
            // An end-of-central-directory record is at least 22 bytes, so anything shorter cannot
            // be a ZIP.
            val fileSize = file.length()
            if (fileSize < 22L) return null
            // The record sits within the last 22 + 65535 bytes, because its comment is at most
            // 65535 bytes long.
            val tailLength = min(fileSize, (22L + 65535L)).toInt()
            val tail = ByteArray(tailLength)
            val tailStart = fileSize - tailLength
            file.seek(tailStart)
            file.readFully(tail)
            val tailBuf = java.nio.ByteBuffer.wrap(tail).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            var eocdOffset = -1L
            // Scans backwards for the ZIP EOCD signature 0x06054B50. A hit counts only if its
            // 2-byte comment length at offset 20 makes the record end exactly at end of file,
            // which rejects the same four bytes appearing inside a comment.
            var scan = tail.size - 22
            while (scan >= 0) {
                if (tailBuf.getInt(scan) == 0x06054B50 &&
                    scan + 22 + (tailBuf.getShort(scan + 20).toInt() and 0xFFFF) == tail.size) {
                    eocdOffset = tailStart + scan.toLong()
                    break
                }
                scan--
            }
            if (eocdOffset < 0L) return null
            val cdOffset = ByteArray(4)
            // Offset 16 of the EOCD record holds the 4-byte central directory offset. It is masked
            // to stay unsigned.
            file.seek(eocdOffset + 16L)
            file.readFully(cdOffset)
            val cdStart = java.nio.ByteBuffer.wrap(cdOffset)
                .order(java.nio.ByteOrder.LITTLE_ENDIAN).int.toLong() and 0xFFFFFFFFL
            if (cdStart < 32L || cdStart > eocdOffset) return null
            val footer = ByteArray(24)
            // The 24 bytes before the central directory must be the block footer: an 8-byte size
            // followed by the 16-byte magic.
            file.seek(cdStart - 24L)
            file.readFully(footer)
            for (i in 0 until 16) {
                if (footer[8 + i] != SIGNING_BLOCK_MAGIC[i]) return null
            }
            val blockSize = java.nio.ByteBuffer.wrap(footer, 0, 8)
                .order(java.nio.ByteOrder.LITTLE_ENDIAN).long
            if (blockSize < 24L || blockSize > (8L * 1024L * 1024L)) return null
            // The block size excludes its own leading 8-byte size field. For blockSize 4096 the
            // block starts 4104 bytes before the central directory, and that leading field must
            // repeat 4096.
            val blockStart = cdStart - blockSize - 8L
            if (blockStart < 0L) return null
            val totalSize = (blockSize + 8L).toInt()
            val block = ByteArray(totalSize)
            file.seek(blockStart)
            file.readFully(block)
            val blkBuf = java.nio.ByteBuffer.wrap(block).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            if (blkBuf.getLong(0) != blockSize) return null
            // The loop walks only the ID-value pairs, skipping the 8-byte leading size and
            // stopping before the 24-byte footer. With totalSize 4104 the pairs lie in [8, 4080).
            val entrySize = totalSize - 24
            var signature: ByteArray? = null
            var verityRoot: ByteArray? = null
            var offset = 8
            // Each pair is an 8-byte length followed by a 4-byte ID and a value of length - 4
            // bytes. A length that would run past the pair area rejects the whole block.
            while (offset + 12 <= entrySize) {
                val len = blkBuf.getLong(offset)
                if (len < 4L || len > (entrySize - offset - 8).toLong()) return null
                val id = blkBuf.getInt(offset + 8)
                val valueLength = (len - 4L).toInt()
                // These are the APK Signature Scheme v3 (0xF05368C0) and v2 (0x7109871A) block
                // IDs. Only the first occurrence of each is parsed.
                if (id == 0xF05368C0.toInt() && signature == null) {
                    signature = extractZipBlock(blkBuf, offset + 12, valueLength)
                } else if (id == 0x7109871A && verityRoot == null) {
                    verityRoot = extractZipBlock(blkBuf, offset + 12, valueLength)
                }
                offset += (len + 8L).toInt()
            }
            // The 0xF05368C0 result is preferred whenever it yielded a certificate, whatever order
            // the entries appear in.
            return signature ?: verityRoot
        }

        /**
         * Follows the nested length-prefixed layout: signer sequence, first signer, its signed
         * data, then skips the digests and takes the first certificate of the certificate list.
         * Any malformed length throws and becomes null.
         */
        @JvmStatic
        fun extractZipBlock(value: java.nio.ByteBuffer, offset: Int, length: Int): ByteArray? {
            return try {
                val view = value.duplicate().order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
                    limit(offset + length)
                    position(offset)
                }.slice().order(java.nio.ByteOrder.LITTLE_ENDIAN)
                val apkDigests = readLengthPrefixedBuffer(readLengthPrefixedBuffer(readLengthPrefixedBuffer(view)))
                // Skips the digests sequence so that the next read starts at the certificates.
                readLengthPrefixedBuffer(apkDigests)
                val certificateList = readLengthPrefixedBuffer(readLengthPrefixedBuffer(apkDigests))
                if (!certificateList.hasRemaining()) return null
                val out = ByteArray(certificateList.remaining())
                certificateList.get(out)
                out
            } catch (_: RuntimeException) {
                null
            }
        }

        /**
         * Reads a 4-byte little-endian length and returns a little-endian slice of that many
         * bytes, advancing the source past them. For bytes 03 00 00 00 x y z, it returns "x y z"
         * and the position moves by 7.
         */
        @JvmStatic
        fun readLengthPrefixedBuffer(buffer: java.nio.ByteBuffer): java.nio.ByteBuffer {
            if (buffer.remaining() < 4) throw IllegalArgumentException("short")
            val length = buffer.int
            if (length < 0 || length > buffer.remaining()) throw IllegalArgumentException("size")
            val start = buffer.position()
            val out = buffer.duplicate().order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
                limit(start + length)
                position(start)
            }.slice().order(java.nio.ByteOrder.LITTLE_ENDIAN)
            buffer.position(buffer.position() + length)
            return out
        }

        /**
         * The transcript covers the arguments, the challenge id and bytes, and the SHA-256 of the
         * public key rather than the key itself. ProofCodec.wipe runs in finally whether signing
         * succeeds or throws.
         */
        @Throws(CodedException::class)
        @JvmStatic
        fun computeTranscriptProof(
            timestamp: Long,
            action: String?,
            deviceId: String?,
            challenge: ProofInput,
            keyPair: CryptoParams,
            payload: ByteArray?,
            extra: String?
        ): ByteArray {
            var transcript: ByteArray? = null
            try {
                val challengeId = challenge.id
                val nonce = challenge.bytes
                val publicKey = keyPair.key
                try {
                    transcript = ProofCodec.buildProofTranscript(
                        timestamp, action, deviceId, challengeId, nonce,
                        MessageDigest.getInstance("SHA-256").digest(publicKey), payload, extra
                    )
                } catch (e: Throwable) {
                    // Any failure while building the transcript is rethrown as
                    // IllegalStateException with the original as cause. Signing errors propagate
                    // unchanged.
                    throw IllegalStateException("proof transcript failed", e)
                }
                return DeviceKeys.signPossessionProof(keyPair, transcript)
            } finally {
                ProofCodec.wipe(transcript)
            }
        }

        /**
         * Both strings are reduced to lowercase [a-z0-9] first. The brand is checked for a few
         * sub-brands, then the normalized manufacturer is used, then the normalized brand. For
         * example, manufacturer "Xiaomi" with brand "Redmi" resolves to "xiaomi".
         */
        @JvmStatic
        fun getBrandAssistantName(): String {
            val rawManufacturer = Build.MANUFACTURER
            val rawBrand = Build.BRAND
            val loweredBrand = rawBrand?.trim()?.lowercase(Locale.US)?.replace(Regex("[^a-z0-9]"), "") ?: ""
            val brand = when (loweredBrand) {
                "redmagic", "nubia", "maimang" -> loweredBrand
                "wiko", "hichangxiang" -> "wiko"
                else -> ""
            }.ifEmpty {
                normalizeManufacturer(
                    rawManufacturer?.trim()?.lowercase(Locale.US)?.replace(Regex("[^a-z0-9]"), "") ?: ""
                ).ifEmpty { normalizeManufacturer(loweredBrand) }
            }
            return when (brand) {
                "xiaomi" -> "液态玻璃小爱"
                "huawei", "wiko" -> "液态玻璃小艺"
                "oppo" -> "液态玻璃小布"
                "vivo" -> "液态玻璃蓝心小V"
                "honor" -> "液态玻璃YOYO"
                "samsung" -> "液态玻璃Bixby"
                "lenovo" -> "液态玻璃小天"
                "meizu" -> "液态玻璃Aicy"
                "zte" -> "液态玻璃语音助手"
                "redmagic" -> "液态玻璃红魔姬"
                "nubia" -> "液态玻璃小牛语音"
                "maimang" -> "液态玻璃星小辰"
                else -> "液态玻璃语音助理"
            }
        }

        /**
         * A resource reference is loaded through AppCompatResources first. An inline value, or a
         * resource it cannot load, falls back to the TypedArray itself.
         */
        @JvmStatic
        fun getDrawableAttr(context: Context, typedArray: android.content.res.TypedArray, index: Int): Drawable? {
            if (typedArray.hasValue(index)) {
                val resourceId = typedArray.getResourceId(index, 0)
                if (resourceId != 0) {
                    androidx.appcompat.content.res.AppCompatResources.getDrawable(context, resourceId)?.let { return it }
                }
            }
            return typedArray.getDrawable(index)
        }

        @JvmStatic
        fun isSupportedType(type: Int): Boolean = type == 1 || type == 2 || type == 3 || type == 22

        /**
         * True only when every required flag is set and every blocked flag is clear. A single
         * blocked flag makes the result false.
         */
        @JvmStatic
        fun allConditionsMet(
            required1: Boolean, required2: Boolean, blocked1: Boolean, required3: Boolean,
            required4: Boolean, required5: Boolean, required6: Boolean, blocked2: Boolean,
            blocked3: Boolean, blocked4: Boolean, blocked5: Boolean
        ): Boolean =
            required1 && required2 && !blocked1 && required3 && required4 && required5 && required6 &&
                !blocked2 && !blocked3 && !blocked4 && !blocked5

        @JvmStatic
        fun isLargeFontScale(context: Context): Boolean = context.resources.configuration.fontScale >= 1.30f

        // Maps a single type bit (1 shl n, n in 0..8) to its index n.
        @JvmStatic
        fun bitIndex(type: Int): Int = when (type) {
            1 -> 0
            2 -> 1
            4 -> 2
            8 -> 3
            16 -> 4
            32 -> 5
            64 -> 6
            128 -> 7
            256 -> 8
            else -> throw IllegalArgumentException("type needs to be >= FIRST and <= LAST, type=$type")
        }

        @JvmStatic
        fun indexOf(set: ArraySet<*>, key: Any?, hash: Int): Int = set.indexOf(key)

        /**
         * When flag bit 8 is set, one byte is subtracted before padding is checked. Length 10,
         * flags 8 and padding 3 give 9 - 3 = 6, while padding 10 throws IOException.
         */
        @Throws(IOException::class)
        @JvmStatic
        fun lengthWithoutPadding(length: Int, flags: Int, padding: Int): Int {
            var remaining = length
            if ((flags and 8) != 0) remaining--
            if (padding > remaining) {
                throw IOException("PROTOCOL_ERROR padding $padding > remaining length $remaining")
            }
            return remaining - padding
        }

        /**
         * The key, chosen by useAlternateKey, and the title must match exactly. The action check
         * passes when both sides are empty or null, or when each current action's title is found
         * among the given ones.
         */
        @JvmStatic
        fun matchesNotification(
            useAlternateKey: Boolean,
            key: String?,
            record: NotificationItem,
            label: String?,
            actions: Array<Notification.Action?>?
        ): Boolean {
            val statusBarNotification = record.notification
            val notification = statusBarNotification?.notification
            val currentActions = notification?.actions
            val actionsMatch = if ((actions == null || actions.isEmpty()) && (currentActions == null || currentActions.isEmpty())) {
                // A non-empty given list against an empty current list also passes, since all is
                // true on an empty array. It fails when currentActions is null.
                true
            } else if (actions != null && actions.isNotEmpty() && currentActions != null) {
                // Every current action needs a counterpart with the same title, ignoring case.
                currentActions.all { action ->
                    val title = action.title?.toString()
                    // Kotlin's nullable String.equals treats two null titles as equal.
                    actions.any { other -> title.equals(other?.title?.toString(), ignoreCase = true) }
                }
            } else {
                false
            }
            return (if (useAlternateKey) record.groupKey else record.key) == key && record.title == label && actionsMatch
        }

        // Hands out the pending rect only if it was set within the last second.
        @JvmStatic
        fun consumePendingRect(tag: String?): RectF? {
            val rect = pendingRect
            val fresh = rect != null && SystemClock.uptimeMillis() - pendingRectTime <= 1000L
            // Cleared even when stale, so a rect is never handed out twice and a late consumer
            // gets null.
            pendingRect = null
            if (!fresh) return null
            consumedRect = rect
            consumedSource = tag
            cachedVertices = null
            cachedColors = null
            consumedAt = SystemClock.uptimeMillis()
            // A copy is returned, so callers cannot change consumedRect.
            return RectF(rect)
        }

        /**
         * Returns x, y and a gravity value. In the anchored, rotation-following landscape case
         * (rotation 1 or 3), width and height roles swap. For example, areaHeight 1000 with
         * viewWidth 400 allows y in [-300, 300].
         */
        @JvmStatic
        fun computeLayout(
            rotation: Int,
            anchored: Boolean,
            followRotation: Boolean,
            offsetX: Int,
            offsetY: Int,
            areaWidth: Int,
            areaHeight: Int,
            viewWidth: Int,
            viewHeight: Int
        ): IntTriple {
            val x: Int
            val y: Int
            if (anchored && followRotation && (rotation == 1 || rotation == 3)) {
                val range = max(0, (areaHeight - min(viewWidth, areaHeight)) / 2)
                x = max(0, min(max(0, areaWidth - viewHeight), offsetX))
                y = max(-range, min(range, offsetY))
            } else {
                // Anchored views without rotation following are pinned to (0, 15) before clamping.
                // x is centred: areaWidth 1080 with viewWidth 400 limits x to [-340, 340], and y
                // is kept within [0, areaHeight - viewHeight].
                val requestedX = if (anchored) 0 else offsetX
                val requestedY = if (anchored) 15 else offsetY
                val halfView = viewWidth / 2
                x = max(-areaWidth / 2 + halfView, min(areaWidth / 2 - halfView, requestedX))
                y = max(0, min(max(0, areaHeight - viewHeight), requestedY))
            }
            // 19/21: vertically centred at the left/right edge; 81/49: horizontally centred at the bottom/top.
            val gravity = if (anchored && followRotation) {
                // In this branch anchored is always true, so rotations other than 1 and 3 give 49.
                // Gravity 81 arises only in the else branch when the view is not anchored and
                // rotation is 2.
                when (rotation) {
                    1 -> 19
                    3 -> 21
                    else -> if (!anchored && rotation == 2) 81 else 49
                }
            } else {
                if (!anchored && rotation == 2) 81 else 49
            }
            return IntTriple(x, y, gravity)
        }

        /**
         * Looks the view up by resource name in the context's own package and throws if the name
         * or the view cannot be found. Callers can rely on a non-null result.
         */
        @JvmStatic
        fun findChargingView(root: View, name: String): View {
            val id = getChargingResId(root.context, "id", name)
            return root.findViewById(id) ?: throw IllegalStateException("Missing original charging UI view: $name")
        }

        @JvmStatic
        fun getChargingResId(context: Context, type: String, name: String): Int {
            val id = context.resources.getIdentifier(name, type, context.packageName)
            if (id != 0) return id
            throw IllegalStateException("Missing original charging UI resource: $type/$name")
        }

        @JvmStatic
        fun findXiaomiView(root: View, name: String): View {
            val id = getXiaomiResId(root.context, "id", name)
            return root.findViewById(id) ?: throw IllegalStateException("Missing original Xiaomi UI view: $name")
        }

        @JvmStatic
        fun getXiaomiResId(context: Context, type: String, name: String): Int {
            val id = context.resources.getIdentifier(name, type, context.packageName)
            if (id != 0) return id
            throw IllegalStateException("Missing original Xiaomi UI resource: $type/$name")
        }

        /**
         * All three views must exist, or IllegalStateException propagates. The status text
         * switches between two fixed messages to match the visibility.
         */
        @JvmStatic
        fun setXiaomiNativeVisibility(root: View, visible: Boolean) {
            val nativeRow = findXiaomiView(root, "cook_xiaomi_native_system_island")
            val nativeDivider = findXiaomiView(root, "cook_xiaomi_native_system_island_divider")
            val nativeStatus = findXiaomiView(root, "cook_xiaomi_status") as TextView
            nativeRow.visibility = if (visible) View.VISIBLE else View.GONE
            nativeDivider.visibility = if (visible) View.VISIBLE else View.GONE
            nativeStatus.text =
                if (visible) "优先使用系统设置；隐藏系统超级岛仅处理通知型系统岛"
                else "当前系统无官方管理页，可按需使用隐藏系统超级岛"
        }

        /**
         * The row is the matching text view's direct parent. It loses its click listener, is
         * disabled, and is dimmed to 45% opacity.
         */
        @JvmStatic
        fun disableUnopenedRow(root: View, text: String) {
            val textView = findTextView(root, text) ?: throw IllegalStateException("Missing original Xiaomi unopened row: $text")
            val row = textView.parent as? View ?: throw IllegalStateException("Missing original Xiaomi unopened row: $text")
            row.setOnClickListener(null)
            row.isEnabled = false
            row.isClickable = false
            row.alpha = 0.45f
        }

        /**
         * Depth-first in child order, returning the first TextView whose text equals the string
         * exactly.
         */
        @JvmStatic
        fun findTextView(view: View, text: String): TextView? {
            if (view is TextView && text.contentEquals(view.text)) return view
            if (view is ViewGroup) {
                for (index in 0 until view.childCount) findTextView(view.getChildAt(index), text)?.let { return it }
            }
            return null
        }

        /**
         * Recurses through the whole subtree and rewrites only texts that equal one of the two
         * default labels once trimmed. This leaves text the user has changed untouched.
         */
        @JvmStatic
        fun replaceBrandText(view: View?) {
            if (view is TextView) {
                val current = view.text?.toString()?.trim().orEmpty()
                if ("液态玻璃小爱" == current || "液态玻璃语音助理" == current) view.text = getBrandAssistantName()
            }
            if (view is ViewGroup) for (index in 0 until view.childCount) replaceBrandText(view.getChildAt(index))
        }

        @JvmStatic
        fun getColorStateList2(context: Context, typedArray: android.content.res.TypedArray, index: Int): ColorStateList? {
            if (typedArray.hasValue(index)) {
                val resourceId = typedArray.getResourceId(index, 0)
                if (resourceId != 0) AppCompatResources.getColorStateList(context, resourceId)?.let { return it }
            }
            return typedArray.getColorStateList(index)
        }

        /**
         * Same lookup order as getColorStateList2, except that the fallback goes through the
         * wrapper instead of the raw TypedArray.
         */
        @JvmStatic
        fun getColorStateListFrom(context: Context, array: TypedArrayWrapper, index: Int): ColorStateList? {
            val typedArray = array.array
            if (typedArray.hasValue(index)) {
                val resourceId = typedArray.getResourceId(index, 0)
                if (resourceId != 0) AppCompatResources.getColorStateList(context, resourceId)?.let { return it }
            }
            return array.getColorStateList(index)
        }

        /**
         * ColorStateListDrawable exists only from Android Q (API 29), hence the version guard. Any
         * other drawable, including null, gives null.
         */
        @JvmStatic
        fun toColorStateList(drawable: Drawable?): ColorStateList? = when {
            drawable is ColorDrawable -> ColorStateList.valueOf(drawable.color)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && drawable is ColorStateListDrawable -> drawable.colorStateList
            else -> null
        }

        @JvmStatic
        fun getAttrIdentifier(context: Context, name: String): Int = context.resources.getIdentifier(name, "attr", context.packageName)

        /**
         * The attribute is resolved by name at runtime. It returns null when the name is not
         * defined in this package or no AttributeSet is given, and the styled array is recycled
         * before returning.
         */
        @JvmStatic
        fun getAttrColorStateList(name: String, context: Context, attrs: AttributeSet?): ColorStateList? {
            val id = getAttrIdentifier(context, name)
            if (id == 0 || attrs == null) return null
            val values = context.obtainStyledAttributes(attrs, intArrayOf(id))
            val stateList = values.getColorStateList(0)
            values.recycle()
            return stateList
        }

        @JvmStatic
        fun getAttrResourceId(context: Context, attrs: AttributeSet?, name: String, fallback: Int): Int {
            val id = getAttrIdentifier(context, name)
            if (id == 0 || attrs == null) return fallback
            val values = context.obtainStyledAttributes(attrs, intArrayOf(id))
            val resource = values.getResourceId(0, fallback)
            values.recycle()
            return resource
        }

        /**
         * Precedence runs BackgroundRes, then Background, then BackgroundConst, because each inner
         * call supplies the fallback of the outer one. A divider colour then replaces that
         * background with a solid colour, and the first tint found is applied last.
         */
        @JvmStatic
        fun applyThemeBackground(view: View, attrs: AttributeSet?) {
            val context = view.context
            val prefix = if (isDarkMode(context)) "dark" else "light"
            val background = getAttrResourceId(context, attrs, "${prefix}BackgroundRes",
                getAttrResourceId(context, attrs, "${prefix}Background",
                    getAttrResourceId(context, attrs, "${prefix}BackgroundConst", 0)))
            if (background != 0) view.setBackgroundResource(background)
            getAttrColorStateList("${prefix}DividerColor", context, attrs)?.let { view.setBackgroundColor(it.defaultColor) }
            (getAttrColorStateList("${prefix}BackgroundTint", context, attrs)
                ?: getAttrColorStateList("${prefix}BackgroundTintConst", context, attrs)
                ?: getAttrColorStateList("${prefix}BgTint", context, attrs))?.let { view.backgroundTintList = it }
        }

        @JvmStatic
        fun isDarkMode(context: Context): Boolean {
            // While the user is locked, the theme setting is read from device-protected storage.
            val themeMode = try {
                val appContext = context.applicationContext
                val userManager = appContext.getSystemService(UserManager::class.java)
                (if (userManager == null || !userManager.isUserUnlocked) appContext.createDeviceProtectedStorageContext() else appContext)
                    .getSharedPreferences("my_languages_pref", 0).getInt("key_current_theme_mode", 3)
            } catch (_: RuntimeException) {
                3
            }
            // Mode 2 forces dark. Mode 3, also the default, follows the system night setting
            // (UI_MODE_NIGHT_MASK 0x30 equal to UI_MODE_NIGHT_YES 0x20). Any other mode is light.
            return themeMode == 2 || themeMode == 3 && (context.resources.configuration.uiMode and 0x30) == 0x20
        }

        /**
         * Unwraps base contexts until it reaches an Activity or a non-wrapper. The identity set
         * stops a wrapper chain that loops back on itself and returns null.
         */
        @JvmStatic
        fun findActivity(context: Context?): Activity? {
            val queue = Collections.newSetFromMap(IdentityHashMap<Context, Boolean>())
            var probe: Context? = context
            while (probe is ContextWrapper && probe !is Activity) {
                if (!queue.add(probe)) return null
                probe = probe.baseContext
            }
            return probe as? Activity
        }

        /**
         * Accepts either case: 'c' gives 99 - 87 = 12 and 'C' gives 67 - 55 = 12. Any other
         * character throws IllegalArgumentException.
         */
        @JvmStatic
        fun hexDigitValue(c: Char): Int {
            if (c in '0'..'9') return c.code - 48
            if (c in 'a'..'f') return c.code - 87
            if (c !in 'A'..'F') throw IllegalArgumentException("Unexpected hex digit: $c")
            return c.code - 55
        }

        @JvmStatic
        fun createFailure(exception: Throwable): Any? = Result.failure<Any?>(exception)

        /**
         * Rethrows the exception held by a failed Result. Non-Result values and successful Results
         * pass silently.
         */
        @JvmStatic
        fun throwOnFailure(value: Any?) {
            if (value is Result<*>) value.getOrThrow()
        }

        @JvmStatic
        fun threadContextElements(context: Transformer): Any = context.invoke(0, ContextFolds.countAll)!!

        /**
         * A count of 0 returns the shared marker without folding. An Int count folds the context
         * into a new ThreadStateHolder, while a non-Int count goes to RuntimeHelpers.castFailed
         * and then throws NullPointerException.
         */
        @JvmStatic
        fun resumeCoroutine(context: Transformer, countOrElement: Any?): Any? {
            val count = countOrElement ?: threadContextElements(context)
            if (count === 0) return noThreadElements
            if (count !is Int) {
                RuntimeHelpers.castFailed(count)
                throw NullPointerException()
            }
            return context.invoke(ThreadStateHolder(count, context), ContextFolds.updateState)
        }

        @JvmStatic
        fun restoreThreadContext(context: Transformer, oldState: Any?) {
            // The marker from resumeCoroutine means there is nothing to restore.
            if (oldState === noThreadElements) return
            if (oldState !is ThreadStateHolder) {
                val element = context.invoke(null, ContextFolds.findOne) as ThreadElement
                RuntimeHelpers.castFailed(element)
                throw NullPointerException()
            }
            val elements = oldState.elements
            val last = elements.size - 1
            if (last >= 0) {
                throw NullPointerException()
            }
        }

        /**
         * Passes a null cancellation signal, so the fetch cannot be cancelled from here.
         * NameNotFoundException propagates to the caller.
         */
        @Throws(PackageManager.NameNotFoundException::class)
        @JvmStatic
        fun queryFontFamily(context: Context, request: FontRequest): FontsContractCompat.FontFamilyResult =
            FontsContractCompat.fetchFonts(context, null, request)

        // end companion object
    }

    /**
     * Abstract hooks left to subclasses. None of the companion helpers above call them.
     */
    abstract fun isSiriActive(): Boolean

    abstract fun setSiriActive(active: Boolean)

    abstract fun setSiriExpanded(expanded: Boolean)

    abstract fun wrapTransformation(method: TransformationMethod?): TransformationMethod?

    abstract fun applyInputFilters(filters: Array<InputFilter>?): Array<InputFilter>?

}
