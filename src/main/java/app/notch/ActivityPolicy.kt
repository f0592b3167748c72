/*
 * Provides static helpers, callable from Java, for three jobs: checking that the accessibility
 * service, the notification listener, the call screening role and runtime permissions are all in
 * place; remembering permission, battery and locale choices in shared preferences and files; and
 * drawing views, drawables, text and progress rings onto a Canvas. The readiness path runs from
 * isActivityReady through isListenerEnabled to isAccessibilityServiceEnabled,
 * requestListenerRebind, hasAllRuntimePermissions and isCallScreeningSatisfied, so a readiness
 * check can post a rebind and write preferences as a side effect. Several call-screening checks
 * store the build fingerprint in "cook_permission_flow", so a decision that the role can be
 * skipped lasts until the system build changes. Mutable shared state sits in companion fields:
 * rebind and launch timestamps, rebind flags, and a cached reflection handle for trace tags. App
 * locale reads and writes are serialized on LOCALES_LOCK.
 */
package app.notch

import android.accessibilityservice.AccessibilityService
import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.app.Activity
import android.app.role.RoleManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.os.Trace
import android.os.UserManager
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.text.TextUtils
import android.util.Log
import android.util.Xml
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.graphics.drawable.DrawableCompat

import com.zentenix.notchscreenview.activity.LiveAlertsActivity
import com.zentenix.notchscreenview.activity.PermissionActivity
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout
import com.telrevia.cook.R
import com.telrevia.cook.feature.home.MainActivity

import cook.duo.CookDuoView

import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Arrays
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import org.xmlpull.v1.XmlPullParserException

/**
 * Holds no instance state. All helpers live in the companion object so Java callers reach them as
 * static members, and a subclass supplies only drawFrame.
 */
