/*
 * Gathers unrelated platform callbacks in one class whose integer kind picks a branch in several
 * methods: which main handler to post to, which lease store to use, the toString text and the
 * model loader to build. The most involved path is prepareRequest and then evaluateResult.
 * prepareRequest snapshots three preference maps under ActivityPolicy.STATE_LOCK and returns a
 * ScopedResult. evaluateResult takes that result and turns it into a TaskState, installing or
 * clearing the shared lease in PreferenceCache (kind 22) or SettingsHelper (any other kind). The
 * companion object holds stateless helpers for data URLs, HTTP header names, Gson instance
 * creation and calendar item styles, and the remaining overrides do fixed, minimal work.
 */
package app.notch

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.inputmethodservice.InputMethodService
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.view.menu.MenuBuilder
import androidx.cardview.widget.CardView
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.internal.ReflectionAccessFilterHelper
import com.google.gson.internal.reflect.ReflectionHelper
import com.google.gson.reflect.TypeToken
import com.zentenix.notchscreenview.service.FloatingCallScreeningService
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collections
import java.util.EnumMap
import java.util.EnumSet
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap
import javax.net.ssl.SSLSocket
import okhttp3.CipherSuite
import okio.ByteString
import com.google.android.material.shape.ShapeAppearanceModel
import androidx.appcompat.view.menu.MenuPresenter
import androidx.window.layout.WindowMetricsCalculator
import com.airbnb.lottie.value.Keyframe
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.Options

/**
 * The same class serves as a dialog factory, menu callback, TLS socket adapter, keyframe range,
 * Glide bitmap pool, file encoder and index listener. Most of these overrides ignore kind; only
 * post, postDelayed, evaluateResult, prepareRequest, isSuccessful, toString and build switch on
 * it.
 */
open class PlatformAdapter(@JvmField val kind: Int) : ActivityDialogFactory, MenuPresenter.Callback, TlsSocketAdapter, StateListener3, KeyframeRange, BitmapPool, ResourceLoader2, FileEncoder, IndexListener {
    companion object {
        @JvmField
        val DEFAULT: PlatformAdapter = PlatformAdapter(0)

        @JvmStatic
        fun decodeDataUrl(str: String): ByteArrayInputStream {
            if (!str.startsWith("data:image")) {
                throw IllegalArgumentException("Not a valid image data URL.")
            }
            // The first comma splits header from payload, so a comma inside the media parameters
            // would end the header early and fail the ";base64" test.
            val indexOf = str.indexOf(',')
            if (indexOf == -1) {
                throw IllegalArgumentException("Missing comma in data URL.")
            }
            if (!str.substring(0, indexOf).endsWith(";base64")) {
                throw IllegalArgumentException("Not a base64 image data URL.")
            }
            val substring = str.substring(indexOf + 1)
            // Android's Base64.decode throws IllegalArgumentException on malformed payload, so a
            // bad body fails the same way as a bad header.
            val decode = Base64.decode(substring, 0)
            return ByteArrayInputStream(decode)
        }

        @JvmStatic
        fun decodeHex(str: String): ByteString = ByteString.decodeHex(str)

        @JvmStatic
        fun encodeUtf8(str: String): ByteString = ByteString.encodeUtf8(str)

        @JvmStatic
        fun isEndToEndHeader(str: String): Boolean {
            return !("Connection".equals(str, true) || "Keep-Alive".equals(str, true) || "Proxy-Authenticate".equals(str, true) || "Proxy-Authorization".equals(str, true) || "TE".equals(str, true) || "Trailers".equals(str, true) || "Transfer-Encoding".equals(str, true) || "Upgrade".equals(str, true))
        }

        @JvmStatic
        fun setCallScreening(enabled: Boolean) {
            // ensureListeners runs before the flag is set.
            FloatingCallScreeningService.ensureListeners()
            FloatingCallScreeningService.isScreening = enabled
        }

        @JvmStatic
        fun createCipherSuite(adapter: PlatformAdapter, str: String): CipherSuite = CipherSuite.forJavaName(str)

        @JvmStatic
        fun stripBody(response: HttpResponse?): HttpResponse? {
            if (response == null || response.body == null) {
                return response
            }
            return HttpResponse(response.code, response.headers, null, response.connection)
        }

        @JvmStatic
        fun describeUninstantiable(cls: Class<*>): String? {
            val modifiers = cls.modifiers
            if (Modifier.isInterface(modifiers)) {
                return "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: " + cls.name
            }
            if (Modifier.isAbstract(modifiers)) {
                return "Abstract classes can't be instantiated! Adjust the R8 configuration or register an InstanceCreator or a TypeAdapter for this type. Class name: " + cls.name + "\nSee " + "https://github.com/google/gson/blob/main/Troubleshooting.md#" + "r8-abstract-class"
            }
            return null
        }

        @JvmStatic
        fun fromStyle(context: Context, i: Int): PlatformAdapter {
            ActivityPolicy.checkArgument("Cannot create a CalendarItemStyle with a styleResId of 0", i != 0)
            val obtainStyledAttributes = context.obtainStyledAttributes(i, com.google.android.material.R.styleable.MaterialCalendarItem)
            val rect = Rect(obtainStyledAttributes.getDimensionPixelOffset(0, 0), obtainStyledAttributes.getDimensionPixelOffset(2, 0), obtainStyledAttributes.getDimensionPixelOffset(1, 0), obtainStyledAttributes.getDimensionPixelOffset(3, 0))
            SiriSettings.getColorStateList2(context, obtainStyledAttributes, 4)
            SiriSettings.getColorStateList2(context, obtainStyledAttributes, 9)
            SiriSettings.getColorStateList2(context, obtainStyledAttributes, 7)
            obtainStyledAttributes.getDimensionPixelSize(8, 0)
            ShapeAppearanceModel.builder(context, obtainStyledAttributes.getResourceId(5, 0), obtainStyledAttributes.getResourceId(6, 0)).build()
            // The Rect already holds plain int copies, so the checks below stay valid after
            // recycling.
            obtainStyledAttributes.recycle()
            val adapter = PlatformAdapter(16)
            ActivityPolicy.checkNonNegative(rect.left)
            ActivityPolicy.checkNonNegative(rect.top)
            ActivityPolicy.checkNonNegative(rect.right)
            ActivityPolicy.checkNonNegative(rect.bottom)
            return adapter
        }
    }

