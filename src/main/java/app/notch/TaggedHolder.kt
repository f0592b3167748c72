/*
 * Bundles many small helpers in one class: two untyped slots, primary and secondary, change
 * meaning with the kind the constructor picks, and each method casts them to what that kind
 * stores. The kinds here include a grouped recency list (putValue, takeValue, removeLast), a
 * bucketed decoder registry, a keyed write-lock table with a reuse pool, an int position table
 * with span items, the assistant-style settings page, call helpers, data-load callbacks, emoji
 * span collection and fragment lifecycle forwarding. equals, hashCode and toString switch on kind
 * and otherwise fall back to the Any behavior. A method used on a holder of another kind fails at
 * its first cast.
 */
package app.notch

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.telecom.TelecomManager
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.util.SparseIntArray
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cook.feature.calls.ui.CookQuickContactActivity
import java.io.IOException
import java.io.PrintWriter
import java.util.Arrays
import java.util.Locale
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import okio.Buffer
import okio.ByteString
import okio.Options
import androidx.emoji2.viewsintegration.EmojiEditTextHelper
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator
import com.airbnb.lottie.value.LottieFrameInfo
import androidx.core.os.CancellationSignal
import androidx.collection.ArrayMap
import androidx.constraintlayout.core.PriorityGoalRow
import androidx.lifecycle.LifecycleOwner

/**
 * Multi-purpose holder; what [primary] and [secondary] hold depends on [kind].
 */
open class TaggedHolder : IndexListener, CancellationSignal.OnCancelListener, ProcessCallback, ResultCallback3 {
    /**
     * Fixed by the constructor. equals, hashCode and toString branch on it, while the other
     * methods assume the slots already hold their kind's types. For example, the two- and
     * three-color constructors use 16, the EditText constructor 11 and the settings-page
     * constructor 4.
     */
    @JvmField
    val kind: Int

    /**
     * Exposed to Java as a plain field and cast on every use, so a value assigned from outside
     * must match the type the holder's kind expects.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Read and cast like primary. Some constructors leave it null, and clear() resets it to null,
     * which insertRange and removeRange then treat as having no span items.
     */
    @JvmField
    var secondary: Any? = null

    constructor(kind: Int, noInit: Boolean) {
        this.kind = kind
    }

    /**
     * The argument order is secondary, kind, primary, unlike the four-argument form below, which
     * takes primary first.
     */
    constructor(secondary: Any?, kind: Int, primary: Any?) {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
    }