abstract class ActivityPolicy {
    companion object {
        /**
         * Elapsed-realtime milliseconds of the last immediate rebind sent by
         * requestListenerRebind. The value 0 means none yet, which lets the first call through
         * regardless of the 900 ms gap.
         */
        @JvmField
        var LAST_REBIND_TIME: Long = 0L

        /**
         * True while a delayed RebindTask is queued. requestListenerRebind sets it under the
         * ActivityPolicy class lock, so two concurrent calls cannot both post a follow-up through
         * that method.
         */
        @JvmField
        var REBIND_PENDING: Boolean = false

        /**
         * When true, requestListenerRebind still sends the immediate rebind but posts no delayed
         * RebindTask. The methods shown only read this flag.
         */
        @JvmField
        var REBIND_BLOCKED: Boolean = false

        /**
         * Wall-clock milliseconds of the last PermissionActivity launch by
         * launchLiveAlertsPermission. It is used to drop repeat launches that come within 700 ms.
         */
        @JvmField
        var LAST_LAUNCH_TIME: Long = 0L

        @JvmField
        var SECONDARY_TIMESTAMP: Long = 0L

        /**
         * Holds Trace.TRACE_TAG_APP, read once by reflection and then passed to isTagEnabled on
         * every later reflective call.
         */
        @JvmField
        var traceTagValue: Long = 0L

        /**
         * The reflected Trace.isTagEnabled(long), null until the reflective path first runs. Once
         * it is set, isTraceTagEnabled skips Trace.isEnabled and always uses reflection.
         */
        @JvmField
        var isTagEnabledMethod: Method? = null

        const val DEFAULT_FLAGS: Int = 0

        /**
         * hasAllPermissions and hasAllRuntimePermissions check this array by index 0 until 4, so
         * it must keep at least four entries, and every one of those must be granted.
         */
        @JvmField
        val CALL_PERMISSIONS: Array<String> = arrayOf(
            "android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS",
            "android.permission.CALL_PHONE", "android.permission.ANSWER_PHONE_CALLS"
        )

        /**
         * Only element 0 is checked, after the four call permissions have passed.
         */
        @JvmField
        val CONTACTS_PERMISSIONS: Array<String> = arrayOf("android.permission.READ_CONTACTS")

        /**
         * Both saveAppLocales and loadAppLocales hold this lock, so a read and a write of the
         * locales file through these two methods never overlap within this process.
         */
        @JvmField
        val LOCALES_LOCK: Any = Any()

        @JvmField
        val STATE_LOCK: Any = Any()

        /** Marks a closed segment slot (isClosedSegment, castSegment). */
        @JvmField
        val CLOSED_SEGMENT: Any = Any()

        // Speaker labels in many languages.
        @JvmField
        val SPEAKER_KEYWORDS: Array<String> = arrayOf(
            "speaker", "speakerphone", "loudspeaker", "speaker on", "speaker off", "audio", "handsfree",
            "\u0938\u094d\u092a\u0940\u0915\u0930", "\u0932\u093e\u0909\u0921\u0938\u094d\u092a\u0940\u0915\u0930",
            "\u0938\u094d\u092a\u0940\u0915\u0930 \u091a\u093e\u0932\u0942",
            "\u0938\u094d\u092a\u0940\u0915\u0930 \u092c\u0902\u0926",
            "\u0939\u0948\u0902\u0921\u094d\u0938\u092b\u094d\u0930\u0940", "\u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0",
            "\u0ab2\u0abe\u0a89\u0aa1\u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0",
            "\u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0 \u0a9a\u0abe\u0ab2\u0ac1",
            "\u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0 \u0aac\u0a82\u0aa7",
            "\u0ab9\u0ac7\u0aa8\u0acd\u0aa1\u0acd\u0ab8\u0aab\u0acd\u0ab0\u0ac0",
            "\u0938\u094d\u092a\u0940\u0915\u0930", "\u0932\u093e\u0909\u0921\u0938\u094d\u092a\u0940\u0915\u0930",
            "\u0938\u094d\u092a\u0940\u0915\u0930 \u091a\u093e\u0932\u0942",
            "\u0938\u094d\u092a\u0940\u0915\u0930 \u092c\u0902\u0926",
            "\u0939\u0901\u0921\u094d\u0938\u092b\u094d\u0930\u0940", "\u09b8\u09cd\u09aa\u09c0\u0995\u09be\u09b0",
            "\u09b2\u09be\u0989\u09a1\u09b8\u09cd\u09aa\u09c0\u0995\u09be\u09b0",
            "\u09b8\u09cd\u09aa\u09c0\u0995\u09be\u09b0 \u099a\u09be\u09b2\u09c1",
            "\u09b8\u09cd\u09aa\u09c0\u0995\u09be\u09b0 \u09ac\u09a8\u09cd\u09a7",
            "\u09b9\u09cd\u09af\u09be\u09a8\u09cd\u09a1\u09b8\u09ab\u09cd\u09b0\u09bf",
            "\u0bb8\u0bcd\u0baa\u0bc0\u0b95\u0bcd\u0b95\u0bb0\u0bcd",
            "\u0bb2\u0bb5\u0bc1\u0b9f\u0bcd\u0bb8\u0bcd\u0baa\u0bc0\u0b95\u0bcd\u0b95\u0bb0\u0bcd",
            "\u0bb8\u0bcd\u0baa\u0bc0\u0b95\u0bcd\u0b95\u0bb0\u0bcd \u0b86\u0ba9\u0bcd",
            "\u0bb8\u0bcd\u0baa\u0bc0\u0b95\u0bcd\u0b95\u0bb0\u0bcd \u0b86\u0b83\u0baa\u0bcd",
            "\u0b95\u0bc8\u0b95\u0bb3\u0bcd\u0ba8\u0bc0\u0b95\u0bcd\u0b95\u0bc1",
            "\u0c38\u0c4d\u0c2a\u0c40\u0c15\u0c30\u0c4d",
            "\u0c32\u0c4c\u0c21\u0c4d\u200c\u0c38\u0c4d\u0c2a\u0c40\u0c15\u0c30\u0c4d",
            "\u0c38\u0c4d\u0c2a\u0c40\u0c15\u0c30\u0c4d \u0c06\u0c28\u0c4d",
            "\u0c38\u0c4d\u0c2a\u0c40\u0c15\u0c30\u0c4d \u0c06\u0c2b\u0c4d",
            "\u0c39\u0c4d\u0c2f\u0c3e\u0c02\u0c21\u0c4d\u0c38\u0c4d\u200c\u0c2b\u0c4d\u0c30\u0c40",
            "\u0cb8\u0ccd\u0caa\u0cc0\u0c95\u0cb0\u0ccd",
            "\u0cb2\u0ccc\u0ca1\u0ccd\u200c\u0cb8\u0ccd\u0caa\u0cc0\u0c95\u0cb0\u0ccd",
            "\u0cb8\u0ccd\u0caa\u0cc0\u0c95\u0cb0\u0ccd \u0c86\u0ca8\u0ccd",
            "\u0cb8\u0ccd\u0caa\u0cc0\u0c95\u0cb0\u0ccd \u0c86\u0cab\u0ccd",
            "\u0cb9\u0ccd\u0caf\u0cbe\u0c82\u0ca1\u0ccd\u0cb8\u0ccd\u200c\u0cab\u0ccd\u0cb0\u0cc0",
            "\u0d38\u0d4d\u0d2a\u0d40\u0d15\u0d4d\u0d15\u0d7c",
            "\u0d32\u0d57\u0d21\u0d4d\u0d38\u0d4d\u0d2a\u0d40\u0d15\u0d4d\u0d15\u0d7c",
            "\u0d38\u0d4d\u0d2a\u0d40\u0d15\u0d4d\u0d15\u0d7c \u0d13\u0d7a",
            "\u0d38\u0d4d\u0d2a\u0d40\u0d15\u0d4d\u0d15\u0d7c \u0d13\u0d2b\u0d4d",
            "\u0d39\u0d3e\u0d7b\u0d21\u0d4d\u0d38\u0d4d\u0d2b\u0d4d\u0d30\u0d40", "\u0a38\u0a2a\u0a40\u0a15\u0a30",
            "\u0a32\u0a3e\u0a0a\u0a21\u0a38\u0a2a\u0a40\u0a15\u0a30",
            "\u0a38\u0a2a\u0a40\u0a15\u0a30 \u0a1a\u0a3e\u0a32\u0a42",
            "\u0a38\u0a2a\u0a40\u0a15\u0a30 \u0a2c\u0a70\u0a26",
            "\u0a39\u0a48\u0a02\u0a21\u0a38\u0a2b\u0a4d\u0a30\u0a40", "\u0633\u067e\u06cc\u06a9\u0631",
            "\u0644\u0627\u0624\u0688 \u0633\u067e\u06cc\u06a9\u0631",
            "\u0633\u067e\u06cc\u06a9\u0631 \u0622\u0646", "\u0633\u067e\u06cc\u06a9\u0631 \u0622\u0641",
            "\u06c1\u06cc\u0646\u0688\u0632 \u0641\u0631\u06cc",
            "\u0645\u0643\u0628\u0631 \u0627\u0644\u0635\u0648\u062a", "\u0633\u0645\u0627\u0639\u0629",
            "\u0645\u0643\u0628\u0631 \u0635\u0648\u062a",
            "\u0645\u0643\u0628\u0631 \u0627\u0644\u0635\u0648\u062a \u062a\u0634\u063a\u064a\u0644",
            "\u0645\u0643\u0628\u0631 \u0627\u0644\u0635\u0648\u062a \u0625\u064a\u0642\u0627\u0641",
            "\u0628\u062f\u0648\u0646 \u064a\u062f\u064a\u0646", "\u0628\u0644\u0646\u062f\u06af\u0648",
            "\u0627\u0633\u067e\u06cc\u06a9\u0631", "\u0628\u0644\u0646\u062f\u06af\u0648 \u0631\u0648\u0634\u0646",
            "\u0628\u0644\u0646\u062f\u06af\u0648 \u062e\u0627\u0645\u0648\u0634",
            "\u0647\u0646\u062f\u0632\u0641\u0631\u06cc", "\u626c\u58f0\u5668", "\u5587\u53ed",
            "\u626c\u58f0\u5668\u5f00\u542f", "\u626c\u58f0\u5668\u5173\u95ed", "\u514d\u63d0",
            "\u63da\u8072\u5668", "\u5587\u53ed", "\u63da\u8072\u5668\u958b\u555f",
            "\u63da\u8072\u5668\u95dc\u9589", "\u514d\u63d0", "\u30b9\u30d4\u30fc\u30ab\u30fc",
            "\u62e1\u58f0\u5668", "\u30b9\u30d4\u30fc\u30ab\u30fc\u30aa\u30f3",
            "\u30b9\u30d4\u30fc\u30ab\u30fc\u30aa\u30d5", "\u30cf\u30f3\u30ba\u30d5\u30ea\u30fc",
            "\uc2a4\ud53c\ucee4", "\ud655\uc131\uae30", "\uc2a4\ud53c\ucee4 \ucf1c\uae30",
            "\uc2a4\ud53c\ucee4 \ub044\uae30", "\ud578\uc988\ud504\ub9ac", "pengeras suara", "speaker",
            "pengeras suara hidup", "pengeras suara mati", "handsfree", "pembesar suara", "speaker",
            "pembesar suara hidup", "pembesar suara mati", "handsfree", "\u0e25\u0e33\u0e42\u0e1e\u0e07",
            "\u0e2a\u0e1b\u0e35\u0e01\u0e40\u0e01\u0e2d\u0e23\u0e4c",
            "\u0e40\u0e1b\u0e34\u0e14\u0e25\u0e33\u0e42\u0e1e\u0e07",
            "\u0e1b\u0e34\u0e14\u0e25\u0e33\u0e42\u0e1e\u0e07", "\u0e41\u0e2e\u0e19\u0e14\u0e4c\u0e1f\u0e23\u0e35",
            "loa", "loa ngo\u00e0i", "b\u1eadt loa", "t\u1eaft loa", "r\u1ea3nh tay",
            "\u0434\u0438\u043d\u0430\u043c\u0438\u043a",
            "\u0433\u0440\u043e\u043c\u043a\u043e\u0433\u043e\u0432\u043e\u0440\u0438\u0442\u0435\u043b\u044c",
            "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u0432\u043a\u043b\u044e\u0447\u0435\u043d",
            "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d",
            "\u0433\u0440\u043e\u043c\u043a\u0430\u044f \u0441\u0432\u044f\u0437\u044c",
            "\u0434\u0438\u043d\u0430\u043c\u0456\u043a",
            "\u0433\u0443\u0447\u043d\u043e\u043c\u043e\u0432\u0435\u0446\u044c",
            "\u0434\u0438\u043d\u0430\u043c\u0456\u043a \u0443\u0432\u0456\u043c\u043a\u043d\u0435\u043d\u043e",
            "\u0434\u0438\u043d\u0430\u043c\u0456\u043a \u0432\u0438\u043c\u043a\u043d\u0435\u043d\u043e",
            "\u0433\u0443\u0447\u043d\u0438\u0439 \u0437\u0432\u2019\u044f\u0437\u043e\u043a", "haut-parleur",
            "haut parleur", "haut-parleur activ\u00e9", "haut-parleur d\u00e9sactiv\u00e9", "mains libres",
            "altavoz", "altoparlante", "bocina", "altavoz encendido", "altavoz apagado", "manos libres",
            "altoparlante", "vivavoce", "altoparlante acceso", "altoparlante spento", "mani libere", "alto-falante",
            "viva-voz", "alto-falante ligado", "alto-falante desligado", "m\u00e3os livres", "lautsprecher",
            "freisprecher", "lautsprecher ein", "lautsprecher aus", "freisprech", "g\u0142o\u015bnik",
            "g\u0142o\u015bnom\u00f3wi\u0105cy", "g\u0142o\u015bnik w\u0142\u0105czony",
            "g\u0142o\u015bnik wy\u0142\u0105czony", "g\u0142o\u015bnom\u00f3wi\u0105cy", "reproduktor",
            "hlasit\u00fd telefon", "reproduktor zapnut\u00fd", "reproduktor vypnut\u00fd", "handsfree",
            "reproduktor", "hlasit\u00fd telef\u00f3n", "reproduktor zapnut\u00fd", "reproduktor vypnut\u00fd",
            "handsfree", "hangsz\u00f3r\u00f3", "kihangos\u00edt\u00f3", "hangsz\u00f3r\u00f3 bekapcsolva",
            "hangsz\u00f3r\u00f3 kikapcsolva", "kihangos\u00edt\u00f3", "difuzor", "vorbitor", "difuzor pornit",
            "difuzor oprit", "m\u00e2ini libere", "luidspreker", "speaker", "luidspreker aan", "luidspreker uit",
            "handsfree", "h\u00f6gtalare", "h\u00f6gtalartelefon", "h\u00f6gtalare p\u00e5", "h\u00f6gtalare av",
            "handsfree", "h\u00f8jttaler", "h\u00f8jttalertelefon", "h\u00f8jttaler t\u00e6ndt",
            "h\u00f8jttaler slukket", "h\u00e5ndfri", "h\u00f8yttaler", "h\u00f8yttalertelefon",
            "h\u00f8yttaler p\u00e5", "h\u00f8yttaler av", "handsfree", "\u03b7\u03c7\u03b5\u03af\u03bf",
            "\u03bc\u03b5\u03b3\u03ac\u03c6\u03c9\u03bd\u03bf",
            "\u03b7\u03c7\u03b5\u03af\u03bf \u03b5\u03bd\u03b5\u03c1\u03b3\u03bf\u03c0\u03bf\u03b9\u03b7\u03bc\u03ad\u03bd\u03bf",
            "\u03b7\u03c7\u03b5\u03af\u03bf \u03b1\u03c0\u03b5\u03bd\u03b5\u03c1\u03b3\u03bf\u03c0\u03bf\u03b9\u03b7\u03bc\u03ad\u03bd\u03bf",
            "\u03b1\u03bd\u03bf\u03b9\u03c7\u03c4\u03ae \u03b1\u03ba\u03c1\u03cc\u03b1\u03c3\u03b7",
            "hoparl\u00f6r", "hoparl\u00f6r a\u00e7\u0131k", "hoparl\u00f6r kapal\u0131", "eller serbest",
            "dinamik", "\u0432\u0438\u0441\u043e\u043a\u043e\u0433\u043e\u0432\u043e\u0440\u0438\u0442\u0435\u043b",
            "\u0432\u0438\u0441\u043e\u043a\u043e\u0433\u043e\u0432\u043e\u0440\u0438\u0442\u0435\u043b \u0432\u043a\u043b\u044e\u0447\u0435\u043d",
            "\u0432\u0438\u0441\u043e\u043a\u043e\u0433\u043e\u0432\u043e\u0440\u0438\u0442\u0435\u043b \u0438\u0437\u043a\u043b\u044e\u0447\u0435\u043d",
            "\u0441\u0432\u043e\u0431\u043e\u0434\u043d\u0438 \u0440\u044a\u0446\u0435",
            "\u10e1\u10de\u10d8\u10d9\u10d4\u10e0\u10d8", "\u10ee\u10db\u10d0\u10db\u10d0\u10e6\u10da\u10d0",
            "\u10e1\u10de\u10d8\u10d9\u10d4\u10e0\u10d8 \u10e9\u10d0\u10e0\u10d7\u10e3\u10da\u10d8",
            "\u10e1\u10de\u10d8\u10d9\u10d4\u10e0\u10d8 \u10d2\u10d0\u10db\u10dd\u10e0\u10d7\u10e3\u10da\u10d8",
            "\u10ee\u10d4\u10da\u10d8\u10e1\u10e3\u10e4\u10d0\u10da\u10d8",
            "\u0562\u0561\u0580\u0571\u0580\u0561\u056d\u0578\u057d",
            "\u0562\u0561\u0580\u0571\u0580\u0561\u056d\u0578\u057d\u0568 \u0574\u056b\u0561\u0581\u057e\u0561\u056e",
            "\u0562\u0561\u0580\u0571\u0580\u0561\u056d\u0578\u057d\u0568 \u0561\u0576\u057b\u0561\u057f\u057e\u0561\u056e",
            "\u0571\u0565\u057c\u0584\u0565\u0580\u0576 \u0561\u0566\u0561\u057f", "s\u0259sucaldan",
            "s\u0259sucaldan a\u00e7\u0131q", "s\u0259sucaldan ba\u011fl\u0131", "\u0259lsiz", "karnay",
            "karnay yoqilgan", "karnay o\u2018chirilgan", "qulay aloqa", "zvu\u010dnik", "glasnogovornik",
            "zvu\u010dnik uklju\u010den", "zvu\u010dnik isklju\u010den", "handsfree", "altoparlant",
            "z\u00ebdh\u00ebn\u00ebs", "altoparlant ndezur", "altoparlant fikur", "duar t\u00eb lira",
            "\u1235\u1352\u12a8\u122d", "\u120b\u12cd\u12f5\u1235\u1352\u12a8\u122d",
            "\u1235\u1352\u12a8\u122d \u1260\u122d\u1277\u120d",
            "\u1235\u1352\u12a8\u122d \u1320\u134d\u1277\u120d", "\u12a5\u1306\u127d \u1290\u133b",
            "\u09b8\u09cd\u09aa\u09c0\u0995\u09be\u09f0",
            "\u09b2\u09be\u0989\u09a1\u09b8\u09cd\u09aa\u09c0\u0995\u09be\u09f0",
            "\u09b8\u09cd\u09aa\u09c0\u0995\u09be\u09f0 \u0985\u09a8",
            "\u09b8\u09cd\u09aa\u09c0\u0995\u09be\u09f0 \u0985\u09ab",
            "\u09b9\u09cd\u09af\u09be\u09a8\u09cd\u09a1\u099b\u09ab\u09cd\u09f0\u09c0",
            "\u1005\u1015\u102e\u1000\u102c", "\u101c\u103e\u102d\u102f\u1000\u103a\u1005\u1015\u102e\u1000\u102c",
            "\u1005\u1015\u102e\u1000\u102c\u1016\u103d\u1004\u1037\u103a",
            "\u1005\u1015\u102e\u1000\u102c\u1015\u102d\u1010\u103a", "\u101c\u1000\u103a\u101c\u103d\u1010\u103a",
            "speaker", "kusog nga speaker", "speaker on", "speaker off", "handsfree", "speaker", "loudspeaker",
            "speaker bukas", "speaker sarado", "handsfree", "lasifikar", "murya mai \u0199arfi", "lasifikar kunna",
            "lasifikar kashe", "hannu kyauta", "\u05e8\u05de\u05e7\u05d5\u05dc",
            "\u05e8\u05de\u05e7\u05d5\u05dc \u05d7\u05d6\u05e7",
            "\u05e8\u05de\u05e7\u05d5\u05dc \u05d3\u05dc\u05d5\u05e7",
            "\u05e8\u05de\u05e7\u05d5\u05dc \u05db\u05d1\u05d5\u05d9",
            "\u05d9\u05d3\u05d9\u05d9\u05dd \u05d7\u05d5\u05e4\u05e9\u05d9\u05d5\u05ea",
            "\u0434\u0438\u043d\u0430\u043c\u0438\u043a",
            "\u0434\u0430\u0443\u044b\u0441 \u0437\u043e\u0440\u0430\u0439\u0442\u049b\u044b\u0448",
            "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u049b\u043e\u0441\u0443\u043b\u044b",
            "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u04e9\u0448\u0456\u0440\u0443\u043b\u0456",
            "\u049b\u043e\u043b\u0441\u044b\u0437",
            "\u17a7\u1794\u1780\u179a\u178e\u17cd\u1794\u17c6\u1796\u1784\u179f\u17c6\u17a1\u17c1\u1784",
            "\u179f\u17d2\u1796\u17b8\u1780\u1783\u17d0\u179a",
            "\u1794\u17be\u1780\u179f\u17d2\u1796\u17b8\u1780\u1783\u17d0\u179a",
            "\u1794\u17b7\u1791\u179f\u17d2\u1796\u17b8\u1780\u1783\u17d0\u179a", "\u17a5\u178f\u178a\u17c3",
            "\u0ea5\u0eb3\u0ec2\u0e9e\u0e87", "\u0eaa\u0ebd\u0e87\u0e94\u0eb1\u0e87",
            "\u0ec0\u0e9b\u0eb5\u0e94\u0ea5\u0eb3\u0ec2\u0e9e\u0e87",
            "\u0e9b\u0eb4\u0e94\u0ea5\u0eb3\u0ec2\u0e9e\u0e87", "\u0e9f\u0ea3\u0eb5\u0ec1\u0eae\u0e99\ufffd",
            "ska\u013crunis", "ska\u013cais t\u0101lrunis", "ska\u013crunis iesl\u0113gts",
            "ska\u013crunis izsl\u0113gts", "br\u012bvroku", "garsiakalbis", "garsinis telefonas",
            "garsiakalbis \u012fjungtas", "garsiakalbis i\u0161jungtas", "laisv\u0173 rank\u0173",
            "\u0437\u0432\u0443\u0447\u0438\u043d\u0438\u043a", "\u0433\u043b\u0430\u0441\u043d\u0438\u043a",
            "\u0437\u0432\u0443\u0447\u0438\u043d\u0438\u043a \u0432\u043a\u043b\u0443\u0447\u0435\u043d",
            "\u0437\u0432\u0443\u0447\u0438\u043d\u0438\u043a \u0438\u0441\u043a\u043b\u0443\u0447\u0435\u043d",
            "\u0441\u043b\u043e\u0431\u043e\u0434\u043d\u0438 \u0440\u0430\u0446\u0435",
            "\u0938\u094d\u092a\u093f\u0915\u0930", "\u0932\u093e\u0909\u0921\u0938\u094d\u092a\u093f\u0915\u0930",
            "\u0938\u094d\u092a\u093f\u0915\u0930 \u0916\u0941\u0932\u093e",
            "\u0938\u094d\u092a\u093f\u0915\u0930 \u092c\u0928\u094d\u0926",
            "\u0939\u093e\u0924\u092e\u0941\u0915\u094d\u0924", "\u0633\u067e\u06cc\u06a9\u0631",
            "\u0644\u0648\u0689 \u0633\u067e\u06cc\u06a9\u0631",
            "\u0633\u067e\u06cc\u06a9\u0631 \u0641\u0639\u0627\u0644",
            "\u0633\u067e\u06cc\u06a9\u0631 \u063a\u06cc\u0631\u0641\u0639\u0627\u0644",
            "\u0644\u0627\u0633\u0648\u0646\u0647 \u0627\u0632\u0627\u062f",
            "\u0dc3\u0dca\u0db4\u0dd3\u0d9a\u0dbb\u0dca",
            "\u0dbd\u0dc0\u0dd4\u0da9\u0dca\u0dc3\u0dca\u0db4\u0dd3\u0d9a\u0dbb\u0dca",
            "\u0dc3\u0dca\u0db4\u0dd3\u0d9a\u0dbb\u0dca \u0dc3\u0d9a\u0dca\u200d\u0dbb\u0dd3\u0dba",
            "\u0dc3\u0dca\u0db4\u0dd3\u0d9a\u0dbb\u0dca \u0d85\u0d9a\u0dca\u200d\u0dbb\u0dd3\u0dba",
            "\u0dc4\u0dd1\u0db1\u0dca\u0da9\u0dca\u0dc3\u0dca\u0dc6\u0dca\u200d\u0dbb\u0dd3", "afhayeen",
            "cod-weyne", "afhayeen shid", "afhayeen dami", "gacmo-furan", "spika", "spika ya sauti",
            "spika imewashwa", "spika imezimwa", "mikono huru",
            "\u0431\u0430\u043b\u0430\u043d\u0434\u0433\u04ef\u044f\u043a", "\u0441\u043f\u0438\u043a\u0435\u0440",
            "\u0431\u0430\u043b\u0430\u043d\u0434\u0433\u04ef\u044f\u043a \u0444\u0430\u044a\u043e\u043b",
            "\u0431\u0430\u043b\u0430\u043d\u0434\u0433\u04ef\u044f\u043a \u0445\u043e\u043c\u04ef\u0448",
            "\u0434\u0430\u0441\u0442\u0445\u043e\u043b\u04e3", "\u1235\u1352\u12a8\u122d",
            "\u120b\u12cd\u12f5\u1235\u1352\u12a8\u122d", "\u1235\u1352\u12a8\u122d \u1270\u1260\u122d\u1203",
            "\u1235\u1352\u12a8\u122d \u1270\u12b8\u120d\u12a8\u1208", "\u12a2\u12f5-\u1290\u133b",
            "g\u00fc\u00fd\u00e7lendiriji", "ses g\u00fc\u00fd\u00e7lendiriji",
            "g\u00fc\u00fd\u00e7lendiriji a\u00e7yk", "g\u00fc\u00fd\u00e7lendiriji \u00fdapyk", "elbedel",
            "agbohunsoke", "agbohunsoke giga", "agbohunsoke tan", "agbohunsoke pa", "\u1ecdw\u1ecd \u1ecdf\u1eb9",
            "luidspreker", "luidspreker aan", "luidspreker af", "handvry",
            "\u0434\u044b\u043d\u0430\u043c\u0456\u043a",
            "\u0433\u0443\u0447\u043d\u0430\u0433\u0430\u0432\u0430\u0440\u044b\u0446\u0435\u043b\u044c",
            "\u0434\u044b\u043d\u0430\u043c\u0456\u043a \u0443\u043a\u043b\u044e\u0447\u0430\u043d\u044b",
            "\u0434\u044b\u043d\u0430\u043c\u0456\u043a \u0432\u044b\u043a\u043b\u044e\u0447\u0430\u043d\u044b",
            "\u0433\u0443\u0447\u043d\u0430\u044f \u0441\u0443\u0432\u044f\u0437\u044c", "k\u00f5lar",
            "valjuh\u00e4\u00e4ldi", "k\u00f5lar sisse", "k\u00f5lar v\u00e4lja", "k\u00e4ed-vabad", "kaiutin",
            "kaiutin p\u00e4\u00e4ll\u00e4", "kaiutin pois", "handsfree", "altofalante", "altofalante acendido",
            "altofalante apagado", "mans libres", "h\u00e1talari", "h\u00e1talari kveiktur",
            "h\u00e1talari sl\u00f6kktur", "handfrj\u00e1ls", "\u0434\u0438\u043d\u0430\u043c\u0438\u043a",
            "\u04af\u043d\u0434\u04af\u04af \u0434\u0438\u043d\u0430\u043c\u0438\u043a",
            "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u043a\u04af\u0439\u0433\u04af\u0437\u04af\u043b\u0433\u04e9\u043d",
            "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u04e9\u0447\u04af\u0440\u04af\u043b\u0433\u04e9\u043d",
            "\u043a\u043e\u043b\u0441\u0443\u0437", "\u0447\u0430\u043d\u0433\u0430 \u044f\u0440\u0438\u0433\u0447",
            "\u0447\u0430\u043d\u0433\u0430 \u044f\u0440\u0438\u0433\u0447 \u0430\u0441\u0430\u0430\u043b\u0442\u0442\u0430\u0439",
            "\u0447\u0430\u043d\u0433\u0430 \u044f\u0440\u0438\u0433\u0447 \u0443\u043d\u0442\u0430\u0440\u0441\u0430\u043d",
            "\u0433\u0430\u0440 \u0447\u04e9\u043b\u04e9\u04e9\u0442\u044d\u0439",
            "\u0b38\u0b4d\u0b2a\u0b3f\u0b15\u0b30", "\u0b32\u0b3e\u0b09\u0b21\u0b38\u0b4d\u0b2a\u0b3f\u0b15\u0b30",
            "\u0b38\u0b4d\u0b2a\u0b3f\u0b15\u0b30 \u0b1a\u0b3e\u0b32\u0b41",
            "\u0b38\u0b4d\u0b2a\u0b3f\u0b15\u0b30 \u0b2c\u0b28\u0b4d\u0b26",
            "\u0b39\u0b4d\u0b5f\u0b3e\u0b23\u0b4d\u0b21\u0b2b\u0b4d\u0b30\u0b3f", "sipika", "sipika cimaa",
            "sipika kufi", "sipika qabbanaa", "harka bilisa", "zvo\u010dnik", "zvo\u010dnik vklopljen",
            "zvo\u010dnik izklopljen", "prostoro\u010dno", "\u0434\u0438\u043d\u0430\u043c\u0438\u043a",
            "\u043a\u0430\u0442\u044b \u0442\u0430\u0432\u044b\u0448",
            "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u044d\u0448\u043b\u04d9\u043d\u0433\u04d9\u043d",
            "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u0441\u04af\u043d\u0433\u04d9\u043d",
            "\u043a\u0443\u043b\u0441\u044b\u0437", "sikasuo", "sikasuo den", "sikasuo w\u0254", "sikasuo efii",
            "nsa free", "k\u0254r\u0254b\u0254", "k\u0254r\u0254b\u0254 ba", "k\u0254r\u0254b\u0254 don",
            "k\u0254r\u0254b\u0254 s\u0254", "bolok\u0254n\u0254", "\u0938\u094d\u092a\u0940\u0915\u0930",
            "\u0932\u093e\u0909\u0921\u0938\u094d\u092a\u0940\u0915\u0930",
            "\u0938\u094d\u092a\u0940\u0915\u0930 \u091a\u093e\u0932\u0942",
            "\u0938\u094d\u092a\u0940\u0915\u0930 \u092c\u0902\u0926",
            "\u0939\u0948\u0902\u0921\u094d\u0938\u092b\u094d\u0930\u0940",
            "\u0434\u0438\u043d\u0430\u043c\u0438\u043a",
            "\u0439\u043e\u043a\u043a\u0445\u0430 \u0434\u0438\u043d\u0430\u043c\u0438\u043a",
            "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u0445\u044c\u043e\u044c\u043a\u0445\u0443",
            "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u0434l\u0430\u0439\u043e\u044c\u043a\u0445\u0443",
            "\u043al\u0435\u043b \u0445\u044c\u0430\u044c\u0440\u043a", "spika", "spika yaikulu",
            "spika yoyatsidwa", "spika yozimitsidwa", "manja aulere", "gbe\u0192\u00e3", "gbe\u0192\u00e3 g\u00e3",
            "gbe\u0192\u00e3 le", "gbe\u0192\u00e3 me", "asifaf\u00e3", "haut-parleur", "haut-parleur mawnde",
            "haut-parleur hurminnde", "haut-parleur ha\u0253\u0253aande", "junngo hoolaare", "okwuigwe",
            "okwuigwe ukwu", "okwuigwe gbanyere", "okwuigwe gbany\u1ee5\u1ecd", "aka efu", "speaker",
            "pengeras suara", "speaker urip", "speaker mati", "handsfree", "parlante", "parlante nini",
            "parlante yashizwe", "parlante yazimijwe", "amaboko yubusa", "haut-parleur", "haut-parleur monene",
            "haut-parleur esalaka", "haut-parleur eyimi", "maboko ya pete", "sipika", "sipika enkuba",
            "sipika eyaggiddwa", "sipika eziddwa", "mikono ey\u2019emihango", "haut-parleur", "haut-parleur lehibe",
            "haut-parleur velomina", "haut-parleur maty", "tanana malalaka", "mutauriri", "mutauriri mukuru",
            "mutauriri wakavhurwa", "mutauriri wakavharwa", "maoko akasununguka", "spiker", "pengeras sora",
            "spiker hurung", "spiker pareum", "handsfree", "sebui", "sebui se segolo", "sebui se butsweng",
            "sebui se tswetsweng", "matsogo a lokolola", "oparl\u00ebr", "oparl\u00ebr bu r\u00ebs",
            "oparl\u00ebr u jur", "oparl\u00ebr u dagg", "laxas", "isipikha", "isipikha esikhulu",
            "isipikha icinyiwe", "isipikha ivaliwe", "izandla ezikhululekileyo", "isipikha", "isipikha esikhulu",
            "isipikha ivuliwe", "isipikha ivaliwe", "izandla ezikhululekile", "bozgorailua"
        )

        // Earpiece and speaker-off labels in many languages.
        @JvmField
        val EARPIECE_KEYWORDS: Array<String> = arrayOf(
            "earpiece", "ear piece", "ear speaker", "normal mode", "private mode", "phone to ear",
            "to my ear", "earphone", "ear phone", "not speaker", "speaker off", "turn off speaker",
            "speakerphone off", "handsfree off", "normal speaker", "quiet mode", "private call",
            "\u0908\u092f\u0930\u092a\u0940\u0938", "\u0908\u092f\u0930 \u092a\u0940\u0938",
            "\u0915\u093e\u0928 \u0935\u093e\u0932\u093e", "\u0915\u093e\u0928 \u092e\u0947\u0902",
            "\u0915\u093e\u0928 \u0915\u093e \u0938\u094d\u092a\u0940\u0915\u0930",
            "\u0938\u094d\u092a\u0940\u0915\u0930 \u092c\u0902\u0926",
            "\u0938\u094d\u092a\u0940\u0915\u0930 \u0911\u092b",
            "\u0939\u0948\u0902\u0921\u094d\u0938\u092b\u094d\u0930\u0940 \u092c\u0902\u0926",
            "\u0928\u0949\u0930\u094d\u092e\u0932 \u092e\u094b\u0921",
            "\u092a\u094d\u0930\u093e\u0907\u0935\u0947\u091f \u092e\u094b\u0921",
            "\u0a87\u0aaf\u0ab0\u0aaa\u0ac0\u0ab8",
            "\u0a95\u0abe\u0aa8\u0aa8\u0acb \u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0",
            "\u0a95\u0abe\u0aa8\u0aae\u0abe\u0a82", "\u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0 \u0aac\u0a82\u0aa7",
            "\u0ab9\u0ac7\u0aa8\u0acd\u0aa1\u0acd\u0ab8\u0aab\u0acd\u0ab0\u0ac0 \u0aac\u0a82\u0aa7",
            "\u0ab8\u0abe\u0aae\u0abe\u0aa8\u0acd\u0aaf \u0aae\u0acb\u0aa1",
            "\u0a96\u0abe\u0aa8\u0a97\u0ac0 \u0aae\u0acb\u0aa1", "\u0907\u092f\u0930\u092a\u0940\u0938",
            "\u0915\u093e\u0928\u093e\u091a\u093e \u0938\u094d\u092a\u0940\u0915\u0930",
            "\u0915\u093e\u0928\u093e\u0924", "\u0938\u094d\u092a\u0940\u0915\u0930 \u092c\u0902\u0926",
            "\u0939\u0901\u0921\u094d\u0938\u092b\u094d\u0930\u0940 \u092c\u0902\u0926",
            "\u0928\u0949\u0930\u094d\u092e\u0932 \u0938\u094d\u092a\u0940\u0915\u0930",
            "\u092a\u094d\u0930\u093e\u092f\u0935\u094d\u0939\u0947\u091f",
            "\u0987\u09af\u09bc\u09be\u09b0\u09aa\u09bf\u09b8",
            "\u0995\u09be\u09a8\u09c7\u09b0 \u09b8\u09cd\u09aa\u09bf\u0995\u09be\u09b0", "\u0995\u09be\u09a8\u09c7",
            "\u09b8\u09cd\u09aa\u09bf\u0995\u09be\u09b0 \u09ac\u09a8\u09cd\u09a7",
            "\u09b9\u09cd\u09af\u09be\u09a8\u09cd\u09a1\u09b8\u09ab\u09cd\u09b0\u09bf \u09ac\u09a8\u09cd\u09a7",
            "\u09a8\u09b0\u09ae\u09be\u09b2 \u09ae\u09cb\u09a1", "\u09aa\u09cd\u09b0\u09be\u0987\u09ad\u09c7\u099f",
            "\u0b87\u0baf\u0bb0\u0bcd\u0baa\u0bc0\u0bb8\u0bcd",
            "\u0b95\u0bbe\u0ba4\u0bc1 \u0bb8\u0bcd\u0baa\u0bc0\u0b95\u0bcd\u0b95\u0bb0\u0bcd",
            "\u0b95\u0bbe\u0ba4\u0bbf\u0bb2\u0bcd",
            "\u0bb8\u0bcd\u0baa\u0bc0\u0b95\u0bcd\u0b95\u0bb0\u0bcd \u0b86\u0b83\u0baa\u0bcd",
            "\u0bb9\u0bc7\u0ba3\u0bcd\u0b9f\u0bcd\u0bb8\u0bcd\u0b83\u0baa\u0bcd\u0bb0\u0bc0 \u0b86\u0b83\u0baa\u0bcd",
            "\u0c07\u0c2f\u0c30\u0c4d\u200c\u0c2a\u0c40\u0c38\u0c4d",
            "\u0c1a\u0c46\u0c35\u0c3f \u0c38\u0c4d\u0c2a\u0c40\u0c15\u0c30\u0c4d",
            "\u0c1a\u0c46\u0c35\u0c3f\u0c32\u0c4b", "\u0c38\u0c4d\u0c2a\u0c40\u0c15\u0c30\u0c4d \u0c06\u0c2b\u0c4d",
            "\u0c39\u0c4d\u0c2f\u0c3e\u0c02\u0c21\u0c4d\u0c38\u0c4d\u200c\u0c2b\u0c4d\u0c30\u0c40 \u0c06\u0c2b\u0c4d",
            "\u0c87\u0caf\u0cb0\u0ccd\u200c\u0caa\u0cc0\u0cb8\u0ccd",
            "\u0c95\u0cbf\u0cb5\u0cbf \u0cb8\u0ccd\u0caa\u0cc0\u0c95\u0cb0\u0ccd",
            "\u0c95\u0cbf\u0cb5\u0cbf\u0caf\u0cb2\u0ccd\u0cb2\u0cbf",
            "\u0cb8\u0ccd\u0caa\u0cc0\u0c95\u0cb0\u0ccd \u0c86\u0cab\u0ccd",
            "\u0cb9\u0ccd\u0caf\u0cbe\u0c82\u0ca1\u0ccd\u0cb8\u0ccd\u200c\u0cab\u0ccd\u0cb0\u0cc0 \u0c86\u0cab\u0ccd",
            "\u0d07\u0d2f\u0d7c\u0d2a\u0d40\u0d38\u0d4d",
            "\u0d15\u0d3e\u0d24\u0d3f\u0d7d \u0d38\u0d4d\u0d2a\u0d40\u0d15\u0d4d\u0d15\u0d7c",
            "\u0d15\u0d3e\u0d24\u0d3f\u0d7d", "\u0d38\u0d4d\u0d2a\u0d40\u0d15\u0d4d\u0d15\u0d7c \u0d13\u0d2b\u0d4d",
            "\u0d39\u0d3e\u0d7b\u0d21\u0d4d\u0d38\u0d4d\u0d2b\u0d4d\u0d30\u0d40 \u0d13\u0d2b\u0d4d",
            "\u0a08\u0a05\u0a30\u0a2a\u0a40\u0a38",
            "\u0a15\u0a70\u0a28 \u0a35\u0a3e\u0a32\u0a3e \u0a38\u0a2a\u0a40\u0a15\u0a30",
            "\u0a15\u0a70\u0a28 \u0a35\u0a3f\u0a71\u0a1a", "\u0a38\u0a2a\u0a40\u0a15\u0a30 \u0a2c\u0a70\u0a26",
            "\u0a39\u0a48\u0a02\u0a21\u0a38\u0a2b\u0a4d\u0a30\u0a40 \u0a2c\u0a70\u0a26",
            "\u0627\u06cc\u0626\u0631\u067e\u06cc\u0633",
            "\u06a9\u0627\u0646 \u06a9\u0627 \u0633\u067e\u06cc\u06a9\u0631",
            "\u06a9\u0627\u0646 \u0645\u06cc\u06ba", "\u0633\u067e\u06cc\u06a9\u0631 \u0622\u0641",
            "\u06c1\u06cc\u0646\u0688\u0632 \u0641\u0631\u06cc \u0622\u0641",
            "\u0633\u0645\u0627\u0639\u0629 \u0627\u0644\u0623\u0630\u0646",
            "\u0627\u0644\u0633\u0645\u0627\u0639\u0629",
            "\u0633\u0645\u0627\u0639\u0629 \u0627\u0644\u0647\u0627\u062a\u0641",
            "\u0625\u064a\u0642\u0627\u0641 \u0645\u0643\u0628\u0631 \u0627\u0644\u0635\u0648\u062a",
            "\u0625\u063a\u0644\u0627\u0642 \u0627\u0644\u0633\u0645\u0627\u0639\u0629 \u0627\u0644\u062e\u0627\u0631\u062c\u064a\u0629",
            "\u0648\u0636\u0639 \u0639\u0627\u062f\u064a",
            "\u0627\u0644\u0648\u0636\u0639 \u0627\u0644\u062e\u0627\u0635", "\u06af\u0648\u0634\u06cc",
            "\u062a\u0644\u0641\u0646 \u0628\u0647 \u06af\u0648\u0634",
            "\u0627\u0633\u067e\u06cc\u06a9\u0631 \u062e\u0627\u0645\u0648\u0634",
            "\u0647\u0646\u062f\u0632\u0641\u0631\u06cc \u062e\u0627\u0645\u0648\u0634",
            "\u062d\u0627\u0644\u062a \u0639\u0627\u062f\u06cc", "\u542c\u7b52", "\u624b\u673a\u542c\u7b52",
            "\u8d34\u8033\u6735", "\u5173\u95ed\u626c\u58f0\u5668", "\u5173\u95ed\u514d\u63d0",
            "\u5173\u5587\u53ed", "\u666e\u901a\u6a21\u5f0f", "\u807d\u7b52", "\u624b\u6a5f\u807d\u7b52",
            "\u8cbc\u8033\u6735", "\u95dc\u9589\u63da\u8072\u5668", "\u95dc\u9589\u514d\u63d0",
            "\u95dc\u5587\u53ed", "\u30a4\u30e4\u30fc\u30d4\u30fc\u30b9", "\u53d7\u8a71\u5668",
            "\u8033\u306b\u5f53\u3066\u308b", "\u30b9\u30d4\u30fc\u30ab\u30fc\u30aa\u30d5",
            "\u30cf\u30f3\u30ba\u30d5\u30ea\u30fc\u30aa\u30d5", "\uc774\uc5b4\ud53c\uc2a4", "\uc218\ud654\uae30",
            "\uadc0\uc5d0 \ub300\ub2e4", "\uc2a4\ud53c\ucee4 \ub044\uae30", "\ud578\uc988\ud504\ub9ac \ub044\uae30",
            "earpiece", "speaker telinga", "ke telinga", "matikan speaker", "nonaktifkan handsfree", "earpiece",
            "pembesar suara telinga", "ke telinga", "tutup pembesar suara", "matikan handsfree",
            "\u0e2b\u0e39\u0e1f\u0e31\u0e07", "\u0e25\u0e33\u0e42\u0e1e\u0e07\u0e43\u0e19",
            "\u0e1b\u0e34\u0e14\u0e25\u0e33\u0e42\u0e1e\u0e07",
            "\u0e1b\u0e34\u0e14\u0e41\u0e2e\u0e19\u0e14\u0e4c\u0e1f\u0e23\u0e35",
            "\u0e42\u0e2b\u0e21\u0e14\u0e1b\u0e01\u0e15\u0e34", "loa trong", "loa tai", "\u00e1p tai",
            "t\u1eaft loa ngo\u00e0i", "t\u1eaft r\u1ea3nh tay", "\u043d\u0430\u0443\u0448\u043d\u0438\u043a",
            "\u0442\u0440\u0443\u0431\u043a\u0430", "\u043a \u0443\u0445\u0443",
            "\u0432\u044b\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0433\u0440\u043e\u043c\u043a\u0443\u044e \u0441\u0432\u044f\u0437\u044c",
            "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u0443 \u0443\u0445\u0430",
            "\u043d\u0430\u0432\u0456\u0449\u043e", "\u0442\u0440\u0443\u0431\u043a\u0430",
            "\u0434\u043e \u0432\u0443\u0445\u0430",
            "\u0432\u0438\u043c\u043a\u043d\u0443\u0442\u0438 \u0433\u0443\u0447\u043d\u0438\u0439 \u0437\u0432\u2019\u044f\u0437\u043e\u043a",
            "\u00e9couteur", "combin\u00e9", "\u00e0 l\u2019oreille", "d\u00e9sactiver haut-parleur", "mode normal",
            "auricular", "al o\u00eddo", "quitar altavoz", "apagar bocina", "modo normal", "auricolare",
            "al orecchio", "togli vivavoce", "spegni altoparlante", "auricular", "ao ouvido", "desligar viva-voz",
            "desativar alto-falante", "h\u00f6rer", "ans ohr", "lautsprecher aus", "freisprechen ausschalten",
            "kulakl\u0131k", "ahize", "kula\u011fa koy", "hoparl\u00f6r\u00fc kapat", "eller serbest kapat",
            "\u05d0\u05d5\u05d6\u05e0\u05d9\u05d9\u05d4", "\u05dc\u05d9\u05d3 \u05d4\u05d0\u05d5\u05d6\u05df",
            "\u05db\u05d1\u05d4 \u05e8\u05de\u05e7\u05d5\u05dc",
            "\u05d9\u05d3\u05d9\u05d9\u05dd \u05d7\u05d5\u05e4\u05e9\u05d9\u05d5\u05ea \u05db\u05d1\u05d5\u05d9",
            "s\u0142uchawka", "aan oor", "h\u00f6rlur", "til \u00f8ret", "au t\u00e9l\u00e9phone", "al o\u00eddo",
            "off speaker", "speakerphone off", "loudspeaker off", "handsfree off", "normal call", "private call",
            "ear mode", "receiver", "handset", "\u0915\u093e\u0928 \u0932\u0917\u093e\u0913",
            "\u0915\u093e\u0928 \u0938\u0947 \u0932\u0917\u093e\u0913",
            "\u092b\u094b\u0928 \u0915\u093e\u0928 \u092a\u0947",
            "\u0938\u093e\u092e\u093e\u0928\u094d\u092f \u0938\u094d\u092a\u0940\u0915\u0930",
            "\u092a\u094d\u0930\u093e\u0907\u0935\u0947\u091f \u0915\u0949\u0932",
            "\u0a95\u0abe\u0aa8 \u0ab2\u0a97\u0abe\u0ab5\u0acb",
            "\u0a95\u0abe\u0aa8 \u0aaa\u0ab0 \u0aae\u0ac2\u0a95\u0acb",
            "\u0aa8\u0acb\u0ab0\u0acd\u0aae\u0ab2 \u0a95\u0acb\u0ab2"
        )

        @JvmField
        val MESSENGER_PACKAGES: Array<String> = arrayOf(
            "com.whatsapp", "com.whatsapp.w4b", "com.instagram.android", "com.instagram.lite",
            "org.telegram.messenger", "org.thunderdog.challegram", "com.zing.zalo", "im.thebot.botim",
            "com.facebook.orca", "com.snapchat.android", "com.viber.voip", "jp.naver.line.android",
            "org.thoughtcrime.securesms", "com.imo.android.imoim", "com.google.android.apps.tachyon"
        )

        // View id names of speaker toggles.
        @JvmField
        val SPEAKER_BUTTON_IDS: Array<String> = arrayOf(
            "speaker_btn", "speaker_button", "speakerButton", "btn_speaker", "button_speaker",
            "iv_speaker", "img_speaker", "call_speaker_button", "call_btn_speaker", "speakerToggle",
            "toggle_speaker", "speaker_icon", "speaker_switch", "speaker_layout", "speakerView", "action_speaker",
            "imageButtonSpeaker", "btnSpeaker", "speakerMode", "ivSpeaker"
        )

        /**
         * These five markers all take 2 as their first argument and differ only by label. A caller
         * that must tell them apart has to use the instance or the label, not the number.
         */
        @JvmField
        val COMPLETING_ALREADY: HingeState = HingeState(2, "COMPLETING_ALREADY")

        @JvmField
        val COMPLETING_WAITING_CHILDREN: HingeState = HingeState(2, "COMPLETING_WAITING_CHILDREN")

        @JvmField
        val COMPLETING_RETRY: HingeState = HingeState(2, "COMPLETING_RETRY")

        @JvmField
        val TOO_LATE_TO_CANCEL: HingeState = HingeState(2, "TOO_LATE_TO_CANCEL")

        @JvmField
        val SEALED: HingeState = HingeState(2, "SEALED")

        /**
         * Shared instances for false and true, so callers can reuse one object per value instead
         * of creating a new EmptyState each time.
         */
        @JvmField
        val FALSE_HOLDER: EmptyState = EmptyState(false)

        @JvmField
        val TRUE_HOLDER: EmptyState = EmptyState(true)

        @JvmField
        val STATE_LIST_ANIMATOR_ATTRS: IntArray = intArrayOf(android.R.attr.stateListAnimator)

        /**
         * Succeeds only for an activity that is neither finishing nor destroyed and that passes
         * isListenerEnabled. That check can request a listener rebind and write permission-flow
         * preferences, so calling this method has side effects.
         */
        @JvmStatic
        fun isActivityReady(activity: Activity?): Boolean {
            return activity != null && !activity.isFinishing && !activity.isDestroyed && isListenerEnabled(activity)
        }

        @JvmStatic
        fun isListenerEnabled(context: Context?): Boolean {
            // The accessibility service and the notification listener must both be on. Only then
            // is a rebind requested, throttled inside requestListenerRebind, and the
            // call-screening and runtime-permission checks decide the result. A null context, or
            // any RuntimeException from these checks, gives false.
            try {
                if (context != null && isAccessibilityServiceEnabled(context) && AppSupport.isNotifServiceEnabled(context)) {
                    requestListenerRebind(context)
                    return hasAllRuntimePermissions(context)
                }
            } catch (e: RuntimeException) {
            }
            return false
        }

        @JvmStatic
        fun hasAllPermissions(service: MyAccesibilityService?): Boolean {
            try {
                // Below Android 10 the role part is skipped. From Android 10 on, the call
                // screening role must be held; failing that, on a non-Huawei device only, the
                // stored unsupported-role fingerprint must equal the current build fingerprint. On
                // Huawei without the role the result is false. Mode 0 is MODE_PRIVATE. Unlike
                // hasAllRuntimePermissions, this method only reads "cook_permission_flow" and
                // never writes it.
                if (service != null && isAccessibilityServiceEnabled(service) && AppSupport.isNotifServiceEnabled(service) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || hasCallScreeningRole(service) || !isHuaweiDevice() && TextUtils.equals(service.getSharedPreferences("cook_permission_flow", 0).getString("call_screening_role_unsupported_fingerprint", ""), getBuildFingerprint()))) {
                    val call: Array<String> = CALL_PERMISSIONS
                    // Compares against 0, the value of PackageManager.PERMISSION_GRANTED. The
                    // first missing call permission ends the check with false.
                    for (i in 0 until 4) {
                        if (service.checkSelfPermission(call[i]) != 0) {
                            return false
                        }
                    }
                    return service.checkSelfPermission(CONTACTS_PERMISSIONS[0]) == 0
                }
            } catch (e: RuntimeException) {
            }
            return false
        }