    // Set only by a real entitlement; false skips nothing, so verification always runs.
    @JvmField
    var active: Boolean = false

    // Suites are looked up (and cached) by OkHttp, which also answers SSL_ names for TLS_ ones.
    fun getCipherSuite(str: String): CipherSuite = CipherSuite.forJavaName(str)

    /**
     * Tries sources in a fixed order and returns the first match: enum collections, then an
     * accessible no-argument constructor, then a default collection or map implementation. After
     * that it returns a failure message for interfaces and abstract classes, a failure when
     * allowUnsafe is false, and otherwise an ActionRef built from the raw type.
     */
    fun createInstanceCreator(typeToken: TypeToken<*>, allowUnsafe: Boolean): ValueSource {
        var source: ValueSource? = null
        // With an empty map both lookups return null, so resolution always continues with the enum
        // checks.
        val map = Collections.EMPTY_MAP
        val type = typeToken.type
        if (map[type] != null) {
            throw ClassCastException()
        }
        val rawType = typeToken.rawType
        if (map[rawType] != null) {
            throw ClassCastException()
        }
        // Any EnumSet subtype matches here, while the map case needs the raw type to be exactly
        // EnumMap.
        if (EnumSet::class.java.isAssignableFrom(rawType)) {
            source = EnumCollectionFactory(type, 0)
        } else if (rawType == EnumMap::class.java) {
            source = EnumCollectionFactory(type, 1)
        }
        if (source != null) {
            return source
        }
        ReflectionAccessFilterHelper.getFilterResult(emptyList(), rawType)
        // Interfaces are abstract too, so they never reach the constructor lookup and fall through
        // to the collection defaults.
        if (!Modifier.isAbstract(rawType.modifiers)) {
            val declaredConstructor = try {
                rawType.getDeclaredConstructor()
            } catch (unused: NoSuchMethodException) {
                null
            }
            if (declaredConstructor != null) {
                // A non-null message means the constructor could not be made accessible; that
                // message becomes a FailingValueSource instead of a thrown error.
                val message = ReflectionHelper.tryMakeAccessible(declaredConstructor)
                if (message != null) {
                    source = FailingValueSource(1, message)
                } else {
                    source = ActionRef(declaredConstructor, 0)
                }
            }
        }
        if (source != null) {
            return source
        }
        // The test is reversed: the declared type must accept the concrete default. For example,
        // List takes ArrayList (4) and Set takes LinkedHashSet (5). SortedSet skips LinkedHashSet
        // and lands on TreeSet (6), and Queue lands on ArrayDeque (7).
        if (Collection::class.java.isAssignableFrom(rawType)) {
            if (rawType.isAssignableFrom(ArrayList::class.java)) {
                source = DefaultCollectionSource(4)
            } else if (rawType.isAssignableFrom(LinkedHashSet::class.java)) {
                source = DefaultCollectionSource(5)
            } else if (rawType.isAssignableFrom(TreeSet::class.java)) {
                source = DefaultCollectionSource(6)
            } else if (rawType.isAssignableFrom(ArrayDeque::class.java)) {
                source = DefaultCollectionSource(7)
            }
        } else if (Map::class.java.isAssignableFrom(rawType)) {
            // The ordered tree map only fits when the key type is String or unknown.
            val stringKeyed = rawType.isAssignableFrom(LinkedTreeMap::class.java) && if (type is ParameterizedType) {
                val actualTypeArguments = type.actualTypeArguments
                actualTypeArguments.isNotEmpty() && CookLauncherUtils.getRawClassFromType(actualTypeArguments[0]) == String::class.java
            } else {
                true
            }
            if (stringKeyed) {
                source = DefaultCollectionSource(8)
            } else if (rawType.isAssignableFrom(LinkedHashMap::class.java)) {
                source = DefaultCollectionSource(0)
            } else if (rawType.isAssignableFrom(TreeMap::class.java)) {
                source = DefaultCollectionSource(1)
            } else if (rawType.isAssignableFrom(ConcurrentHashMap::class.java)) {
                source = DefaultCollectionSource(2)
            } else if (rawType.isAssignableFrom(ConcurrentSkipListMap::class.java)) {
                source = DefaultCollectionSource(3)
            }
        }
        if (source != null) {
            return source
        }
        // Reached only when no constructor or default fits. Interfaces and abstract classes get
        // their specific message before the allowUnsafe check.
        val describeUninstantiable = Companion.describeUninstantiable(rawType)
        if (describeUninstantiable != null) {
            return FailingValueSource(0, describeUninstantiable)
        }
        // Without allowUnsafe, a concrete class that lacks a usable no-argument constructor ends
        // here with kind-2 failure text naming the type.
        if (!allowUnsafe) {
            val concat = "Unable to create instance of $rawType; Register an InstanceCreator or a TypeAdapter for this type."
            return FailingValueSource(2, concat)
        }
        return ActionRef(rawType, 1)
    }

