/*
 * Shared helpers for a notch overlay app: a main-thread-only slot that records which accessibility
 * service owns orientation handling, a preferences-backed authorization gate around the permission
 * screen, membership and trial checks, font and OpenType metadata helpers, coroutine and channel
 * plumbing, and lists of localized button and time-unit labels. The gate is one record in a
 * preferences file. launchPermissionGate writes it and opens PermissionActivity,
 * isAuthorizationPending reads it and expires it, and clearPendingAuthorization deletes it.
 * requireOrientationOwner, scroller and service return something only after claimOrientation has
 * stored an owner, and releaseOrientation clears that owner again. All mutable state sits in
 * companion fields that every caller shares.
 */
package app.notch

import android.accessibilityservice.AccessibilityService
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.zentenix.notchscreenview.activity.BluetoothActivity
import com.zentenix.notchscreenview.activity.PermissionActivity
import com.zentenix.notchscreenview.customviews.DynamicNotchScroller
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.telrevia.cook.R
import cook.security.CookNativeEvidence
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import com.google.android.material.theme.overlay.MaterialThemeOverlay
import okhttp3.CacheControl
import okhttp3.Headers
import androidx.core.graphics.TypefaceCompatUtil
import androidx.core.provider.FontsContractCompat
import androidx.emoji2.text.flatbuffer.MetadataList

/**
 * Combines abstract hooks for subclasses (sheet geometry, waiter and node updates, typeface
 * creation) with two open font helpers. Every static field and helper lives in the companion
 * object, so callers use them without creating an instance.
 */
abstract class AppHolder {

    constructor() {
        ConcurrentHashMap<Any, Any>()
    }

    constructor(variant: Int)

    abstract fun isExpandingOutwards(velocity: Float): Boolean

    abstract fun isReleasedCloseToInnerEdge(view: View): Boolean

    abstract fun isSwipeSignificant(xVelocity: Float, yVelocity: Float): Boolean

    abstract fun onSnapshotChanged(waiter: WaitNode, next: WaitNode?)

    abstract fun onThreadChanged(waiter: WaitNode, thread: Thread?)

    abstract fun shouldHide(view: View, velocity: Float): Boolean

    abstract fun updateCoplanarSiblingAdjacentMargin(params: ViewGroup.MarginLayoutParams, margin: Int)

    abstract fun updateCoplanarSiblingLayoutParams(params: ViewGroup.MarginLayoutParams, sheetLeft: Int, sheetRight: Int)

    abstract fun getCoplanarSiblingAdjacentMargin(params: ViewGroup.MarginLayoutParams): Int

    abstract fun calculateSlideOffset(position: Int): Float

    abstract fun isCompatible(future: Target, expect: NodeState?): Boolean

    abstract fun replaceValue(future: Target, expect: Any?, update: Any?): Boolean

    abstract fun swapEntry(future: Target, expect: WaitNode?, update: WaitNode?): Boolean

    abstract fun createFromResource(context: Context, info: ResourceFontInfo, resources: Resources, style: Int): Typeface?

    abstract fun createInternal(context: Context, fonts: Array<FontsContractCompat.FontInfo>, style: Int): Typeface?

    open fun loadTypefaceFromTempFile(context: Context, resources: Resources, resId: Int, name: String?, style: Int): Typeface? {
        // getTempFile returning null ends the method before the try block, so the finally never
        // runs with no file to delete.
        val file = TypefaceCompatUtil.getTempFile(context) ?: return null
        // The finally block deletes the temp file on every path out of the try: success, a false
        // copy, or a caught exception. The resource is copied to a file only because
        // Typeface.createFromFile needs a path.
        try {
            // A failed copy returns null, and the finally still removes the partly written file.
            if (!TypefaceCompatUtil.copyToFile(file, resources, resId)) return null
            return Typeface.createFromFile(file.path)
        } catch (e: RuntimeException) {
            return null
        } finally {
            file.delete()
        }
    }

    /**
     * Scores every candidate and keeps the lowest score. For style 0 (regular) with fonts {400
     * italic, 500 upright}, the scores are 0*2+1 = 1 and 100*2+0 = 200, so the 400 italic font
     * wins. An exact weight with the wrong slant beats any other weight, because the nearest other
     * weight costs at least 2.
     */
    open fun findBestFont(fonts: Array<FontsContractCompat.FontInfo>, style: Int): FontsContractCompat.FontInfo? {
        // Bit 1 of style selects bold. Style 1 or 3 gives a target weight of 700, and style 0 or 2
        // gives 400.
        val weight = if ((style and 1) == 0) 400 else 700
        // Bit 2 of style selects italic. Style 3 therefore asks for weight 700 and italic
        // together.
        val slant = (style and 2) != 0
        var bestFont: FontsContractCompat.FontInfo? = null
        var bestScore = Int.MAX_VALUE
        for (font in fonts) {
            // Weight distance dominates; a style mismatch only breaks ties.
            val score = Math.abs(font.weight - weight) * 2 + (if (font.isItalic == slant) 0 else 1)
            // The strict comparison keeps the earliest of two fonts with equal scores, so the
            // order of the fonts array decides ties.
            if (bestFont == null || bestScore > score) {
                bestFont = font
                bestScore = score
            }
        }
        // Returns null only when fonts is empty. Otherwise the first font alone already beats the
        // initial Int.MAX_VALUE score.
        return bestFont
    }

    abstract fun calculateInnerMargin(params: ViewGroup.MarginLayoutParams): Int

    abstract fun getSheetEdge(): Int

    abstract fun getHiddenOffset(): Int

    abstract fun getExpandedOffset(): Int

    abstract fun getMinViewPositionOnScreen(): Int

    abstract fun getOuterEdge(view: View): Int

    abstract fun getParentInnerEdge(parent: CoordinatorLayout): Int

    abstract fun getMaxViewPositionOnScreen(): Int