        @JvmStatic
        fun isPartitionEnabled(context: Context?): Boolean {
            // A null context is treated as enabled.
            if (context == null) {
                return true
            }
            var storageContext: Context = context
            val userManager: UserManager? = context.getSystemService(UserManager::class.java)
            // Before the user first unlocks the device, credential-encrypted preferences cannot be
            // read, so device-protected storage is used instead. The two storage areas are
            // separate, so a flag written in one is not visible from the other.
            if (userManager == null || !userManager.isUserUnlocked) {
                storageContext = context.createDeviceProtectedStorageContext()
            }
            storageContext.getSharedPreferences("mySmartPreference", Context.MODE_MULTI_PROCESS)
            val timePrefs: SharedPreferences = storageContext.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
            storageContext.getSharedPreferences("cook_privacy_indicator_preferences", Context.MODE_PRIVATE)
            // True when either partition flag is on. Both default to false when the key has never
            // been written.
            return timePrefs.getBoolean("quick_and_notification_partition_enable", false)
                    || timePrefs.getBoolean("weather_and_volume_partition_enable", false)
        }

        @JvmStatic
        fun isPendingReturnValid(context: Context): Boolean {
            val prefs: SharedPreferences =
                context.getSharedPreferences("cook_feature_authorization_gate", Context.MODE_PRIVATE)
            // Only a pending target naming LiveAlertsActivity counts. Any other target, or none at
            // all, returns false and leaves the preferences untouched.
            if ("com.zentenix.notchscreenview.activity.LiveAlertsActivity" != prefs.getString("pending_target", "")) {
                return false
            }
            val requestedAt: Long = prefs.getLong("pending_at", 0L)
            // A pending request stays valid for 1800000 ms, which is 30 minutes. For example, a
            // pending_at written 29 minutes ago passes and one written 31 minutes ago fails. A
            // zero or missing timestamp fails; a timestamp ahead of the clock gives a negative
            // difference and passes.
            if (requestedAt > 0L && System.currentTimeMillis() - requestedAt <= 1800000L) {
                return true
            }
            // A stale or missing timestamp clears both keys, so later calls return false at the
            // first check.
            clearPendingTarget(context)
            return false
        }