    @Throws(PackageManager.NameNotFoundException::class)
    open fun getSignatures(packageManager: PackageManager, str: String): Array<Signature>? {
        return packageManager.getPackageInfo(str, 64).signatures
    }

    fun postDelayed(runnable: Runnable, delay: Long) {
        // Kind 21 posts on PreferenceCache's main handler, and every other kind posts on
        // SettingsHelper's; post below uses the same split.
        when (kind) {
            21 -> PreferenceCache.mainHandler.postDelayed(runnable, delay)
            else -> SettingsHelper.mainHandler.postDelayed(runnable, delay)
        }
    }

    fun elapsedRealtime(): Long {
        // Both branches read the same clock, so kind makes no difference to the result.
        return when (kind) {
            21 -> SystemClock.elapsedRealtime()
            else -> SystemClock.elapsedRealtime()
        }
    }

    fun post(runnable: Runnable) {
        when (kind) {
            21 -> PreferenceCache.mainHandler.post(runnable)
            else -> SettingsHelper.mainHandler.post(runnable)
        }
    }

    /**
     * Checks run in a fixed order: an unsuccessful key gives CANCELLED, then task.isOverdue()
     * being false gives TIMED_OUT, then a deferred result gives QUEUED. Only after those does it
     * compare stores. A result from a different store, or with no usable candidate and no listed
     * status, ends as UNAVAILABLE.
     */
    fun evaluateResult(task: ScheduledTask2, obj: Any): TaskState {
        when (kind) {
            22 -> {
                val result = obj as ScopedResult<CapabilityLease2>
                val scopedKey = task.payload as ScopedKey
                // The payload must be a ScopedKey in this branch; any other type throws
                // ClassCastException.
                if (!isSuccessful(scopedKey)) {
                    return TaskState.CANCELLED
                }
                if (!task.isOverdue()) {
                    return TaskState.TIMED_OUT
                }
                if (result.deferred) {
                    return TaskState.QUEUED
                }
                val store = PreferenceCache.cachedSource
                // The store is compared with ==, so only a result built against the currently
                // cached PreferenceStores can install or clear anything.
                if (store != null && store == result.store) {
                    // The candidate is renewed against the live store, and the overdue and success
                    // checks are repeated, because renewal happens after the earlier checks
                    // passed.
                    if (result.candidate?.tryRenew(store, true) == true && task.isOverdue() && isSuccessful(scopedKey)) {
                        PreferenceCache.cachedVerifier.set(result.candidate)
                        // The stored time is elapsedRealtime plus 60000 ms. For example, a renewal
                        // at 500000 ms of uptime stores 560000.
                        PreferenceCache.verifiedAtMillis = SystemClock.elapsedRealtime() + 60000L
                        return TaskState.READY
                    }
                    if (result.consistent) {
                        val i = result.status
                        // Only a consistent result with status -5, -4, -3, -2, 0 or 1 clears the
                        // lease. Any other status, including -1 from an early exit in
                        // prepareRequest, falls through to UNAVAILABLE.
                        if (i == -5 || i == -2 || i == -4 || i == -3 || i == 1 || i == 0) {
                            val atomicReference2 = PreferenceCache.cachedVerifier
                            val c = result.current
                            // Clears the shared lease only while it still holds the one seen here.
                            do {
                                if (atomicReference2.compareAndSet(c, null)) {
                                    break
                                }
                            } while (atomicReference2.get() == c)
                            return TaskState.REJECTED
                        }
                    }
                }
                return TaskState.UNAVAILABLE
            }
            else -> {
                // Mirrors the kind-22 branch using WindowKey, SettingsHelper.preferenceStore and
                // policyRef, with isLeaseValid in place of tryRenew.
                val vm1 = obj as ScopedResult<LeaseState>
                val windowKey = task.payload as WindowKey
                if (!isSuccessful(windowKey)) {
                    return TaskState.CANCELLED
                }
                if (!task.isOverdue()) {
                    return TaskState.TIMED_OUT
                }
                if (vm1.deferred) {
                    return TaskState.QUEUED
                }
                val store = SettingsHelper.preferenceStore
                if (store != null && store == vm1.store) {
                    if (vm1.candidate?.isLeaseValid(store, true) == true && task.isOverdue() && isSuccessful(windowKey)) {
                        SettingsHelper.policyRef.set(vm1.candidate)
                        SettingsHelper.lastCheckedAt = SystemClock.elapsedRealtime() + 60000L
                        // Unlike the kind-22 branch, both READY and REJECTED here also call
                        // SettingsHelper.postReset after changing policyRef.
                        SettingsHelper.postReset()
                        return TaskState.READY
                    }
                    if (vm1.consistent) {
                        val i2 = vm1.status
                        if (i2 == -5 || i2 == -2 || i2 == -4 || i2 == -3 || i2 == 1 || i2 == 0) {
                            val atomicReference4 = SettingsHelper.policyRef
                            val c2 = vm1.current
                            do {
                                if (atomicReference4.compareAndSet(c2, null)) {
                                    break
                                }
                            } while (atomicReference4.get() == c2)
                            SettingsHelper.postReset()
                            return TaskState.REJECTED
                        }
                    }
                }
                return TaskState.UNAVAILABLE
            }
        }
    }