    companion object {
        @JvmField
        var sharedText: String? = null

        /**
         * Written only by launchPermissionGate in this file. Its starting value of 0 lets the
         * first launch through, because now - 0 is far above the 700 ms window.
         */
        @JvmField
        var lastPermissionLaunch: Long = 0L

        @Volatile
        @JvmField
        var orientationOwner: NativeWindowOwner? = null

        /**
         * The notch geometry signature (describeNotchGeometry) the last position override was
         * made for; read and written under the AppHolder class lock.
         */
        @JvmField
        var lastTarget: String? = null

        /**
         * -1 means the install time has not been looked up yet. After the first lookup it holds
         * that time, or 0 if the lookup threw. The 0 is cached too, so a failing lookup is not
         * repeated.
         */
        @Volatile
        @JvmField
        var firstInstallTimeCache: Long = -1L

        @JvmField
        val logLevel: LogMode = LogMode.QUIET

        /**
         * A flat lookup list whose order does not matter to containsAnyIgnoreCase. That function
         * returns on the first hit, so entries that appear twice in this list only cost an extra
         * comparison.
         */
        @JvmField
        val upcomingLabels = arrayOf("upcoming", "next", "Running", "\u0a86\u0a97\u0abe\u0aae\u0ac0",
            "\u0a9a\u0abe\u0ab2\u0ac0 \u0ab0\u0ab9\u0acd\u0aaf\u0ac1\u0a82 \u0a9b\u0ac7",
            "\u0906\u0917\u093e\u092e\u0940", "\u0905\u0917\u0932\u093e",
            "\u091a\u0932 \u0930\u0939\u093e \u0939\u0948", "\u0906\u0917\u093e\u092e\u0940",
            "\u0905\u0930\u094d\u0915\u094b", "\u091a\u093e\u0932\u0941", "\u0906\u0917\u093e\u092e\u0940",
            "\u091a\u093e\u0932\u0942 \u0906\u0939\u0947", "\u092a\u0941\u0922\u0940\u0932",
            "\u0bb5\u0bb0\u0bb5\u0bbf\u0bb0\u0bc1\u0b95\u0bcd\u0b95\u0bc1\u0bae\u0bcd",
            "\u0b85\u0b9f\u0bc1\u0ba4\u0bcd\u0ba4\u0ba4\u0bc1",
            "\u0ba8\u0b9f\u0ba8\u0bcd\u0ba4\u0bc1 \u0b95\u0bca\u0ba3\u0bcd\u0b9f\u0bbf\u0bb0\u0bc1\u0b95\u0bcd\u0b95\u0bbf\u0bb1\u0ba4\u0bc1",
            "\u0c30\u0c3e\u0c2c\u0c4b\u0c2f\u0c47", "\u0c24\u0c30\u0c4d\u0c35\u0c3e\u0c24",
            "\u0c28\u0c21\u0c41\u0c38\u0c4d\u0c24\u0c4b\u0c02\u0c26\u0c3f",
            "\u0d35\u0d30\u0d3e\u0d28\u0d3f\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d28\u0d4d\u0d28",
            "\u0d05\u0d1f\u0d41\u0d24\u0d4d\u0d24\u0d24\u0d4d",
            "\u0d28\u0d1f\u0d15\u0d4d\u0d15\u0d41\u0d28\u0d4d\u0d28\u0d41",
            "\u0a06\u0a09\u0a23 \u0a35\u0a3e\u0a32\u0a3e", "\u0a05\u0a17\u0a32\u0a3e",
            "\u0a1a\u0a71\u0a32 \u0a30\u0a3f\u0a39\u0a3e \u0a39\u0a48", "\u0b06\u0b38\u0b28\u0b4d\u0b24\u0b3e",
            "\u0b2a\u0b30\u0b2c\u0b30\u0b4d\u0b24\u0b4d\u0b24\u0b40", "\u0b1a\u0b3e\u0b32\u0b3f\u0b1b\u0b3f",
            "qar\u015f\u0131dan g\u0259l\u0259n", "n\u00f6vb\u0259ti", "i\u015fl\u0259yir", "nadolaze\u0107i",
            "sljede\u0107i", "radi", "proper", "seg\u00fcent", "en funcionament", "kommende", "n\u00e6ste",
            "k\u00f8rer", "bevorstehend", "n\u00e4chste", "l\u00e4uft", "tulemas", "j\u00e4rgmine", "t\u00f6\u00f6tab",
            "pr\u00f3ximo", "siguiente", "en funcionamiento", "etorkizuneko", "hurrengoa", "martxan", "paparating",
            "susunod", "tumatakbo", "pr\u00f3ximo", "seguinte", "en funcionamento", "yang akan datang", "berikutnya",
            "sedang berjalan", "prossimo", "successivo", "in esecuzione", "\u5373\u5c06\u5230\u6765",
            "\u4e0b\u4e00\u4e2a", "\u8fd0\u884c\u4e2d", "\u4eca\u5f8c\u306e", "\u6b21\u306e", "\u5b9f\u884c\u4e2d",
            "\u043f\u0440\u0435\u0434\u0441\u0442\u043e\u044f\u0449\u0438\u0439",
            "\u0441\u043b\u0435\u0434\u0443\u044e\u0449\u0438\u0439",
            "\u0440\u0430\u0431\u043e\u0442\u0430\u0435\u0442", "pr\u00f3ximo", "seguinte", "em execu\u00e7\u00e3o",
            "\u00e0 venir", "suivant", "en cours", "ijayo", "inayofuata", "inaendelea", "gaid\u0101ms", "n\u0101kamais",
            "darbojas", "art\u0117jantis", "kitas", "veikia", "K\u00f6zelg\u0151", "K\u00f6vetkez\u0151",
            "Folyamatban van", "Akan datang", "Seterusnya", "Sedang berjalan", "Komend", "Volgende", "Actief",
            "Kommende", "Neste", "Kj\u00f8rer", "Yaqinlashib kelmoqda", "Keyingi", "Ishlamoqda", "Nadchodz\u0105cy",
            "Nast\u0119pny", "Dzia\u0142a", "Urm\u0103torul", "\u00cen desf\u0103\u0219urare", "N\u00eb ardhje",
            "Tjetra", "N\u00eb funksionim", "Nadch\u00e1dzaj\u00faci", "\u010eal\u0161\u00ed", "Prebieha",
            "Prihajajo\u010d", "Naslednji", "Deluje", "\u041d\u0430\u0434\u043e\u043b\u0430\u0437\u0435\u045b\u0438",
            "\u0421\u043b\u0435\u0434\u0435\u045b\u0438", "\u0423 \u0442\u043e\u043a\u0443", "Tuleva", "Seuraava",
            "K\u00e4ynniss\u00e4", "Kommande", "N\u00e4sta", "P\u00e5g\u00e5r", "S\u1eafp t\u1edbi", "Ti\u1ebfp theo",
            "\u0110ang ch\u1ea1y", "Yakla\u015fan", "Sonraki", "\u00c7al\u0131\u015f\u0131yor",
            "\u0395\u03c0\u03b5\u03c1\u03c7\u03cc\u03bc\u03b5\u03bd\u03bf",
            "\u0395\u03c0\u03cc\u03bc\u03b5\u03bd\u03bf", "\u03a3\u03b5 \u03b5\u03be\u03ad\u03bb\u03b9\u03be\u03b7",
            "\u0411\u0443\u0434\u0443\u0447\u044b", "\u041d\u0430\u0441\u0442\u0443\u043f\u043d\u044b",
            "\u041f\u0440\u0430\u0446\u0443\u044e\u0446\u044c",
            "\u041f\u0440\u0435\u0434\u0441\u0442\u043e\u044f\u0449", "\u0421\u043b\u0435\u0434\u0432\u0430\u0449",
            "\u0420\u0430\u0431\u043e\u0442\u0438",
            "\u0410\u043b\u0434\u0430 \u043a\u0435\u043b\u0435 \u0436\u0430\u0442\u049b\u0430\u043d",
            "\u041a\u0435\u043b\u0435\u0441\u0456",
            "\u0416\u04b1\u043c\u044b\u0441 \u0456\u0441\u0442\u0435\u043f \u0442\u04b1\u0440",
            "\u041f\u0440\u0435\u0442\u0441\u0442\u043e\u0458\u043d\u043e", "\u0421\u043b\u0435\u0434\u043d\u043e",
            "\u0412\u043e \u0442\u0435\u043a",
            "\u0423\u0434\u0430\u0445\u0433\u04af\u0439 \u0431\u043e\u043b\u043e\u0445",
            "\u0414\u0430\u0440\u0430\u0430\u0433\u0438\u0439\u043d",
            "\u0410\u0436\u0438\u043b\u043b\u0430\u0436 \u0431\u0430\u0439\u043d\u0430",
            "\u041c\u0430\u0439\u0431\u0443\u0442\u043d\u0456\u0439",
            "\u041d\u0430\u0441\u0442\u0443\u043f\u043d\u0438\u0439", "\u041f\u0440\u0430\u0446\u044e\u0454",
            "\u10db\u10dd\u10d0\u10ee\u10da\u10dd\u10d4\u10d1\u10e3\u10da\u10d8",
            "\u10e8\u10d4\u10db\u10d3\u10d4\u10d2\u10d8", "\u10db\u10e3\u10e8\u10d0\u10dd\u10d1\u10e1",
            "\u0d89\u0daf\u0dd2\u0dbb\u0dd2\u0db4\u0dad\u0dca \u0dc0\u0dd3\u0db8", "\u0d8a\u0dc5\u0d9f",
            "\u0d9a\u0dca\u0dbb\u0dd2\u0dba\u0dcf\u0dad\u0dca\u0db8\u0d9a \u0dc0\u0dda",
            "\u05d9\u05d2\u05d9\u05e2 \u05d1\u05e7\u05e8\u05d5\u05d1", "\u05d4\u05d1\u05d0", "\u05e4\u05d5\u05e2\u05dc",
            "\u0e17\u0e35\u0e48\u0e01\u0e33\u0e25\u0e31\u0e07\u0e08\u0e30\u0e21\u0e32\u0e16\u0e36\u0e07",
            "\u0e16\u0e31\u0e14\u0e44\u0e1b",
            "\u0e01\u0e33\u0e25\u0e31\u0e07\u0e17\u0e33\u0e07\u0e32\u0e19\u0e2d\u0e22\u0e39\u0e48",
            "\u0622\u0646\u06d2 \u0648\u0627\u0644\u0627", "\u0627\u06af\u0644\u0627",
            "\u0686\u0644 \u0631\u06c1\u0627 \u06c1\u06d2", "\u0642\u0627\u062f\u0645",
            "\u0627\u0644\u062a\u0627\u0644\u064a", "\u0642\u064a\u062f \u0627\u0644\u062a\u0634\u063a\u064a\u0644",
            "\u062f\u0631 \u0631\u0627\u0647", "\u0628\u0639\u062f\u06cc",
            "\u062f\u0631 \u062d\u0627\u0644 \u0627\u062c\u0631\u0627", "\u0986\u09b8\u09a8\u09cd\u09a8",
            "\u09aa\u09b0\u09ac\u09b0\u09cd\u09a4\u09c0", "\u099a\u09b2\u099b\u09c7",
            "\u0e81\u0ecd\u0eb2\u0ea5\u0eb1\u0e87\u0e88\u0eb0\u0ea1\u0eb2", "\u0e96\u0eb1\u0e94\u0ec4\u0e9b",
            "\u0e81\u0ecd\u0eb2\u0ea5\u0eb1\u0e87\u0ec0\u0eae\u0eb1\u0e94\u0ea7\u0ebd\u0e81",
            "\u1019\u1000\u103c\u102c\u1019\u102e", "\u1014\u1031\u102c\u1000\u103a\u1010\u1005\u103a\u1001\u102f",
            "\u101c\u102f\u1015\u103a\u1006\u1031\u102c\u1004\u103a\u1014\u1031\u101e\u100a\u103a",
            "\u1787\u17b7\u178f\u1798\u1780\u178a\u179b\u17cb", "\u1794\u1793\u17d2\u1791\u17b6\u1794\u17cb",
            "\u1780\u17c6\u1796\u17bb\u1784\u178a\u17c6\u178e\u17be\u179a\u1780\u17b6\u179a", "\uc608\uc815\ub41c",
            "\ub2e4\uc74c", "\uc2e4\ud589 \uc911")

        /**
         * Some entries, such as "Stop", also appear in dismissLabels. A text can therefore match
         * several arrays, and the result depends on which array is tested first.
         */
        @JvmField
        val pauseLabels = arrayOf("Pause", "Stop", "\u0ab5\u0abf\u0ab0\u0abe\u0aae", "\u0ab0\u0acb\u0a95\u0acb",
            "\u0aa5\u0acb\u0aad\u0abe\u0ab5\u0acb", "\u0935\u093f\u0930\u093e\u092e", "\u0930\u094b\u0915\u0947\u0902",
            "\u092a\u0949\u091c\u093c \u0915\u0930\u0947\u0902",
            "\u092a\u091c \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u0935\u093f\u0930\u093e\u092e \u0926\u094d\u092f\u093e", "\u0925\u093e\u0902\u092c\u0935\u093e",
            "\u0b87\u0b9f\u0bc8\u0ba8\u0bbf\u0bb1\u0bc1\u0ba4\u0bcd\u0ba4\u0bc1",
            "\u0ba8\u0bbf\u0bb1\u0bc1\u0ba4\u0bcd\u0ba4\u0bc1",
            "\u0d24\u0d7d\u0d15\u0d4d\u0d15\u0d3e\u0d32\u0d02 \u0d28\u0d3f\u0d7c\u0d24\u0d4d\u0d24\u0d42",
            "\u0c2a\u0c3e\u0c1c\u0c4d \u0c1a\u0c47\u0c2f\u0c3f", "\u0c06\u0c2a\u0c3f\u0c35\u0c47\u0c2f\u0c3f",
            "\u0d24\u0d7d\u0d15\u0d4d\u0d15\u0d3e\u0d32\u0d02 \u0d28\u0d3f\u0d7c\u0d24\u0d4d\u0d24\u0d41\u0d15",
            "\u0d28\u0d3f\u0d30\u0d4d\u200d\u0d24\u0d4d\u0d24\u0d41\u0d15", "\u0a30\u0a4b\u0a15\u0a4b",
            "\u0b2a\u0b1c\u0b4d\u200d \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41", "fasil\u0259 verin", "dayand\u0131r",
            "pauziraj", "zaustavi", "pausa", "posa en pausa", "atura", "pausieren", "anhalten", "peata", "detener",
            "pausar", "pausatu", "gelditu", "i-pause", "ihinto", "deter", "jeda", "hentikan", "interrompi", "Berhenti",
            "\u6682\u505c", "\u505c\u6b62", "\u4e00\u6642\u505c\u6b62",
            "\u043f\u0440\u0438\u043e\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c",
            "\u0441\u0442\u043e\u043f", "parar", "interrompre", "arr\u00eater", "sitisha", "p\u0101rtraukt",
            "aptur\u0113t", "pristabdyti", "stabdyti", "sz\u00fcnet", "sz\u00fcneteltet\u00e9s",
            "le\u00e1ll\u00edt\u00e1s", "pauze", "pauzeren", "stoppen", "pauza", "wstrzymaj", "\u00eentrerupe\u021bi",
            "opri\u021bi", "pozastavi\u0165", "za\u010dasno ustavi", "zaustavitev", "stopp", "t\u1ea1m d\u1eebng",
            "duraklat", "durdur", "\u03c0\u03b1\u03cd\u03c3\u03b7",
            "\u043f\u0440\u044b\u043f\u044b\u043d\u0456\u0446\u044c", "\u0441\u043f\u044b\u043d\u0456\u0446\u044c",
            "\u043f\u0430\u0443\u0437\u0430", "\u043a\u0456\u0434\u0456\u0440\u0442\u0443",
            "\u0442\u043e\u049b\u0442\u0430\u0442\u0443", "\u0437\u0430\u043f\u0440\u0438",
            "\u0442\u04af\u0440 \u0437\u043e\u0433\u0441\u043e\u043e\u0445",
            "\u0437\u043e\u0433\u0441\u043e\u043e\u0445",
            "\u043f\u0440\u0438\u0437\u0443\u043f\u0438\u043d\u0438\u0442\u0438",
            "\u0437\u0443\u043f\u0438\u043d\u0438\u0442\u0438", "\u10de\u10d0\u10e3\u10d6\u10d0",
            "\u10e8\u10d4\u10e9\u10d4\u10e0\u10d4\u10d1\u10d0", "\u05d4\u05e9\u05d4\u05d4", "\u05e2\u05e6\u05d5\u05e8",
            "\u0e2b\u0e22\u0e38\u0e14\u0e0a\u0e31\u0e48\u0e27\u0e04\u0e23\u0e32\u0e27",
            "\u0645\u0648\u0642\u0648\u0641 \u06a9\u0631\u06cc\u06ba", "\u0631\u0648\u06a9\u06cc\u06ba",
            "\u0645\u06a9\u062b", "\u062a\u0648\u0642\u0641", "\u0625\u064a\u0642\u0627\u0641 \u0645\u0624\u0642\u062a",
            "\u0625\u064a\u0642\u0627\u0641", "\u09bf\u09b0\u09be\u09ae \u09a6\u09bf\u09a8",
            "\u09a5\u09be\u09ae\u09be\u09a8", "\u0ea2\u0eb8\u0e94\u0e8a\u0ebb\u0ec8\u0ea7\u0e84\u0eb2\u0ea7",
            "\u0ea2\u0eb8\u0e94", "\u1001\u100f\u101b\u1015\u103a\u1015\u102b",
            "\u101b\u1015\u103a\u1010\u1014\u1037\u103a\u101b\u1014\u103a", "\u1795\u17d2\u17a2\u17b6\u1780",
            "\u1788\u1794\u17cb", "\uc77c\uc2dc\uc911\uc9c0", "\uc911\uc9c0", "bhnti", "\u09a5\u09be\u09ae\u09c1\u09a8",
            "ferma", "\uad6c\uac04 \uae30\ub85d", "\u0e2b\u0e22\u0e38\u0e14", "dur")

        /**
         * Under substring matching, short entries also hit longer words. For example,
         * containsAnyIgnoreCase("Detour", lapLabels) is true through "tour".
         */
        @JvmField
        val lapLabels = arrayOf("Lap", "Count", "\u0ab2\u0ac7\u0aaa", "\u0932\u0948\u092a",
            "\u0932\u094d\u092f\u093e\u092a", "\u0932\u0945\u092a", "\u0ba4\u0b9f\u0bae\u0bcd",
            "\u0c32\u0c4d\u0c2f\u0c3e\u0c2a\u0c4d", "\u0d32\u0d3e\u0d2a\u0d4d", "\u0a32\u0a48\u0a2a",
            "\u0b32\u0b3e\u0b2a\u0b4d", "d\u00f6vr\u0259", "krug", "volta", "omgang", "runde", "vuelta", "bitartea",
            "putaran", "giro", "\u4e00\u5708", "\u30e9\u30c3\u30d7", "\u043a\u0440\u0443\u0433", "intervalle",
            "mzunguko", "aplis", "ratas", "k\u00f6r", "ronde", "aylanish", "okr\u0105\u017cenie", "etapa", "krog",
            "varv", "v\u00f2ng ch\u1ea1y", "\u03b3\u03cd\u03c1\u03bf\u03c2", "\u043a\u0440\u0443\u0433",
            "\u0435\u0442\u0430\u043f", "\u0430\u0439\u043d\u0430\u043b\u044b\u043c",
            "\u0442\u043e\u0439\u0440\u043e\u0433", "\u043a\u043e\u043b\u043e", "\u10ec\u10e0\u10d4",
            "\u05d4\u05e7\u05e4\u05d4", "\u0e23\u0e2d\u0e1a", "\u0644\u06cc\u067e", "\u062f\u0648\u0631",
            "\u0627\u0644\u062f\u0648\u0631\u0629", "\u09b2\u09cd\u09af\u09be\u09aa", "\u0eae\u0ead\u0e9a",
            "\u1010\u102c\u1010\u1005\u103a\u1015\u1010\u103a", "\u1787\u17bb\u17c6", "\ub7a9 \ud0c0\uc784", "tour",
            "parziale", "tur", "\u0456\u043d\u0442\u0435\u0440\u0432\u0430\u043b")

        /**
         * Holds almost the same words as resumeLabels in a different order. For
         * containsAnyIgnoreCase, only the set of entries matters.
         */
        @JvmField
        val startLabels = arrayOf("Start", "Resume", "\u0aaa\u0acd\u0ab0\u0abe\u0ab0\u0a82\u0aad",
            "\u092a\u094d\u0930\u093e\u0930\u0902\u092d \u0915\u0930\u0947\u0902",
            "\u0938\u0941\u0930\u0941 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u092a\u094d\u0930\u093e\u0930\u0902\u092d \u0915\u0930\u093e",
            "\u0ba4\u0bca\u0b9f\u0b99\u0bcd\u0b95\u0bc1",
            "\u0c2a\u0c4d\u0c30\u0c3e\u0c30\u0c02\u0c2d\u0c3f\u0c02\u0c1a\u0c41",
            "\u0d06\u0d30\u0d02\u0d2d\u0d3f\u0d15\u0d4d\u0d15\u0d42",
            "\u0d2a\u0d41\u0d28\u0d30\u0d3e\u0d30\u0d02\u0d2d\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d15",
            "\u0a1a\u0a3e\u0a32\u0a42 \u0a15\u0a30\u0a4b",
            "\u0b06\u0b30\u0b2e\u0b4d\u0b2d \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41", "ba\u015flat", "Davam et", "pokreni",
            "nastavi", "inicia", "repr\u00e8n", "genoptag", "starten", "Fortsetzen", "alusta", "K\u00e4ivita",
            "J\u00e4tka", "comenzar", "reanudar", "hasi", "berrekin", "simulan", "ituloy", "iniciar", "continuar",
            "mulai", "lanjutkan", "avvia", "riprendi", "\u5f00\u59cb", "\u7ee7\u7eed", "\u958b\u59cb", "\u518d\u958b",
            "\u0441\u0442\u0430\u0440\u0442", "\u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c",
            "\u0412\u043e\u0437\u043e\u0431\u043d\u043e\u0432\u0438\u0442\u044c", "retomar", "d\u00e9marrer",
            "reprendre", "anza", "endelea", "s\u0101kt", "ats\u0101kt", "prad\u0117ti", "atnaujinti", "T\u0119sti",
            "ind\u00edt\u00e1s", "folytat\u00e1s", "Folytat", "Ind\u00edt", "hervatten", "gjenoppta", "davom ettirish",
            "Boshlash", "wzn\u00f3w", "porni\u021bi", "relua\u021bi", "Starta\u021bi", "spusti\u0165",
            "pokra\u010dova\u0165", "Rifillo", "za\u010dni", "nadaljuj", "b\u1eaft \u0111\u1ea7u", "ti\u1ebfp t\u1ee5c",
            "ba\u015flat", "\u03b5\u03ba\u03ba\u03af\u03bd\u03b7\u03c3\u03b7",
            "\u03a3\u03c5\u03bd\u03ad\u03c7\u03b9\u03c3\u03b7", "\u0388\u03bd\u03b1\u03c1\u03be\u03b7",
            "\u0437\u0430\u043f\u0443\u0441\u0446\u0456\u0446\u044c",
            "\u0443\u0437\u043d\u0430\u0432\u0456\u0446\u044c", "\u0410\u0434\u043d\u0430\u0432\u0456\u0446\u044c",
            "\u0432\u044a\u0437\u043e\u0431\u043d\u043e\u0432\u044f\u0432\u0430\u043d\u0435",
            "\u0412\u044a\u0437\u043e\u0431\u043d\u043e\u0432\u0438", "\u0431\u0430\u0441\u0442\u0430\u0443",
            "\u0416\u0430\u043b\u0493\u0430\u0441\u0442\u044b\u0440\u0443",
            "\u0437\u0430\u043f\u043e\u0447\u043d\u0438", "\u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438",
            "\u044d\u0445\u043b\u044d\u0445",
            "\u04af\u0440\u0433\u044d\u043b\u0436\u043b\u04af\u04af\u043b\u044d\u0445",
            "\u043f\u043e\u0447\u0430\u0442\u0438", "\u10d3\u10d0\u10ec\u10e7\u10d4\u10d1\u10d0",
            "\u10d2\u10d0\u10d2\u10e0\u10eb\u10d4\u10da\u10d4\u10d1\u10d0", "\u05d4\u05ea\u05d7\u05dc",
            "\u0e40\u0e23\u0e34\u0e48\u0e21\u0e15\u0e49\u0e19", "\u0634\u0631\u0648\u0639 \u06a9\u0631\u06cc\u06ba",
            "\u0634\u0631\u0648\u0639", "\u0628\u062f\u0621", "\u09b6\u09c1\u09b0\u09c1 \u0995\u09b0\u09c1\u09a8",
            "\u0ec0\u0ea5\u0eb5\u0ec8\u0ea1", "\u1005\u1010\u1004\u103a\u101b\u1014\u103a",
            "\u1785\u17b6\u1794\u17cb\u1795\u17d2\u178a\u17be\u1798", "\uc2dc\uc791",
            "\u062f\u0648\u0628\u0627\u0631\u06c1 \u0634\u0631\u0648\u0639 \u06a9\u0631\u06cc\u06ba",
            "\u0627\u0633\u062a\u0626\u0646\u0627\u0641", "\u09aa\u09c1\u09a8\u09b0\u09be\u09b0\u09ae\u09cd\u09ad",
            "\u05d4\u05de\u05e9\u05da", "\uacc4\uc18d", "\u0e01\u0e25\u0e31\u0e1a", "s\u00fcrd\u00fcr",
            "\u043f\u0440\u043e\u0434\u043e\u0432\u0436\u0438\u0442\u0438")

        /**
         * Overlaps heavily with dismissLabels, which repeats most of these reset and restart words
         * alongside cancel and silence words.
         */
        @JvmField
        val resetLabels = arrayOf("Restart", "Reset", "\u0ab0\u0ac0\u0ab8\u0ac7\u0a9f",
            "\u0930\u0940\u0938\u0947\u091f \u0915\u0930\u0947\u0902",
            "\u092a\u0941\u0928\u0903\u0938\u0947\u091f \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u0930\u0940\u0938\u0947\u091f \u0915\u0930\u093e", "\u0bae\u0bc0\u0b9f\u0bcd\u0b9f\u0bae\u0bc8",
            "\u0c30\u0c40\u0c38\u0c46\u0c1f\u0c4d \u0c1a\u0c47\u0c2f\u0c3f",
            "\u0d2a\u0d41\u0d28\u0d38\u0d1c\u0d4d\u0d1c\u0d2e\u0d3e\u0d15\u0d4d\u0d15\u0d42",
            "\u0a30\u0a40\u0a38\u0a48\u0a71\u0a1f \u0a15\u0a30\u0a4b",
            "\u0b30\u0b3f\u0b38\u0b47\u0b1f\u0b4d\u200c \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41",
            "s\u0131f\u0131rlay\u0131n", "poni\u0161ti", "restableix", "Reinicia", "nulstil", "Genstart",
            "zur\u00fccksetzen", "Neu starten", "l\u00e4htesta", "Taask\u00e4ivita", "restablecer", "Reiniciar",
            "berrezarri", "Berrabiarazi", "i-reset", "I-restart", "setel ulang", "reimposta", "Riavvia", "\u91cd\u7f6e",
            "\u91cd\u542f", "\u30ea\u30bb\u30c3\u30c8", "\u518d\u8d77\u52d5",
            "\u0441\u0431\u0440\u043e\u0441\u0438\u0442\u044c",
            "\u041f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c", "zerar", "Redefinir",
            "r\u00e9initialiser", "Red\u00e9marrer", "anza upya", "simamisha", "Anzisha upya", "Rudisha",
            "atiestat\u012bt", "Restart\u0113t", "nustatyti i\u0161 naujo", "Perkrauti", "null\u00e1z\u00e1s",
            "Vissza\u00e1ll\u00edt", "\u00dajraind\u00edt", "resetten", "Herstarten", "tilbakestill", "boshidan",
            "Qayta tiklash", "Qayta boshlash", "resetuj", "Zresetuj", "Uruchom ponownie", "reseta\u021bi",
            "Reporni\u021bi", "resetova\u0165", "Rivendos", "Rifillo", "Fillo", "ponastavi", "\u00e5terst\u00e4ll",
            "\u00e5teruppta", "Starta om", "\u0111\u1eb7t l\u1ea1i", "Kh\u1edfi \u0111\u1ed9ng l\u1ea1i",
            "s\u0131f\u0131rla", "\u03b5\u03c0\u03b1\u03bd\u03b1\u03c6\u03bf\u03c1\u03ac", "Yeniden Ba\u015flat",
            "\u0395\u03c0\u03b1\u03bd\u03b5\u03ba\u03ba\u03af\u03bd\u03b7\u03c3\u03b7",
            "\u0441\u043a\u0456\u043d\u0443\u0446\u044c",
            "\u041f\u0435\u0440\u0430\u0437\u0430\u043f\u0443\u0441\u0446\u0456\u0446\u044c",
            "\u043d\u0443\u043b\u0438\u0440\u0430\u043d\u0435", "\u0441\u043f\u0438\u0440\u0430\u043d\u0435",
            "\u041d\u0443\u043b\u0438\u0440\u0430\u0439",
            "\u0420\u0435\u0441\u0442\u0430\u0440\u0442\u0438\u0440\u0430\u0439",
            "\u049b\u0430\u043b\u043f\u044b\u043d\u0430 \u043a\u0435\u043b\u0442\u0456\u0440\u0443",
            "\u0440\u0435\u0441\u0435\u0442\u0438\u0440\u0430\u0458",
            "\u0420\u0435\u0441\u0442\u0430\u0440\u0442\u0438\u0440\u0430\u0458",
            "\u0431\u04af\u0433\u0434\u0438\u0439\u0433 \u0446\u044d\u0432\u044d\u0440\u043b\u044d\u0445",
            "\u0441\u043a\u0438\u043d\u0443\u0442\u0438", "\u10e9\u10d0\u10db\u10dd\u10e7\u10e0\u10d0",
            "\u10d2\u10d0\u10d3\u10d0\u10e2\u10d5\u10d8\u10e0\u10d7\u10d5\u10d0", "\u05d0\u05d9\u05e4\u05d5\u05e1",
            "\u0e23\u0e35\u0e40\u0e0b\u0e47\u0e15",
            "\u062f\u0648\u0628\u0627\u0631\u06c1 \u062a\u0631\u062a\u06cc\u0628 \u062f\u06cc\u06ba",
            "\u0628\u0627\u0632\u0646\u0634\u0627\u0646\u06cc", "\u0625\u0639\u0627\u062f\u0629 \u0636\u0628\u0637",
            "\u0986\u09ac\u09be\u09b0 \u09b8\u09c7\u099f \u0995\u09b0\u09c1\u09a8",
            "\u0e99\u0eb1\u0e9a\u0ec3\u0edd\u0ec8",
            "\u1015\u103c\u1004\u103a\u1006\u1004\u103a\u101e\u1010\u103a\u1019\u103e\u1010\u103a\u101b\u1014\u103a",
            "\u1780\u17c6\u178e\u178f\u17cb\u17a1\u17be\u1784\u179c\u17b7\u1789", "\ucd08\uae30\ud654",
            "\u062f\u0648\u0628\u0627\u0631\u06c1 \u0686\u0627\u0644\u0648 \u06a9\u0631\u06cc\u06ba",
            "\u067e\u06be\u0631\u0633\u06cc\u0679", "\u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0636\u0628\u0637",
            "\u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u062a\u0634\u063a\u064a\u0644",
            "\u09b0\u09bf\u09b8\u09c7\u099f", "zur\u00fccks.", "r\u00e9initialis.", "ripristina",
            "\u0e23\u0e35\u0e40\u0e0b\u0e47\u0e17", "s\u0131f\u0131rla",
            "\u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u0438", "mulai ulang")

        /**
         * A narrower companion to pauseLabels. It keeps the pause words but leaves out entries
         * such as "Stop", so a text that says only "Stop" matches pauseLabels but not this list.
         */
        @JvmField
        val pauseLabelsAlt = arrayOf("Pause", "\u0aa5\u0acb\u0aad\u0abe\u0ab5\u0acb",
            "\u092a\u0949\u091c\u093c \u0915\u0930\u0947\u0902",
            "\u092a\u091c \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u0930\u094b\u0915\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u0935\u093f\u0930\u093e\u092e \u0926\u094d\u092f\u093e", "\u0925\u093e\u0902\u092c\u093e",
            "\u0b87\u0b9f\u0bc8\u0ba8\u0bbf\u0bb1\u0bc1\u0ba4\u0bcd\u0ba4\u0bc1",
            "\u0c2a\u0c3e\u0c1c\u0c4d \u0c1a\u0c47\u0c2f\u0c3f",
            "\u0d24\u0d7d\u0d15\u0d4d\u0d15\u0d3e\u0d32\u0d02 \u0d28\u0d3f\u0d7c\u0d24\u0d4d\u0d24\u0d42",
            "\u0a30\u0a4b\u0a15\u0a4b", "\u0b2a\u0b1c\u0b4d\u200d \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41", "durdurun",
            "pauziraj", "pausa", "posa en pausa", "s\u00e6t p\u00e5 pause", "pausieren", "peata", "pausar", "pausatu",
            "i-pause", "jeda", "\u6682\u505c", "\u4e00\u6642\u505c\u6b62",
            "\u043f\u0440\u0438\u043e\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c", "interrompre", "sitisha",
            "aptur\u0113t", "pristabdyti", "sz\u00fcneteltet\u00e9s", "sz\u00fcnet", "pauzeren", "pauze",
            "sett p\u00e5 pause", "pauza", "wstrzymaj", "\u00eentrerupe\u021bi", "pozastavi\u0165", "zaustavitev",
            "t\u1ea1m d\u1eebng", "duraklat", "\u03c0\u03b1\u03cd\u03c3\u03b7",
            "\u043f\u0440\u044b\u043f\u044b\u043d\u0456\u0446\u044c", "\u043f\u0430\u0443\u0437\u0430",
            "\u043a\u0456\u0434\u0456\u0440\u0442\u0443", "\u043f\u0430\u0443\u0437\u0438\u0440\u0430\u0458",
            "\u0442\u04af\u0440 \u0437\u043e\u0433\u0441\u043e\u043e\u0445",
            "\u043f\u0440\u0438\u0437\u0443\u043f\u0438\u043d\u0438\u0442\u0438", "\u10de\u10d0\u10e3\u10d6\u10d0",
            "\u05d4\u05e9\u05d4\u05d4", "\u0e2b\u0e22\u0e38\u0e14\u0e0a\u0e31\u0e48\u0e27\u0e04\u0e23\u0e32\u0e27",
            "\u0645\u0648\u0642\u0648\u0641 \u06a9\u0631\u06cc\u06ba", "\u0645\u06a9\u062b",
            "\u0625\u064a\u0642\u0627\u0641 \u0645\u0624\u0642\u062a", "\u09bf\u09b0\u09be\u09ae \u09a6\u09bf\u09a8",
            "\u0ea2\u0eb8\u0e94\u0e8a\u0ebb\u0ec8\u0ea7\u0e84\u0eb2\u0ea7",
            "\u101b\u1015\u103a\u1010\u1014\u1037\u103a\u101b\u1014\u103a", "\u1795\u17d2\u17a2\u17b6\u1780",
            "\uc77c\uc2dc\uc911\uc9c0", "\u0648\u0642\u0641\u06c1 \u06a9\u0631\u06cc\u06ba", "\uc77c\uc2dc\uc815\uc9c0",
            "\u09ac\u09bf\u09b0\u09a4\u09bf", "\u0935\u093f\u0930\u093e\u092e \u0926\u0947\u0902")

        /**
         * Contains "+", so containsAnyIgnoreCase reports a match for any text that contains a plus
         * sign.
         */
        @JvmField
        val addLabels = arrayOf("Add", "+", "\u0a89\u0aae\u0ac7\u0ab0\u0acb",
            "\u091c\u094b\u0921\u093c\u0947\u0902", "\u0925\u092a\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u091c\u094b\u0921\u093e",
            "\u0ba8\u0bbf\u0bae\u0bbf\u0b9f\u0ba4\u0bcd\u0ba4\u0bc8\u0b9a\u0bcd \u0b9a\u0bc7\u0bb0\u0bcd",
            "\u0c28\u0c3f\u0c2e\u0c3f\u0c37\u0c3e\u0c28\u0c4d\u0c28\u0c3f \u0c1c\u0c4b\u0c21\u0c3f\u0c02\u0c1a\u0c02\u0c21\u0c3f",
            "\u0d12\u0d30\u0d41 \u0d2e\u0d3f\u0d28\u0d3f\u0d31\u0d4d\u0d31\u0d4d \u0d1a\u0d47\u0d7c\u0d15\u0d4d\u0d15\u0d41\u0d15",
            "\u0a2e\u0a3f\u0a70\u0a1f \u0a1c\u0a4b\u0a5c\u0a4b",
            "\u0b2e\u0b3f\u0b28\u0b3f\u0b1f\u0b4d \u0b2f\u0b4b\u0b21\u0b3c\u0b28\u0b4d\u0b24\u0b41",
            "d\u0259qiq\u0259 \u0259lav\u0259 et", "dodajte", "afegeix", "tilf\u00f8j", "hinzuf\u00fcgen", "lisa",
            "agregar", "gehitu", "magdagdag ng", "engadir", "tambah", "aggiungi", "\u589e\u52a01\u5206\u949f",
            "\u5206\u5ef6\u9577", "\u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c", "adicionar", "ajouter",
            "ongeza dakika", "pievienot", "prid\u0117ti", "hozz\u00e1ad\u00e1sa", "toevoegen", "legg til",
            "daqiqa qo\u2018shish", "dodaj", "ad\u0103uga\u021bi", "prida\u0165", "dodajanje", "l\u00e4gg till",
            "th\u00eam", "dakika", "\u03c0\u03c1\u03bf\u03c3\u03b8\u03ae\u03ba\u03b7",
            "\u0434\u0430\u0434\u0430\u0446\u044c", "\u0434\u043e\u0431\u0430\u0432\u044f\u043d\u0435",
            "\u049b\u043e\u0441\u0443", "\u0434\u043e\u0434\u0430\u0458", "\u043d\u044d\u043c\u044d\u0445",
            "\u0434\u043e\u0434\u0430\u0442\u0438",
            "\u10ec\u10e3\u10d7\u10d8\u10e1 \u10d3\u10d0\u10db\u10d0\u10e2\u10d4\u10d1\u10d0",
            "\u05d4\u05d5\u05e1\u05e4\u05ea \u05d3\u05e7\u05d4", "\u0e40\u0e1e\u0e34\u0e48\u0e21",
            "\u0645\u0646\u0679 \u0634\u0627\u0645\u0644 \u06a9\u0631\u06cc\u06ba", "\u062f\u0642\u06cc\u0642\u0647",
            "\u0625\u0636\u0627\u0641\u0629 \u062f\u0642\u064a\u0642\u0629 \u0648\u0627\u062d\u062f\u0629",
            "\u09af\u09cb\u0997 \u0995\u09b0\u09c1\u09a8", "\u0ec0\u0e9e\u0eb5\u0ec8\u0ea1",
            "\u1019\u102d\u1014\u1005\u103a \u1011\u100a\u1037\u103a\u101b\u1014\u103a",
            "\u1794\u1793\u17d2\u1790\u17c2\u1798", "\ucd94\uac00")

        /**
         * Besides start and resume words, this list also contains restart words such as "Riavvia",
         * which makes it broader than startLabels for restart texts.
         */
        @JvmField
        val resumeLabels = arrayOf("Start", "Resume", "\u0aaa\u0acd\u0ab0\u0abe\u0ab0\u0a82\u0aad",
            "\u092a\u094d\u0930\u093e\u0930\u0902\u092d \u0915\u0930\u0947\u0902",
            "\u0938\u0941\u0930\u0941 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u092a\u094d\u0930\u093e\u0930\u0902\u092d \u0915\u0930\u093e",
            "\u0ba4\u0bca\u0b9f\u0b99\u0bcd\u0b95\u0bc1",
            "\u0c2a\u0c4d\u0c30\u0c3e\u0c30\u0c02\u0c2d\u0c3f\u0c02\u0c1a\u0c41",
            "\u0d06\u0d30\u0d02\u0d2d\u0d3f\u0d15\u0d4d\u0d15\u0d42",
            "\u0d2a\u0d41\u0d28\u0d30\u0d3e\u0d30\u0d02\u0d2d\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d15",
            "\u0a2e\u0a41\u0a5c \u0a38\u0a3c\u0a41\u0a30\u0a42 \u0a15\u0a30\u0a4b",
            "\u0b2a\u0b41\u0b23\u0b3f \u0b1a\u0b3e\u0b32\u0b41 \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41", "davam et",
            "nastavi", "repr\u00e8n", "Inicia", "genoptag", "fortsetzen", "starten", "j\u00e4tka", "K\u00e4ivita",
            "alusta", "reanudar", "comenzar", "berrekin", "hasi", "ituloy", "simulan", "continuar", "Iniciar",
            "lanjutkan", "avvia", "riprendi", "mulai", "Riavvia", "\u7ee7\u7eed", "\u5f00\u59cb", "\u518d\u958b",
            "\u958b\u59cb", "\u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c",
            "\u0441\u0442\u0430\u0440\u0442", "\u0412\u043e\u0437\u043e\u0431\u043d\u043e\u0432\u0438\u0442\u044c",
            "retomar", "reprendre", "d\u00e9marrer", "endelea", "ats\u0101kt", "s\u0101kt", "atnaujinti",
            "prad\u0117ti", "T\u0119sti", "folytat\u00e1s", "ind\u00edt\u00e1s", "Folytat", "Ind\u00edt", "hervatten",
            "gjenoppta", "davom ettirish", "Boshlash", "wzn\u00f3w", "relua\u021bi", "porni\u021bi", "Starta\u021bi",
            "pokra\u010dova\u0165", "spusti\u0165", "Rifillo", "Fillo", "nadaljuj", "pokreni", "za\u010dni",
            "\u00e5teruppta", "ti\u1ebfp t\u1ee5c", "B\u1eaft \u0111\u1ea7u", "devam ettir",
            "\u03c3\u03c5\u03bd\u03ad\u03c7\u03b9\u03c3\u03b7", "\u0388\u03bd\u03b1\u03c1\u03be\u03b7",
            "\u0443\u0437\u043d\u0430\u0432\u0456\u0446\u044c",
            "\u0437\u0430\u043f\u0443\u0441\u0446\u0456\u0446\u044c",
            "\u0410\u0434\u043d\u0430\u0432\u0456\u0446\u044c",
            "\u0432\u044a\u0437\u043e\u0431\u043d\u043e\u0432\u044f\u0432\u0430\u043d\u0435",
            "\u0412\u044a\u0437\u043e\u0431\u043d\u043e\u0432\u0438",
            "\u0436\u0430\u043b\u0493\u0430\u0441\u0442\u044b\u0440\u0443", "\u0431\u0430\u0441\u0442\u0430\u0443",
            "\u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438",
            "\u04af\u0440\u0433\u044d\u043b\u0436\u043b\u04af\u04af\u043b\u044d\u0445",
            "\u0432\u0456\u0434\u043d\u043e\u0432\u0438\u0442\u0438",
            "\u10d2\u10d0\u10d2\u10e0\u10eb\u10d4\u10da\u10d4\u10d1\u10d0",
            "\u10d3\u10d0\u10ec\u10e7\u10d4\u10d1\u10d0", "\u05d4\u05de\u05e9\u05da",
            "\u0e14\u0e33\u0e40\u0e19\u0e34\u0e19\u0e01\u0e32\u0e23\u0e15\u0e48\u0e2d",
            "\u062f\u0648\u0628\u0627\u0631\u06c1 \u0634\u0631\u0648\u0639 \u06a9\u0631\u06cc\u06ba",
            "\u0627\u0632\u0633\u0631\u06af\u06cc\u0631\u06cc", "\u0627\u0633\u062a\u0626\u0646\u0627\u0641",
            "\u09aa\u09c1\u09a8\u0983\u09b8\u09c2\u099a\u09a8\u09be", "\u0eaa\u0eb7\u0e9a\u0e95\u0ecd\u0ec8",
            "\u1015\u103c\u1014\u103a\u1006\u1000\u103a\u101c\u102f\u1015\u103a\u101b\u1014\u103a",
            "\u1794\u1793\u17d2\u178f", "\ub2e4\uc2dc \uc2dc\uc791",
            "\u062f\u0648\u0628\u0627\u0631\u06c1 \u0686\u0627\u0644\u0648 \u06a9\u0631\u06cc\u06ba",
            "\u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u062a\u0634\u063a\u064a\u0644", "\uacc4\uc18d",
            "s\u00fcrd\u00fcr", "yeniden ba\u015flat", "\u043f\u0440\u043e\u0434\u043e\u0432\u0436\u0438\u0442\u0438",
            "\u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u0438",
            "\u09aa\u09c1\u09a8\u09b0\u09be\u09b0\u09ae\u09cd\u09ad",
            "\u092b\u093f\u0930 \u0936\u0941\u0930\u0942 \u0915\u0930\u0947\u0902")

        /**
         * Matched as substrings like the other lists, so a title such as "Stopwatch 2" still hits
         * "stopwatch" regardless of case.
         */
        @JvmField
        val stopwatchLabels = arrayOf("stopwatch", "\u0ab8\u0acd\u0a9f\u0acb\u0aaa\u0ab5\u0acb\u0a9a",
            "\u0938\u094d\u091f\u0949\u092a\u0935\u0949\u091a", "\u0938\u094d\u091f\u092a\u0935\u093e\u091a",
            "\u0ba8\u0bbf\u0bb1\u0bc1\u0ba4\u0bcd\u0ba4\u0bb3\u0bb5\u0bbf",
            "\u0c38\u0c4d\u0c1f\u0c3e\u0c2a\u0c4d \u0c35\u0c3e\u0c1a\u0c4d",
            "\u0d38\u0d4d\u0d31\u0d4d\u0d31\u0d47\u0d3e\u0d2a\u0d4d\u0d2a\u0d4d\u0d35\u0d3e\u0d1a\u0d4d\u0d1a\u0d4d",
            "\u0a38\u0a1f\u0a4c\u0a2a\u0a35\u0a3e\u0a1a", "\u0b37\u0b4d\u0b1f\u0b2a\u0b4d\u0b71\u0b3e\u0b1a\u0b4d",
            "Kronometre", "\u0160toperica", "Cron\u00f2metre", "Stopur", "Stoppuhr", "Stopper", "Cron\u00f3metro",
            "Kronometroa", "Cronometro", "\u79d2\u8868", "\u30b9\u30c8\u30c3\u30d7\u30a6\u30a9\u30c3\u30c1",
            "\u0421\u0435\u043a\u0443\u043d\u0434\u043e\u043c\u0435\u0440", "Cron\u00f4metro", "Chronom\u00e8tre",
            "Saa ya kusimamisha", "Hronometrs", "Chronometras", "Stopper\u00f3ra", "Jam randik", "Stoppeklokke",
            "Sekundomer", "Stoper", "Cronometru", "Kronomet\u00ebr", "Stopky", "\u0160toparica",
            "\u0428\u0442\u043e\u043f\u0435\u0440\u0438\u0446\u0430", "Sekuntikello", "Stoppur",
            "\u0110\u1ed3ng h\u1ed3 b\u1ea5m gi\u1edd", "\u03a7\u03c1\u03bf\u03bd\u03cc\u03bc\u03b5\u03c4\u03c1\u03bf",
            "\u0421\u0435\u043a\u0443\u043d\u0434\u0430\u043c\u0435\u0440",
            "\u0425\u0440\u043e\u043d\u043e\u043c\u0435\u0442\u044a\u0440",
            "\u0421\u0435\u043a\u0443\u043d\u0434\u043e\u043c\u0456\u0440",
            "\u10ec\u10d0\u10db\u10d6\u10dd\u10db\u10d8",
            "\u0dc3\u0dca\u0da7\u0ddc\u0db4\u0dca \u0dc0\u0ddc\u0da0\u0dca", "\u05e1\u05d8\u05d5",
            "\u0e19\u0e32\u0e2c\u0e34\u0e01\u0e32\u0e08\u0e31\u0e1a\u0e40\u0e27\u0e25\u0e32",
            "\u0627\u0633\u0679\u0627\u067e \u0648\u0627\u0686",
            "\u0633\u0627\u0639\u0629 \u0627\u0644\u0625\u064a\u0642\u0627\u0641",
            "\u06a9\u0631\u0646\u0648\u0645\u062a\u0631", "\u09b8\u09cd\u099f\u09aa\u0993\u09af\u09bc\u09be\u099a",
            "\u0ec2\u0ea1\u0e87\u0e88\u0eb1\u0e9a\u0ec0\u0ea7\u0ea5\u0eb2",
            "\u1005\u1010\u1031\u102c\u1037\u1015\u103a\u101d\u1015\u103a\u1001\u103b\u103a",
            "\u1793\u17b6\u17a1\u17b7\u1780\u17b6\u1794\u1789\u17d2\u1788\u1794\u17cb", "\uc2a4\ud1b1\uc6cc\uce58")

        /**
         * "timer" is the first entry, so any English text containing those letters in sequence,
         * with any casing, matches this list.
         */
        @JvmField
        val timerLabels = arrayOf("timer", "\u0a9f\u0abe\u0a88\u0aae\u0ab0", "\u091f\u093e\u0907\u092e\u0930",
            "\u0b9f\u0bc8\u0bae\u0bb0\u0bcd", "\u0c1f\u0c48\u0c2e\u0c30\u0c4d", "\u0d1f\u0d48\u0d2e\u0d7c",
            "\u0a1f\u0a3e\u0a08\u0a2e\u0a30", "\u0b1f\u0b3e\u0b07\u0b2e\u0b30\u0b4d", "Taymer", "Tajmer",
            "Temporitzador", "Taimer", "Temporizador", "Tenporizadorea", "\u5b9a\u65f6\u5668",
            "\u30bf\u30a4\u30de\u30fc", "\u0422\u0430\u0439\u043c\u0435\u0440", "Minuteur", "Kipima muda", "Taimeris",
            "Laikmatis", "Id\u0151z\u00edt\u0151", "Pemasa", "Tijdklok", "Tidtaker", "Taymer", "Minutnik",
            "Temporizator", "Koh\u00ebmat\u00ebs", "\u010casova\u010d", "\u010casovnik",
            "\u0422\u0430\u0458\u043c\u0435\u0440", "Ajastin", "H\u1eb9n gi\u1edd", "Zamanlay\u0131c\u0131",
            "\u03a7\u03c1\u03bf\u03bd\u03bf\u03b4\u03b9\u03b1\u03ba\u03cc\u03c0\u03c4\u03b7\u03c2",
            "\u0422\u0430\u0439\u043c\u0435\u0440", "\u0422\u0430\u0458\u043c\u0435\u0440",
            "\u10e2\u10d0\u10d8\u10db\u10d4\u10e0\u10d8", "\u0da7\u0dba\u0dd2\u0db8\u0dbb\u0dba",
            "\u05d8\u05d9\u05d9\u05de\u05e8",
            "\u0e40\u0e04\u0e23\u0e37\u0e48\u0e2d\u0e07\u0e15\u0e31\u0e49\u0e07\u0e40\u0e27\u0e25\u0e32",
            "\u0679\u0627\u0626\u0645\u0631", "\u0645\u0624\u0642\u062a", "\u062a\u0627\u06cc\u0645\u0631",
            "\u099f\u09be\u0987\u09ae\u09be\u09b0",
            "\u0ec2\u0ea1\u0e87\u0e95\u0eb1\u0ec9\u0e87\u0ec0\u0ea7\u0ea5\u0eb2",
            "\u1010\u102d\u102f\u1004\u103a\u1019\u102c",
            "\u17a7\u1794\u1780\u179a\u178e\u17cd\u1780\u17c6\u178e\u178f\u17cb\u1796\u17c1\u179b\u179c\u17c1\u179b\u17b6",
            "\ud0c0\uc774\uba38")

        /** Alarm titles; a clock app's default channel carrying one of these is no stopwatch. */
        @JvmField
        val alarmLabels = arrayOf("alarm", "Alarme", "Alarma", "Wecker", "R\u00e9veil", "Sveglia", "Despertador",
            "Wekker", "Budzik", "\u0411\u0443\u0434\u0438\u043b\u044c\u043d\u0438\u043a", "\u00c7alar saat",
            "\u0905\u0932\u093e\u0930\u094d\u092e", "\u95f9\u949f", "\u9b27\u9418", "\u30a2\u30e9\u30fc\u30e0",
            "\uc54c\ub78c", "\u0645\u0646\u0628\u0647", "\u0e19\u0e32\u0e2c\u0e34\u0e01\u0e32\u0e1b\u0e25\u0e38\u0e01")

        /**
         * Single-letter entries "h" and "g" match a great deal under substring search. For
         * example, containsAnyIgnoreCase("Settings", hourLabels) is true through "g". "jam" and
         * "giờ" each appear twice.
         */
        @JvmField
        val hourLabels = arrayOf("h", "\u6642\u9593", "heure", "\u0447", "ora", "\u5c0f\u65f6",
            "\u0e0a\u0e31\u0e48\u0e27\u0e42\u0e21\u0e07", "gi\u1edd", "soat", "saa", "jam", "godzina", "uur", "godz",
            "or\u00eb", "\u03ce\u03c1\u03b1", "\u10e1\u10d7", "\uc2dc\uac04", "g", "\u0433\u043e\u0434",
            "\u0e0a\u0e21.", "\u0918\u0902\u091f\u093e", "\u0633\u0627\u0639\u0629", "\u0998\u09a3\u09cd\u099f\u09be",
            "\u1014\u102c\u101b\u102e", "jam", "\u0633\u0627\u0639\u062a", "\u06af\u06be\u0646\u0679\u06c1", "gi\u1edd",
            "\u0998", "\u05e9\u05e2", "\u0918\u0902")

        /**
         * "m" and "M" are the same entry under ignoreCase. The one-letter "m" and "p" match any
         * text containing those letters.
         */
        @JvmField
        val minuteLabels = arrayOf("m", "\u5206", "M", "minuti", "minute", "minuta", "\u0e19\u0e32\u0e17\u0e35",
            "ph\u00fat", "minuto", "dak", "min", "\u03bb", "\u043c\u0438\u043d", "\u10ec\u10d7", "\ubd84", "p",
            "\u0445\u0432", "\u0e19.", "\u062f\u0642\u064a\u0642\u0629", "\u09ae\u09bf\u09a8\u09bf\u099f",
            "\u1019\u102d\u1014\u1005\u103a", "\u092e\u093f\u0928\u091f", "\u062f\u0642\u06cc\u0642\u0647", "menit",
            "\u0645\u0646\u0679", "ph\u00fat", "\u09ae\u09bf", "\u05d3\u05e7", "\u092e\u093f")

        /**
         * Shares "g" with hourLabels, so a text containing "g" matches both unit lists. "s" and
         * "d" make this list match most Latin-script text.
         */
        @JvmField
        val secondLabels = arrayOf("s", "\u79d2", "\u0441", "secondi", "\u0e27\u0e34\u0e19\u0e32\u0e17\u0e35",
            "gi\u00e2y", "sek", "sekunda", "\u10ec\u10db", "\ucd08", "g", "\u0e27.", "secondo",
            "\u062b\u0627\u0646\u064a\u0629", "\u09b8\u09c7\u0995\u09c7\u09a8\u09cd\u09a1",
            "\u1005\u1000\u1039\u1000\u1014\u1037\u103a", "\u062b\u0627\u0646\u06cc\u0647", "seconde",
            "\u0938\u0947\u0915\u0902\u0921", "detik", "\u0633\u06cc\u06a9\u0646\u0688", "gi\u00e2y", "d", "\u062b",
            "\u09b8\u09c7", "\u05e9\u05e0", "\u0938\u0947")

        /**
         * The widest action list. It holds reset, restart, cancel, stop, dismiss and silence words
         * together, so a text that matches resetLabels or many pauseLabels entries usually matches
         * here as well.
         */
        @JvmField
        val dismissLabels = arrayOf("Restart", "Reset", "cancel", "Stop", "Dismiss", "silence",
            "\u0ab0\u0ac0\u0ab8\u0ac7\u0a9f", "\u0ab0\u0aa6 \u0a95\u0ab0\u0acb",
            "\u0aa6\u0ac2\u0ab0 \u0a95\u0ab0\u0acb", "\u0930\u0940\u0938\u0947\u091f \u0915\u0930\u0947\u0902",
            "\u0930\u0926\u094d\u0926 \u0915\u0930\u0947\u0902",
            "\u0916\u093e\u0930\u093f\u091c \u0915\u0930\u0947\u0902", "\u0925\u093e\u0902\u092c\u0935\u093e",
            "\u092e\u094c\u0928",
            "\u092a\u0941\u0928\u0903\u0938\u0947\u091f \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u0930\u0926\u094d\u0926 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u0916\u093e\u0930\u0947\u091c \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u0930\u0940\u0938\u0947\u091f \u0915\u0930\u093e", "\u0930\u0926\u094d\u0926 \u0915\u0930\u093e",
            "\u0928\u0915\u093e\u0930\u093e", "\u0bae\u0bc0\u0b9f\u0bcd\u0b9f\u0bae\u0bc8",
            "\u0bb0\u0ba4\u0bcd\u0ba4\u0bc1 \u0b9a\u0bc6\u0baf\u0bcd",
            "\u0ba8\u0bbf\u0bb0\u0bbe\u0b95\u0bb0\u0bbf\u0b95\u0bcd\u0b95",
            "\u0c06\u0c2a\u0c3f\u0c35\u0c47\u0c2f\u0c3f",
            "\u0d2a\u0d41\u0d28\u0d38\u0d1c\u0d4d\u0d1c\u0d2e\u0d3e\u0d15\u0d4d\u0d15\u0d42",
            "\u0d28\u0d3f\u0d30\u0d4d\u0d24\u0d4d\u0d24\u0d41\u0d15",
            "\u0a30\u0a40\u0a38\u0a48\u0a71\u0a1f \u0a15\u0a30\u0a4b", "\u09ac\u09be\u09a4\u09bf\u09b2",
            "\u0b30\u0b3f\u0b38\u0b47\u0b1f\u0b4d \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41",
            "\u0b2c\u0b28\u0b4d\u0b26 \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41", "s\u0131f\u0131rlay\u0131n",
            "dayand\u0131r", "S\u0259ssizlik", "R\u0259dd et", "L\u0259\u011fv et", "ba\u015fla", "poni\u0161ti",
            "zaustavi", "Otka\u017ei", "Odbaci", "Ti\u0161ina", "atura", "restableix", "Reinicia", "Cancel\u00b7la",
            "Descarta", "Silenci", "nulstil", "Genstart", "Annuller", "Afvis", "Stilhed", "zur\u00fccksetzen",
            "anhalten", "Stille", "Verwerfen", "Abbrechen", "Neu starten", "l\u00e4htesta", "peata", "Taask\u00e4ivita",
            "T\u00fchista", "H\u00fclga", "Vaiki", "restablecer", "detener", "Silencio", "Descartar", "Cancelar",
            "Reiniciar", "berrezarri", "gelditu", "Utzi", "Berrabiarazi", "Baztertu", "Isildu", "i-reset", "ihinto",
            "Katahimikan", "I-dismiss", "Kanselahin", "I-restart", "deter", "Desbotar", "Silenciar", "Berhenti",
            "hentikan", "setel ulang", "Heningkan", "Singkirkan", "Batalkan", "Atur ulang", "Mulai ulang", "Batal",
            "reimposta", "interrompi", "Silenzia", "Ignora", "Annulla", "\u91cd\u7f6e", "\u505c\u6b62", "\u91cd\u542f",
            "\u53d6\u6d88", "\u89e3\u6563", "\u9759\u97f3", "\u30ea\u30bb\u30c3\u30c8", "\u518d\u8d77\u52d5",
            "\u30ad\u30e3\u30f3\u30bb\u30eb", "\u89e3\u9664", "\u30b5\u30a4\u30ec\u30f3\u30b9",
            "\u0441\u0431\u0440\u043e\u0441\u0438\u0442\u044c", "\u0441\u0442\u043e\u043f",
            "\u0422\u0438\u0448\u0438\u043d\u0430", "\u041e\u0442\u043a\u043b\u043e\u043d\u0438\u0442\u044c",
            "\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c",
            "\u041f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c", "zerar", "parar",
            "Redefinir", "Cancelar", "Dispensar", "Silenciar", "r\u00e9initialiser", "arr\u00eater", "Silence",
            "Rejeter", "Annuler", "Red\u00e9marrer", "anza upya", "simamisha", "Anzisha upya", "Ghairi", "Kataa",
            "Nyanyamaza", "Rudisha", "aptur\u0113t", "atiestat\u012bt", "Klusums", "Noraid\u012bt", "Atcelt",
            "Restart\u0113t", "nustatyti i\u0161 naujo", "stabdyti", "Perkrauti", "At\u0161aukti", "Atmesti", "Tyla",
            "null\u00e1z\u00e1s", "le\u00e1ll\u00edt\u00e1s", "Csend", "Elvet", "M\u00e9gsem", "Vissza\u00e1ll\u00edt",
            "\u00dajraind\u00edt", "resetten", "stoppen", "Stilte", "Afwijzen", "Annuleren", "Herstarten",
            "tilbakestill", "boshidan", "Sukunat", "Rad etish", "Bekor qilish", "Qayta tiklash", "Qayta boshlash",
            "resetuj", "Cisza", "Odrzu\u0107", "Anuluj", "Zresetuj", "Uruchom ponownie", "reseta\u021bi", "opri\u021bi",
            "Lini\u0219te", "Respinge\u021bi", "Anula\u021bi", "Reporni\u021bi", "resetova\u0165", "zastavi\u0165",
            "Heshtje", "Refuzo", "Anulo", "Rivendos", "Rifillo", "ponastavi", "ustavi", "Ti\u0161ina", "Zavrni",
            "Prekli\u010di", "\u00e5terst\u00e4ll", "stopp", "Avbryt", "Avf\u00e4rda", "Tystnad",
            "\u0111\u1eb7t l\u1ea1i", "Im l\u1eb7ng", "B\u1ecf qua", "H\u1ee7y", "Kh\u1edfi \u0111\u1ed9ng l\u1ea1i",
            "s\u0131f\u0131rla", "durdur", "Sessize al", "Reddet", "\u0130ptal et", "Yeniden Ba\u015flat", "\u0130ptal",
            "\u03b5\u03c0\u03b1\u03bd\u03b1\u03c6\u03bf\u03c1\u03ac", "\u03b4\u03b9\u03b1\u03ba\u03bf\u03c0\u03ae",
            "\u03a3\u03b9\u03c9\u03c0\u03ae", "\u0391\u03c0\u03bf\u03c1\u03c1\u03af\u03c8\u03c4\u03b5",
            "\u0391\u03ba\u03cd\u03c1\u03c9\u03c3\u03b7",
            "\u0395\u03c0\u03b1\u03bd\u03b5\u03ba\u03ba\u03af\u03bd\u03b7\u03c3\u03b7",
            "\u041e\u0442\u043c\u0435\u043d\u0430", "\u0441\u043f\u044b\u043d\u0456\u0446\u044c",
            "\u0441\u043a\u0456\u043d\u0443\u0446\u044c", "\u0426\u0456\u0448\u044b\u043d\u044f",
            "\u0410\u0434\u0445\u0456\u043b\u0456\u0446\u044c", "\u0410\u0434\u043c\u044f\u043d\u0456\u0446\u044c",
            "\u041f\u0435\u0440\u0430\u0437\u0430\u043f\u0443\u0441\u0446\u0456\u0446\u044c",
            "\u043d\u0443\u043b\u0438\u0440\u0430\u043d\u0435", "\u0441\u043f\u0438\u0440\u0430\u043d\u0435",
            "\u041e\u0442\u0445\u0432\u044a\u0440\u043b\u0438", "\u041e\u0442\u043c\u0435\u043d\u0438",
            "\u041d\u0443\u043b\u0438\u0440\u0430\u0439",
            "\u0420\u0435\u0441\u0442\u0430\u0440\u0442\u0438\u0440\u0430\u0439",
            "\u049b\u0430\u043b\u043f\u044b\u043d\u0430 \u043a\u0435\u043b\u0442\u0456\u0440\u0443",
            "\u0442\u043e\u049b\u0442\u0430\u0442\u0443", "\u04ae\u043d\u0441\u0456\u0437\u0434\u0456\u043a",
            "\u0416\u04af\u0439\u0435\u0434\u0435\u043d", "\u0411\u0430\u0441 \u0442\u0430\u0440\u0442\u0443",
            "\u0440\u0435\u0441\u0435\u0442\u0438\u0440\u0430\u0458", "\u0437\u0430\u043f\u0440\u0438",
            "\u041e\u0442\u0444\u0440\u043b\u0438", "\u041e\u0442\u043a\u0430\u0436\u0438",
            "\u0420\u0435\u0441\u0442\u0430\u0440\u0442\u0438\u0440\u0430\u0458",
            "\u0431\u04af\u0433\u0434\u0438\u0439\u0433 \u0446\u044d\u0432\u044d\u0440\u043b\u044d\u0445",
            "\u0437\u043e\u0433\u0441\u043e\u043e\u0445", "\u0441\u043a\u0438\u043d\u0443\u0442\u0438",
            "\u0437\u0443\u043f\u0438\u043d\u0438\u0442\u0438", "\u10e9\u10d0\u10db\u10dd\u10e7\u10e0\u10d0",
            "\u10e8\u10d4\u10e9\u10d4\u10e0\u10d4\u10d1\u10d0", "\u10e1\u10d8\u10e9\u10e3\u10db\u10d4",
            "\u10d2\u10d0\u10e3\u10e5\u10db\u10d4\u10d1\u10d0", "\u10d2\u10d0\u10e3\u10e5\u10db\u10d4\u10d1\u10d0",
            "\u10d2\u10d0\u10d3\u10d0\u10e2\u10d5\u10d8\u10e0\u10d7\u10d5\u10d0", "\u05d0\u05d9\u05e4\u05d5\u05e1",
            "\u05e2\u05e6\u05d5\u05e8", "\u0e23\u0e35\u0e40\u0e0b\u0e47\u0e15", "\u0e2b\u0e22\u0e38\u0e14",
            "\u062f\u0648\u0628\u0627\u0631\u06c1 \u062a\u0631\u062a\u06cc\u0628 \u062f\u06cc\u06ba",
            "\u0631\u0648\u06a9\u06cc\u06ba", "\u0628\u0627\u0632\u0646\u0634\u0627\u0646\u06cc",
            "\u062a\u0648\u0642\u0641", "\u0625\u0639\u0627\u062f\u0629 \u0636\u0628\u0637",
            "\u0625\u064a\u0642\u0627\u0641", "\u0625\u0644\u063a\u0627\u0621",
            "\u0986\u09ac\u09be\u09b0 \u09b8\u09c7\u099f \u0995\u09b0\u09c1\u09a8", "\u09a5\u09be\u09ae\u09be\u09a8",
            "\u0e99\u0eb1\u0e9a\u0ec3\u0edd\u0ec8", "\u0ea2\u0eb8\u0e94",
            "\u1015\u103c\u1004\u103a\u1006\u1004\u103a\u101e\u1010\u103a\u1019\u103e\u1010\u103a\u101b\u1014\u103a",
            "\u101b\u1015\u103a\u1010\u1014\u1037\u103a\u101b\u1014\u103a",
            "\u1015\u101a\u103a\u1016\u103b\u1000\u103a",
            "\u1780\u17c6\u178e\u178f\u17cb\u17a1\u17be\u1784\u179c\u17b7\u1789", "\u1788\u1794\u17cb", "\ucde8\uc18c",
            "\ucd08\uae30\ud654", "\uc911\uc9c0", "\u0644\u063a\u0648", "\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01",
            "\u0421\u043a\u0430\u0441\u0443\u0432\u0430\u0442\u0438",
            "\u0645\u0646\u0633\u0648\u062e \u06a9\u0631\u06cc\u06ba", "d\u1eebng", "i\u0307ptal et",
            "\u05d1\u05d9\u05d8\u05d5\u05dc")

        @JvmField
        val POOL = ObjectPool(5)

        /**
         * The platform theme attribute sits at index 0 and the app's own theme attribute at index
         * 1.
         */
        @JvmField
        val THEMED_CONTEXT_ATTRS = intArrayOf(android.R.attr.theme, R.attr.theme)

        @JvmField
        val THEME_OVERLAY = intArrayOf(R.attr.materialThemeOverlay)

        /**
         * True only while an unexpired gate record exists for the BluetoothActivity target. A
         * record for that target that has expired or lacks a timestamp is deleted as a side
         * effect, so this read can also write.
         */
        @JvmStatic
        fun isAuthorizationPending(context: Context): Boolean {
            // Mode 0 is Context.MODE_PRIVATE. launchPermissionGate and clearPendingAuthorization
            // open the same file.
            val prefs = context.getSharedPreferences("cook_feature_authorization_gate", 0)
            // A missing key reads as the empty default, which never equals the component name. In
            // that case the method returns false and leaves the file untouched.
            if ("com.zentenix.notchscreenview.activity.BluetoothActivity" != prefs.getString("pending_target", "")) return false
            // A missing timestamp reads as 0. That fails the createdAt > 0 test below, so the
            // record is treated as expired and cleared.
            val createdAt = prefs.getLong("pending_at", 0L)
            // A pending request stays valid for 30 minutes.
            if (createdAt > 0L && System.currentTimeMillis() - createdAt <= 1800000L) {
                // A negative age also passes this test. That happens if the system clock was set
                // back after pending_at was written.
                return true
            }
            // The target already matched above, so clearPendingAuthorization really removes both
            // keys here. The next call then returns false at the target check.
            clearPendingAuthorization(context)
            return false
        }

        /**
         * Must run on the main thread. It is idempotent for the same owner and rejects a second,
         * different owner until releaseOrientation has cleared the first.
         */
        @JvmStatic
        fun claimOrientation(owner: NativeWindowOwner) {
            // check throws IllegalStateException when called off the main thread, before any field
            // is read.
            check(Looper.myLooper() == Looper.getMainLooper()) { "Orientation ownership requires the main thread" }
            // Both requireNonNull calls throw NullPointerException with the given message. An
            // owner missing its service or configuration is never stored.
            Objects.requireNonNull(owner.service, "actual service")
            Objects.requireNonNull(owner.configuration, "actual display configuration")
            val existing = orientationOwner
            // The identity comparison (===) makes a repeated claim by the same instance a no-op.
            // An equal but distinct instance still counts as a different owner.
            if (existing === owner) return
            // Any other existing owner throws IllegalStateException. The caller must call
            // releaseOrientation with that owner's service first.
            check(existing == null) { "Release the previous orientation owner first" }
            orientationOwner = owner
        }

        /**
         * Returns the intercepted form of a ContinuationImpl and caches it in the intercepted
         * field. Later calls return the same object without resolving the context again.
         */
        @JvmStatic
        fun interceptContinuation(continuation: Continuation): Continuation {
            // Anything that is not a ContinuationImpl skips the cache and is returned unchanged at
            // the end.
            val impl = continuation as? ContinuationImpl
            if (impl != null) {
                val intercepted = impl.intercepted
                // Only the first call for a given impl resolves the interceptor. After that,
                // intercepted is non-null and is returned directly.
                if (intercepted == null) {
                    // ctx!! throws NullPointerException when the impl has no context. When the
                    // context holds no interceptor element, the impl itself becomes its own
                    // intercepted continuation.
                    val element = impl.ctx!!.resolve(InterceptorKeys.INTERCEPTOR) as InterceptorElement?
                    val result: Continuation = if (element != null) {
                        ReusableDispatchContinuation(element as DispatchingContext, impl)
                    } else {
                        impl
                    }
                    // Caching the impl itself in the no-interceptor case also marks it as
                    // resolved, so the lookup is not repeated.
                    impl.intercepted = result
                    return result
                }
                return intercepted
            }
            return continuation
        }

        @JvmStatic
        fun isNotchGeometryKey(key: String?): Boolean {
            // These are the four keys that describeNotchGeometry reads from its first preferences
            // file. A null key returns false, because the literals are on the left of each
            // equality test.
            return "notchWidth" == key || "notchHeight" == key || "x_coordinate" == key || "y_coordinate" == key
        }

        @JvmStatic
        fun lerp(a: Float, b: Float, t: Float): Float = (b - a) * t + a

        @JvmStatic
        fun easeInOut(t: Float): Float {
            // t is clamped to 0..1 first, then cos((t + 1)π)/2 + 0.5 is computed. t = 0 gives
            // cos(π) = -1, so 0. t = 0.5 gives cos(1.5π) = 0, so 0.5. t = 1 gives cos(2π) = 1, so
            // 1. Inputs outside 0..1 stay at 0 or 1.
            return (Math.cos((Math.max(0.0f, Math.min(1.0f, t)) + 1.0f) * 3.141592653589793) / 2.0 + 0.5).toFloat()
        }

        @JvmStatic
        fun isReturningFromPermission(activity: Activity): Boolean {
            // Checks the extra that launchPermissionGate puts on the PermissionActivity intent. A
            // null intent or a missing extra compares unequal and returns false.
            return "com.zentenix.notchscreenview.activity.BluetoothActivity" ==
                activity.intent?.getStringExtra("cook_permission_return_component")
        }

        /**
         * Delegates to OkHttp's CacheControl.parse, which reads the cache directives from the
         * given headers.
         */
        @JvmStatic
        fun parseCacheControl(headers: Headers): CacheControl = CacheControl.parse(headers)

        /**
         * Reads a font's OpenType table directory, finds the 'meta' table and returns a
         * MetadataList positioned on the first data map whose tag is one of the two accepted
         * values. Directory offsets are used as absolute indices into the buffer, so the font must
         * start at index 0. Throws IOException when there are more than 100 tables, no 'meta'
         * table, or no accepted data map.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun readMetadata(buffer: MappedByteBuffer): MetadataList {
            // The duplicate has its own position and byte order, so the caller's buffer keeps its
            // position whether this method returns or throws.
            val view = buffer.duplicate()
            view.order(ByteOrder.BIG_ENDIAN)
            // Skips the 4-byte version field of the font header, which the code does not check.
            view.position(view.position() + 4)
            // The table count is an unsigned 16-bit value. Masking with 0xffff turns a raw short
            // of -1 into 65535, which the limit below then rejects.
            val tableCount = view.getShort().toInt() and 0xffff
            if (tableCount > 100) {
                throw IOException("Cannot read metadata.")
            }
            // Skips the three remaining 16-bit header fields, leaving the position on the first
            // 16-byte table record.
            view.position(view.position() + 6)
            var groupIndex = 0
            var tableIndex = 0
            var metaOffset: Long
            // Look for the 'meta' table in the font's table directory.
            while (true) {
                if (tableIndex >= tableCount) {
                    metaOffset = -1L
                    break
                }
                // Each table record is a tag, a checksum, an offset and a length. The checksum and
                // length are skipped, so every pass advances 16 bytes.
                val tag = view.getInt()
                view.position(view.position() + 4)
                metaOffset = view.getInt().toLong() and 0xffffffffL
                view.position(view.position() + 4)
                // A matching tag ends the loop with metaOffset already set. Any real offset is an
                // unsigned value of at least 0, so -1 serves as the "not found" marker.
                if (1835365473 == tag) {
                    break
                }
                tableIndex++
            }
            if (metaOffset != -1L) {
                // Moving by the difference between metaOffset and the current position lands
                // exactly on metaOffset, which again assumes the font begins at index 0.
                val skip = (metaOffset - view.position()).toInt()
                view.position(view.position() + skip)
                // Skips the first 12 bytes of the metadata table header, leaving the position on
                // the 32-bit count of data maps.
                view.position(view.position() + 12)
                val groupCount = view.getInt().toLong() and 0xffffffffL
                // Each data map is 12 bytes: a tag, an offset from the start of the table, and a
                // length.
                while (groupIndex < groupCount) {
                    val groupTag = view.getInt()
                    val dataOffset = view.getInt().toLong() and 0xffffffffL
                    // The length is read and discarded only so the next iteration starts on the
                    // next 12-byte map.
                    view.getInt()
                    // Maps with any other tag are skipped. The first map with either accepted tag
                    // wins, even if both tags are present.
                    if (1164798569 != groupTag && 1701669481 != groupTag) {
                        groupIndex++
                        continue
                    }
                    // Map offsets are relative to the metadata table. With the table at 1000 and a
                    // dataOffset of 40, the flatbuffer root is read at 1040.
                    view.position((dataOffset + metaOffset).toInt())
                    // From here the payload is a little-endian flatbuffer; the int at the current
                    // position is the offset from that position to the root table.
                    return MetadataList.getRootAsMetadataList(view)
                }
            }
            // Reached when no table matched, when no map had an accepted tag, or when the map
            // count is 0.
            throw IOException("Cannot read metadata.")
        }

        /**
         * Joins eight stored position values and the cutout bounds into one colon-separated
         * signature. With every preference at its default and no cutout, the result is
         * "0:15:0:0:0:15:0:15:unavailable".
         */
        @JvmStatic
        fun describeNotchGeometry(context: Context): String {
            // Mode 4 is Context.MODE_MULTI_PROCESS. The second file uses MODE_PRIVATE.
            val prefs = context.getSharedPreferences("mySmartPreference", 4)
            val timePrefs = context.getSharedPreferences("time_pref_key", 0)
            val cutout = CallLabels.readCutout(context, null)
            // The y values default to 15 and the x, width and height values default to 0. The
            // builder ends with a colon, so the cutout text is always appended as the ninth field.
            val builder = StringBuilder().append(prefs.getInt("x_coordinate", 0)).append(":")
                .append(prefs.getInt("y_coordinate", 15)).append(":")
                .append(prefs.getInt("notchWidth", 0)).append(":")
                .append(prefs.getInt("notchHeight", 0)).append(":")
                .append(timePrefs.getInt("Notch_position_X_For_camera", 0)).append(":")
                .append(timePrefs.getInt("Notch_position_Y_For_camera", 15)).append(":")
                .append(timePrefs.getInt("Notch_position_X_For_camera_unfold", 0)).append(":")
                .append(timePrefs.getInt("Notch_position_Y_For_camera_unfold", 15)).append(":")
            // Without a cutout the last field is the word "unavailable". Otherwise it is
            // left:top:right:bottom, so two devices with different cutouts produce different
            // signatures even when their stored values match.
            val cutoutText = if (cutout == null) {
                "unavailable"
            } else {
                val bounds = cutout
                "${bounds.left}:${bounds.top}:${bounds.right}:${bounds.bottom}"
            }
            return builder.append(cutoutText).toString()
        }

        /**
         * Runs on the main thread and clears the owner only when that owner's service is the same
         * instance as the argument. A call for any other service changes nothing.
         */
        @JvmStatic
        fun releaseOrientation(service: MyAccesibilityService?) {
            check(Looper.myLooper() == Looper.getMainLooper()) { "Orientation ownership requires the main thread" }
            // A null service throws NullPointerException before any state is touched.
            Objects.requireNonNull(service, "service")
            // With no owner stored, there is nothing to release and the method returns quietly.
            val existing = orientationOwner ?: return
            if (existing.service === service) {
                // The nested try/finally blocks run resetAll even if onServiceDisconnected throws,
                // and clear the owner even if resetAll throws. An exception from a later step
                // replaces the earlier one.
                try {
                    NotchOrientation.onServiceDisconnected()
                } finally {
                    try {
                        NotchOrientation.resetAll()
                    } finally {
                        // Runs on every path through this branch, so a later claimOrientation with
                        // a new owner passes its null check.
                        orientationOwner = null
                    }
                }
            }
        }

        /**
         * Records a pending authorization for BluetoothActivity, then opens PermissionActivity
         * unless the previous launch was under 700 ms ago.
         */
        @JvmStatic
        fun launchPermissionGate(activity: Activity) {
            // The record is written before the debounce check. A tap that is ignored still
            // refreshes pending_at, which restarts the 30-minute window in isAuthorizationPending.
            activity.getSharedPreferences("cook_feature_authorization_gate", 0).edit()
                .putString("pending_target", "com.zentenix.notchscreenview.activity.BluetoothActivity")
                .putLong("pending_at", System.currentTimeMillis())
                .apply()
            val now = System.currentTimeMillis()
            // Ignore repeated launches within 700 ms.
            if (now - lastPermissionLaunch < 700L) return
            // lastPermissionLaunch is updated only when a launch actually happens, so rapid taps
            // are measured against the last real launch.
            lastPermissionLaunch = now
            // The return-component extra is the one isReturningFromPermission compares against.
            // The "imfromact" extra marks the gate as the source of the launch.
            activity.startActivity(
                Intent(activity, PermissionActivity::class.java)
                    .putExtra("imfromact", "cook_feature_gate")
                    .putExtra("cook_permission_return_component",
                        "com.zentenix.notchscreenview.activity.BluetoothActivity"),
            )
        }

        /**
         * Returns the owner only while its service is non-null. Otherwise error throws
         * IllegalStateException with the message shown.
         */
        @JvmStatic
        fun requireOrientationOwner(): NativeWindowOwner = orientationOwner?.takeIf { it.service != null }
            ?: error("A live CookOrientationEnvironment is required")

        /**
         * Looks up the view by its resource name in the dialog's view tree. It throws instead of
         * returning null when either the id or the view is missing.
         */
        @JvmStatic
        fun findActivationView(activity: Activity, dialog: Dialog, name: String): View {
            return dialog.findViewById<View>(resolveActivationResource(activity, "id", name))
                ?: throw IllegalStateException("Missing original activation UI view: " + name)
        }

        @JvmStatic
        fun resolveActivationResource(activity: Activity, type: String, name: String): Int {
            // getIdentifier returns 0 when no resource of that name and type exists in the
            // activity's package. That 0 is turned into an IllegalStateException.
            val identifier = activity.resources.getIdentifier(name, type, activity.packageName)
            if (identifier == 0) {
                throw IllegalStateException(StringFormatter.concat("Missing original activation UI resource: ", type, "/", name))
            }
            return identifier
        }

        /**
         * Reads the volatile owner once into a local variable, so a concurrent release cannot
         * clear it between the null check and the field access.
         */
        @JvmStatic
        val scroller: DynamicNotchScroller?
            get() {
                val owner = orientationOwner ?: return null
                return owner.views.smallScroller
            }

        /**
         * Returns null when no owner has been claimed, or when the owner has no service.
         */
        @JvmStatic
        val service: AccessibilityService?
            get() = orientationOwner?.service

        /**
         * Shows the VIP dialog only when CallLabels.checkVersionOrFinish returns true. The value
         * is passed through to the dialog unchanged.
         */
        @JvmStatic
        fun startLaunch(activity: Activity, value: Int) {
            if (CallLabels.checkVersionOrFinish(activity)) {
                PaymentDialog.showVipDialog(activity, value, null)
            }
        }

        /**
         * Members get the payment gate and service setup right away. Everyone else starts one
         * background payment thread, guarded by PaymentCoordinator.lock.
         */
        @JvmStatic
        fun startMembershipPayment(activity: Activity?, id: String?, margin: Int) {
            // A margin of 0 is replaced by 15 before it is turned into a placement name. Any other
            // value, including a negative one, is used as given.
            val validated = if (margin == 0) {
                15
            } else {
                margin
            }
            // A null or finishing activity makes the whole call a no-op.
            if (activity != null && !activity.isFinishing) {
                // For an existing membership, initServices runs after showPaymentGate, and the
                // method returns without touching the lock.
                if (CookLauncherUtils.hasMembership(activity, id)) {
                    CookLauncherUtils.showPaymentGate(activity)
                    Preconditions.initServices(activity)
                    return
                }
                @Suppress("UNUSED_VARIABLE")
                val paymentLock: AtomicBoolean = PaymentCoordinator.lock
                // An activity that is not alive skips both the lock and the thread, so nothing
                // happens.
                if (ActivityDialogs.isActivityAlive(activity)) {
                    ActivityDialogs.setActiveActivity(activity)
                    // The compare-and-set lets only one caller move the lock from false to true.
                    // This method only sets the lock and never clears it, so any later call finds
                    // it already set, shows the toast and returns.
                    if (!PaymentCoordinator.lock.compareAndSet(false, true)) {
                        Toast.makeText(activity,
                            "\u652f\u4ed8\u4f1a\u8bdd\u6b63\u5728\u521b\u5efa\uff0c\u8bf7\u52ff\u91cd\u590d\u70b9\u51fb",
                            Toast.LENGTH_SHORT).show()
                        return
                    }
                    // The payment work runs on a new named thread rather than the caller's thread.
                    // The trailing 2 is passed through unchanged.
                    Thread(MultiTaskRunnable2(id, EnumNames.placementName(validated), activity, 2), "cook-membership-payment").start()
                }
            }
        }

        /**
         * Returns true when the install is recently installed or restricted, or when the cached
         * native check is flagged and the install is older than the grace period or its age is
         * unknown.
         */
        @JvmStatic
        fun isTrialExpired(context: Context?): Boolean {
            var expired = false
            // A null context returns false before any check runs.
            if (context == null) return false
            try {
                // The recently-installed and restricted checks each return true at once, before
                // the native check is consulted.
                if (SiriSettings.isRecentlyInstalled(context)) return true
                if (CookLauncherUtils.isRestricted(context)) return true
                // The native check result is cached: 0 = unknown, 1 = clear, 2 = flagged.
                var state = CookNativeEvidence.cachedResult
                // The scan runs at most once while the cached result stays non-zero. Later calls
                // reuse 1 or 2.
                if (state == 0) {
                    // Only a scan result of -2 counts as flagged. Every other result, including
                    // other negative values, is stored as clear.
                    state = if (CookNativeEvidence.scan() == -2) 2 else 1
                    CookNativeEvidence.cachedResult = state
                }
                if (state == 2) {
                    val now = System.currentTimeMillis()
                    var installedAt = firstInstallTimeCache
                    // The install time is read from PackageManager only while the cache still
                    // holds -1. Any Throwable becomes 0, and the max keeps the cached value from
                    // going negative.
                    if (installedAt < 0L) {
                        installedAt = try {
                            Math.max(0L, context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime)
                        } catch (e: Throwable) {
                            0L
                        }
                        // Storing 0 after a failure stops later calls from retrying the lookup.
                        firstInstallTimeCache = installedAt
                    }
                    // Flagged installs get a 12 hour grace period.
                    if (!(installedAt > 0L && now - installedAt < 43200000L)) {
                        // An unknown install time (0) fails the grace test, so a flagged install
                        // with no readable install time counts as expired at once. An install from
                        // 5 h ago is not expired, and one from 13 h ago is.
                        expired = true
                    }
                }
            } catch (e: Throwable) {
                // Any failure counts as not expired.
            }
            // expired is set only on the flagged path, so a Throwable raised before that point
            // returns false.
            return expired
        }

        /**
         * Does anything only when continuation is non-null and the context resolves the
         * undispatched marker. It then calls copy() repeatedly on each returned frame until one
         * returns null.
         */
        @JvmStatic
        fun cancelAllJobs(continuation: ContinuationImpl?, context: Transformer) {
            var frame: Copyable? = continuation
            if (continuation != null && context.resolve(CoroutineKeyHolder.UNDISPATCHED_MARKER) != null) {
                // Walk up the caller frames.
                do {
                    // The loop ends only when copy returns null, so its length equals the number
                    // of chained frames.
                    frame = frame?.copy()
                } while (frame != null)
            }
        }

        /**
         * Null-safe. It is false for a null, finishing or destroyed activity.
         */
        @JvmStatic
        fun isActivityActive(activity: Activity?): Boolean =
            activity != null && !activity.isFinishing && !activity.isDestroyed

        /**
         * Clamps level to 0..100 and maps it linearly onto 0.55..1.0. Level 50 gives 0.775, -10
         * gives 0.55 and 200 gives 1.0.
         */
        @JvmStatic
        fun toScale(level: Int): Float = Math.max(0, Math.min(100, level)) * 0.45f / 100.0f + 0.55f

        /**
         * Delegates to Material's MaterialThemeOverlay.wrap, which wraps ctx with any theme
         * overlay found in the given attributes.
         */
        @JvmStatic
        fun wrapWithTheme(ctx: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): Context =
            MaterialThemeOverlay.wrap(ctx, attrs, defStyleAttr, defStyleRes)

        /**
         * Rejects NaN, both infinities, 0 and negative values, and anything above 20000. For
         * example, 0.5 and 20000 pass, while 0 and 20000.1 fail.
         */
        @JvmStatic
        fun isValidSize(v: Float): Boolean = v.isFinite() && v > 0f && v <= 20_000f

        /**
         * Deletes the gate record only when it targets BluetoothActivity. A record for another
         * target is left in place.
         */
        @JvmStatic
        fun clearPendingAuthorization(context: Context) {
            val prefs = context.getSharedPreferences("cook_feature_authorization_gate", 0)
            if ("com.zentenix.notchscreenview.activity.BluetoothActivity" == prefs.getString("pending_target", "")) {
                // apply() writes asynchronously, but readers using the same SharedPreferences
                // instance see the removal right away.
                prefs.edit().remove("pending_target").remove("pending_at").apply()
            }
        }

        /**
         * Case-insensitive substring search of text for each label in turn. It stops at the first
         * hit. For example, "Pause timer" matches the label "timer" at offset 6.
         */
        @JvmStatic
        fun containsAnyIgnoreCase(text: String?, labels: Array<String>): Boolean {
            // A null text returns false, and so does an empty labels array, since the loop never
            // runs.
            if (text == null) {
                return false
            }
            for (label in labels) {
                var offset = 0
                // The bound stops the scan once the label no longer fits. An empty label satisfies
                // the bound at offset 0 and matches any non-null text.
                while (label.length + offset <= text.length) {
                    // regionMatches with ignoreCase compares characters one by one without
                    // lower-casing the whole text.
                    if (text.regionMatches(offset, label, 0, label.length, ignoreCase = true)) {
                        return true
                    }
                    offset++
                }
            }
            return false
        }

        /**
         * Multiplies a rise that starts at time 120 with a fall that starts at time 7655 and lasts
         * 250. Before 7655 the fall factor is 1, and from 7905 onward it is 0.
         */
        @JvmStatic
        fun fadeAlpha(time: Long): Float {
            // first rises linearly from 0 at time 120 to 1 at time 220 and is clamped outside that
            // range.
            val first = Math.max(0.0f, Math.min(1.0f, (time - 120L) / 100.0f))
            // first and first * first are passed to StringFormatter.scaledDifference together with
            // 2.0 and 3.0, and its result is the rising factor.
            val rise = StringFormatter.scaledDifference(first, 2.0f, 3.0f, first * first)
            // easeInOut clamps its input. Times before 7655 give 0, so the factor is 1. The
            // midpoint 7780 gives 0.5, and 7905 or later gives 1, so the factor is 0.
            return (1.0f - easeInOut((time - 7655L) / 250.0f)) * rise
        }

        /**
         * Feeds each received element to flow.target until the channel ends. When closeOnEnd is
         * set, it cancels the consumer however the loop exits.
         */
        @JvmStatic
        suspend fun collectWithSuspend(flow: CallDetector, consumer: CancellableJob, closeOnEnd: Boolean) {
            val cancellable: JobHandle = consumer
            var cause: Throwable? = null
            try {
                val iterator = ChannelReader(consumer.state)
                while (iterator.hasNext()) {
                    // The iterator stores the element fetched by hasNext in receiveResult. Reading
                    // the sentinel here means hasNext was not called for this element.
                    val element = iterator.receiveResult
                    if (element === ChannelConstants.NO_RECEIVE_RESULT) {
                        throw IllegalStateException("`hasNext()` has not been invoked")
                    }
                    // Resets the slot to the sentinel so the next element cannot be read without
                    // another hasNext call.
                    iterator.receiveResult = ChannelConstants.NO_RECEIVE_RESULT
                    // A closed marker ends collection by throwing. The close cause is rethrown
                    // when the channel has one, otherwise a ClosedChannelError.
                    if (element === ChannelConstants.CHAN_CLOSED) {
                        val closeCause = iterator.channel.closeCause()
                        val error: Throwable = closeCause ?: ClosedChannelError("Channel was closed")
                        @Suppress("UNUSED_VARIABLE")
                        val recoveryMode = StackTraceRecovery.MODE
                        throw error
                    }
                    (flow.target as Acceptor).accept(element)
                }
            } catch (e: Throwable) {
                // Records the failure so the finally block can choose a cancellation cause, then
                // rethrows it unchanged.
                cause = e
                throw e
            } finally {
                // With closeOnEnd false, the consumer is left running on every path.
                if (closeOnEnd) {
                    var cancellation: CancellationException? = null
                    if (cause != null) {
                        // A CancellationException is passed on as-is. Any other failure is
                        // wrapped, with the original kept as its cause.
                        cancellation = cause as? CancellationException
                        if (cancellation == null) {
                            cancellation = CancellationException("Channel was consumed, consumer had failed")
                            cancellation.initCause(cause)
                        }
                    }
                    // Normal completion passes null here, so the consumer is cancelled without a
                    // cause.
                    cancellable.cancel(cancellation)
                }
            }
        }

        /**
         * Takes the quick path when neither context reports copyable elements. Otherwise it
         * rebuilds original by folding it from EmptyContext before appending.
         */
        @JvmStatic
        fun mergeContexts(original: Transformer, appended: Transformer, isNewCoroutine: Boolean): Transformer {
            // Each side is asked, through a fold that starts from false, whether it holds copyable
            // elements. The result is cast straight to Boolean.
            val hasLeft = original.invoke(false, ContextFoldOperation.HAS_COPYABLE) as Boolean
            val hasRight = appended.invoke(false, ContextFoldOperation.HAS_COPYABLE) as Boolean
            // With nothing copyable on either side, the contexts are joined unchanged with then.
            if (!hasLeft && !hasRight) {
                return original.then(appended)
            }
            val empty = EmptyContext.INSTANCE
            // original is always folded from EmptyContext.INSTANCE on this path, even when only
            // appended reported copyable elements.
            val folded = original.invoke(empty, ContextFoldOperation(2, 7)) as Transformer
            // appended is folded with COPY_APPENDED only when it reported copyable elements
            // itself. Otherwise it is joined as given.
            return folded.then(if (hasRight) appended.invoke(empty, ContextFoldOperation.COPY_APPENDED) as Transformer else appended)
        }

        /**
         * Returns the last value a progression from hour toward amount by step actually reaches.
         * With hour = 0, amount = 10 and step = 3, mod(10,3) = 1 and mod(0,3) = 0, so the diff is
         * 1 and the result is 9, the last of 0, 3, 6, 9.
         */
        @JvmStatic
        fun programRuntime(hour: Int, amount: Int, step: Int): Int {
            if (step > 0) {
                // When hour is not below amount for a positive step, the range is empty and the
                // method falls through to return amount.
                if (hour < amount) {
                    val endMod = amount % step
                    val endPositive = if (endMod < 0) endMod + step else endMod
                    val startMod = hour % step
                    val diff = (endPositive - (if (startMod < 0) startMod + step else startMod)) % step
                    return amount - (if (diff < 0) diff + step else diff)
                }
            } else {
                // Inside the else branch step is at most 0, so this test catches exactly step = 0.
                if (step >= 0) {
                    throw IllegalArgumentException("Step is zero.")
                }
                // For a negative step, with hour = 10, amount = 0 and step = -3, positiveStep is
                // 3, startMod is 1 and endMod is 0, so the diff is 1 and the result is 1, the last
                // of 10, 7, 4, 1.
                if (hour > amount) {
                    val positiveStep = -step
                    val startMod = hour % positiveStep
                    val startPositive = if (startMod < 0) startMod + positiveStep else startMod
                    val endMod = amount % positiveStep
                    val diff = (startPositive - (if (endMod < 0) endMod + positiveStep else endMod)) % positiveStep
                    return (if (diff < 0) diff + positiveStep else diff) + amount
                }
            }
            // Reached for an empty range, where there is no last element, and the end value is
            // returned as given.
            return amount
        }

        /**
         * True only for a live activity that passes the version check and is ready. A live
         * activity that passes the version check but is not ready opens the permission gate and
         * returns false.
         */
        @JvmStatic
        fun ensurePermission(activity: Activity?): Boolean {
            // The !! cannot throw here, because isActivityActive already returned false for a null
            // activity. An activity that fails the version check returns false without opening the
            // gate.
            if (isActivityActive(activity) && CallLabels.checkVersionOrFinish(activity!!)) {
                if (ActivityPolicy.isActivityReady(activity)) {
                    return true
                }
                // Writes the pending record and starts PermissionActivity, subject to the 700 ms
                // debounce in launchPermissionGate.
                launchPermissionGate(activity)
                // BluetoothActivity is finished because it is the target the gate returns to. Any
                // other activity stays open.
                if (activity is BluetoothActivity) activity.finish()
            }
            // Every path except the ready case ends here with false.
            return false
        }
    }
}