        @JvmStatic
        fun isHuaweiDevice(): Boolean {
            // Manufacturer and brand are trimmed of characters up to and including space,
            // lowercased, and a null field becomes "". Matching is exact after that, so "HUAWEI "
            // matches but "Huawei Technologies" does not.
            val manufacturer: String =
                Build.MANUFACTURER?.trim { it <= ' ' }?.lowercase() ?: ""
            var brand: String = ""
            Build.BRAND?.let {
                brand = it.trim { c -> c <= ' ' }.lowercase()
            }
            return "huawei" == manufacturer || "honor" == manufacturer || "huawei" == brand || "honor" == brand
        }

        // Eases the collapsed position toward the baseline, overshooting slightly near the end.
        @JvmStatic
        fun computeSpringPosition(geometry: CircleGeometry, width: Float, heightChange: Float): Float {
            // progress stays 0 until contentAlpha reaches about 0.5616 (1.8 / 3.205) and hits 1 at
            // contentAlpha 1. For example, contentAlpha 0.8 gives (2.564 − 1.8) / 1.405 ≈ 0.544.
            val progress: Float =
                Math.max(0f, Math.min(1f, (geometry.contentAlpha * 3.205f - 1.8f) / 1.405f))
            val baseline: Float = geometry.textX
            // At full progress the result is exactly textX, and none of the spring math runs.
            if (progress >= 1f) {
                return baseline
            }
            // tuck scales the fixed offsets 149.14801 and 138.552 by moduleSize. lift is one sixth
            // of the distance from left() to textX (divided by 18, times 3), the same lift that
            // computeSpringOffset uses.
            val tuck: Float = geometry.moduleSize / 120.42934f
            val lift: Float = (geometry.textX - geometry.left()) / 18f * 3f
            val contentBottom: Float = geometry.right()
            val topInset: Float = geometry.iconX
            // top is measured back from right() by the scaled offset plus iconX, raised by lift,
            // and floored at 0.
            val top: Float = Math.max(0f, contentBottom - (149.14801f * tuck + topInset) + lift)
            val radius: Float = geometry.height / 2f
            val reveal: Float = Math.max(0f, radius - 1f)
            val usable: Float = Math.max(0f, width / 2f)
            // When half the width is less than radius − 1, closedFloor is how far a chord of that
            // half-width sits inside the circle. For example, height 40 gives radius 20 and reveal
            // 19; width 20 gives usable 10; then 20 − √(361 − 100) ≈ 20 − 16.155 ≈ 3.845.
            // Otherwise it falls back to baseline − left().
            val closedFloor: Float = if (usable < reveal) {
                radius - Math.sqrt((reveal * reveal - usable * usable).toDouble()).toFloat()
            } else {
                baseline - geometry.left()
            }
            val margin: Float = geometry.left()
            // target is where the motion starts: the larger of top and closedFloor, shifted by
            // left(), and capped at baseline so the start never lies past the end.
            val target: Float = Math.min(baseline, Math.max(top, closedFloor) + margin)
            val p: Float
            // The first 80.07% of progress is eased with easeCubic on the rescaled c. The
            // remaining part produces p above 1, falling from 1.1102041 at the split to exactly 1
            // at progress 1. For example, progress 0.9 gives overshoot ≈ 0.498, (3 − 0.996) ·
            // 0.248 ≈ 0.497, and p ≈ 1 + 0.503 · 0.1102 ≈ 1.055.
            if (progress <= 0f) {
                p = 0f
            } else if (progress >= 1f) {
                p = 1f
            } else if (progress < 0.80071175f) {
                val c: Float = progress / 0.80071175f
                p = StringFormatter.easeCubic(c, 2f, 3f, 1.1102041f * c * c)
            } else {
                val overshoot: Float = (progress - 0.80071175f) / 0.19928825f
                p = (1f - (3f - overshoot * 2f) * (overshoot * overshoot)) * 0.11020407f + 1f
            }
            // For p up to 1 this is linear interpolation from target (p = 0) to baseline (p = 1).
            // For example, target 10, baseline 30 and p 0.5 give 20.
            val anchoredGap: Float = baseline - target
            if (p <= 1f) {
                return anchoredGap * p + target
            }
            // For p above 1, (p − 1) / 0.1102 runs from 0 to 1 and scales a push beyond baseline.
            // The push is the smaller of 11.02% of the gap and 40% of the room left by
            // computeSpringOffset, the tuck offset and iconX, with that room floored at 0. A
            // positive heightChange shrinks the room; a negative one is ignored.
            return (p - 1f) * Math.min(
                anchoredGap * 0.11020407f,
                Math.max(0f, computeSpringOffset(geometry) + (tuck * -138.552f + topInset) - baseline - Math.max(0f, heightChange) - 1f) * 0.4f
            ) / 0.11020407f + baseline
        }