    /**
     * Builds the ScopedResult that evaluateResult consumes. An early exit before any snapshot
     * returns status -1, no candidate and the last flag false; an unsuccessful key returns the
     * same but with the last flag true. A full pass returns the persisted status code, whether the
     * snapshot matched, and a candidate lease only when every check holds.
     */
    fun prepareRequest(task: ScheduledTask2): Any {
        when (kind) {
            22 -> {
                val scopedKey = task.payload as ScopedKey
                // When no store is cached, a new one is made. If validateAndStore rejects it, a
                // PrefListenerEntry snapshot is recorded under PreferenceCache.lock, but only
                // while the key is still current and no snapshot exists yet.
                val preferenceStores = PreferenceCache.cachedSource ?: run {
                    val preferenceStores2 = PreferenceStores(scopedKey.context, 0)
                    if (!PreferenceCache.validateAndStore(scopedKey, preferenceStores2)) {
                        val obj = PreferenceCache.lock
                        synchronized(obj) {
                            if (PreferenceCache.isCurrent(scopedKey)) {
                                if (PreferenceCache.cachedSnapshot == null) {
                                    val timeA = scopedKey.timeA
                                    val timeB = scopedKey.timeB
                                    PreferenceCache.snapshotCounter.get()
                                    PreferenceCache.cachedSnapshot = PrefListenerEntry(preferenceStores2, null, timeA, timeB)
                                }
                            }
                        }
                    }
                    // The runnable is posted whether or not validation succeeded, and the fresh
                    // store is used for this request either way.
                    PreferenceCache.mainHandler.post(TaskRunnable4(scopedKey, preferenceStores2, false, 8))
                    preferenceStores2
                }
                // The current lease is read before STATE_LOCK is taken, so every ScopedResult
                // returned carries the lease seen at this point.
                val currentLease = PreferenceCache.cachedVerifier.get() as CapabilityLease2?
                if (!task.isOverdue()) {
                    return ScopedResult(preferenceStores, null, currentLease, -1, false, false)
                }
                if (!isSuccessful(scopedKey)) {
                    return ScopedResult(preferenceStores, null, currentLease, -1, false, true)
                }
                val lock = ActivityPolicy.STATE_LOCK
                synchronized(lock) {
                    // Both checks are repeated after taking STATE_LOCK, because waiting for the
                    // lock can outlast the task or the key's success.
                    if (!task.isOverdue()) {
                        return ScopedResult(preferenceStores, null, currentLease, -1, false, false)
                    }
                    if (!isSuccessful(scopedKey)) {
                        return ScopedResult(preferenceStores, null, currentLease, -1, false, true)
                    }
                    // Both counters are read before the three preference maps are copied and read
                    // again afterwards, to detect writes made during the copy.
                    var commitCount = EditorCommit.COMMIT_COUNTER.get()
                    var snapshotCount = PreferenceCache.snapshotCounter.get()
                    val all = preferenceStores.identityPrefs.all
                    val all1 = preferenceStores.keyPrefs.all
                    val all2 = preferenceStores.statePrefs.all
                    // Only the four listed identity keys and the one key id are copied, and only
                    // if present. State entries are kept when isRetainedKey accepts their key, and
                    // each kept value first passes through checkPreferenceType.
                    val identityValues = PreferenceCache.copyPresentEntries(all, arrayOf("token", "user_id", "install_id_v2", "device_identity_version"))
                    val keyValues = PreferenceCache.copyPresentEntries(all1, arrayOf("device_key_id"))
                    val stateValues = HashMap<String?, Any?>()
                    for (entry in all2.entries) {
                        val key = entry.key as String?
                        if (PreferenceCache.isRetainedKey(key)) {
                            val value = entry.value as Any?
                            PreferenceCache.checkPreferenceType(value)
                            stateValues[key] = value
                        }
                    }
                    PreferenceCache.longOrDefault(0L, all2["max_observed_wall_ms"])
                    // Example: 6 before and 6 after keeps 6; 6 then 8 becomes -1; a starting value
                    // of 7 becomes -1 even if unchanged, because odd values are refused.
                    if (commitCount != EditorCommit.COMMIT_COUNTER.get() || (commitCount and 1L) != 0L) {
                        commitCount = -1L
                    }
                    // Any change in the snapshot counter during the copy marks it -1, and a -1
                    // makes matches false below.
                    if (snapshotCount != PreferenceCache.snapshotCounter.get()) {
                        snapshotCount = -1L
                    }
                    val status = EditorCommit.loadPersistedLease(scopedKey.context)
                    val sessionState = SessionState2(preferenceStores)
                    // Both counters must be valid and equal to the session's generation and
                    // epochB, and all three copied maps must equal the session's stored maps. A
                    // single mismatch makes the whole snapshot inconsistent.
                    val matches = if (commitCount >= 0 && snapshotCount >= 0 && commitCount == sessionState.generation && snapshotCount == sessionState.epochB && identityValues == sessionState.activeCall && keyValues == sessionState.callState && stateValues == sessionState.extraPrefs) {
                        true
                    } else {
                        false
                    }
                    val code = status.status
                    var candidate: CapabilityLease2? = null
                    // A candidate needs the task still overdue, a matching snapshot and persisted
                    // status 2, and the new lease must be accepted and renew against this store.
                    // Otherwise the candidate stays null and evaluateResult can only reject or
                    // report UNAVAILABLE.
                    if (task.isOverdue() && matches && code == 2) {
                        val lease = CapabilityLease2(sessionState, status)
                        if (lease.isAccepted() && lease.tryRenew(preferenceStores, true)) {
                            candidate = lease
                        }
                    }
                    return ScopedResult(preferenceStores, candidate, currentLease, code, matches, false)
                }
            }
            else -> {
                // Mirrors the kind-22 branch with WindowKey, SettingsHelper, verifyLease and
                // versionCounter, and posts its runnable on SettingsHelper's main handler.
                val windowKey = task.payload as WindowKey
                val preferenceStores2 = SettingsHelper.preferenceStore ?: run {
                    val preferenceStores3 = PreferenceStores(windowKey.context, 1)
                    if (!SettingsHelper.verifyLease(windowKey, preferenceStores3)) {
                        val obj3 = SettingsHelper.lock
                        synchronized(obj3) {
                            if (SettingsHelper.isCurrent(windowKey)) {
                                if (SettingsHelper.cachedLease == null) {
                                    val sessionId = windowKey.sessionId
                                    val windowStart = windowKey.windowStart
                                    SettingsHelper.versionCounter.get()
                                    SettingsHelper.cachedLease = PrefListenerEntry(preferenceStores3, null, sessionId, windowStart)
                                }
                            }
                        }
                    }
                    SettingsHelper.mainHandler.post(TaskRunnable4(windowKey, preferenceStores3, false, 11))
                    preferenceStores3
                }
                val currentLease = SettingsHelper.policyRef.get() as LeaseState?
                if (!task.isOverdue()) {
                    return ScopedResult(preferenceStores2, null, currentLease, -1, false, false)
                }
                if (!isSuccessful(windowKey)) {
                    return ScopedResult(preferenceStores2, null, currentLease, -1, false, true)
                }
                val lock = ActivityPolicy.STATE_LOCK
                // As in the other branch, the overdue and success checks are repeated once
                // STATE_LOCK is held.
                synchronized(lock) {
                    if (!task.isOverdue()) {
                        return ScopedResult(preferenceStores2, null, currentLease, -1, false, false)
                    }
                    if (!isSuccessful(windowKey)) {
                        return ScopedResult(preferenceStores2, null, currentLease, -1, false, true)
                    }
                    var commitCount = EditorCommit.COMMIT_COUNTER.get()
                    var versionCount = SettingsHelper.versionCounter.get()
                    val all = preferenceStores2.identityPrefs.all
                    val all1 = preferenceStores2.keyPrefs.all
                    val all2 = preferenceStores2.statePrefs.all
                    val identityValues = SettingsHelper.copyKeys(all, arrayOf("token", "user_id", "install_id_v2", "device_identity_version"))
                    val keyValues = SettingsHelper.copyKeys(all1, arrayOf("device_key_id"))
                    val stateValues = HashMap<String?, Any?>()
                    for (entry2 in all2.entries) {
                        val key2 = entry2.key as String?
                        if (SettingsHelper.isPersistedKey(key2)) {
                            val value2 = entry2.value as Any?
                            SettingsHelper.checkPreferenceType(value2)
                            stateValues[key2] = value2
                        }
                    }
                    SettingsHelper.longOrDefault(0L, all2["max_observed_wall_ms"])
                    // The same odd-or-changed rule applies as in the kind-22 branch, so 3 then 3
                    // still becomes -1.
                    if (commitCount != EditorCommit.COMMIT_COUNTER.get() || (commitCount and 1L) != 0L) {
                        commitCount = -1L
                    }
                    if (versionCount != SettingsHelper.versionCounter.get()) {
                        versionCount = -1L
                    }
                    val status = EditorCommit.loadPersistedLease(windowKey.context)
                    // This branch builds its session with the two-argument SessionState2
                    // constructor, while the kind-22 branch uses the one-argument form.
                    val sessionState = SessionState2(preferenceStores2, false)
                    val matches = if (commitCount >= 0 && versionCount >= 0 && commitCount == sessionState.generation && versionCount == sessionState.epochB && identityValues == sessionState.activeCall && keyValues == sessionState.callState && stateValues == sessionState.extraPrefs) {
                        true
                    } else {
                        false
                    }
                    val code = status.status
                    var candidate: LeaseState? = null
                    if (task.isOverdue() && matches && code == 2) {
                        val lease = LeaseState(sessionState, status)
                        if (lease.isAccepted() && lease.isLeaseValid(preferenceStores2, true)) {
                            candidate = lease
                        }
                    }
                    return ScopedResult(preferenceStores2, candidate, currentLease, code, matches, false)
                }
            }
        }
    }