    /**
     * escapeJsonArray returns its kind-19 result through this form, with the name array in primary
     * and the options in secondary.
     */
    constructor(primary: Any?, secondary: Any?, noInit: Boolean, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Kind 2 keeps the context and the SharedPreferences taken from settings.secondary. A null
     * settings fails at requireNonNull, before its field is read.
     */
    constructor(context: Context?, settings: NotchSettings?) {
        this.kind = 2
        this.primary = context
        Objects.requireNonNull(settings)
        this.secondary = settings!!.secondary as SharedPreferences?
    }

    /**
     * Seeds the containers that each kind's methods work on. Every kind not listed, for example 0,
     * gets a HashMap in primary and a LockPool in secondary, which is the layout unlockKey reads.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            17 -> {
                primary = SparseIntArray()
                secondary = SparseIntArray()
            }
            18 -> {
                // The null-key entry is the list sentinel. head.next is the entry takeValue moved
                // most recently, and head.prev is the tail, where putValue adds new keys and where
                // removeLast starts.
                primary = LinkedEntry(null)
                secondary = HashMap<Any?, Any?>()
            }
            21 -> {
                primary = LottieFrameInfo<Any?>()
                secondary = null
            }
            23 -> {
                primary = AtomicReference<Any?>()
                secondary = ArrayMap<Any?, Any?>(0)
            }
            26 -> {
                // Kind 26 serves getOrCreateList and collectResourceClasses: bucket names in
                // first-use order, and each bucket's entry list keyed by name.
                primary = ArrayList<Any?>()
                secondary = HashMap<Any?, Any?>()
            }
            27 -> {
                // Glide's generator keeps the last 1000 keys and pools the SHA-256 digests.
                primary = SafeKeyGenerator()
                secondary = null
            }
            else -> {
                primary = HashMap<Any?, Any?>()
                secondary = LockPool()
            }
        }
    }

    /**
     * Kind 4 controls the assistant-style settings page. It wires the page's clickable views to
     * handlers that call back into this holder, builds the five slider toggles and draws the page
     * once from stored preferences.
     */
    constructor(page: FeatureRoute) {
        this.kind = 4
        this.primary = page
        page.setClickHandler("cookSiriAiStyleGlass", StyleApplyRunnable(this, 0))
        page.setClickHandler("cookSiriAiStyleEdge", StyleApplyRunnable(this, 1))
        page.setClickHandler("cookSiriAiStyleDual", StyleApplyRunnable(this, 2))
        // Each origin view gets an EdgeOriginHandler carrying the same string that
        // refreshSettingsUi compares with the stored edge origin to pick the highlighted view.
        bindOriginClick("cookSiriAiEdgeOriginRight", "right")
        bindOriginClick("cookSiriAiEdgeOriginLeft", "left")
        bindOriginClick("cookSiriAiEdgeOriginTop", "top")
        bindOriginClick("cookSiriAiEdgeOriginBottom", "bottom")
        bindOriginClick("cookSiriAiEdgeOriginAuto", "auto")
        // The row and its switch image share one handler instance, so a tap on either view runs
        // the same toggle.
        val cornerToggle = EdgeToggleHandler(this, page, 0)
        page.setClickHandler("cookSiriAiEdgeAutoCornerRow", cornerToggle)
        page.setClickHandler("cookSiriAiEdgeAutoCornerSwitch", cornerToggle)
        val islandToggle = EdgeToggleHandler(this, page, 1)
        page.setClickHandler("cookSiriAiEdgeHideIslandRow", islandToggle)
        page.setClickHandler("cookSiriAiEdgeHideIslandSwitch", islandToggle)
        // The order is position, corner, width, speed, gain, the same order as the preferences
        // that resetEdgeSettings restores. The corner toggle is built first but stored at index 1.
        val sliders = arrayOfNulls<PrefToggle>(5)
        val cornerSlider = PrefToggle(page, "cookSiriAiEdgeCorner", SiriSettings.EDGE_CORNER_RADIUS_DP, ToggleCallback(16), true)
        sliders[0] = PrefToggle(page, "cookSiriAiEdgePosition", SiriSettings.EDGE_ORIGIN_POSITION, ToggleCallback(17), true)
        sliders[1] = cornerSlider
        sliders[2] = PrefToggle(page, "cookSiriAiEdgeWidth", SiriSettings.EDGE_WIDTH_SCALE, ToggleCallback(18), true)
        sliders[3] = PrefToggle(page, "cookSiriAiEdgeSpeed", SiriSettings.EDGE_FLOW_SPEED, ToggleCallback(19), true)
        sliders[4] = PrefToggle(page, "cookSiriAiEdgeGain", SiriSettings.EDGE_VOICE_GAIN, ToggleCallback(20), true)
        this.secondary = sliders
        // secondary must already hold the toggle array here, because refreshSettingsUi casts it to
        // Array<PrefToggle> and refreshes every element.
        refreshSettingsUi()
    }

    /**
     * Kind 5: the context serves the permission check and the TelecomManager lookup, and the
     * supplier is the first gate that checkCallPermission consults.
     */
    constructor(context: Context?, supplier: CallBooleanSupplier?) {
        this.kind = 5
        Objects.requireNonNull(context)
        this.primary = context
        this.secondary = supplier
    }

    /**
     * Kind 22: primary is a fresh NotchSettings whose tertiary holds the given node and whose
     * primary holds the shared loaderRegistry. Its list and set start empty.
     */
    constructor(pool: AuthorityNode?) {
        this.kind = 22
        val factory = NotchSettings.loaderRegistry
        val settings = NotchSettings()
        settings.holder = ArrayList<Any?>()
        settings.secondary = HashSet<Any?>()
        settings.tertiary = pool
        settings.primary = factory
        this.secondary = HashMap<Any?, Any?>()
        this.primary = settings
    }

    /**
     * With a filter supplied, computeValue returns that same filter for every frame unless a
     * subclass overrides getFilter.
     */
    constructor(filter: PorterDuffColorFilter?) {
        this.kind = 21
        this.primary = LottieFrameInfo<Any?>()
        this.secondary = filter
    }

    constructor(row: PriorityGoalRow?) {
        this.kind = 25
        this.secondary = row
    }

    /**
     * Kind 20 stores the owner and gets the LoaderModel from the store under the default key, the
     * fixed prefix followed by the canonical class name. A local or anonymous class has no
     * canonical name and is rejected.
     */
    constructor(owner: LifecycleOwner?, store: ModelStore) {
        this.kind = 20
        this.primary = owner
        val extras = DefaultSpec.DEFAULT
        val canonicalName = LoaderModel::class.java.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName
        val modelClass = LoaderModel::class.java
        val models = store.map
        var model = models[key] as ModelBase?
        if (!modelClass.isInstance(model)) {
            val creationMap = LinkedHashMap<Any?, Any?>()
            creationMap.putAll(extras.extras as LinkedHashMap<Any?, Any?>)
            creationMap[ModelKeys.viewModelKey] = key
            model = try {
                LoaderModel()
            } catch (e: AbstractMethodError) {
                LoaderModel()
            }
            val previous = models.put(key, model) as ModelBase?
            if (previous != null) {
                previous.clear()
            }
        }
        this.secondary = model as LoaderModel
    }

    /**
     * Kind 14: the dispatch methods read the coordinator's parent from secondary and a callback
     * list from primary, which starts empty.
     */
    constructor(coordinator: FragmentCoordinator?) {
        this.kind = 14
        this.primary = CopyOnWriteArrayList<Any?>()
        this.secondary = coordinator
    }

    constructor(anim: Animation?) {
        this.kind = 13
        this.primary = anim
        this.secondary = null
    }

    constructor(animator: Animator?) {
        this.kind = 13
        this.primary = null
        this.secondary = animator
    }

    /**
     * Pairs colors[i] with positions[i]. The size comes from colors, so positions needs at least
     * as many elements, and the elements must be Int and Float respectively. Example: colors c1,
     * c2, c3 with positions 0.0, 0.3, 1.0 give three stops, the middle one at 30%.
     */
    constructor(colors: ArrayList<*>, positions: ArrayList<*>) {
        this.kind = 16
        val size = colors.size
        primary = IntArray(size)
        secondary = FloatArray(size)
        for (i in 0 until size) {
            (primary as IntArray)[i] = colors[i] as Int
            (secondary as FloatArray)[i] = positions[i] as Float
        }
    }

    /**
     * The stops are evenly spread: positions 0 and 1 here, and 0, 0.5 and 1 in the three-color
     * form below.
     */
    constructor(startColor: Int, endColor: Int) {
        this.kind = 16
        primary = intArrayOf(startColor, endColor)
        secondary = floatArrayOf(0.0f, 1.0f)
    }

    constructor(startColor: Int, centerColor: Int, endColor: Int) {
        this.kind = 16
        primary = intArrayOf(startColor, centerColor, endColor)
        secondary = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    constructor(editText: EditText) {
        this.kind = 11
        this.primary = editText
        // The helper adds the emoji text watcher and installs the shared emoji editable factory,
        // the same instance for every EditText.
        this.secondary = EmojiEditTextHelper(editText)
    }

    companion object {
        // JSON escapes for the characters below 0x80: control characters, the quote and the
        // backslash. null means the character is written as is.
        private val jsonReplacements: Array<String?> = arrayOfNulls<String>(128).also {
            // All 32 control characters first get the six-character form, so character 1 becomes
            // backslash-u0001. The lines after this loop overwrite tab, backspace, newline,
            // carriage return and form feed with short escapes, so the loop must run first.
            for (c in 0 until 32) it[c] = String.format("\\u%04x", c)
            it['"'.code] = "\\\""
            it['\\'.code] = "\\\\"
            it['\t'.code] = "\\t"
            it['\b'.code] = "\\b"
            it['\n'.code] = "\\n"
            it['\r'.code] = "\\r"
            it['\u000c'.code] = "\\f"
        }

        /**
         * Counts the full groups of groupSize among count items; a trailing partial group adds
         * nothing. Trace for count 5 and groupSize 2: filled runs 1, 2 (group 1, reset), 1, 2
         * (group 2, reset), 1. The final check 1 + 1 > 2 fails, so 2 is returned. With groupSize
         * 1, each item closes a group and the result equals count.
         */
        @JvmStatic
        fun countGroups(count: Int, groupSize: Int): Int {
            var filled = 0
            var groups = 0
            for (i in 0 until count) {
                filled++
                if (filled == groupSize) {
                    groups++
                    filled = 0
                } else if (filled > groupSize) {
                    groups++
                    filled = 1
                }
            }
            return if (filled + 1 > groupSize) groups + 1 else groups
        }

        /** Encodes each name as a quoted JSON string and builds the lookup options from them. */
        @JvmStatic
        fun escapeJsonArray(vararg names: String): TaggedHolder {
            // One buffer serves every name. Each name is written as an opening quote, the escaped
            // text and a closing quote, then read back out. Example: a name made of a, a double
            // quote and b is stored as a, backslash, quote, b and a closing quote.
            try {
                val encoded = arrayOfNulls<ByteString>(names.size)
                val buffer = Buffer()
                for (i in names.indices) {
                    val name = names[i]
                    val replacements = jsonReplacements
                    buffer.writeByte(34)
                    val length = name.length
                    var last = 0
                    // last marks the start of the run not yet written. A run of plain characters
                    // is copied with one writeUtf8 call and is flushed only when a character needs
                    // a replacement.
                    for (index in 0 until length) {
                        val ch = name[index]
                        val replacement: String?
                        if (ch < '\u0080') {
                            replacement = replacements[ch.code]
                            if (replacement == null) {
                                continue
                            }
                        } else if (ch == '\u2028') {
                            replacement = "\\u2028"
                        } else {
                            if (ch != '\u2029') {
                                continue
                            }
                            replacement = "\\u2029"
                        }
                        if (last < index) {
                            buffer.writeUtf8(name, last, index)
                        }
                        buffer.writeUtf8(replacement)
                        last = index + 1
                    }
                    if (last < length) {
                        buffer.writeUtf8(name, last, length)
                    }
                    buffer.writeByte(34)
                    // Drops the opening quote just written, so each option is the escaped name
                    // followed by its closing quote. Reading the rest empties the buffer for the
                    // next name.
                    buffer.readByte()
                    encoded[i] = buffer.readByteString(buffer.size())
                }
                return TaggedHolder(names.clone(), Options.of(*encoded.requireNoNulls()), false, 19)
            } catch (e: IOException) {
                throw AssertionError(e)
            }
        }

        /**
         * Scales a fraction to a whole percent; Formatter rounds half up, so 0.256 becomes "26%".
         * Locale.US keeps the digits ASCII whatever the device locale.
         */
        @JvmStatic
        fun formatPercent(value: Float): String {
            return String.format(Locale.US, "%.0f%%", value * 100.0f)
        }
    }

    /**
     * Makes the int table in primary, where -1 marks an empty slot, long enough to index position.
     * A missing table is created with max(position, 10) + 1 slots, so 11 for position 3, all -1.
     * Otherwise the length doubles until it passes position: size 10 and position 25 go to 20,
     * then 40, keeping the 10 old values and filling 10 to 39 with -1.
     */
    fun ensureGap(position: Int) {
        val data = primary as IntArray?
        if (data == null) {
            val created = IntArray(Math.max(position, 10) + 1)
            primary = created
            Arrays.fill(created, -1)
            return
        }
        if (position >= data.size) {
            var length = data.size
            while (length <= position) {
                length *= 2
            }
            val grown = IntArray(length)
            primary = grown
            System.arraycopy(data, 0, grown, 0, data.size)
            Arrays.fill(grown, data.size, grown.size, -1)
        }
    }

    /**
     * Returns null when the call action may go ahead. Otherwise it returns a LaunchResult: code 3
     * when the supplier says false, and code 2 when ANSWER_PHONE_CALLS is not granted
     * (checkSelfPermission returns 0 only when granted). Off the main thread it throws instead of
     * returning.
     */
    fun checkCallPermission(): LaunchResult? {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalStateException("Call actions require Main")
        }
        if (!(secondary as CallBooleanSupplier).getAsBoolean()) {
            return LaunchResult(3, null)
        }
        if ((primary as Context).checkSelfPermission("android.permission.ANSWER_PHONE_CALLS") != 0) {
            return LaunchResult(2, null)
        }
        return null
    }

    /**
     * Gets or creates the entry for key, moves it to the front of the list and pops one of its
     * values. takeValue is the read side of putValue, and removeLast evicts from the opposite end.
     */
    fun takeValue(key: PoolableKey): Any? {
        val entries = secondary as HashMap<Any?, Any?>
        var entry = entries[key] as LinkedEntry?
        if (entry == null) {
            entry = LinkedEntry(key)
            entries[key] = entry
        } else {
            // The entry already holds an equal key, so the caller's key goes to offer() instead of
            // being kept.
            key.offer()
        }
        // unlink the entry, then move it right after the head
        val previous = entry.prev
        previous.next = entry.next
        entry.next.prev = previous
        val head = primary as LinkedEntry
        entry.prev = head
        entry.next = head.next
        entry.next.prev = entry
        entry.prev.next = entry
        // Values behave as a stack: the value from the most recent putValue for this key comes
        // back first. An entry with no values returns null but stays in the map, now at the front.
        val values = entry.values
        var size = values?.size ?: 0
        if (size > 0) {
            size--
            return entry.values.removeAt(size)
        }
        return null
    }

    /**
     * Registers the bucket name once, in first-use order, which is the order
     * collectResourceClasses walks. The returned list is the one stored in the map, so callers add
     * to it directly. It synchronizes on this holder, like collectResourceClasses.
     */
    @Synchronized
    fun getOrCreateList(bucket: String): MutableList<Any?> {
        if (!(primary as ArrayList<Any?>).contains(bucket)) {
            (primary as ArrayList<Any?>).add(bucket)
        }
        var list = (secondary as HashMap<Any?, Any?>)[bucket] as MutableList<Any?>?
        if (list == null) {
            list = ArrayList()
            (secondary as HashMap<Any?, Any?>)[bucket] = list
        }
        return list
    }

    /**
     * Collects resource classes whose entry can take dataClass (its data class is dataClass or a
     * supertype) and yields resourceClass or a subtype. Buckets are walked in registration order
     * and entries in list order, and each class is added once. Example: an entry for Object data
     * and String resources matches dataClass Integer with resourceClass CharSequence.
     */
    @Synchronized
    fun collectResourceClasses(dataClass: Class<*>, resourceClass: Class<*>): ArrayList<Any?> {
        val result = ArrayList<Any?>()
        val buckets = primary as ArrayList<Any?>
        val size = buckets.size
        var i = 0
        while (i < size) {
            val bucket = buckets[i]
            i++
            val name = bucket as String
            // A bucket name with no list in the map is skipped.
            val entries = (secondary as HashMap<Any?, Any?>)[name] as List<DecoderEntry>? ?: continue
            for (entry in entries) {
                if (entry.dataClass.isAssignableFrom(dataClass) && resourceClass.isAssignableFrom(entry.resourceClass)
                    && !result.contains(entry.resourceClass)
                ) {
                    result.add(entry.resourceClass)
                }
            }
        }
        return result
    }

    /**
     * Maps a key to a cached hex digest string. The cache lock is not held while hashing, so two
     * threads that miss together both compute the string, and each stores an equal value.
     */
    // The key's SHA-256 digest in lower-case hex, cached per key.
    fun get(key: Key): String? = (primary as SafeKeyGenerator).getSafeKey(key)

    /**
     * Ignores the frame info and returns the filter held in secondary, which is null for a kind-21
     * holder built without one. Being open, it can be overridden to use the info that computeValue
     * fills.
     */
    open fun getFilter(info: LottieFrameInfo<*>?): Any? {
        return secondary as PorterDuffColorFilter?
    }

    fun computeValue(
        startFrame: Float,
        endFrame: Float,
        startValue: Any?,
        endValue: Any?,
        linearProgress: Float,
        interpolatedProgress: Float,
        overallProgress: Float
    ): Any? {
        // The same LottieFrameInfo is filled on every call, so its fields are valid only until the next
        // call.
        @Suppress("UNCHECKED_CAST")
        val info = (primary as LottieFrameInfo<Any?>).set(startFrame, endFrame, startValue, endValue,
            linearProgress, interpolatedProgress, overallProgress)
        return getFilter(info)
    }

    /**
     * Kind 17: empties the first SparseIntArray; the one in secondary keeps its contents.
     */
    fun clearIndexCache() {
        (primary as SparseIntArray).clear()
    }

    /**
     * Opens count empty slots at start in the int table and moves span items up to match. It does
     * nothing when there is no table or start is past its end. Example: size 20, start 5, count 3:
     * the values at 5 to 16 move to 8 to 19, the last three are dropped and 5 to 7 become -1.
     * ensureGap(end) grows the table first when end reaches past its size.
     */
    fun insertRange(start: Int, count: Int) {
        val data = primary as IntArray?
        if (data != null && start < data.size) {
            val end = start + count
            ensureGap(end)
            val grown = primary as IntArray
            System.arraycopy(grown, start, grown, end, grown.size - start - count)
            Arrays.fill(primary as IntArray, start, end, -1)
            val items = secondary as ArrayList<Any?>?
            if (items != null) {
                // Walked from the back. Items at or after start move up by count, so with start 5
                // and count 3 an item at 5 moves to 8, while one at 4 stays.
                for (index in items.size - 1 downTo 0) {
                    val item = (secondary as ArrayList<Any?>)[index] as SpanItem
                    val position = item.position
                    if (position >= start) {
                        item.position = position + count
                    }
                }
            }
        }
    }

    /**
     * Closes the slots start to start + count - 1 by shifting later values down, and resets the
     * last count slots to -1. Example: size 20, start 5, count 3: the values at 8 to 19 move to 5
     * to 16, and 17 to 19 become -1.
     */
    fun removeRange(start: Int, count: Int) {
        val data = primary as IntArray?
        if (data != null && start < data.size) {
            val end = start + count
            ensureGap(end)
            val grown = primary as IntArray
            System.arraycopy(grown, end, grown, start, grown.size - start - count)
            val filled = primary as IntArray
            Arrays.fill(filled, filled.size - count, filled.size, -1)
            val items = secondary as ArrayList<Any?>?
            if (items != null) {
                // Walked from the back, so removeAt does not shift the indices still to be
                // visited. With start 5 and count 3, items at 5, 6 and 7 are removed and one at 9
                // moves to 6.
                for (index in items.size - 1 downTo 0) {
                    val item = (secondary as ArrayList<Any?>)[index] as SpanItem
                    val position = item.position
                    if (position >= start) {
                        if (position < end) {
                            (secondary as ArrayList<Any?>).removeAt(index)
                        } else {
                            item.position = position - count
                        }
                    }
                }
            }
        }
    }

    /**
     * A new key is linked at the tail, just before the head, so removeLast reaches it first until
     * takeValue moves it forward. The values list is created on the first put. Example: put(k, a),
     * then put(k, b), then takeValue(k) returns b.
     */
    fun putValue(key: PoolableKey, value: Any?) {
        val entries = secondary as HashMap<Any?, Any?>
        var entry = entries[key] as LinkedEntry?
        if (entry == null) {
            entry = LinkedEntry(key)
            entry.prev = entry
            // append before the head, i.e. at the tail
            val head = primary as LinkedEntry
            entry.prev = head.prev
            entry.next = head
            head.prev = entry
            entry.prev.next = entry
            entries[key] = entry
        } else {
            key.offer()
        }
        if (entry.values == null) {
            entry.values = ArrayList<Any?>()
        }
        entry.values.add(value)
    }

    /**
     * Redraws the page from stored preferences; any style other than edge or dual counts as glass.
     * Glass shows the glass modules, the glass preview and the round glass drawable. Edge shows
     * the edge module, the edge preview, the hide-island group and the edge drawable. Dual shows
     * the edge module and preview together with the glass modules. The origin highlights, both
     * switch images, the corner slider's alpha and every toggle then follow.
     */
    fun refreshSettingsUi() {
        val page = primary as FeatureRoute
        val style = SiriSettings.getSiriStyle(page.owner as Activity)
        val edge = "edge" == style
        val dual = "dual" == style
        setTick("cookSiriAiStyleGlassTick", !edge && !dual)
        setTick("cookSiriAiStyleEdgeTick", edge)
        setTick("cookSiriAiStyleDualTick", dual)
        setVisible("cookSiriAiEdgeModule", edge || dual)
        setVisible("cookSiriAiGlassModules", !edge)
        setVisible("cookSiriAiEdgePreviewGroup", edge || dual)
        setVisible("cookSiriAiGlassPreviewGroup", !edge && !dual)
        val previewFrame = page.findViewByName("cookSiriAiPreviewFrame")
        val context: Context = page.owner as Activity
        if (previewFrame != null) {
            // Drawables are found by name. getIdentifier returns 0 when no such drawable exists,
            // and then the view keeps its current background.
            val identifier = context.resources.getIdentifier(
                if (!edge && !dual) "cook_siri_demo_model_round_clip" else "cook_siri_edge_demo_model_round_clip",
                "drawable", context.packageName
            )
            if (identifier != 0) {
                previewFrame.setBackgroundResource(identifier)
            }
        }
        setVisible("cookSiriAiXiaoAiCoverCard", !edge && DeviceCompat.isMiuiOs4())
        val origin = SiriSettings.getEdgeOrigin(context)
        highlight("cookSiriAiEdgeOriginRight", "right" == origin)
        highlight("cookSiriAiEdgeOriginLeft", "left" == origin)
        highlight("cookSiriAiEdgeOriginTop", "top" == origin)
        highlight("cookSiriAiEdgeOriginBottom", "bottom" == origin)
        val auto = "auto" == origin
        highlight("cookSiriAiEdgeOriginAuto", auto)
        setVisible("cookSiriAiEdgeOriginAutoHint", auto)
        // Unsaved preferences read as auto corner on and hide island off; resetEdgeSettings writes
        // the same auto-corner default.
        val autoCorner = SiriSettings.getSiriPreferences(context).getBoolean("edge_corner_auto", true)
        val cornerSwitch = page.findViewByName("cookSiriAiEdgeAutoCornerSwitch")
        val isImage = cornerSwitch is ImageView
        val switchOff = "switch_off_new"
        if (isImage) {
            val identifier = context.resources.getIdentifier(
                if (autoCorner) "switch_on_new" else "switch_off_new", "drawable", context.packageName
            )
            if (identifier != 0) {
                (cornerSwitch as ImageView).setImageResource(identifier)
            }
        }
        setVisible("cookSiriAiEdgeHideIslandGroup", edge)
        val hideIsland = SiriSettings.getSiriPreferences(context).getBoolean("edge_hide_island", false)
        val islandSwitch = page.findViewByName("cookSiriAiEdgeHideIslandSwitch")
        if (islandSwitch is ImageView) {
            val identifier = context.resources.getIdentifier(
                if (hideIsland) "switch_on_new" else switchOff, "drawable", context.packageName
            )
            if (identifier != 0) {
                islandSwitch.setImageResource(identifier)
            }
        }
        val cornerSlider = page.findViewByName("cookSiriAiEdgeCornerSlider")
        if (cornerSlider != null) {
            // With auto corner on, only the slider's alpha drops to 0.4; its enabled state is not
            // touched here.
            cornerSlider.alpha = if (autoCorner) 0.4f else 1.0f
        }
        val sliders = secondary as Array<PrefToggle>
        for (slider in sliders) {
            slider.refresh()
        }
    }

    /**
     * Releases one hold on the lock registered under safeKey, counting under this holder's
     * monitor. Example: interestedThreads 2 becomes 1 and the entry stays; 1 becomes 0, and the
     * entry is removed from the map and offered to the pool. A count already below 1 throws
     * IllegalStateException.
     */
    fun unlockKey(safeKey: String) {
        val writeLock = synchronized(this) {
            val found = (primary as HashMap<Any?, Any?>)[safeKey]
            Preconditions.checkNotNull(found, "Argument must not be null")
            val held = found as WriteLock
            val holders = held.interestedThreads
            if (holders < 1) {
                throw IllegalStateException(
                    "Cannot release a lock that is not held, safeKey: " + safeKey
                            + ", interestedThreads: " + held.interestedThreads
                )
            }
            held.interestedThreads = holders - 1
            if (held.interestedThreads == 0) {
                val removed = (primary as HashMap<Any?, Any?>).remove(safeKey) as WriteLock
                if (removed != held) {
                    throw IllegalStateException(
                        "Removed the wrong lock, expected to remove: " + held
                                + ", but actually removed: " + removed + ", safeKey: " + safeKey
                    )
                }
                val pool = secondary as LockPool
                // Freed locks are queued for reuse only while fewer than 10 are waiting; further
                // ones are dropped. The queue has its own monitor, separate from this holder's.
                synchronized(pool.queue) {
                    if (pool.queue.size < 10) {
                        pool.queue.offer(removed)
                    }
                }
            }
            held
        }
        // The lock is released only after this holder's monitor is left, so the count and map
        // changes are complete before the lock is freed.
        writeLock.lock.unlock()
    }

    /**
     * Walks from the tail toward the head and returns the first value it can pop. An entry found
     * empty is unlinked, removed from the map and has its key passed to offer(). Null comes back
     * only once the walk reaches the head. Example: with head, then A holding x, then an empty B,
     * B is dropped first, then x is returned from A.
     */
    fun removeLast(): Any? {
        val head = primary as LinkedEntry
        var entry = head.prev
        while (true) {
            val atHead = entry == head
            var value: Any? = null
            if (atHead) {
                return null
            }
            val values = entry.values
            var size = values?.size ?: 0
            if (size > 0) {
                size--
                value = entry.values.removeAt(size)
            }
            if (value != null) {
                return value
            }
            val previous = entry.prev
            previous.next = entry.next
            entry.next.prev = previous
            val entries = secondary as HashMap<Any?, Any?>
            val key = entry.key
            entries.remove(key)
            key.offer()
            // Unlinking rewired only the neighbours, so entry.prev still leads to the next entry
            // toward the head.
            entry = entry.prev
        }
    }

    /**
     * Writes each slider preference's default, then sets the origin to right, auto corner on and
     * backdrop warp off in one batch, and redraws the page. edge_hide_island and siri_style keep
     * their values.
     */
    fun resetEdgeSettings() {
        val activity = (primary as FeatureRoute).owner as Activity
        val prefs = arrayOf(
            SiriSettings.EDGE_ORIGIN_POSITION,
            SiriSettings.EDGE_CORNER_RADIUS_DP,
            SiriSettings.EDGE_WIDTH_SCALE,
            SiriSettings.EDGE_FLOW_SPEED,
            SiriSettings.EDGE_VOICE_GAIN
        )
        for (i in 0 until 5) {
            val pref = prefs[i]
            pref.save(activity, pref.defaultValue)
        }
        // apply() updates the in-memory preferences at once, so the refresh below already reads
        // the new values while the disk write finishes in the background.
        SiriSettings.getSiriPreferences(activity).edit().putString("edge_origin_edge", "right")
            .putBoolean("edge_corner_auto", true)
            .putBoolean("edge_backdrop_warp", false).apply()
        refreshSettingsUi()
    }

    /**
     * Returns the checkCallPermission result when it is not null, code 5 when no TelecomManager is
     * available, code 1 after the screen is shown, and code 7 carrying any exception from that
     * call. The main-thread check runs before the try, so its exception is thrown, not returned.
     */
    fun showInCallScreen(showDialpad: Boolean): LaunchResult {
        val status = checkCallPermission()
        if (status != null) {
            return status
        }
        try {
            val telecom = (primary as Context).getSystemService(TelecomManager::class.java)
            if (telecom == null) {
                return LaunchResult(5, null)
            }
            telecom.showInCallScreen(showDialpad)
            return LaunchResult(1, null)
        } catch (e: Exception) {
            return LaunchResult(7, e)
        }
    }

    /**
     * Only ImageViews are changed. The drawable name follows ticked, and a drawable that is not
     * found leaves the image as it was.
     */
    fun setTick(key: String, ticked: Boolean) {
        val page = primary as FeatureRoute
        val view = page.findViewByName(key)
        if (view is ImageView) {
            val context: Context = page.owner as Activity
            val identifier = context.resources.getIdentifier(
                if (ticked) "tick_blue" else "untick_blue", "drawable", context.packageName
            )
            if (identifier != 0) {
                view.setImageResource(identifier)
            }
        }
    }

    fun setVisible(key: String, visible: Boolean) {
        val view = (primary as FeatureRoute).findViewByName(key)
        if (view != null) {
            // Hidden views are GONE, so they take no space.
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Null until handleEmoji has added a span; after that it is the wrapped text carrying every
     * span added.
     */
    override fun getResult(): Any? {
        return primary as EmojiSpannable?
    }

    /**
     * Builds the result lazily. The first glyph that is not skipped wraps the text, copying it
     * into a SpannableString when it is not already Spannable, and later glyphs add spans to that
     * same object. Both branches return true.
     */
    override fun handleEmoji(text: CharSequence, start: Int, end: Int, glyph: CodepointTable): Boolean {
        // glyphs flagged for system rendering are left untouched
        if ((glyph.version and 4) > 0) {
            return true
        }
        if (primary as EmojiSpannable? == null) {
            primary = EmojiSpannable(if (text is Spannable) text else SpannableString(text))
        }
        val span = GlyphSpan(glyph)
        (primary as EmojiSpannable).setSpan(span, start, end, 33)
        return true
    }

    /**
     * Chooses a path by gesture.dynamicFunction. For Torch, the answer is immediate: available
     * only when the gesture is the active target and the flash session exists and reports flash
     * available, and a ResourceReleaser is returned. ScreenR and VoiceR are answered from the
     * settings below. Every other function is handed to the AuthorityNode inside the settings
     * binding, which supplies the Cancelable.
     */
    fun handleCall(gesture: GestureSnapshot, callback: TaskCallback4): Cancelable {
        val torch = IslandType.Torch
        if (gesture.dynamicFunction != torch) {
            val settings = secondary as NotchSettings
            val screenRecord = IslandType.ScreenR
            val function = gesture.dynamicFunction
            val task: Cancelable
            if (function != screenRecord && function != IslandType.VoiceR) {
                task = ((settings.secondary as NotchBinding).secondary as AuthorityNode).startGesture(gesture, callback)
            } else {
                // Earlier resources are released and a new CancelFlag replaces settings.tertiary
                // before availability is checked. The callback then fires synchronously, and the
                // flag is returned as the Cancelable.
                settings.releaseResources()
                val flag = CancelFlag()
                settings.tertiary = flag
                val available = !flag.cancelled && gesture.isActiveTarget()
                        && (settings.primary as RecordingBindings).isAvailable()
                        && (settings.holder as NativeScene).let { it.isActiveService(it.service) }
                callback.onResult(available, null)
                task = flag
            }
            return task
        }
        var available = false
        if (gesture.isActiveTarget()) {
            val session = (primary as NativeScene).flashSession
            if (session != null && session.isFlashAvailable()) {
                available = true
            }
        }
        callback.onResult(available, null)
        return ResourceReleaser(0)
    }

    /**
     * The handler keeps this holder and the origin string; the settings-page constructor binds
     * right, left, top, bottom and auto this way.
     */
    fun bindOriginClick(key: String, origin: String) {
        val action = EdgeOriginHandler(this, origin)
        (primary as FeatureRoute).setClickHandler(key, action)
    }

    /**
     * Reports the failure only while request is still the loader's active load, compared by
     * reference. A callback from a load that has since been replaced is dropped.
     */
    override fun onError(e: Exception) {
        val loader = secondary as SourceLoader
        val request = primary as LoadData
        val active = loader.activeLoad
        if (active != null && active === request) {
            val callback = loader.callback
            val originalKey = loader.originalKey
            val fetcher = request.fetcher
            callback.onFetchFailed(originalKey, e, fetcher, fetcher.priority)
        }
    }

    /**
     * Kind 24 compares the two string slots with null-safe equality, so ("a", null) equals another
     * ("a", null). Other kinds use identity.
     */
    override fun equals(other: Any?): Boolean {
        when (kind) {
            24 -> {
                var result = false
                if (other is TaggedHolder) {
                    result = Objects.equals(other.primary, primary as String?)
                            && Objects.equals(other.secondary, secondary as String?)
                }
                return result
            }
            else -> return super.equals(other)
        }
    }

    /**
     * Ignored unless request is still the active load. Non-null data whose source the cache
     * strategy marks cacheable is parked in pendingData, and the callback is asked to
     * reschedule(2). Anything else, null included, goes straight to onFetchReady with the source
     * key and the original key.
     */
    override fun onResult(data: Any?) {
        val loader = secondary as SourceLoader
        val request = primary as LoadData
        val active = loader.activeLoad
        if (active != null && active === request) {
            val strategy = loader.helper.cacheStrategy
            // fetcher.priority is used as an index into DataSource.values(), so it must be a valid
            // ordinal of that enum.
            if (data != null && strategy.isDataCacheable(DataSource.values()[request.fetcher.priority])) {
                loader.pendingData = data
                loader.callback.reschedule(2)
                return
            }
            val fetcher = request.fetcher
            loader.callback.onFetchReady(request.sourceKey, data, fetcher, fetcher.priority, loader.originalKey)
        }
    }

    /**
     * Only TextViews are styled. Selected text gets a fixed color and full opacity. Unselected
     * text gets 0.55 alpha and one of two colors picked from bits of the configuration's uiMode.
     */
    fun highlight(key: String, selected: Boolean) {
        val page = primary as FeatureRoute
        val view = page.findViewByName(key)
        if (view !is TextView) {
            return
        }
        view.setTextColor(
            if (selected) -13338378
            else if (((page.owner as Activity).resources.configuration.uiMode and 0x30) == 32) -1
            else -16777216
        )
        view.alpha = if (selected) 1.0f else 0.55f
    }

    /**
     * When the page's activity is gone, only the UI refresh runs and nothing is saved. Otherwise
     * any style other than edge or dual, null included, is stored as glass, so "foo" saves glass.
     * The page is then redrawn and IslandOverlayController notified, in that order.
     */
    fun applyStyle(style: String?) {
        val page = primary as FeatureRoute
        if (!page.isActivityAlive()) {
            refreshSettingsUi()
            return
        }
        SiriSettings.getSiriPreferences(page.owner as Activity).edit()
            .putString("siri_style", if ("edge" != style && "dual" != style) "glass" else style)
            .apply()
        refreshSettingsUi()
        IslandOverlayController.onSettingsChanged(page.owner as Activity)
    }

    /**
     * Matches equals for kind 24: the xor of the two strings' hashes, with 0 for null. So any pair
     * of two equal strings hashes to 0, as does (null, null).
     */
    override fun hashCode(): Int {
        when (kind) {
            24 -> {
                val first = primary as String?
                val firstHash = first?.hashCode() ?: 0
                val second = secondary as String?
                return firstHash xor (second?.hashCode() ?: 0)
            }
            else -> return super.hashCode()
        }
    }

    /**
     * Resets every slot to -1 but keeps the table's size. secondary becomes null, so insertRange
     * and removeRange then skip span item updates.
     */
    fun clear() {
        val data = primary as IntArray?
        if (data != null) {
            Arrays.fill(data, -1)
        }
        secondary = null
    }

    /**
     * The parent coordinator's dispatcher gets this event first, always with true.
     */
    fun dispatchActivityCreated(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentCoordinator).parent
        if (parent != null) {
            parent.parentCoordinator().lifecycleDispatcher.dispatchActivityCreated(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<Any?>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * As in the other dispatch methods, the parent is notified first, with true.
     */
    fun dispatchAttached(onlyRecursive: Boolean) {
        val coordinator = secondary as FragmentCoordinator
        val context = coordinator.host.context
        val parent = coordinator.parent
        if (parent != null) {
            parent.parentCoordinator().lifecycleDispatcher.dispatchAttached(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<Any?>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the created event to the parent coordinator's dispatcher first.
     */
    fun dispatchCreated(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentCoordinator).parent
        if (parent != null) {
            parent.parentCoordinator().lifecycleDispatcher.dispatchCreated(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<Any?>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the destroyed event to the parent coordinator's dispatcher first.
     */
    fun dispatchDestroyed(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentCoordinator).parent
        if (parent != null) {
            parent.parentCoordinator().lifecycleDispatcher.dispatchDestroyed(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<Any?>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the detached event to the parent coordinator's dispatcher first.
     */
    fun dispatchDetached(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentCoordinator).parent
        if (parent != null) {
            parent.parentCoordinator().lifecycleDispatcher.dispatchDetached(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<Any?>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the paused event to the parent coordinator's dispatcher first.
     */
    fun dispatchPaused(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentCoordinator).parent
        if (parent != null) {
            parent.parentCoordinator().lifecycleDispatcher.dispatchPaused(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<Any?>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the pre-attached event to the parent coordinator's dispatcher first.
     */
    fun dispatchPreAttached(onlyRecursive: Boolean) {
        val coordinator = secondary as FragmentCoordinator
        val context = coordinator.host.context
        val parent = coordinator.parent
        if (parent != null) {
            parent.parentCoordinator().lifecycleDispatcher.dispatchPreAttached(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<Any?>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the pre-created event to the parent coordinator's dispatcher first.
     */
    fun dispatchPreCreated(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentCoordinator).parent
        if (parent != null) {
            parent.parentCoordinator().lifecycleDispatcher.dispatchPreCreated(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<Any?>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the resumed event to the parent coordinator's dispatcher first.
     */
    fun dispatchResumed(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentCoordinator).parent
        if (parent != null) {
            parent.parentCoordinator().lifecycleDispatcher.dispatchResumed(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<Any?>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the save-state event to the parent coordinator's dispatcher first.
     */
    fun dispatchSaveInstanceState(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentCoordinator).parent
        if (parent != null) {
            parent.parentCoordinator().lifecycleDispatcher.dispatchSaveInstanceState(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<Any?>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Ends the Animator in primary, which sets its end values and notifies its listeners. When
     * FragmentLog allows level 2, it then logs the operation held in secondary.
     */
    override fun onCancel() {
        (primary as Animator).end()
        if (FragmentLog.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Animator from operation " + secondary + " has been canceled.")
        }
    }

    /**
     * Kind 18 lists each key with its value count, kind 20 names the owner with identity hashes in
     * hex, and kind 24 prints Pair{first second}. Kind 25 prints the variable's strengths, and any
     * other kind uses the default.
     */
    override fun toString(): String {
        when (kind) {
            18 -> {
                val builder = StringBuilder("GroupedLinkedMap( ")
                val head = primary as LinkedEntry
                var entry = head.next
                var hasEntries = false
                while (entry != head) {
                    builder.append('{')
                    builder.append(entry.key)
                    builder.append(':')
                    val values = entry.values
                    builder.append(values?.size ?: 0)
                    builder.append("}, ")
                    entry = entry.next
                    hasEntries = true
                }
                if (hasEntries) {
                    // Drops the ", " after the last entry, giving for example GroupedLinkedMap(
                    // {k1:2}, {k2:0} ).
                    builder.delete(builder.length - 2, builder.length)
                }
                return builder.append(" )").toString()
            }
            20 -> {
                val builder = StringBuilder(128)
                builder.append("LoaderManager{")
                builder.append(Integer.toHexString(System.identityHashCode(this)))
                builder.append(" in ")
                val owner = primary as LifecycleOwner?
                if (owner == null) {
                    builder.append("null")
                } else {
                    var simpleName = owner.javaClass.simpleName
                    // An anonymous class has an empty simple name, so the part of the full name
                    // after its last dot is used instead, turning com.example.Outer$1 into
                    // Outer$1.
                    if (simpleName.length <= 0) {
                        simpleName = owner.javaClass.name
                        var lastIndexOf = simpleName.lastIndexOf('.')
                        if (lastIndexOf > 0) {
                            lastIndexOf++
                            simpleName = simpleName.substring(lastIndexOf)
                        }
                    }
                    builder.append(simpleName)
                    builder.append('{')
                    builder.append(Integer.toHexString(System.identityHashCode(owner)))
                }
                return builder.append("}}").toString()
            }
            24 -> return "Pair{" + (primary as String?) + " " + (secondary as String?) + "}"
            25 -> {
                val variable = primary as GoalVariable?
                var text = "[ "
                // When a variable is present, its nine strengths are printed in index order, each
                // followed by a space.
                if (variable != null) {
                    for (i in 0 until 9) {
                        text = text + (primary as GoalVariable).strengths[i] + " "
                    }
                }
                return StringFormatter.newBuilder(text, "] ").append(primary as GoalVariable?).toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * The dispatched flag lets only the first callback that finds the activity ready dispatch the
     * call with the list in primary. The activity finishes afterwards even when dispatch throws,
     * and the exception is logged.
     */
    override fun onIndexChanged(index: Int) {
        val counter = CookQuickContactActivity.launchCount
        val activity = secondary as CookQuickContactActivity
        if (activity.isReady() && !activity.dispatched) {
            activity.dispatched = true
            try {
                activity.callDispatcher.dispatch(activity, primary as List<Any?>?, index)
            } catch (e: Exception) {
                Log.e("CookQuickContact", "selected call dispatch failed", e)
            } finally {
                activity.finish()
            }
        }
    }

    /**
     * Forwards the started event to the parent coordinator's dispatcher first.
     */
    fun dispatchStarted(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentCoordinator).parent
        if (parent != null) {
            parent.parentCoordinator().lifecycleDispatcher.dispatchStarted(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<Any?>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the stopped event to the parent coordinator's dispatcher first.
     */
    fun dispatchStopped(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentCoordinator).parent
        if (parent != null) {
            parent.parentCoordinator().lifecycleDispatcher.dispatchStopped(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<Any?>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the view-created event to the parent coordinator's dispatcher first.
     */
    fun dispatchViewCreated(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentCoordinator).parent
        if (parent != null) {
            parent.parentCoordinator().lifecycleDispatcher.dispatchViewCreated(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<Any?>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Forwards the view-destroyed event to the parent coordinator's dispatcher first.
     */
    fun dispatchViewDestroyed(onlyRecursive: Boolean) {
        val parent = (secondary as FragmentCoordinator).parent
        if (parent != null) {
            parent.parentCoordinator().lifecycleDispatcher.dispatchViewDestroyed(true)
        }
        val iterator = (primary as CopyOnWriteArrayList<Any?>).iterator()
        if (iterator.hasNext()) {
            if (iterator.next() != null) {
                throw ClassCastException()
            }
            if (onlyRecursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Prints the Loaders: header under prefix only when the model holds at least one loader.
     */
    fun dump(prefix: String?, writer: PrintWriter) {
        val loaders = (secondary as LoaderModel).loaders
        if (loaders.size() > 0) {
            writer.print(prefix)
            writer.println("Loaders:")
            if (loaders.size() > 0) {
                if (loaders.valueAt(0) != null) {
                    throw ClassCastException()
                }
                writer.print(prefix)
                writer.print("  #")
                writer.print(loaders.keyAt(0))
                writer.print(": ")
                throw NullPointerException()
            }
        }
    }
}