        @JvmStatic
        fun isBatteryCompatConfirmed(context: Context?): Boolean {
            // A null context, or an app already exempt from battery optimizations, counts as
            // confirmed without reading preferences.
            if (context == null || isIgnoringBatteryOptimizations(context)) {
                return true
            }
            val prefs: SharedPreferences =
                context.getSharedPreferences("cook_battery_authorization_v2", Context.MODE_PRIVATE)
            var confirmed: Boolean = prefs.getBoolean("compat_confirmed", false)
            if (confirmed) {
                // Uses the same fallback order as getBuildFingerprint, so the values compared
                // match those stored by the other helpers.
                val fingerprint: String =
                    if (TextUtils.isEmpty(Build.FINGERPRINT)) (if (TextUtils.isEmpty(Build.DISPLAY)) "unknown_build" else Build.DISPLAY) else Build.FINGERPRINT
                // A confirmation is tied to the build it was stored on. After a system update the
                // fingerprint differs, so both keys are removed and the method returns false until
                // compat_confirmed is written again.
                confirmed = TextUtils.equals(prefs.getString("compat_fingerprint", ""), fingerprint)
                if (!confirmed) {
                    prefs.edit().remove("compat_confirmed").remove("compat_fingerprint").apply()
                }
            }
            return confirmed
        }

        @JvmStatic
        fun isClosedSegment(state: Any?): Boolean {
            // Compares by identity with the shared sentinel, so no other object, however alike,
            // counts as closed.
            return state === CLOSED_SEGMENT
        }

        @JvmStatic
        fun isCompletionSettingsReturned(activity: Activity?): Boolean {
            if (activity != null) {
                val prefs: SharedPreferences =
                    activity.getSharedPreferences("cook_battery_authorization_v2", Context.MODE_PRIVATE)
                // completion_settings_returned is removed on every call where it exists; this
                // method never reads its value.
                if (prefs.contains("completion_settings_returned")) {
                    prefs.edit().remove("completion_settings_returned").apply()
                }
                // Returns false only when the app is not exempt from battery optimizations and the
                // manual flag is unset. A null activity returns true.
                if (!isIgnoringBatteryOptimizations(activity) && !prefs.getBoolean(
                        "manual_completion_settings_returned_v89",
                        false
                    )
                ) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun isTraceTagEnabled(): Boolean {
            try {
                // The first call tries Trace.isEnabled. On a platform without it,
                // NoSuchMethodError or NoClassDefFoundError falls through to the reflective path
                // below. Once isTagEnabledMethod is set, this direct call is never tried again.
                if (isTagEnabledMethod == null) {
                    return Trace.isEnabled()
                }
            } catch (e: NoSuchMethodError) {
            } catch (e: NoClassDefFoundError) {
            }
            return try {
                // Looks up TRACE_TAG_APP and isTagEnabled once and caches both in companion fields
                // for later calls.
                if (isTagEnabledMethod == null) {
                    traceTagValue = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                    isTagEnabledMethod = Trace::class.java.getMethod("isTagEnabled", java.lang.Long.TYPE)
                }
                isTagEnabledMethod!!.invoke(null, traceTagValue) as Boolean
            } catch (e: Exception) {
                // An exception thrown inside isTagEnabled itself propagates: a RuntimeException as
                // it is, anything else wrapped in one. Only lookup or access failures are logged
                // and reported as false.
                if (e is InvocationTargetException) {
                    val cause: Throwable? = e.cause
                    if (cause is RuntimeException) {
                        throw cause
                    }
                    throw RuntimeException(cause)
                }
                Log.v("Trace", "Unable to call isTagEnabled via reflection", e)
                false
            }
        }

        @JvmStatic
        fun isIdleFeedbackEnabled(context: Context?): Boolean {
            return if (context == null) {
                false
            } else {
                // Reads through the application context, so the same file is used whatever Context
                // is passed. The flag defaults to true when it has never been written.
                context.applicationContext.getSharedPreferences(
                    "cook_idle_feedback_settings",
                    Context.MODE_PRIVATE
                ).getBoolean("idle_qspring_enabled", true)
            }
        }

        @JvmStatic
        fun isIgnoringBatteryOptimizations(context: Context?): Boolean {
            try {
                // A null context makes !! throw NullPointerException, which is a RuntimeException
                // and is caught below, giving false. "power" is the service name behind
                // Context.POWER_SERVICE.
                val powerManager: PowerManager? = context!!.getSystemService("power") as PowerManager?
                if (powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.packageName)) {
                    return true
                }
            } catch (e: RuntimeException) {
            }
            return false
        }

        @JvmStatic
        fun saveCallScreeningState(context: Context) {
            // The request-start timestamp is removed in both branches below.
            val editor: SharedPreferences.Editor =
                context.getSharedPreferences("cook_permission_flow", Context.MODE_PRIVATE).edit()
                    .remove("call_screening_role_request_started_elapsed")
            // On Huawei, this records that the settings fallback is in use and drops any stored
            // fingerprint. Elsewhere it stores the current build fingerprint, which
            // isCallScreeningSatisfied, canSkipCallScreeningRole and hasAllPermissions compare
            // later to let the role be skipped on this build.
            if (isHuaweiDevice()) {
                editor.putBoolean("call_screening_role_settings_fallback", true)
                    .remove("call_screening_role_unsupported_fingerprint")
            } else {
                editor.putString(
                    "call_screening_role_unsupported_fingerprint",
                    getBuildFingerprint()
                )
            }
            // apply writes to disk asynchronously, but a read through the same SharedPreferences
            // already sees the new values.
            editor.apply()
        }

        @JvmStatic
        fun isReturnedFromLiveAlerts(activity: Activity?): Boolean {
            // Checks the extra that launchLiveAlertsPermission puts on the PermissionActivity
            // intent, and is true only when it names LiveAlertsActivity. isActivityActive runs
            // first, so activity is non-null by the time !! is reached.
            return isActivityActive(activity) && activity!!.intent != null
                    && "com.zentenix.notchscreenview.activity.LiveAlertsActivity" ==
                    activity.intent.getStringExtra("cook_permission_return_component")
        }

        @JvmStatic
        fun saveAppLocales(context: Context, locales: String) {
            synchronized(LOCALES_LOCK) {
                // An empty string means no app locales, so the file is deleted instead of written.
                if (locales != "") {
                    val stream: FileOutputStream
                    try {
                        // Opening in MODE_PRIVATE replaces any earlier contents of the file. If
                        // the file cannot be opened, only a warning is logged and nothing is
                        // stored.
                        stream = context.openFileOutput(
                            "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file",
                            Context.MODE_PRIVATE
                        )
                    } catch (e: FileNotFoundException) {
                        Log.w(
                            "AppLocalesStorageHelper",
                            "Storing App Locales : FileNotFoundException: Cannot open file androidx.appcompat.app.AppCompatDelegate.application_locales_record_file for writing "
                        )
                        return
                    }
                    // Writes one UTF-8 element, locales, whose application_locales attribute holds
                    // the string unchanged, in a document declared standalone.
                    val serializer = Xml.newSerializer()
                    try {
                        serializer.setOutput(stream, null)
                        serializer.startDocument("UTF-8", true)
                        serializer.startTag(null, "locales")
                        serializer.attribute(null, "application_locales", locales)
                        serializer.endTag(null, "locales")
                        serializer.endDocument()
                    } catch (e: Exception) {
                        Log.w(
                            "AppLocalesStorageHelper",
                            "Storing App Locales : Failed to persist app-locales in storage ",
                            e
                        )
                    } finally {
                        // The stream is closed whatever the outcome; a failure while closing is
                        // ignored.
                        try {
                            stream.close()
                        } catch (e: IOException) {
                        }
                    }
                    return
                }
                context.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file")
            }
        }

        @JvmStatic
        fun loadAppLocales(context: Context): String {
            var localesString: String = ""
            synchronized(LOCALES_LOCK) {
                val stream: FileInputStream
                try {
                    // A missing file is the normal state when no locales were saved. It yields ""
                    // without logging.
                    stream = context.openFileInput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file")
                } catch (e: FileNotFoundException) {
                    return ""
                }
                try {
                    val parser = Xml.newPullParser()
                    parser.setInput(stream, "UTF-8")
                    // Depth is 0 before the first event, so the loop stops at END_DOCUMENT (1) or
                    // at an end tag that returns to depth 0.
                    val outerDepth: Int = parser.depth
                    while (true) {
                        val eventType: Int = parser.next()
                        // Stop at end of document or when leaving the outer element.
                        if (eventType == 1 || (eventType == 3 && parser.depth <= outerDepth)) {
                            break
                        }
                        // Skips END_TAG (3) and TEXT (4) events and any tag whose name is not
                        // locales. The first locales start tag supplies the attribute and ends the
                        // search.
                        if (eventType == 3 || eventType == 4 || parser.name != "locales") {
                            continue
                        }
                        localesString = parser.getAttributeValue(null, "application_locales")
                        break
                    }
                } catch (e: XmlPullParserException) {
                    Log.w(
                        "AppLocalesStorageHelper",
                        "Reading app Locales : Unable to parse through file :androidx.appcompat.app.AppCompatDelegate.application_locales_record_file"
                    )
                } catch (e2: IOException) {
                    Log.w(
                        "AppLocalesStorageHelper",
                        "Reading app Locales : Unable to parse through file :androidx.appcompat.app.AppCompatDelegate.application_locales_record_file"
                    )
                } finally {
                    try {
                        stream.close()
                    } catch (e3: IOException) {
                    }
                }
                // An empty result removes the file, whether it came from a missing locales
                // element, a parse or read error, or an empty attribute. The next call then
                // returns "" through the missing-file path.
                if (localesString.isEmpty()) {
                    context.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file")
                }
            }
            return localesString
        }

        @JvmStatic
        fun requestListenerRebind(context: Context) {
            // Nothing happens while FloatingNotifService.state.connected is true.
            if (!FloatingNotifService.state.connected) {
                val now: Long = SystemClock.elapsedRealtime()
                val lastRebind: Long = LAST_REBIND_TIME
                // At most one immediate rebind goes out per 900 ms of elapsed realtime. For
                // example, calls at 1000 and 1500 ms send only the first, and a call at 1900 ms
                // sends another.
                if (lastRebind <= 0L || now - lastRebind >= 900L) {
                    LAST_REBIND_TIME = now
                    try {
                        // Asks the system to bind the listener component again. A failure is
                        // logged and does not stop the delayed follow-up below.
                        NotificationListenerService.requestRebind(
                            ComponentName(context, FloatingNotifService::class.java)
                        )
                    } catch (e: RuntimeException) {
                        Log.w("CookNotifAuthorization", "Notification listener rebind failed", e)
                    }
                    val appContext: Context? = context.applicationContext
                    if (appContext != null) {
                        // The flag test and the flag set share one class-level lock, so only one
                        // follow-up is posted at a time. LAST_REBIND_TIME above is updated outside
                        // this lock.
                        synchronized(ActivityPolicy::class.java) {
                            if (REBIND_PENDING || REBIND_BLOCKED) {
                                return
                            }
                            REBIND_PENDING = true
                        }
                        // RebindTask runs on the main thread 3000 ms later and holds only the
                        // application context, so the posted task keeps no activity reachable.
                        Handler(Looper.getMainLooper()).postDelayed(RebindTask(appContext, 1), 3000L)
                    }
                }
            }
        }

        @JvmStatic
        fun applyStatefulIconTint(
            textInputLayout: TextInputLayout,
            checkableImageButton: CheckableImageButton,
            colorStateList: ColorStateList?
        ) {
            val drawable: Drawable? = checkableImageButton.drawable
            // Only a stateful tint list needs resolving; otherwise the button is left as it is.
            if (checkableImageButton.drawable != null && colorStateList != null && colorStateList.isStateful) {
                // Builds one state set: the layout's drawable states first, then the button's. For
                // example, [focused] plus [checked] gives [focused, checked], so the colour can
                // depend on both views.
                val insensitiveStates: IntArray = textInputLayout.drawableState
                val sensitiveStates: IntArray = checkableImageButton.drawableState
                val count: Int = insensitiveStates.size
                val combinedStateSet: IntArray =
                    Arrays.copyOf(insensitiveStates, insensitiveStates.size + sensitiveStates.size)
                System.arraycopy(
                    sensitiveStates,
                    0,
                    combinedStateSet,
                    count,
                    sensitiveStates.size
                )
                // Resolves a single colour, falling back to the list's default colour, and applies
                // it as a one-colour list. The tint therefore stays fixed until this method runs
                // again after a state change.
                val tintColor: Int = colorStateList.getColorForState(
                    combinedStateSet,
                    colorStateList.defaultColor
                )
                // mutate keeps this tint from reaching other drawables that share the same
                // constant state.
                val wrappedDrawable: Drawable = drawable!!.mutate()
                DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(tintColor))
                checkableImageButton.setImageDrawable(wrappedDrawable)
            }
        }