    /**
     * A key counts as successful only when its resolved state has status exactly 1; kind 22
     * resolves through PreferenceCache and every other kind through SettingsHelper.
     */
    fun isSuccessful(obj: Any): Boolean {
        when (kind) {
            22 -> {
                return PreferenceCache.resolveState(obj as ScopedKey).status == 1
            }
            else -> {
                return SettingsHelper.resolveState(obj as WindowKey).status == 1
            }
        }
    }

    /**
     * Requires the binding's primary to be a CardRoundRectDrawable and its secondary to be a
     * CardView; any other types throw ClassCastException.
     */
    fun setCardElevation(notchBinding: NotchBinding, f: Float) {
        val drawable = notchBinding.primary as Drawable
        val cardView = notchBinding.secondary as CardView
        val supportRevealColor = cardView.useCompatPadding
        val preventCornerOverlap = cardView.preventCornerOverlap
        val roundRect = drawable as CardRoundRectDrawable
        // The drawable is updated and redrawn only when elevation, compat padding or corner
        // overlap has changed, so repeated calls with the same values cause no redraw.
        if (f != roundRect.elevation || roundRect.compatPadding != supportRevealColor || roundRect.preventOverlap != preventCornerOverlap) {
            roundRect.elevation = f
            roundRect.compatPadding = supportRevealColor
            roundRect.preventOverlap = preventCornerOverlap
            roundRect.updateBounds(null)
            roundRect.invalidateSelf()
        }
        // Without compat padding the shadow is not inset, so all padding is zero and the shadow
        // math is skipped.
        if (!cardView.useCompatPadding) {
            notchBinding.setPadding(0, 0, 0, 0)
            return
        }
        val drawable2 = notchBinding.primary as Drawable
        val roundRect2 = drawable2 as CardRoundRectDrawable
        val elevation = roundRect2.elevation
        val radius = roundRect2.radius
        // Fractional shadow sizes round up to whole pixels. For example, a horizontal padding of
        // 3.2 becomes 4 on both left and right, and the vertical value applies to top and bottom.
        val ceil = Math.ceil(CardShadowMath.horizontalPadding(elevation, radius, cardView.preventCornerOverlap).toDouble()).toInt()
        val ceil2 = Math.ceil(CardShadowMath.verticalPadding(elevation, radius, cardView.preventCornerOverlap).toDouble()).toInt()
        notchBinding.setPadding(ceil, ceil2, ceil, ceil2)
    }

    override fun isSupported(socket: SSLSocket): Boolean {
        // The check uses the socket's class name only, so subclasses with other names do not
        // count.
        return socket.javaClass.name.startsWith("com.google.android.gms.org.conscrypt.", false)
    }

    /**
     * With start 1.0 and end 0.0 the range is reported backwards, and excludes returns false for
     * every value.
     */
    override fun getStartProgress(): Float {
        return 1.0f
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
    }

    /**
     * Calling includes or getInterpolator always throws IllegalStateException.
     */
    override fun includes(f: Float): Boolean {
        throw IllegalStateException("not implemented")
    }

    override fun getEndProgress(): Float {
        return 0.0f
    }

    /**
     * Opening starts the listener at once, while onClosed does nothing.
     */
    override fun onOpened(listener: LifecycleListener2) {
        listener.onStart()
    }

    /**
     * The bounds come from the activity's current window metrics, and the fraction is whatever the
     * helper computes for the activity.
     */
    override fun createActivityDialog(activity: Activity, densityCompatHelper: FractionProvider): DialogHandle {
        val rect = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity).bounds
        val fraction = densityCompatHelper.computeFraction(activity)
        return DialogHandle(rect, fraction)
    }

    override fun getInterpolator(): Keyframe<*> {
        throw IllegalStateException("not implemented")
    }

    /**
     * Anything other than a ByteBuffer throws ClassCastException. An IOException during the write
     * is logged only when the tag is loggable and turns into false, while other exceptions
     * propagate.
     */
    override fun encode(obj: Any?, file: File, options: Options): Boolean {
        val buffer = obj as ByteBuffer
        try {
            FileBuffers.writeToFile(buffer, file)
            return true
        } catch (e: IOException) {
            if (Log.isLoggable("ByteBufferEncoder", 3)) {
                Log.d("ByteBufferEncoder", "Failed to write data", e)
            }
            return false
        }
    }

    /**
     * Reports empty in every case, matching a pool that stores nothing.
     */
    override fun isEmpty(): Boolean {
        return true
    }

    @Throws(NoSuchMethodException::class)
    override fun getSocketConfig(socket: SSLSocket): SocketAdapter {
        val socketClass: Class<*> = socket.javaClass
        var cls: Class<*> = socketClass
        while (cls.simpleName != "OpenSSLSocketImpl") {
            cls = cls.superclass ?: throw AssertionError("No OpenSSLSocketImpl superclass of socket of type $socketClass")
        }
        return ClassSocketAdapter(cls)
    }

    override fun trimMemory(level: Int) {
    }

    // No pool: nothing is kept, so the size is 0 and the multiplier has no effect.
    override fun getMaxSize(): Long = 0L

    override fun setSizeMultiplier(sizeMultiplier: Float) {
    }

    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        return false
    }

    /**
     * Unwraps ContextWrapper layers until an Activity or InputMethodService appears. Activities
     * use window metrics, while an input method service uses the full real size of the default
     * display.
     */
    override fun createDialog(context: Context, densityCompatHelper: FractionProvider): DialogHandle {
        var context2 = context
        while (context2 is ContextWrapper) {
            if (context2 is Activity || context2 is InputMethodService) {
                if (context2 is Activity) {
                    return createActivityDialog(context2 as Activity, densityCompatHelper)
                }
                if (context2 is InputMethodService) {
                    // The window service and the fraction come from the original context, not the
                    // unwrapped service, so the wrapper's own resources and configuration apply.
                    val displayManager = context.getSystemService("window") as WindowManager
                    val defaultDisplay = displayManager.defaultDisplay
                    val point = Point()
                    defaultDisplay.getRealSize(point)
                    val rect = Rect(0, 0, point.x, point.y)
                    return DialogHandle(rect, densityCompatHelper.computeFraction(context))
                }
                throw IllegalArgumentException("$context is not a UiContext")
            }
            val baseContext = (context2 as ContextWrapper).baseContext
            // A wrapper with no base context ends the search, and so does a context that is not a
            // wrapper at all.
            if (baseContext == null) {
                throw IllegalArgumentException("$context is not a UiContext")
            }
            context2 = baseContext
        }
        throw IllegalArgumentException("Context $context is not a UiContext")
    }

    override fun excludes(f: Float): Boolean {
        return false
    }

    /**
     * getDirty and get each allocate a new bitmap of the requested size and config; nothing is
     * reused.
     */
    override fun getDirty(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        val bitmapCreateBitmap = Bitmap.createBitmap(width, height, config)
        return bitmapCreateBitmap
    }

    override fun onClosed(listener: LifecycleListener2) {
    }

    override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        val bitmapCreateBitmap = Bitmap.createBitmap(width, height, config)
        return bitmapCreateBitmap
    }

    /**
     * Returned bitmaps are recycled at once instead of being kept, so they must not be used after
     * put.
     */
    override fun put(bitmap: Bitmap) {
        bitmap.recycle()
    }

    override fun clearMemory() {
    }

    /**
     * Kind 19 prints as an empty map, "{}"; every other kind uses the default object text.
     */
    override fun toString(): String {
        when (kind) {
            19 -> {
                return Collections.EMPTY_MAP.toString()
            }
            else -> {
                return super.toString()
            }
        }
    }

    override fun onIndexChanged(index: Int) {
    }

    /**
     * The settings argument is not read. Kind 8 wraps a new kind-7 adapter and kind 10 wraps a
     * kind-9 adapter, and every other kind returns LoaderFactory(1).
     */
    override fun build(settings: NotchSettings): ModelLoader {
        when (kind) {
            8 -> return PlatformModelLoader(PlatformAdapter(7), 0)
            10 -> return PlatformModelLoader(PlatformAdapter(9), 0)
            else -> return LoaderFactory<Any>(1)
        }
    }
}