        @JvmStatic
        fun launchLiveAlertsPermission(activity: Activity) {
            // pending_target and pending_at are written before the debounce. A dropped repeat call
            // still refreshes the 30-minute window that isPendingReturnValid checks.
            activity.getSharedPreferences("cook_feature_authorization_gate", Context.MODE_PRIVATE)
                .edit()
                .putString(
                    "pending_target",
                    "com.zentenix.notchscreenview.activity.LiveAlertsActivity"
                )
                .putLong("pending_at", System.currentTimeMillis()).apply()
            val now: Long = System.currentTimeMillis()
            // Launches less than 700 ms apart by the wall clock are dropped. For example, a second
            // tap 300 ms after the first only refreshes the preferences.
            if (now - LAST_LAUNCH_TIME < 700L) {
                return
            }
            LAST_LAUNCH_TIME = now
            val sourceIntent: Intent? = activity.intent
            // The return-component extra is what isReturnedFromLiveAlerts looks for later.
            // CookUtils.copyHighlightExtras then receives the current intent, which may be null,
            // together with the new one.
            val intent: Intent = Intent(activity, PermissionActivity::class.java)
                .putExtra("imfromact", "cook_feature_gate")
                .putExtra(
                    "cook_permission_return_component",
                    "com.zentenix.notchscreenview.activity.LiveAlertsActivity"
                )
            CookUtils.copyHighlightExtras(sourceIntent, intent)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun isSystemPackageMissing(context: Context?, packageName: String): Boolean {
            // Only com.android.systemui, com.milink.service and com.miui.tsmclient are looked up.
            // Any other package name, or a null context, returns true without a query.
            if ((("com.android.systemui" == packageName) || ("com.milink.service" == packageName) || ("com.miui.tsmclient" == packageName)) && (context != null)
            ) {
                try {
                    // getApplicationInfo throws when the package is not installed. Any throwable
                    // here is taken to mean the package is missing.
                    context.packageManager.getApplicationInfo(packageName, 0)
                    return false
                } catch (e: Throwable) {
                    return true
                }
            }
            return true
        }

        @JvmStatic
        fun hasCallScreeningRole(context: Context): Boolean {
            // Below Android 10 there is no role to hold, so the check passes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    val roleManager: RoleManager? = context.getSystemService(RoleManager::class.java)
                    // A missing RoleManager, or any RuntimeException while asking, counts as the
                    // role not being held.
                    if (roleManager != null && PlatformCompat.isCallScreeningHeld(roleManager)) {
                        return true
                    }
                } catch (e: RuntimeException) {
                }
                return false
            }
            return true
        }

        @JvmStatic
        fun createCallScreeningRoleIntent(context: Context): Intent? {
            // Both failure cases throw IllegalStateException rather than returning null, so
            // callers must check the API level first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                throw IllegalStateException("No role request before API 29")
            }
            val roleManager: RoleManager = context.getSystemService(RoleManager::class.java)
                ?: throw IllegalStateException("Actual RoleManager unavailable")
            // The role intent is built on every device. On Huawei, the default-apps settings
            // screen is returned instead whenever some activity can handle it. The result can
            // still be null when PlatformCompat returns null.
            val roleIntent: Intent? = PlatformCompat.createCallScreeningRoleIntent(roleManager)
            if (isHuaweiDevice()) {
                val settingsIntent: Intent = Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS")
                if (settingsIntent.resolveActivity(context.packageManager) != null) {
                    return settingsIntent
                }
            }
            return roleIntent
        }

        @JvmStatic
        fun isCallScreeningSatisfied(context: Context?): Boolean {
            // A null context, or Android below 10, counts as satisfied.
            if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Holding the role clears the fingerprint and request-start keys, so if the role
                // is later lost, the full check runs again.
                if (hasCallScreeningRole(context)) {
                    context.getSharedPreferences("cook_permission_flow", Context.MODE_PRIVATE).edit()
                        .remove("call_screening_role_unsupported_fingerprint")
                        .remove("call_screening_role_request_started_elapsed").apply()
                    return true
                }
                // On Huawei the role itself is required. Without it the result is false and no
                // preferences are written.
                if (!isHuaweiDevice()) {
                    val prefs: SharedPreferences =
                        context.getSharedPreferences("cook_permission_flow", Context.MODE_PRIVATE)
                    val storedFingerprint: String? =
                        prefs.getString("call_screening_role_unsupported_fingerprint", "")
                    // A fingerprint stored on this build means the role was found unavailable here
                    // before, so it is skipped. A fingerprint from another build is cleared and
                    // availability is checked again.
                    if (!TextUtils.isEmpty(storedFingerprint)) {
                        if (TextUtils.equals(storedFingerprint, getBuildFingerprint())) {
                            return true
                        }
                        prefs.edit().remove("call_screening_role_unsupported_fingerprint")
                            .remove("call_screening_role_request_started_elapsed").apply()
                    }
                    // If the role exists and some activity can handle its request intent, the user
                    // must still be asked, so the result is false. Lookup failures are logged and
                    // treated as the role being unavailable.
                    try {
                        val roleManager: RoleManager? = context.getSystemService(RoleManager::class.java)
                        if (roleManager != null && PlatformCompat.isCallScreeningAvailable(roleManager)) {
                            val roleIntent: Intent? = PlatformCompat.createCallScreeningRoleIntent(roleManager)
                            if (roleIntent != null && roleIntent.resolveActivity(context.packageManager) != null) {
                                return false
                            }
                        }
                    } catch (e: RuntimeException) {
                        Log.w("CookNotifAuthorization", "CALL_SCREENING request unavailable", e)
                    }
                    // Reached only on non-Huawei devices where the role cannot be requested. The
                    // fingerprint is stored, so later calls return true at the early check, and
                    // this call also returns true.
                    saveCallScreeningState(context)
                    return !isHuaweiDevice()
                }
                return false
            }
            return true
        }

        @JvmStatic
        fun canSkipCallScreeningRole(activity: MainActivity?): Boolean {
            // Makes the same decision as isCallScreeningSatisfied but writes nothing: no
            // fingerprint is stored or cleared. A null activity, Android below 10, or a held role
            // all return true.
            if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !hasCallScreeningRole(activity)) {
                if (!isHuaweiDevice()) {
                    val storedFingerprint: String? = activity.getSharedPreferences("cook_permission_flow", Context.MODE_PRIVATE)
                        .getString("call_screening_role_unsupported_fingerprint", "")
                    if (!TextUtils.isEmpty(storedFingerprint) && TextUtils.equals(storedFingerprint, getBuildFingerprint())) {
                        return true
                    }
                    try {
                        val roleManager: RoleManager? = activity.getSystemService(RoleManager::class.java)
                        if (roleManager != null && PlatformCompat.isCallScreeningAvailable(roleManager)) {
                            val roleIntent: Intent? = PlatformCompat.createCallScreeningRoleIntent(roleManager)
                            if (roleIntent != null && roleIntent.resolveActivity(activity.packageManager) != null) {
                                return false
                            }
                        }
                    } catch (e: RuntimeException) {
                    }
                    // On a non-Huawei device with no resolvable role request, the result is true,
                    // but unlike isCallScreeningSatisfied the fingerprint is not stored.
                    return !isHuaweiDevice()
                }
                return false
            }
            return true
        }

        @JvmStatic
        fun parseDuration(sequence: CharSequence?): Long {
            // -1 means unparseable input, null included.
            if (sequence == null) {
                return -1L
            }
            val source: String = sequence.toString().trim { it <= ' ' }
            // First form: whole hours, "h:", one or two minute digits, then "m". For example,
            // "1h:05m" gives 3600 + 300 = 3900 seconds. The trimmed string must match in full, and
            // the pattern is compiled anew on each call.
            val matcher = Pattern.compile("^(\\d+)h:(\\d{1,2})m$").matcher(source)
            if (matcher.matches()) {
                val hours: Long = matcher.group(1).toLong() * 3600L
                return matcher.group(2).toLong() * 60L + hours
            }
            // Second form: two or three colon-separated fields. Trailing empty fields are dropped
            // first, so "1:2:" counts as two fields. An empty string leaves no fields and gives
            // -1, and so does "1:2:3:4".
            val parts: List<String> = source.split(Regex(":")).dropLastWhile { it.isEmpty() }
            if (parts.size >= 2 && parts.size <= 3) {
                var total: Long = 0L
                for (part in parts) {
                    // Each field is trimmed and cut at its first '.', so "30.5" becomes "30". An
                    // empty field, or one with a character that DigitMatcher rejects, fails the
                    // whole parse.
                    var rawPart: String = part.trim { it <= ' ' }
                    val separatorIndex: Int = rawPart.indexOf('.')
                    if (separatorIndex >= 0) {
                        rawPart = rawPart.substring(0, separatorIndex)
                    }
                    if (rawPart.isEmpty() || !rawPart.chars().allMatch(DigitMatcher())) {
                        return -1L
                    }
                    // Fields accumulate in base 60. For example, "01:02:03" gives (1 · 60 + 2) ·
                    // 60 + 3 = 3723, and "2:30" gives 150. A field too large for a Long makes
                    // toLong throw NumberFormatException, which this method does not catch.
                    total = total * 60L + rawPart.toLong()
                }
                return total
            }
            return -1L
        }

        @JvmStatic
        fun isAccessibilityServiceEnabled(context: Context?): Boolean {
            try {
                // The system-wide accessibility_enabled setting must be 1 and
                // AppSupport.isAccessibilityEnabled must agree. A null context throws
                // NullPointerException from !!, which is caught below, giving false.
                if (Settings.Secure.getInt(context!!.contentResolver, "accessibility_enabled", 0) == 1
                    && AppSupport.isAccessibilityEnabled(context)
                ) {
                    // On Huawei the settings alone are not enough: a live MyAccesibilityService
                    // instance must also exist.
                    return !isHuaweiDevice() || MyAccesibilityService.activeInstance() != null
                }
            } catch (e: RuntimeException) {
            }
            return false
        }

        @JvmStatic
        fun applyElevationStateAnimator(appBarLayout: AppBarLayout, elevation: Float) {
            val duration: Int = appBarLayout.resources.getInteger(R.integer.app_bar_elevation_anim_duration)
            val liftedAnimator: StateListAnimator = StateListAnimator()
            // A negative id in a state set requires that state to be absent. This set matches an
            // enabled, liftable bar that is not lifted.
            val liftableStates: IntArray = intArrayOf(
                android.R.attr.state_enabled,
                R.attr.state_liftable,
                -R.attr.state_lifted
            )
            val stateAnimator: ObjectAnimator = ObjectAnimator.ofFloat(appBarLayout, "elevation", 0f)
            val durationMillis: Long = duration.toLong()
            // StateListAnimator plays the first entry whose set matches, so the order of addState
            // calls is the rule. A liftable bar that is not lifted animates to 0; any other
            // enabled bar animates to the given elevation; the empty set matches everything else,
            // such as a disabled bar, and drops to 0 at once.
            liftedAnimator.addState(liftableStates, stateAnimator.setDuration(durationMillis))
            liftedAnimator.addState(
                intArrayOf(android.R.attr.state_enabled),
                ObjectAnimator.ofFloat(appBarLayout, "elevation", elevation).setDuration(durationMillis)
            )
            liftedAnimator.addState(intArrayOf(), ObjectAnimator.ofFloat(appBarLayout, "elevation", 0f).setDuration(0L))
            appBarLayout.stateListAnimator = liftedAnimator
        }

        @JvmStatic
        fun addSuppressedCompat(throwable: Throwable, exception: Throwable) {
            // Adding a throwable to itself is skipped, because Throwable.addSuppressed throws
            // IllegalArgumentException on self-suppression.
            if (throwable !== exception) {
                val apiVersion: Int? = ApiLevel.version
                // Only a known API level below 19 uses the reflected method from Throwables. A
                // null ApiLevel.version takes the direct addSuppressed call.
                if (apiVersion != null && apiVersion < 19) {
                    val addSuppressedMethod: Method? = Throwables.addSuppressedMethod
                    if (addSuppressedMethod != null) {
                        addSuppressedMethod.invoke(throwable, exception)
                        return
                    }
                } else {
                    throwable.addSuppressed(exception)
                }
            }
        }

        @JvmStatic
        fun updateClickableAccessibility(
            checkableImageButton: CheckableImageButton,
            onLongClickListener: View.OnLongClickListener?
        ) {
            // Focus and accessibility follow either kind of listener. Clickable and pressable
            // follow only click listeners, and long-clickable follows only the long-click
            // listener.
            val hasOnClickListeners: Boolean = checkableImageButton.hasOnClickListeners()
            val hasLongClickListener: Boolean = onLongClickListener != null
            val shouldBeAccessible = hasOnClickListeners || hasLongClickListener
            checkableImageButton.isFocusable = shouldBeAccessible
            checkableImageButton.isClickable = hasOnClickListeners
            checkableImageButton.setPressable(hasOnClickListeners)
            checkableImageButton.isLongClickable = hasLongClickListener
            // 1 and 2 are View.IMPORTANT_FOR_ACCESSIBILITY_YES and NO, so a button with neither
            // listener is hidden from accessibility services.
            checkableImageButton.importantForAccessibility = if (shouldBeAccessible) 1 else 2
        }

        @JvmStatic
        fun applyIconTint(
            textInputLayout: TextInputLayout,
            checkableImageButton: CheckableImageButton,
            iconTintList: ColorStateList?,
            mode: PorterDuff.Mode?
        ) {
            var drawable: Drawable? = checkableImageButton.drawable
            if (drawable != null) {
                // mutate before tinting, so other users of the same drawable resource keep their
                // own tint.
                drawable = drawable.mutate()
                // A stateful list is resolved against the combined layout and button states, as in
                // applyStatefulIconTint. Otherwise the list is set directly, and a null list
                // removes the tint.
                if (iconTintList != null && iconTintList.isStateful) {
                    val insensitiveStates: IntArray = textInputLayout.drawableState
                    val sensitiveStates: IntArray = checkableImageButton.drawableState
                    val count: Int = insensitiveStates.size
                    val combinedStateSet: IntArray =
                        Arrays.copyOf(insensitiveStates, insensitiveStates.size + sensitiveStates.size)
                    System.arraycopy(sensitiveStates, 0, combinedStateSet, count, sensitiveStates.size)
                    DrawableCompat.setTintList(
                        drawable,
                        ColorStateList.valueOf(
                            iconTintList.getColorForState(
                                combinedStateSet,
                                iconTintList.defaultColor
                            )
                        )
                    )
                } else {
                    DrawableCompat.setTintList(drawable, iconTintList)
                }
                // A null mode keeps the drawable's current tint mode.
                if (mode != null) {
                    DrawableCompat.setTintMode(drawable, mode)
                }
            }
            // The drawable is reassigned only when mutate returned a new object, so an unchanged
            // drawable does not trigger setImageDrawable.
            if (checkableImageButton.drawable !== drawable) {
                checkableImageButton.setImageDrawable(drawable)
            }
        }

        @JvmStatic
        fun toggleListenerComponent(context: Context) {
            val componentName: ComponentName =
                ComponentName(context, FloatingNotifService::class.java)
            val packageManager: PackageManager = context.packageManager
            try {
                // Disabling and then re-enabling the listener component makes the system drop its
                // binding and bind again. Flag 1 is PackageManager.DONT_KILL_APP, so the app
                // process is not killed by the change.
                packageManager.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    1
                )
            } catch (e: RuntimeException) {
                // A RuntimeException while disabling is only logged, and the enable step below
                // still runs.
                Log.w(
                    "CookNotifAuthorization",
                    "Listener component toggle failed: " + e.javaClass.simpleName
                )
            } catch (e: Throwable) {
                // Any other throwable while disabling first tries to re-enable the component, so
                // it is not left disabled, and then the original throwable is rethrown.
                try {
                    packageManager.setComponentEnabledSetting(
                        componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        1
                    )
                } catch (enableError: RuntimeException) {
                    Log.w(
                        "CookNotifAuthorization",
                        "Listener component enable failed: " + enableError.javaClass.simpleName
                    )
                }
                throw e
            }
            try {
                // Runs after any disable attempt that did not rethrow. A failure here is logged
                // only, and the info line below is still written.
                packageManager.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    1
                )
            } catch (e: RuntimeException) {
                Log.w(
                    "CookNotifAuthorization",
                    "Listener component enable failed: " + e.javaClass.simpleName
                )
            }
            Log.i("CookNotifAuthorization", "listener rebind requested by component toggle")
        }

        @JvmStatic
        @Throws(InterruptedException::class)
        fun takeWaitNode(): TimeoutNode? {
            // TimeoutNode.head is a sentinel whose next field is the first queued task. The
            // Condition.await calls below must run while the caller holds the lock tied to
            // TimeoutNode.condition, because await releases and reacquires it.
            val first: TimeoutNode? = TimeoutNode.head!!.next
            // With an empty queue, wait up to TimeoutNode.awaitTimeout ms. Return the sentinel itself
            // only if the queue is still empty and at least TimeoutNode.idleThreshold ns have passed.
            // That tells the caller it has been idle. A null return means "look again".
            if (first == null) {
                val startNanos: Long = System.nanoTime()
                TimeoutNode.condition.await(TimeoutNode.awaitTimeout, TimeUnit.MILLISECONDS)
                return if (TimeoutNode.head!!.next == null && System.nanoTime() - startNanos >= TimeoutNode.idleThreshold) {
                    TimeoutNode.head
                } else {
                    null
                }
            }
            // A head task whose deadline lies ahead makes the caller wait at most the remaining
            // nanoseconds. The null return tells it to look again, since a new head may have been
            // queued or the wait may have ended early.
            val waitTime: Long = first.deadline - System.nanoTime()
            if (waitTime > 0L) {
                TimeoutNode.condition.await(waitTime, TimeUnit.NANOSECONDS)
                return null
            }
            // The deadline has passed, so the head task is unlinked from the front of the list.
            // Its next is cleared before it is returned, so it keeps no link into the queue.
            val head: TimeoutNode = TimeoutNode.head!!
            head.next = first.next
            first.next = null
            return first
        }

        @JvmStatic
        fun isActivityActive(activity: Activity?): Boolean {
            // Checks only the activity lifecycle; unlike isActivityReady, it never touches
            // services or preferences.
            return activity != null && !activity.isFinishing && !activity.isDestroyed
        }

        @JvmStatic
        fun hasAllRuntimePermissions(context: Context?): Boolean {
            try {
                // isCallScreeningSatisfied runs first and may write fingerprint keys. Only after
                // it passes are the four call permissions and then the contacts permission
                // checked.
                if (context != null && isCallScreeningSatisfied(context)) {
                    val call: Array<String> = CALL_PERMISSIONS
                    for (i in 0 until 4) {
                        if (context.checkSelfPermission(call[i]) != PackageManager.PERMISSION_GRANTED) {
                            return false
                        }
                    }
                    return context.checkSelfPermission(CONTACTS_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED
                }
            } catch (e: RuntimeException) {
            }
            return false
        }

        /** Live alerts can be offered only from an active activity. */
        @JvmStatic
        fun supportsLiveAlerts(activity: Activity?): Boolean = isActivityActive(activity)

        @JvmStatic
        fun isLiveAlertsReady(activity: Activity?): Boolean {
            // isActivityReady runs before the credential check, so its rebind request and
            // preference writes happen even when the credential is missing. Readiness also needs a
            // valid "feature.live_alert" credential from MembershipGuard, an activity that is a
            // LiveAlertsActivity, and a valid session; the is check smart-casts the activity so
            // isSessionValid can be called.
            return isActivityActive(activity) && isActivityReady(activity)
                    && MembershipGuard.hasValidCredential(activity!!, "feature.live_alert")
                    && activity is LiveAlertsActivity && activity.isSessionValid()
        }

        @JvmStatic
        fun shouldShowSiriWhileIdle(service: AccessibilityService): Boolean {
            // With no active native windows, the result is false.
            val nativeWindows = MyAccesibilityService.activeNativeWindows()
            if (nativeWindows != null) {
                val hiddenWhileIdle: Boolean = nativeWindows.isAutoHideUnused()
                val orientation: Int = nativeWindows.orientationState
                val showWhileIdle: Boolean =
                    DeviceInfo2.sharedPreferences(service).getBoolean("siri_show_while_idle_hidden", true)
                // Shows unless all three hold: auto-hide unused is on, orientationState is
                // negative, and siri_show_while_idle_hidden is false. That preference defaults to
                // true, so the result is true until it is set to false.
                if (!hiddenWhileIdle || orientation >= 0 || showWhileIdle) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun clearPendingTarget(context: Context) {
            val prefs: SharedPreferences =
                context.getSharedPreferences("cook_feature_authorization_gate", Context.MODE_PRIVATE)
            // Clears the keys only when the pending target is LiveAlertsActivity, leaving any
            // other target in place.
            if ("com.zentenix.notchscreenview.activity.LiveAlertsActivity" == prefs.getString("pending_target", "")) {
                prefs.edit().remove("pending_target").remove("pending_at").apply()
            }
        }

        @JvmStatic
        fun checkArgument(errorMessage: String?, expression: Boolean) {
            // The message comes first in the parameter list. It is used only when the expression
            // is false.
            if (!expression) {
                throw IllegalArgumentException(errorMessage)
            }
        }

        @JvmStatic
        fun checkNonNegative(arg: Int) {
            // Throws IllegalArgumentException with no message; zero is allowed.
            if (arg < 0) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun checkNotNull(arg: Any?, message: String?) {
            // The given message, which may be null, becomes the NullPointerException message.
            if (arg == null) {
                throw NullPointerException(message)
            }
        }

        @JvmStatic
        fun clampPercent(arg: Int): Int {
            // For example, -5 gives 0, 150 gives 100 and 42 stays 42.
            return Math.max(0, Math.min(100, arg))
        }

        @JvmStatic
        fun clampInt(value: Int, minValue: Int, maxValue: Int): Int {
            // The lower bound is tested first. When minValue is greater than maxValue, a value
            // below minValue returns minValue; for example, clampInt(5, 10, 0) gives 10.
            if (value < minValue) {
                return minValue
            }
            return if ((value > maxValue)) maxValue else value
        }

        @JvmStatic
        fun clearBatteryRequest(context: Context) {
            // Removes only request_pending and request_at. The compat confirmation keys in the
            // same file stay.
            context.getSharedPreferences("cook_battery_authorization_v2", Context.MODE_PRIVATE)
                .edit()
                .remove("request_pending")
                .remove("request_at")
                .apply()
        }

        @JvmStatic
        fun scaleTypeFromInt(arg: Int): ImageView.ScaleType {
            // The value 4, and any value not listed, negatives included, maps to CENTER.
            return when (arg) {
                0 -> ImageView.ScaleType.FIT_XY
                1 -> ImageView.ScaleType.FIT_START
                2 -> ImageView.ScaleType.FIT_CENTER
                3 -> ImageView.ScaleType.FIT_END
                5 -> ImageView.ScaleType.CENTER_CROP
                6 -> ImageView.ScaleType.CENTER_INSIDE
                else -> ImageView.ScaleType.CENTER
            }
        }

        @JvmStatic
        fun drawRoundClippedView(
            canvas: Canvas,
            view: View?,
            clipView: View?,
            width: Int,
            height: Int,
            scale: Float
        ): Boolean {
            // 8 is View.GONE. A gone view, or one not yet laid out (zero width or height), draws
            // nothing and returns false.
            if (view != null && view.visibility != 8) {
                val viewWidth: Int = view.width
                val viewHeight: Int = view.height
                if (viewWidth > 0 && viewHeight > 0) {
                    val cornerFraction: Float
                    // Corner roundness comes from a CardView as its radius over half its shorter
                    // side, clamped to 0..1. For example, radius 10 on a 40 px card gives 0.5. A
                    // non-card clip view, or a card of zero size, gives 1, a full circle.
                    if (clipView is CardView) {
                        val cardRadius: Float = clipView.radius
                        val cardSize: Int = Math.min(clipView.width, clipView.height)
                        cornerFraction = if (cardSize > 0) {
                            Math.max(0f, Math.min(1f, cardRadius / (cardSize / 2f)))
                        } else {
                            1f
                        }
                    } else {
                        cornerFraction = 1f
                    }
                    // Centre-crop: the view is scaled until its shorter side fills the clip
                    // square. For example, a 100×100 target with scale 0.8 gives an 80 px clip; a
                    // 40×20 view gets travel max(2, 4) = 4 and becomes 160×80, and the rounded
                    // square cuts off its sides.
                    val clipDiameter: Float = Math.max(1f, Math.min(width, height) * scale)
                    val travel: Float = Math.max(clipDiameter / viewWidth, clipDiameter / viewHeight)
                    val halfClip: Float = clipDiameter / 2f
                    val radius: Float = halfClip * cornerFraction
                    // The transforms run in this order: move the origin to the target's centre,
                    // clip there, scale, then shift back by half the view so its centre sits on
                    // the origin. restoreToCount undoes all of them.
                    val restore: Int = canvas.save()
                    canvas.translate(width / 2f, height / 2f)
                    val clipPath: Path = Path()
                    clipPath.addRoundRect(-halfClip, -halfClip, halfClip, halfClip, radius, radius, Path.Direction.CW)
                    canvas.clipPath(clipPath)
                    canvas.scale(travel, travel)
                    canvas.translate(-viewWidth / 2f, -viewHeight / 2f)
                    view.draw(canvas)
                    canvas.restoreToCount(restore)
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun getBuildFingerprint(): String {
            // Returns the first non-empty value of FINGERPRINT and DISPLAY. The fixed fallback
            // keeps stored values comparable even when both are empty.
            if (!TextUtils.isEmpty(Build.FINGERPRINT)) {
                return Build.FINGERPRINT
            }
            if (!TextUtils.isEmpty(Build.DISPLAY)) {
                return Build.DISPLAY
            }
            return "unknown_build"
        }

        @JvmStatic
        fun drawDrawableCentered(
            canvas: Canvas,
            view: View,
            drawableRes: Int,
            width: Int,
            height: Int,
            inset: Float,
            scale: Float
        ): Boolean {
            try {
                // Any RuntimeException, such as Resources.NotFoundException for an unknown id,
                // gives false and draws nothing.
                val drawable: Drawable =
                    view.resources.getDrawable(drawableRes, view.context.theme).mutate()
                // The box side is the shorter target side minus the inset on both sides; for
                // example, inset 0.1 on 100×100 gives 80. An intrinsic size of -1, meaning none,
                // is raised to 1.
                val maxSize: Int = Math.max(1, Math.round((1f - inset * 2f) * Math.min(width, height)))
                val intrinsicWidth: Int = Math.max(1, drawable.intrinsicWidth)
                val intrinsicHeight: Int = Math.max(1, drawable.intrinsicHeight)
                val target: Float = maxSize.toFloat()
                val widthF: Float = intrinsicWidth.toFloat()
                val heightF: Float = intrinsicHeight.toFloat()
                // The fit keeps the aspect ratio. For example, a 24×48 drawable with scale 1 gets
                // min(80/24, 80/48) ≈ 1.667, so 40×80, placed at left (100 − 40)/2 = 30 and top
                // (100 − 80)/2 = 10.
                val fit: Float = Math.min(target / (widthF * scale), target / (heightF * scale))
                val scaledWidth: Int = Math.max(1, Math.round(widthF * fit))
                val scaledHeight: Int = Math.max(1, Math.round(heightF * fit))
                val drawnLeft: Int = Math.round((width - scaledWidth * scale) / 2f)
                val drawnTop: Int = Math.round((height - scaledHeight * scale) / 2f)
                drawable.setBounds(drawnLeft, drawnTop, scaledWidth + drawnLeft, scaledHeight + drawnTop)
                drawable.draw(canvas)
                return true
            } catch (exception: RuntimeException) {
                return false
            }
        }

        @JvmStatic
        fun drawMusicIconClipped(
            canvas: Canvas,
            groupView: FlexibleRelativeLayout,
            width: Int,
            height: Int,
            rotation: Float
        ): Boolean {
            val imageView: View? = groupView.findViewById(R.id.imgLeftSmallIconMusic)
            // Finds the icon and its parent card by id inside groupView, then crops the same way
            // as drawRoundClippedView with the clip fixed at 80% of the shorter side. The rotation
            // is applied before clipping, so the clip turns with the image.
            if (imageView != null && imageView.visibility != 8) {
                val viewWidth: Int = imageView.width
                val viewHeight: Int = imageView.height
                if (viewWidth > 0 && viewHeight > 0) {
                    val clipView: View? = groupView.findViewById(R.id.cardLeftSmallIconParentMusic)
                    val cornerFraction: Float
                    if (clipView is CardView) {
                        val cardRadius: Float = clipView.radius
                        val cardSize: Int = Math.min(clipView.width, clipView.height)
                        cornerFraction = if (cardSize > 0) {
                            Math.max(0f, Math.min(1f, cardRadius / (cardSize / 2f)))
                        } else {
                            1f
                        }
                    } else {
                        cornerFraction = 1f
                    }
                    val targetDiameter: Float = Math.max(1f, Math.min(width, height) * 0.8f)
                    val travel: Float = Math.max(targetDiameter / viewWidth, targetDiameter / viewHeight)
                    val halfDiameter: Float = targetDiameter / 2f
                    val cornerRadius: Float = halfDiameter * cornerFraction
                    val restore: Int = canvas.save()
                    canvas.translate(width / 2f, height / 2f)
                    canvas.rotate(rotation)
                    val clipPath: Path = Path()
                    clipPath.addRoundRect(-halfDiameter, -halfDiameter, halfDiameter, halfDiameter, cornerRadius, cornerRadius, Path.Direction.CW)
                    canvas.clipPath(clipPath)
                    canvas.scale(travel, travel)
                    canvas.translate(-viewWidth / 2f, -viewHeight / 2f)
                    imageView.draw(canvas)
                    canvas.restoreToCount(restore)
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun drawProgressRing(
            canvas: Canvas,
            width: Int,
            height: Int,
            progress: Float,
            progressColor: Int
        ) {
            val size: Float = Math.min(width, height).toFloat()
            // The stroke is 7% of the shorter side, at least 2 px, and the radius leaves 1.1
            // stroke widths of margin. For example, 100 px gives stroke 7 and radius 50 − 7.7 =
            // 42.3.
            val ringStroke: Float = Math.max(2f, 0.07f * size)
            val ringRadius: Float = size / 2f - 1.1f * ringStroke
            val strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
            strokePaint.style = Paint.Style.STROKE
            strokePaint.strokeWidth = ringStroke
            strokePaint.strokeCap = Paint.Cap.ROUND
            val centerX: Float = width / 2f
            val centerY: Float = height / 2f
            val rect: RectF = RectF(
                centerX - ringRadius,
                centerY - ringRadius,
                centerX + ringRadius,
                centerY + ringRadius
            )
            // The track keeps the RGB of progressColor and forces alpha to 0x40, which is 64 of
            // 255, about 25%.
            val baseColor: Int = (progressColor and 0xffffff) or 0x40000000
            strokePaint.color = baseColor
            canvas.drawOval(rect, strokePaint)
            // Zero or negative progress draws only the track.
            if (progress <= 0f) {
                return
            }
            strokePaint.color = progressColor
            // The arc starts at the top (-90°) and runs clockwise; progress 0.25 sweeps 90°.
            // Progress above 1 is clamped to a full circle.
            canvas.drawArc(rect, -90f, Math.min(1f, progress) * 360f, false, strokePaint)
        }

        @JvmStatic
        fun drawCombinedText(
            canvas: Canvas,
            leftView: View?,
            rightView: View?,
            width: Int,
            height: Int
        ): Boolean {
            // 8 is View.GONE. A gone view, or one that is not a TextView, contributes null.
            val leftString: String? = if (leftView is TextView && leftView.visibility != 8) {
                leftView.text.toString()
            } else {
                null
            }
            val rightString: String? = if (rightView == null || rightView !is TextView || rightView.visibility == 8) {
                null
            } else {
                rightView.text.toString()
            }
            val leftTrimmed: String = leftString?.trim { it <= ' ' } ?: ""
            var rightTrimmed: String = ""
            if (rightString != null) {
                rightTrimmed = rightString.trim { it <= ' ' }
            }
            var combined: String? = null
            // When a right text exists, both trimmed sides must be non-empty; for example, "12"
            // and "30" give "12-30". A visible but blank right text stops drawing even when there
            // is left text. With no right text, the left text is drawn alone.
            if (rightString != null) {
                if (leftTrimmed.isNotEmpty() && rightTrimmed.isNotEmpty()) {
                    combined = leftTrimmed + "-" + rightTrimmed
                }
            } else if (leftTrimmed.isNotEmpty()) {
                combined = leftTrimmed
            }
            if (combined == null) {
                return false
            }
            val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // This cast cannot fail: combined is non-null only when leftTrimmed is non-empty,
            // which needs leftView to be a TextView.
            val textView: TextView = leftView as TextView
            textPaint.color = textView.currentTextColor
            textPaint.typeface = Typeface.create(textView.typeface, Typeface.BOLD)
            textPaint.textAlign = Paint.Align.CENTER
            val baseSize: Float = Math.min(width, height).toFloat()
            // The text starts at 42% of the shorter side and shrinks in proportion to fit within
            // 70% of it. For example, side 100 gives size 42; a measured width of 84 is over 70,
            // so the size becomes 42 · 70 / 84 = 35.
            textPaint.textSize = 0.42f * baseSize
            val measuredWidth: Float = textPaint.measureText(combined)
            if (measuredWidth > baseSize * 0.7f) {
                textPaint.textSize = textPaint.textSize * baseSize * 0.7f / measuredWidth
            }
            val metrics: Paint.FontMetrics = textPaint.fontMetrics
            // Subtracting half of ascent plus descent centres the glyphs vertically on the
            // target's middle.
            canvas.drawText(combined, width / 2f, height / 2f - (metrics.ascent + metrics.descent) / 2f, textPaint)
            return true
        }

        @JvmStatic
        fun drawViewScaled(
            canvas: Canvas,
            view: View?,
            width: Int,
            height: Int,
            inset: Float,
            angle: Float
        ): Boolean {
            if (view != null && view.visibility != 8) {
                val viewWidth: Int = view.width
                val viewHeight: Int = view.height
                if (viewWidth > 0 && viewHeight > 0) {
                    // Fits the whole view instead of cropping it, and applies no clip. For
                    // example, inset 0.1 on 100×100 gives 80, and a 40×20 view gets min(2, 4) = 2,
                    // drawing at 80×40.
                    val maxDiameter: Float =
                        Math.max(1f, (1f - inset * 2f) * Math.min(width, height))
                    val fit: Float = Math.min(maxDiameter / viewWidth, maxDiameter / viewHeight)
                    val restore: Int = canvas.save()
                    canvas.translate(width / 2f, height / 2f)
                    // The rotation turns about the target's centre and is applied before scaling.
                    canvas.rotate(angle)
                    canvas.scale(fit, fit)
                    canvas.translate(-viewWidth / 2f, -viewHeight / 2f)
                    view.draw(canvas)
                    canvas.restoreToCount(restore)
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun findCookDuoView(root: View?): CookDuoView? {
            // Searches depth-first with children in index order, and the root itself is tested
            // first. The first CookDuoView found is returned; a null root returns null.
            if (root is CookDuoView) {
                return root
            }
            if (root is ViewGroup) {
                for (i in 0 until root.childCount) {
                    val child: CookDuoView? = findCookDuoView(root.getChildAt(i))
                    if (child != null) {
                        return child
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun castSegment(state: Any?): Segment {
            // The CLOSED sentinel is rejected explicitly. Any other object that is not a
            // Segment fails the cast with ClassCastException.
            if (state === CLOSED_SEGMENT) {
                throw IllegalStateException("Does not contain segment")
            }
            return state as Segment
        }

        @JvmStatic
        fun computeSpringOffset(geometry: CircleGeometry): Float {
            // progress stays 0 until contentAlpha reaches about 0.218 (0.7 / 3.205) and reaches 1
            // at about 0.874 (2.8 / 3.205).
            val progress: Float =
                Math.max(0f, Math.min(1f, (geometry.contentAlpha * 3.205f - 0.7f) / 2.1f))
            // The result is the negated lift scaled by one minus easeCubic, where lift is (textX −
            // left()) / 6; for example, 6 when that distance is 36. computeSpringPosition uses
            // this value in its overshoot limit.
            return (1f - StringFormatter.easeCubic(progress, 2f, 3f, progress * progress)) * -((geometry.textX - geometry.left()) / 18f * 3f)
        }
    }

    /**
     * The one abstract member, left for subclasses to implement; none of the companion helpers
     * call it.
     */
    abstract fun drawFrame(state: DisplayState, progress: Float, offset: Float)
}
