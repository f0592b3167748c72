/*
 * Collects static helpers for an Android notch overlay app, together with coroutine, Kotlin range,
 * layout-solver and font-XML utilities. applyMembershipStatus turns a server membership JSON into
 * promotion fields and a billing snapshot in shared preferences. It also sets membershipLoaded and
 * stamps the save with elapsed realtime, so that getPromotionRemainingMs can later count the
 * stored time down. The overlay window helpers all decide through isAttached, and
 * computeNotchLayout combines cutout detection, stored notch sizes and the live island overlay
 * into one layout object, or null when an input is missing. Other methods classify notifications
 * as background transfers, list launchable apps, resolve parent activities and parse font-family
 * resources, where readCerts and skipTag serve parseFontFamily.
 */
package app.notch;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;

import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.math.MathUtils;
import androidx.core.provider.FontRequest;
import com.zentenix.notchscreenview.service.MyAccesibilityService;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.reflect.KClass;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;


public abstract class AvatarCache {
    public static Bitmap cachedBitmap;
    public static String cachedTitle;
    public static String cachedText;
    /**
     * Set true by applyMembershipStatus once a server status is applied outside an admin
     * simulation window. Until then getPromotionRemainingMs returns 0 without reading preferences.
     * It is volatile so that a write on one thread is seen by readers on other threads.
     */
    public static volatile boolean membershipLoaded;
    public static volatile boolean syncInProgress;
    public static final NamedMarker RESUME_TOKEN = new NamedMarker(2, "RESUME_TOKEN");
    public static final String[] PAUSE_LABELS = {"Pause", "\u0aa5\u0acb\u0aad\u0abe\u0ab5\u0acb",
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
            "\u09ac\u09bf\u09b0\u09a4\u09bf", "\u0935\u093f\u0930\u093e\u092e \u0926\u0947\u0902"};
    public static final String[] RESUME_LABELS = {"Start", "Resume", "\u0aaa\u0acd\u0ab0\u0abe\u0ab0\u0a82\u0aad",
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
            "\u092b\u093f\u0930 \u0936\u0941\u0930\u0942 \u0915\u0930\u0947\u0902"};
    public static final String[] START_LABELS = {"Start", "Resume", "\u0aaa\u0acd\u0ab0\u0abe\u0ab0\u0a82\u0aad",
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
            "\u092b\u093f\u0930 \u0936\u0941\u0930\u0942 \u0915\u0930\u0947\u0902"};
    public static final String[] HIDDEN_CONTENT_LABELS = {"Sensitive notification content hidden",
            "\u062a\u0645 \u0625\u062e\u0641\u0627\u0621 \u0645\u062d\u062a\u0648\u0649 \u0627\u0644\u0625\u0634\u0639\u0627\u0631\u0627\u062a \u0627\u0644\u062d\u0633\u0627\u0633\u0629",
            "\u09b8\u0982\u09ac\u09c7\u09a6\u09a8\u09b6\u09c0\u09b2 \u09ac\u09bf\u099c\u09cd\u099e\u09aa\u09cd\u09a4\u09bf\u09b0 \u09ac\u09bf\u09b7\u09af\u09bc\u09ac\u09b8\u09cd\u09a4\u09c1 \u09b2\u09c1\u0995\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
            "\u101e\u1010\u102d\u1011\u102c\u1038\u101b\u1019\u100a\u1037\u103a \u1021\u1000\u103c\u1031\u102c\u1004\u103a\u1038\u1000\u103c\u102c\u1038\u1001\u103b\u1000\u103a \u1021\u1000\u103c\u1031\u102c\u1004\u103a\u1038\u1021\u101b\u102c\u1000\u102d\u102f \u101d\u103e\u1000\u103a\u1011\u102c\u1038\u101e\u100a\u103a\u104b",
            "\u654f\u611f\u901a\u77e5\u5185\u5bb9\u5df2\u9690\u85cf", "Gevoelige meldinginhoud verborgen",
            "\u0645\u062d\u062a\u0648\u0627\u06cc \u0627\u0639\u0644\u0627\u0646 \u062d\u0633\u0627\u0633 \u067e\u0646\u0647\u0627\u0646 \u0634\u062f",
            "Contenu de notification sensible masqu\u00e9", "Sensible Benachrichtigungsinhalte ausgeblendet",
            "Nakatago ang sensitibong content ng notification",
            "\ubbfc\uac10\ud55c \uc54c\ub9bc \ub0b4\uc6a9\uc774 \uc228\uaca8\uc84c\uc2b5\ub2c8\ub2e4",
            "\u0938\u0902\u0935\u0947\u0926\u0928\u0936\u0940\u0932 \u0928\u094b\u091f\u093f\u092b\u093c\u093f\u0915\u0947\u0936\u0928 \u0938\u093e\u092e\u0917\u094d\u0930\u0940 \u091b\u093f\u092a\u0940 \u0939\u0948",
            "Konten notifikasi sensitif disembunyikan", "Contenuto sensibile della notifica nascosto",
            "\u6a5f\u5bc6\u901a\u77e5\u30b3\u30f3\u30c6\u30f3\u30c4\u306f\u975e\u8868\u793a",
            "\ubbfc\uac10\ud55c \uc54c\ub9bc \ub0b4\uc6a9\uc774 \uc228\uaca8\uc838 \uc788\uc2b5\ub2c8\ub2e4.",
            "Ukryta tre\u015b\u0107 poufnego powiadomienia",
            "Conte\u00fado sens\u00edvel da notifica\u00e7\u00e3o oculto",
            "\u0421\u043e\u0434\u0435\u0440\u0436\u0438\u043c\u043e\u0435 \u043a\u043e\u043d\u0444\u0438\u0434\u0435\u043d\u0446\u0438\u0430\u043b\u044c\u043d\u044b\u0445 \u0443\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u0439 \u0441\u043a\u0440\u044b\u0442\u043e",
            "Contenido sensible de las notificaciones oculto",
            "\u0e0b\u0e48\u0e2d\u0e19\u0e40\u0e19\u0e37\u0e49\u0e2d\u0e2b\u0e32\u0e01\u0e32\u0e23\u0e41\u0e08\u0e49\u0e07\u0e40\u0e15\u0e37\u0e2d\u0e19\u0e17\u0e35\u0e48\u0e25\u0e30\u0e40\u0e2d\u0e35\u0e22\u0e14\u0e2d\u0e48\u0e2d\u0e19",
            "Hassas bildirim i\u00e7eri\u011fi gizlendi.",
            "\u041a\u043e\u043d\u0444\u0456\u0434\u0435\u043d\u0446\u0456\u0439\u043d\u0438\u0439 \u0432\u043c\u0456\u0441\u0442 \u0441\u043f\u043e\u0432\u0456\u0449\u0435\u043d\u043d\u044f \u043f\u0440\u0438\u0445\u043e\u0432\u0430\u043d\u043e",
            "\u062d\u0633\u0627\u0633 \u0627\u0637\u0644\u0627\u0639\u06cc \u0645\u0648\u0627\u062f \u0686\u06be\u067e\u0627 \u06c1\u0648\u0627 \u06c1\u06d2\u06d4",
            "Nozik bildirishnoma kontenti berkitilgan", "\u1ea8n n\u1ed9i dung th\u00f4ng b\u00e1o nh\u1ea1y c\u1ea3m",
            "Hassas bildirim i\u00e7eri\u011fi gizlendi", "Tre\u015b\u0107 poufnego powiadomienia zosta\u0142a ukryta",
            "Bildirishnomadagi", "\u5df2\u9690\u85cf\u654f\u611f\u901a\u77e5\u5185\u5bb9",
            "\u0427\u0443\u0432\u0441\u0442\u0432\u0438\u0442\u0435\u043b\u044c\u043d\u043e\u0435 \u0441\u043e\u0434\u0435\u0440\u0436\u0438\u043c\u043e\u0435 \u0443\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u0439 \u0441\u043a\u0440\u044b\u0442\u043e"};
    public static final NamedMarker UNDEFINED = new NamedMarker(2, "UNDEFINED");
    public static final NamedMarker REUSABLE_CLAIMED = new NamedMarker(2, "REUSABLE_CLAIMED");
    public static final boolean[] FLAGS = new boolean[3];

    /**
     * Builds certificate sets for a font request: a list of lists, where each inner list holds the
     * Base64-decoded bytes of one string array. A resource id of 0, or an array with no items,
     * gives the shared immutable empty list, so callers must not add to the result. When the first
     * item is a reference, each item is taken as the id of its own string array and items with id
     * 0 are skipped; otherwise the array resource itself is read as the single string array.
     */
    public static List readCerts(Resources resources, int arrayId) {
        if (arrayId == 0) {
            return Collections.EMPTY_LIST;
        }
        TypedArray typedArray = resources.obtainTypedArray(arrayId);
        ArrayList result;
        try {
            // Returning here still runs the finally block below, so the TypedArray is recycled on
            // every path, including this empty one and a Base64 decode that throws.
            if (typedArray.length() == 0) {
                return Collections.EMPTY_LIST;
            }
            result = new ArrayList<>();
            // the array either references several string arrays or is itself a single string array
            if (typedArray.getType(0) == TypedValue.TYPE_REFERENCE) {
                // Only item 0's type was tested, so every later item is also read as a resource
                // id; getResourceId gives the default 0 for an item that is not a reference, and
                // that item is then skipped.
                for (int index = 0; index < typedArray.length(); index++) {
                    int certsId = typedArray.getResourceId(index, 0);
                    if (certsId != 0) {
                        String[] encodedCerts = resources.getStringArray(certsId);
                        ArrayList certs = new ArrayList<>();
                        for (String encoded : encodedCerts) {
                            certs.add(Base64.decode(encoded, 0));
                        }
                        result.add(certs);
                    }
                }
            } else {
                String[] encodedCerts = resources.getStringArray(arrayId);
                ArrayList certs = new ArrayList<>();
                for (String encoded : encodedCerts) {
                    certs.add(Base64.decode(encoded, 0));
                }
                result.add(certs);
            }
        } finally {
            typedArray.recycle();
        }
        return result;
    }

    /**
     * Counts down the remaining time stored by applyMembershipStatus: the stored remaining time
     * minus the elapsed realtime since the save, floored at 0. Example: 60000 ms stored at elapsed
     * 1000000 and read at 1030000 gives 30000, and read at 1100000 gives 0. It returns 0 before
     * membershipLoaded is set, with no promotion mode, or with no usable save stamp.
     */
    public static long getPromotionRemainingMs(Context context) {
        if (AvatarCache.membershipLoaded) {
            SharedPreferences sharedPreferences = context.getApplicationContext()
                    .getSharedPreferences("cook_online_membership", 0);
            // An empty promotion_mode, which applyMembershipStatus stores whenever the remaining
            // time is 0, skips the countdown entirely.
            if (!sharedPreferences.getString("promotion_mode", "").isEmpty()) {
                long savedAt = sharedPreferences.getLong("promotion_elapsed_realtime", 0L);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // A savedAt of 0 means no stamp was ever written. A clock reading below the stamp
                // means the elapsed clock restarted, as it does at boot, so the stored time can no
                // longer be aged and 0 is returned.
                if (savedAt > 0L && elapsedRealtime >= savedAt) {
                    return Math.max(0L,
                            sharedPreferences.getLong("promotion_remaining_ms", 0L) - (elapsedRealtime - savedAt));
                }
            }
        }
        return 0L;
    }

    /**
     * Stores the trimmed URL under wechat_avatar_url, or removes the key when keep is false, the
     * URL is null, or it trims to empty. A null context does nothing. Writes happen only when the
     * new value differs from the stored one, so " a " after an earlier "a" causes no write.
     */
    public static void saveWechatAvatarUrl(Context context, String avatarUrl, boolean keep) {
        if (context != null) {
            String url;
            if (keep && avatarUrl != null) {
                url = avatarUrl.trim();
            } else {
                url = "";
            }
            SharedPreferences sharedPreferences = context.getApplicationContext()
                    .getSharedPreferences("cook_online_membership", 0);
            // A missing key reads as "", so clearing a URL that is already absent also skips the
            // write.
            if (!url.equals(sharedPreferences.getString("wechat_avatar_url", ""))) {
                if (url.isEmpty()) {
                    sharedPreferences.edit().remove("wechat_avatar_url").apply();
                    return;
                }
                sharedPreferences.edit().putString("wechat_avatar_url", url).apply();
            }
        }
    }

    /**
     * Detaches an overlay view at once, but only when isAttached reports it attached and a manager
     * is given; a null view, an unattached view or a null manager does nothing.
     * IllegalArgumentException, as raised for a view the window manager does not hold, and any
     * other runtime failure are logged rather than thrown, so teardown code calling this keeps
     * going.
     */
    public static void removeOverlay(WindowManager manager, View view) {
        if (view != null && isAttached(view)) {
            if (manager == null) {
                return;
            }
            try {
                // At once: a deferred removal still gives the window a draw pass after its owner is gone.
                manager.removeViewImmediate(view);
            } catch (IllegalArgumentException e) {
                Log.w("CookOverlayLifecycle", "removeView failed; rechecking attachment", e);
            } catch (RuntimeException e) {
                Log.w("CookOverlayLifecycle", "removeView failed; rechecking attachment", e);
            }
            isAttached(view);
        }
    }

    /**
     * Continuations that are not a ReusableDispatchContinuation are resumed directly with the raw
     * result. For one, a failure carried by the result is wrapped in FailureResult before it is
     * stored or dispatched, and a success is stored as is.
     */
    public static final void resumeCancellableWith(Object result, Continuation continuation) {
        if (continuation instanceof ReusableDispatchContinuation) {
            ReusableDispatchContinuation dispatched = (ReusableDispatchContinuation) continuation;
            Throwable failure = ResultUtils.exceptionOrNull(result);
            Object state;
            if (failure == null) {
                state = result;
            } else {
                state = new FailureResult(failure, false);
            }
            Continuation delegate = dispatched.continuation;
            DispatchingContext dispatcher = dispatched.dispatcher;
            // When the dispatcher asks to run elsewhere, the state and mode are parked on the
            // continuation and the dispatcher receives it. This call then returns without resuming
            // anything on the current thread.
            boolean dispatchNeeded = dispatcher.isDispatchNeeded();
            // The context is read before branching because both paths need it: the dispatcher
            // receives it, and the direct path installs its thread elements with it.
            Transformer coroutineContext = delegate.getContext();
            if (dispatchNeeded) {
                dispatched.savedState = state;
                dispatched.resumeMode = 1;
                Preconditions.requireNonNull(coroutineContext);
                dispatcher.dispatch(coroutineContext, dispatched);
                return;
            }
            // With no dispatch needed, the resume happens on this thread through its event loop:
            // it is either queued behind an unconfined loop that is already running, or run now.
            SharedTaskLoop eventLoop = ThreadLoops.current();
            // an unconfined loop is already running on this thread: queue instead of nesting
            if (eventLoop.useCount >= 4294967296L) {
                dispatched.savedState = state;
                dispatched.resumeMode = 1;
                TaskDeque queue = eventLoop.queue;
                if (queue == null) {
                    queue = new TaskDeque();
                    eventLoop.queue = queue;
                }
                // The queued continuation runs later, when the outer loop drains its queue, which
                // keeps the stack from growing with nested resumes.
                queue.addLast(dispatched);
            } else {
                // incrementUseCount(true) is paired with exactly one decrementUseCount(): either
                // after the run, or just before a fatal error is rethrown. Removing either call
                // leaves the loop's count unbalanced.
                eventLoop.incrementUseCount(true);
                try {
                    // The runtime copy keeps no job among a context's elements, so there is no
                    // cancelled job to check before resuming.
                    Object countOrElement = dispatched.countOrElement;
                    Preconditions.requireNonNull(coroutineContext);
                    // Whatever resumeCoroutine installs for this context is undone by
                    // restoreThreadContext in the finally block, even when the resume throws.
                    Object oldValue = SiriSettings.resumeCoroutine(coroutineContext, countOrElement);
                    if (oldValue != SiriSettings.noThreadElements) {
                        RuntimeHooks.updateUndispatchedCompletion(delegate, coroutineContext);
                    }
                    try {
                        // The delegate receives the raw result here, whereas the dispatch and
                        // queue paths hand over the saved state, where a failure is already
                        // wrapped in FailureResult.
                        delegate.resumeWith(result);
                    } finally {
                        SiriSettings.restoreThreadContext(coroutineContext, oldValue);
                    }
                    // run queued unconfined tasks
                    while (eventLoop.processQueuedTask()) {}
                } catch (Throwable error) {
                    try {
                        // Errors from the run go to handleFatalException. Only an error thrown by
                        // that handler escapes, and the loop is released first.
                        dispatched.handleFatalException(error, null);
                    } catch (Throwable fatal) {
                        eventLoop.decrementUseCount();
                        throw fatal;
                    }
                }
                eventLoop.decrementUseCount();
            }
            return;
        }
        // Any other continuation is resumed at once on the calling thread, with no dispatch and no
        // event loop.
        continuation.resumeWith(result);
    }

    /**
     * The notch position the user set: x_coordinate and y_coordinate of mySmartPreference (0 and
     * 15 when unset) as x and y.
     */
    public static GravityMatcher getNotchInfo(Context context) {
        // Mode 4 is Context.MODE_MULTI_PROCESS, as the notch geometry is read elsewhere.
        SharedPreferences prefs = context.getSharedPreferences("mySmartPreference", 4);
        GravityMatcher info = new GravityMatcher();
        info.x = prefs.getInt("x_coordinate", 0);
        info.y = prefs.getInt("y_coordinate", 15);
        return info;
    }

    /**
     * Returns a seconds value. A stored key_bluetooth_stay_seconds wins and is clamped to 0..30,
     * so 45 gives 30 and -3 gives 0; its getInt default never applies, since contains was checked
     * first. Without that key, key_show_bluetooth false gives 0 and true gives 5, and a null
     * preferences object also gives 5. Any exception, such as a value stored under another type,
     * gives 0.
     */
    public static int getBluetoothStaySeconds(SharedPreferences preferences) {
        try {
            if (preferences != null) {
                if (preferences.contains("key_bluetooth_stay_seconds")) {
                    return Math.max(0, Math.min(30, preferences.getInt("key_bluetooth_stay_seconds", 5)));
                }
                if (!preferences.getBoolean("key_show_bluetooth", false)) {
                    return 0;
                }
            }
            return 5;
        } catch (Exception e) {}
        return 0;
    }

    /**
     * Skips the element the parser is on, including all nested elements, so it must be called
     * right after a START_TAG was read. depth counts open tags: entered at a in <a><b/></a>, the
     * start of b raises it to 2, the end of b lowers it to 1 and the end of a lowers it to 0. The
     * parser is then left on a's end tag, and text events are ignored.
     */
    public static void skipTag(XmlResourceParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int next = parser.next();
            // 2 = START_TAG, 3 = END_TAG
            if (next != 2) {
                if (next != 3) {
                    continue;
                }
                depth--;
                continue;
            }
            depth++;
        }
    }

    /**
     * step must be positive. Its sign follows the range's step: a non-positive one negates it, so 2
     * becomes -2.
     */
    public static IntProgression step(IntRange range, int step) {
        Preconditions.checkParameterNonNull(range, "<this>");
        if (step <= 0) {
            throw new IllegalArgumentException("Step must be positive, was: " + step + ".");
        }
        int signedStep = range.getStep() <= 0 ? -step : step;
        // fromClosedRange moves the last element back to one the step actually reaches: 1..10 with
        // step 3 yields 1, 4, 7, 10, and with step 4 yields 1, 5, 9.
        return IntProgression.Companion.fromClosedRange(range.getFirst(), range.getLast(), signedStep);
    }

    /**
     * Returns the half-open range from start up to end, so until(0, 5) is 0..4, and until(3, 3) is
     * 3..2, which is empty.
     */
    public static IntRange until(int start, int end) {
        // end - 1 would wrap Integer.MIN_VALUE around to MAX_VALUE, so that end returns the empty
        // range instead.
        if (end <= Integer.MIN_VALUE) {
            return IntRange.Companion.getEMPTY();
        }
        return new IntRange(start, end - 1);
    }

    /**
     * Adds the view only when all three arguments are non-null and the view is not already
     * attached, so a repeated call does not add it twice. IllegalStateException and other runtime
     * failures from addView are logged and swallowed. A caller learns the outcome only by checking
     * isAttached itself.
     */
    public static void addOverlay(WindowManager manager, View view, WindowManager.LayoutParams params) {
        if (manager != null && view != null && params != null) {
            if (isAttached(view)) {
                return;
            }
            try {
                manager.addView(view, params);
            } catch (IllegalStateException e) {
                Log.w("CookOverlayLifecycle", "addView failed; rechecking attachment", e);
            } catch (RuntimeException e) {
                Log.w("CookOverlayLifecycle", "addView failed; rechecking attachment", e);
            }
            isAttached(view);
        }
    }

    /**
     * Reports an island overlay as shown only when its host is set, its content view is attached
     * and all four edge views are attached; any missing piece gives false. overlay and its
     * edgeViews must be non-null, because both are dereferenced without checks.
     */
    public static boolean isOverlayAttached(IslandOverlay overlay) {
        if (overlay.host != null && isAttached(overlay.contentView)) {
            EdgeViews edges = overlay.edgeViews;
            if (isAttached(edges.bottomView) && isAttached(edges.topView) && isAttached(edges.rightView)
                    && isAttached(edges.leftView)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the owner's shield view and its four island windows are all attached.
     */
    public static boolean isLayoutAttached(NativeWindowOwner owner) {
        NotchViews views = owner.views;
        return isAttached(owner.shieldView) && isAttached(views.roundedSmallLayout)
                && isAttached(views.emptySmallLayout) && isAttached(views.realSmallLayout)
                && isAttached(views.bigLayout);
    }

    /**
     * Applies a membership status from the server. Unless an admin simulation is running, it sets
     * membershipLoaded, chooses a promotion mode with an end time, and stores the remaining
     * milliseconds with an elapsed-realtime stamp in cook_online_membership. When serverTime
     * parses, it then writes a snapshot of the status and of each period's offer into the
     * BillingPrefs store. A null context or status does nothing.
     */
    public static void applyMembershipStatus(Context context, JSONObject status) {
        if (context != null && status != null) {
            BillingPrefs store = new BillingPrefs(context, 0);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long simulatedUntil = store.prefs.getLong("sim_until_elapsed", 0L);
            // While ProactiveOffer.adminMode is on and the elapsed clock is still before
            // sim_until_elapsed, the server data is ignored and nothing is written or flagged; a
            // stored value of 0 means no simulation.
            if (ProactiveOffer.adminMode && simulatedUntil > 0L && elapsedRealtime < simulatedUntil) {
                return;
            }
            AvatarCache.membershipLoaded = true;
            boolean active = status.optBoolean("active", false);
            String state = status.optString("status", "");
            String productId = status.optString("productId", "");
            // A lifetime product counts either through the lifetime flag or through a productId of
            // "lifetime", and such a status gets empty mode, end and subtitle.
            boolean lifetime = status.optBoolean("lifetime", false) || "lifetime".equals(productId);
            String endsAt;
            String subtitle;
            String mode;
            // The mode is chosen in order. An active trial uses expiresAt, and a lifetime status
            // gets none. An active status with an expiresAt gets member mode only if a pricing
            // activity is active or an offer is an upgrade or renewal. Failing that, an active
            // pricing activity gives activity mode with its own endsAt, and everything else gets
            // empty values. Each mode carries a fixed subtitle literal.
            if (active && "trial".equals(state)) {
                endsAt = status.optString("expiresAt", "");
                subtitle = "\u8bd5\u7528\u4f18\u60e0";
                mode = "trial";
            } else if (!lifetime) {
                JSONObject pricingActivity = status.optJSONObject("pricingActivity");
                boolean activityActive = pricingActivity != null && pricingActivity.optBoolean("active", false);
                JSONObject offers = status.optJSONObject("offers");
                boolean hasUpgradeOffer = false;
                if (offers != null) {
                    // Offers that lack "allowed" count as allowed. The scan checks month, then
                    // year, then lifetime, and stops at the first allowed offer whose purchaseType
                    // is upgrade or renewal.
                    String[] periods = {"month", "year", "lifetime"};
                    for (int index = 0; index < 3; index++) {
                        JSONObject offer = offers.optJSONObject(periods[index]);
                        if (offer != null && offer.optBoolean("allowed", true)) {
                            String purchaseType = offer.optString("purchaseType", "");
                            if ("upgrade".equals(purchaseType) || "renewal".equals(purchaseType)) {
                                hasUpgradeOffer = true;
                                break;
                            }
                        }
                    }
                }
                if (active && !status.optString("expiresAt", "").isEmpty() && (activityActive || hasUpgradeOffer)) {
                    endsAt = status.optString("expiresAt", "");
                    mode = "member";
                    subtitle = "\u5347\u7ea7\uff0f\u7eed\u8d39\u4f18\u60e0";
                } else if (activityActive) {
                    // pricingActivity is non-null here, because activityActive is true only when
                    // it exists.
                    endsAt = pricingActivity.optString("endsAt", "");
                    mode = "activity";
                    subtitle = "\u8282\u65e5\u4f18\u60e0";
                } else {
                    mode = "";
                    endsAt = "";
                    subtitle = "";
                }
            } else {
                mode = "";
                endsAt = "";
                subtitle = "";
            }
            // The end time and the server clock both go through parseIsoTime, where 0 means
            // missing or unparseable, and a missing server clock falls back to the device clock.
            long endsAtMs = parseIsoTime(endsAt);
            long serverTimeMs = parseIsoTime(status.optString("serverTime", ""));
            if (serverTimeMs <= 0L) {
                serverTimeMs = System.currentTimeMillis();
            }
            long remainingMs;
            // Example: an end 10800000 ms after the server time leaves 3 hours, while an end
            // already past clamps to 0, as does a missing end.
            if (endsAtMs <= 0L) {
                remainingMs = 0L;
            } else {
                remainingMs = Math.max(0L, endsAtMs - serverTimeMs);
            }
            // A trial's remaining time is capped at 86400000 ms, that is 24 × 60 × 60 × 1000, one
            // day, so two days left are stored as one.
            if ("trial".equals(mode)) {
                remainingMs = Math.min(remainingMs, 86400000L);
            }
            // With nothing left the mode is stored empty, which makes getPromotionRemainingMs
            // return 0 whatever the other fields hold.
            String promotionMode = remainingMs <= 0L ? "" : mode;
            // All five fields go through one editor, so they are applied together. The stamp is
            // read fresh here, after parsing, so getPromotionRemainingMs counts from the moment of
            // the write.
            context.getApplicationContext().getSharedPreferences("cook_online_membership", 0).edit()
                    .putString("promotion_mode", promotionMode).putString("promotion_subtitle", subtitle)
                    .putString("promotion_product_id", productId).putLong("promotion_remaining_ms", remainingMs)
                    .putLong("promotion_elapsed_realtime", SystemClock.elapsedRealtime()).apply();
            // The simulation check repeats before the snapshot; by this point the promotion fields
            // above are already written.
            BillingPrefs snapshotStore = new BillingPrefs(context, 0);
            long snapshotElapsed = SystemClock.elapsedRealtime();
            long snapshotSimulatedUntil = snapshotStore.prefs.getLong("sim_until_elapsed", 0L);
            if (ProactiveOffer.adminMode && snapshotSimulatedUntil > 0L && snapshotElapsed < snapshotSimulatedUntil) {
                return;
            }
            // A RuntimeException while the snapshot is built is swallowed. Since apply is its last
            // step, no snapshot field is written, while the promotion fields above stay.
            try {
                long snapshotServerMs = parseIsoTime(status.optString("serverTime", ""));
                // The snapshot is written only with a parseable server time, which it stores
                // beside the elapsed clock in snap_server_ms and snap_elapsed.
                if (snapshotServerMs > 0L) {
                    // The isNull checks store "" for a JSON null in place of whatever optString
                    // would give for it.
                    SharedPreferences.Editor editor = new BillingPrefs(context, 0).prefs.edit()
                            .putString("snap_status", status.isNull("status") ? "" : status.optString("status", ""))
                            .putString("snap_source", status.isNull("source") ? "" : status.optString("source", ""))
                            .putString("snap_product",
                            status.isNull("productId") ? "" : status.optString("productId", ""))
                            .putBoolean("snap_active", status.optBoolean("active", false))
                            .putBoolean("snap_lifetime", status.optBoolean("lifetime", false))
                            .putBoolean("snap_legacy", status.optBoolean("legacyLifetimePending", false))
                            .putLong("snap_expires_ms",
                            parseIsoTime(status.isNull("expiresAt") ? "" : status.optString("expiresAt", "")))
                            .putLong("snap_server_ms", snapshotServerMs)
                            .putLong("snap_elapsed", SystemClock.elapsedRealtime());
                    JSONObject offers = status.optJSONObject("offers");
                    // The loop reads exactly three keys from BillingPrefs.PERIODS, so that array
                    // needs at least three entries.
                    String[] offerKeys = BillingPrefs.PERIODS;
                    for (int index = 0; index < 3; index++) {
                        String offerKey = offerKeys[index];
                        JSONObject offer;
                        if (offers == null) {
                            offer = null;
                        } else {
                            offer = offers.optJSONObject(offerKey);
                        }
                        // An offer is priced only if it is present, allowed (a missing flag counts
                        // as allowed) and carries amountCents. Unpriced periods still get 0 and ""
                        // written, so values from an earlier snapshot are overwritten rather than
                        // left behind.
                        boolean priced = offer != null && offer.optBoolean("allowed", true) && offer.has("amountCents");
                        editor.putInt("offer_" + offerKey + "_amount", priced ? offer.optInt("amountCents", 0) : 0)
                                .putInt("offer_" + offerKey + "_base", priced ? offer.optInt("baseAmountCents", 0) : 0)
                                .putString("offer_" + offerKey + "_type",
                                priced ? offer.optString("purchaseType", "") : "")
                                .putString("offer_" + offerKey + "_offer", priced ? offer.optString("offerType", "") : "");
                    }
                    editor.apply();
                }
            } catch (RuntimeException e) {}
        }
    }

    /**
     * Pins a MATCH_PARENT child straight to its parent's edges in the solver, one axis at a time,
     * when the parent's behaviour on that axis is not WRAP_CONTENT. Each pinned axis gets an
     * equality for each of its two anchors, a resolution of 2 and a dimension set from the two
     * edges.
     */
    public static void checkMatchParent(ConstraintWidgetContainer container, LinearSystem system,
            ConstraintWidget widget) {
        // Both resolutions start at -1, and an axis that is not pinned below keeps that value.
        widget.mHorizontalResolution = -1;
        widget.mVerticalResolution = -1;
        ConstraintWidget.DimensionBehaviour horizontalBehaviour = container.mListDimensionBehaviors[0];
        ConstraintWidget.DimensionBehaviour wrapContent = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
        ConstraintWidget.DimensionBehaviour matchParent = ConstraintWidget.DimensionBehaviour.MATCH_PARENT;
        if (horizontalBehaviour != wrapContent && widget.mListDimensionBehaviors[0] == matchParent) {
            ConstraintAnchor left = widget.mLeft;
            int leftMargin = left.mMargin;
            int containerWidth = container.getWidth();
            ConstraintAnchor right = widget.mRight;
            // Example: container width 1080, left margin 16, right margin 24 gives a left edge at
            // 16, a right edge at 1056 and a width of 1040. A width below the minimum is raised
            // to it.
            int rightEdge = containerWidth - right.mMargin;
            // createObjectVariable also records the variable on the anchor
            system.addEquality(system.createObjectVariable(left), leftMargin);
            system.addEquality(system.createObjectVariable(right), rightEdge);
            widget.mHorizontalResolution = 2;
            widget.setHorizontalDimension(leftMargin, rightEdge);
        }
        // This works as the horizontal case does: height 2400 with top margin 10 and bottom margin
        // 30 fixes the top at 10 and the bottom edge at 2370.
        if (container.mListDimensionBehaviors[1] != wrapContent && widget.mListDimensionBehaviors[1] == matchParent) {
            ConstraintAnchor top = widget.mTop;
            int topMargin = top.mMargin;
            int containerHeight = container.getHeight();
            ConstraintAnchor bottom = widget.mBottom;
            int bottomEdge = containerHeight - bottom.mMargin;
            system.addEquality(system.createObjectVariable(top), topMargin);
            system.addEquality(system.createObjectVariable(bottom), bottomEdge);
            // The baseline anchor is fixed at the baseline distance below the top margin only when
            // that distance is > 0 or the widget is GONE (8).
            if (widget.getBaselineDistance() > 0 || widget.getVisibility() == View.GONE) {
                // Example: a top margin of 10 and a baseline distance of 20 put the baseline
                // anchor at 30.
                ConstraintAnchor baseline = widget.mBaseline;
                system.addEquality(system.createObjectVariable(baseline), widget.getBaselineDistance() + topMargin);
            }
            widget.mVerticalResolution = 2;
            widget.setVerticalDimension(topMargin, bottomEdge);
        }
    }

    /**
     * Returns true as soon as any entry of parts occurs in text as a substring, and false for an
     * empty array. An empty entry matches every text, and a null text throws NullPointerException
     * when parts is not empty.
     */
    public static boolean containsAnyOf(String text, String[] parts) {
        for (String part : parts) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Varargs form with the same substring rule, used by getManufacturerType with inline keyword
     * lists.
     */
    public static boolean containsAny(String text, String... parts) {
        for (String part : parts) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats a value for a message: describeValue(5, "width") returns "width value: 5". The value
     * first passes through checkParameterNonNull.
     */
    public static String describeValue(Object value, String name) {
        Preconditions.checkParameterNonNull(value, "value");
        return name + " value: " + value;
    }

    /**
     * Maps the device manufacturer and brand to a small integer code, or 0 when nothing matches.
     * Both strings are trimmed and lowercased with Locale.US, with null read as "", and are
     * matched by substring against fixed keyword groups. A key therefore also matches anywhere
     * inside a longer name.
     */
    public static int getManufacturerType() {
        String manufacturerRaw = Build.MANUFACTURER;
        String brand = "";
        String manufacturer;
        if (manufacturerRaw == null) {
            manufacturer = "";
        } else {
            manufacturer = manufacturerRaw.trim().toLowerCase(Locale.US);
        }
        String brandRaw = Build.BRAND;
        if (brandRaw != null) {
            brand = brandRaw.trim().toLowerCase(Locale.US);
        }
        // The first matching group wins, and codes do not follow the check order: 4 and 5 are
        // tested before 3, 7 before 6 and 10 before 9. A name holding keys from two groups gets
        // the code of the earlier check, whichever string it came from.
        if (containsAny(manufacturer, "xiaomi", "redmi", "poco") || containsAny(brand, "xiaomi", "redmi", "poco")) {
            return 1;
        }
        if (containsAny(manufacturer, "vivo", "iqoo") || containsAny(brand, "vivo", "iqoo")) {
            return 2;
        }
        if (containsAny(manufacturer, "oneplus") || containsAny(brand, "oneplus")) {
            return 4;
        }
        if (containsAny(manufacturer, "realme") || containsAny(brand, "realme")) {
            return 5;
        }
        if (containsAny(manufacturer, "oppo", "oplus") || containsAny(brand, "oppo", "oplus")) {
            return 3;
        }
        if (containsAny(manufacturer, "honor") || containsAny(brand, "honor")) {
            return 7;
        }
        if (containsAny(manufacturer, "huawei") || containsAny(brand, "huawei")) {
            return 6;
        }
        if (containsAny(manufacturer, "meizu") || containsAny(brand, "meizu")) {
            return 8;
        }
        if (containsAny(manufacturer, "nubia", "redmagic", "red magic")
                || containsAny(brand, "nubia", "redmagic", "red magic")) {
            return 10;
        }
        if (containsAny(manufacturer, "zte") || containsAny(brand, "zte")) {
            return 9;
        }
        if (containsAny(manufacturer, "motorola", "moto") || containsAny(brand, "motorola", "moto")) {
            return 11;
        }
        if (containsAny(manufacturer, "lenovo") || containsAny(brand, "lenovo")) {
            return 12;
        }
        if (containsAny(manufacturer, "samsung") || containsAny(brand, "samsung")) {
            return 13;
        }
        if (containsAny(manufacturer, "google") || containsAny(brand, "google")) {
            return 14;
        }
        return 0;
    }

    /**
     * True when every bit of flags is set in value: value 6 (binary 110) with flags 2 gives true,
     * with flags 3 gives false, and flags 0 always gives true.
     */
    public static final boolean hasFlags(int value, int flags) {
        return (value & flags) == flags;
    }

    /**
     * Looks up the i_apk_logo drawable by name at run time and loads it with the context's theme.
     * A missing resource throws IllegalStateException, which getLaunchableApps lets escape instead
     * of skipping the app.
     */
    public static Drawable getFallbackAppIcon(Context context) {
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier("i_apk_logo", "drawable", context.getPackageName());
        if (identifier == 0) {
            throw new IllegalStateException("Missing installed-app fallback drawable: i_apk_logo");
        }
        return resources.getDrawable(identifier, context.getTheme());
    }

    /**
     * Returns the boxed class for a primitive, so int maps to Integer and void to Void, and
     * returns any other class unchanged. The KClass must implement ClassBasedDeclarationContainer,
     * or the cast throws ClassCastException.
     */
    public static final Class getJavaObjectType(KClass type) {
        Preconditions.checkParameterNonNull(type, "<this>");
        Class clazz = ((ClassBasedDeclarationContainer) type).getJClass();
        if (clazz.isPrimitive()) {
            switch (clazz.getName()) {
                case "double":
                    return Double.class;
                case "int":
                    return Integer.class;
                case "byte":
                    return Byte.class;
                case "char":
                    return Character.class;
                case "long":
                    return Long.class;
                case "void":
                    return Void.class;
                case "boolean":
                    return Boolean.class;
                case "float":
                    return Float.class;
                case "short":
                    return Short.class;
                default:
                    break;
            }
        }
        return clazz;
    }

    /**
     * Builds an intent for the declared parent of the named activity, or returns null when none is
     * declared, with the parent taken in name's package. A parent that has no parent of its own
     * gets Intent.makeMainActivity, an ACTION_MAIN launcher intent; otherwise a plain intent
     * naming the component is built. NameNotFoundException for either lookup goes to the caller.
     */
    public static Intent resolveParentActivityIntent(Context context, ComponentName name)
            throws PackageManager.NameNotFoundException {
        String parentName = getParentActivityName(context, name);
        if (parentName == null) {
            return null;
        }
        ComponentName parent = new ComponentName(name.getPackageName(), parentName);
        if (getParentActivityName(context, parent) == null) {
            return Intent.makeMainActivity(parent);
        }
        return new Intent().setComponent(parent);
    }

    /**
     * Asks the platform first and falls back to the manifest lookup of getParentActivityName. A
     * lookup failure for the activity itself is rethrown as IllegalArgumentException. A failure
     * for the parent is logged and gives null, so a bad parent name in the manifest does not crash
     * navigation.
     */
    public static Intent getParentActivityIntent(Activity activity) {
        Intent parentActivityIntent = activity.getParentActivityIntent();
        if (parentActivityIntent != null) {
            return parentActivityIntent;
        }
        String parentName;
        try {
            parentName = getParentActivityName(activity, activity.getComponentName());
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        if (parentName == null) {
            return null;
        }
        ComponentName parent = new ComponentName(activity, parentName);
        try {
            if (getParentActivityName(activity, parent) == null) {
                return Intent.makeMainActivity(parent);
            }
            return new Intent().setComponent(parent);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentName + "' in manifest");
            return null;
        }
    }

    /**
     * Reads the parent from the manifest's parentActivityName, then from the
     * android.support.PARENT_ACTIVITY meta-data, and returns null when neither is set. The flag
     * set passed to getActivityInfo depends on whether the API level is at least Q.
     */
    public static String getParentActivityName(Context context, ComponentName name)
            throws PackageManager.NameNotFoundException {
        ActivityInfo activityInfo = context.getPackageManager()
                .getActivityInfo(name, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 269222528 : 787072);
        String parentActivityName = activityInfo.parentActivityName;
        if (parentActivityName != null) {
            return parentActivityName;
        }
        BaseBundle metaData = activityInfo.metaData;
        if (metaData == null) {
            return null;
        }
        String parentFromMetaData = metaData.getString("android.support.PARENT_ACTIVITY");
        if (parentFromMetaData == null) {
            return null;
        }
        // A name starting with '.' is relative and gets the calling context's package prepended,
        // so ".Settings" read through a context of package a.b becomes "a.b.Settings".
        if (parentFromMetaData.charAt(0) == '.') {
            return context.getPackageName() + parentFromMetaData;
        }
        return parentFromMetaData;
    }

    /**
     * A handler found under CoroutineExceptionHandler.KEY gets the exception first. If that handler
     * throws something else, the handler's error becomes the cause of a wrapper, the original is
     * added to it as suppressed, and the wrapper goes to the thread's uncaught exception handler.
     */
    public static final void handleCoroutineException(Transformer coroutineContext, Throwable exception) {
        // The handler lookup sits inside the try too, so a failure while resolving the handler is
        // routed the same way as one the handler throws.
        try {
            CoroutineExceptionHandler handler = (CoroutineExceptionHandler) coroutineContext
                    .resolve(CoroutineExceptionHandler.KEY);
            if (handler != null) {
                handler.handleException(coroutineContext, exception);
                return;
            }
        } catch (Throwable handlerError) {
            // When the handler rethrows the very exception it was given, that exception goes on
            // unwrapped.
            if (exception != handlerError) {
                RuntimeException wrapped = new RuntimeException("Exception while trying to handle coroutine exception",
                        handlerError);
                wrapped.addSuppressed(exception);
                exception = wrapped;
            }
            handleUncaughtCoroutineException(exception);
            return;
        }
        handleUncaughtCoroutineException(exception);
    }

    /** With no handler in the context, the exception goes to the current thread's handler. */
    private static void handleUncaughtCoroutineException(Throwable exception) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }

    /**
     * A view counts as attached once it has a window token or a parent, so a view added to a
     * parent but not yet in a window already counts; null is never attached.
     */
    public static boolean isAttached(View view) {
        return view != null && (view.getWindowToken() != null || view.getParent() != null);
    }

    /**
     * Only a signed-in user (a valid server-verified membership cache for this device) whose
     * stored product_id is "lifetime" counts. AppHelpers.prepare runs before the sign-in check.
     */
    public static boolean isLifetimeMember(Activity activity) {
        SharedPreferences sharedPreferences = activity.getApplicationContext()
                .getSharedPreferences("cook_online_membership", 0);
        AppHelpers.prepare(activity);
        if (DeviceIdentity.isMembershipActive(activity)) {
            return "lifetime".equals(sharedPreferences.getString("product_id", ""));
        }
        return false;
    }

    /**
     * Opens the given app and reports whether startActivity succeeded. A missing or disabled
     * package gives false without an attempt. The package's launch intent is preferred, and an
     * explicit component intent is used only when there is none and activityName is given.
     */
    public static boolean openWeatherApp(Context context, String packageName, String activityName) {
        PackageManager packageManager = context.getPackageManager();
        boolean opened = false;
        Intent intent;
        try {
            // getApplicationInfo throws for an unknown package; the Throwable catch below turns
            // that into false.
            if (!packageManager.getApplicationInfo(packageName, 0).enabled) {
                return opened;
            }
            intent = null;
        } catch (Throwable e) {
            return opened;
        }
        try {
            intent = packageManager.getLaunchIntentForPackage(packageName);
        } catch (Throwable e) {}
        if (intent == null && activityName != null) {
            intent = new Intent();
            intent.setComponent(new ComponentName(packageName, activityName));
        }
        if (intent != null) {
            try {
                // A non-Activity context has no task to start into, so the new-task flag is added;
                // an Activity context starts the app without it.
                if (!(context instanceof Activity)) {
                    // FLAG_ACTIVITY_NEW_TASK
                    intent.addFlags(268435456);
                }
                // Any failure to start, such as no matching activity or a security error, is
                // logged and leaves the result false.
                context.startActivity(intent);
                opened = true;
            } catch (Throwable e) {
                Log.w("CookWeatherNav", "unable to open verified weather package: ".concat(packageName), e);
            }
        }
        return opened;
    }

    /**
     * Lists every other installed app that has a launch intent as an entry of icon, package and
     * label, sorted and returned unmodifiable, and empty when nothing qualifies. With rethrow
     * true, a runtime failure of the installed-apps query propagates; otherwise it gives the empty
     * list.
     */
    public static List getLaunchableApps(Context context, boolean rethrow) {
        Objects.requireNonNull(context, "context");
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> installedApplications;
        try {
            installedApplications = packageManager.getInstalledApplications(128);
        } catch (RuntimeException e) {
            if (rethrow) {
                throw e;
            }
            return Collections.EMPTY_LIST;
        }
        if (installedApplications != null && !installedApplications.isEmpty()) {
            String ownPackage = context.getPackageName();
            ArrayList apps = new ArrayList<>();
            for (ApplicationInfo info : installedApplications) {
                String appPackage = info.packageName;
                // The app's own package and entries without a package name are left out.
                if (appPackage == null || ownPackage.equals(appPackage)) {
                    continue;
                }
                String label;
                try {
                    // Apps without a launch intent are skipped, and a missing label falls back to
                    // the package name.
                    if (packageManager.getLaunchIntentForPackage(appPackage) == null) {
                        continue;
                    }
                    CharSequence loadedLabel = info.loadLabel(packageManager);
                    label = loadedLabel == null ? appPackage : loadedLabel.toString();
                } catch (IllegalStateException e) {
                    throw e;
                } catch (RuntimeException e) {
                    continue;
                }
                Drawable applicationIcon;
                try {
                    applicationIcon = packageManager.getApplicationIcon(appPackage);
                } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                    // When the icon lookup fails, i_apk_logo is used instead; if that lookup
                    // throws IllegalStateException, the whole call fails.
                    try {
                        applicationIcon = getFallbackAppIcon(context);
                    } catch (IllegalStateException fallbackError) {
                        throw fallbackError;
                    } catch (RuntimeException fallbackError) {
                        continue;
                    }
                }
                try {
                    apps.add(new AppIconInfo(applicationIcon, appPackage, label));
                } catch (IllegalStateException e) {
                    throw e;
                } catch (RuntimeException e) {
                    continue;
                }
            }
            // AppListKeys(2) supplies the sort key for the entries.
            apps.sort(Comparator.comparing(new AppListKeys(2)));
            return Collections.unmodifiableList(apps);
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Decides from package name and channel id whether a notification belongs to a background
     * upload, download or sync of a listed package. A missing notification, package or channel id
     * gives false, as does every unlisted package.
     */
    public static boolean isBackgroundTransfer(StatusBarNotification statusBarNotification) {
        if (statusBarNotification != null && statusBarNotification.getPackageName() != null) {
            Notification notification = statusBarNotification.getNotification();
            if (notification != null && notification.getChannelId() != null) {
                String channelId = notification.getChannelId();
                Bundle extras = notification.extras;
                Object progress = null;
                String text;
                if (extras == null) {
                    text = null;
                } else {
                    text = extras.getString("android.text");
                }
                // getString gives null when android.text holds a CharSequence that is not a
                // String, so the CharSequence is read next; text ends up "" rather than null.
                if (text == null || text.isEmpty()) {
                    CharSequence textSequence;
                    if (extras == null) {
                        textSequence = null;
                    } else {
                        textSequence = extras.getCharSequence("android.text");
                    }
                    text = textSequence == null ? "" : textSequence.toString();
                }
                if (extras != null) {
                    progress = extras.get("android.progress");
                }
                // a progress of exactly 0 means the transfer has not started yet
                boolean started = !(progress instanceof Integer && ((Integer) progress).intValue() == 0);
                String packageName = statusBarNotification.getPackageName();
                // Each listed package has one channel-id rule. Most need an exact match, and some
                // a substring; two lowercase the id with Locale.ROOT first, so the device language
                // cannot change the comparison. All but one case label group return the rule's
                // result directly; that group breaks out on failure and reaches the final false.
                switch (packageName) {
                    case "com.whatsapp.w4b":
                    case "com.whatsapp":
                        // For this pair the transfer must also have started, so a progress of
                        // exactly 0 gives false even on the matching channel.
                        if (channelId.equals("sending_media@1") && started) {
                            return true;
                        }
                        break;
                    case "com.google.android.youtube":
                        return channelId.equals("OfflineNotifications");
                    case "com.zing.zalo":
                        return channelId.contains("zalo_13_activity_updates_channel");
                    case "org.telegram.messenger":
                        return channelId.equals("Other3");
                    case "com.sec.android.app.samsungapps":
                        return channelId.equals("galaxy_apps_channel_id_12000_download");
                    case "com.android.vending":
                        return channelId.equals("maintenance-v2");
                    case "com.microsoft.skydrive":
                        return channelId.equals("com.microsoft.skydrive.syncservice_v2");
                    case "com.brave.browser":
                    case "com.android.chrome":
                        return channelId.equals("downloads");
                    case "com.instagram.android":
                        // Besides the channel, this package needs a started transfer and non-empty
                        // text.
                        return channelId.equals("ig_posting_status") && started && !text.isEmpty();
                    case "org.thoughtcrime.securesms":
                        return channelId.equals("other_v3");
                    case "com.google.android.bluetooth":
                    case "com.android.bluetooth":
                        return channelId.equals("opp_notification_channel");
                    case "com.google.android.apps.docs":
                        return channelId.contains(":CONTENT_SYNC");
                    case "com.indus.appstore":
                        return channelId.equals("downloadService");
                    case "com.google.android.gms":
                        return channelId.equals("nearby_sharing_file");
                    case "com.xiaomi.mipicks":
                        return channelId.equals("com.xiaomi.mipicks.downloads");
                    case "com.xiaomi.market":
                        // This package is decided by CookLauncherUtils.getMarketDownloadProgress
                        // alone: a result of 0 or more counts, a negative one does not.
                        return CookLauncherUtils.getMarketDownloadProgress(statusBarNotification) >= 0;
                    case "com.sec.android.app.sbrowser":
                        return channelId.equals("SBROWSER_DOWNLOADS_NOTIFICATION_CHANNEL");
                    case "com.facebook.katana":
                        return channelId.equals("media_upload_notification_channel_id");
                    case "com.facebook.orca":
                        return channelId.toLowerCase(Locale.ROOT).contains("messenger_orca_800_live_location@");
                    case "org.mozilla.firefox":
                        return channelId.equals("mozac.feature.downloads.generic");
                    case "com.samsung.android.app.sharelive":
                        return channelId.equals("com.samsung.android.app.sharelive.RECEIVING.LOW");
                    case "com.heytap.browser":
                        return channelId.equals("downloading");
                    case "com.imo.android.imoim":
                        return channelId.equals("im_publish");
                    case "com.vivo.appstore":
                        return channelId.toLowerCase(Locale.ROOT).contains("channel_id_7_");
                    case "com.vivo.browser":
                        return channelId.equals("download_channel_default");
                    default:
                        return false;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when no adjustment applies: below API 31, an undefined (MAX_VALUE) or zero
     * adjustment, or a null typeface. Otherwise, for example, weight 400 with +300 requests 700,
     * and the sum is clamped to 1..1000, the weight range Typeface.create
     * accepts.
     */
    public static Typeface adjustFontWeight(Configuration configuration, Typeface typeface) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && configuration.fontWeightAdjustment != Integer.MAX_VALUE
                && configuration.fontWeightAdjustment != 0 && typeface != null) {
            int weight = typeface.getWeight();
            return Typeface.create(typeface, MathUtils.clamp(configuration.fontWeightAdjustment + weight, 1, 1000),
                    typeface.isItalic());
        }
        return null;
    }

    /**
     * Parses a font-family resource into one of two entries. It gives a provider entry when
     * authority, provider package and query are all set, and a list of font files otherwise. A
     * family with no font element gives null.
     */
    public static FontResourcesParserCompat.FamilyResourceEntry parseFontFamily(XmlResourceParser parser, Resources resources)
            throws IOException, XmlPullParserException {
        int next;
        // Advances to the first start tag; reaching END_DOCUMENT (1) first ends the loop, and the
        // check below then throws.
        do {
            next = parser.next();
        } while (next != 2 && next != 1);
        if (next != 2) {
            throw new XmlPullParserException("No start tag found");
        }
        // require throws unless the root is a font-family start tag.
        parser.require(2, null, "font-family");
        if (parser.getName().equals("font-family")) {
            TypedArray familyAttrs = resources.obtainAttributes(Xml.asAttributeSet(parser), androidx.core.R.styleable.FontFamily);
            String authority = familyAttrs.getString(0);
            String providerPackage = familyAttrs.getString(4);
            String query = familyAttrs.getString(5);
            int certsId = familyAttrs.getResourceId(1, 0);
            int fetchStrategy = familyAttrs.getInteger(2, 1);
            int fetchTimeout = familyAttrs.getInteger(3, 500);
            String systemFontFamilyName = familyAttrs.getString(6);
            familyAttrs.recycle();
            // A provider family ignores its child elements, which are skipped up to the family's
            // end tag before the certificates are read. Fetch strategy defaults to 1 and timeout
            // to 500 when unset.
            if (authority != null && providerPackage != null && query != null) {
                while (parser.next() != 3) {
                    skipTag(parser);
                }
                List certs = readCerts(resources, certsId);
                return new FontResourcesParserCompat.ProviderResourceEntry(
                        new FontRequest(authority, providerPackage, query, certs), fetchStrategy, fetchTimeout,
                        systemFontFamilyName);
            }
            ArrayList fonts = new ArrayList<>();
            while (parser.next() != 3) {
                // Only start tags are handled, and text between the children is passed over.
                if (parser.getEventType() != 2) {
                    continue;
                }
                if (parser.getName().equals("font")) {
                    TypedArray fontAttrs = resources.obtainAttributes(Xml.asAttributeSet(parser), androidx.core.R.styleable.FontFamilyFont);
                    // Each attribute is read at its FontFamilyFont index, with a fallback index
                    // when absent: weight 8, else 1, defaulting to 400; italic 6, else 2, true
                    // only for the value 1; ttc index 9, else 3; variation settings 7, else 4;
                    // font 5, else 0.
                    int weightAttr = 8;
                    if (!fontAttrs.hasValue(8)) {
                        weightAttr = 1;
                    }
                    int weight = fontAttrs.getInt(weightAttr, 400);
                    boolean italic = 1 == fontAttrs.getInt(fontAttrs.hasValue(6) ? 6 : 2, 0);
                    int ttcIndexAttr = 9;
                    if (!fontAttrs.hasValue(9)) {
                        ttcIndexAttr = 3;
                    }
                    int variationAttr = 7;
                    if (!fontAttrs.hasValue(7)) {
                        variationAttr = 4;
                    }
                    String variationSettings = fontAttrs.getString(variationAttr);
                    int ttcIndex = fontAttrs.getInt(ttcIndexAttr, 0);
                    int fontAttr;
                    if (fontAttrs.hasValue(5)) {
                        fontAttr = 5;
                    } else {
                        fontAttr = 0;
                    }
                    // Both forms of the font attribute are kept: the resource id, which is 0 when
                    // the value is not a resource, and its string form as the file name.
                    int fontResId = fontAttrs.getResourceId(fontAttr, 0);
                    String fileName = fontAttrs.getString(fontAttr);
                    fontAttrs.recycle();
                    // Nested elements inside a font element are skipped up to its end tag.
                    while (parser.next() != 3) {
                        skipTag(parser);
                    }
                    fonts.add(new FontResourcesParserCompat.FontFileResourceEntry(fileName, weight, italic, variationSettings,
                            ttcIndex, fontResId));
                    continue;
                }
                // Any child other than font is skipped whole.
                skipTag(parser);
            }
            // A family with no font entries gives null rather than an empty entry.
            if (fonts.isEmpty()) {
                return null;
            }
            return new FontResourcesParserCompat.FontFamilyFilesResourceEntry(
                    (FontResourcesParserCompat.FontFileResourceEntry[]) fonts.toArray(
                            new FontResourcesParserCompat.FontFileResourceEntry[0]));
        }
        skipTag(parser);
        return null;
    }

    /**
     * Parses UTC timestamps of the exact form yyyy-MM-dd'T'HH:mm:ss'Z' into epoch milliseconds.
     * Null, empty or unparseable text gives 0, which callers read as no time. Fractional seconds
     * fail at the literal Z and also give 0.
     */
    public static long parseIsoTime(String text) {
        long millis = 0L;
        if (text != null && !text.isEmpty()) {
            try {
                // A new SimpleDateFormat is made on every call, since that class keeps mutable
                // parse state and is not safe to share across threads.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = format.parse(text);
                if (date == null) {
                    return 0L;
                }
                millis = date.getTime();
            } catch (Exception e) {}
        }
        return millis;
    }

    /**
     * Computes the notch layout: a size from stored settings, possibly overridden by the live
     * island overlay, plus the user's offsets and the screen width. Returns null for a null
     * context, for no cutout info, or when width, height or the computed bounds are empty.
     */
    public static NotchLayout computeNotchLayout(Context context) {
        if (context != null) {
            NotchSettings settings = new NotchSettings(context);
            CutoutInfo cutout = CutoutInfo.detect(context, context.getSystemService(WindowManager.class),
                    settings.isFoldingConfigEnabled());
            if (cutout != null) {
                boolean hasCutout = cutout.hasCutout;
                boolean landscape = cutout.landscape;
                int width = cutout.width;
                int height = cutout.height;
                int inset = cutout.inset;
                // The bounds come from a new CutoutInfo built from the detected values, and serve
                // only as the empty-area check below.
                NotchBounds bounds = new CutoutInfo(width, height, hasCutout, landscape, inset, true).bounds();
                int screenWidth = cutout.width;
                int baseWidth = settings.getNotchWidth(screenWidth);
                // This is 34 dp in pixels: at density 2.75 that is 93.5, rounded to 94.
                int defaultHeight = Math.round(context.getResources().getDisplayMetrics().density * 34.0F);
                SharedPreferences notchPrefs = (SharedPreferences) settings.primary;
                // With the folding config on and a cutout present, the height is scaled by 1.45
                // and truncated, so 94 becomes 136.3, stored as 136.
                int notchHeight = (int) (notchPrefs.getInt("notchHeight", defaultHeight)
                        * (settings.isFoldingConfigEnabled() && cutout.hasCutout ? 1.45F : 1.0F));
                if (baseWidth > 0 && notchHeight > 0 && bounds.right > bounds.left) {
                    boolean autoExpand = ((SharedPreferences) settings.secondary)
                            .getBoolean("key_auto_small_notch_expand", true);
                    int defaultWidth = NotchSettings.defaultNotchWidth(screenWidth);
                    int notchWidth = notchPrefs.getInt("notchWidth", defaultWidth);
                    // With auto-expand on, which is the default, the width grows to at least
                    // CompatHelper.computeNotchWidth's value but never shrinks.
                    if (autoExpand) {
                        notchWidth = Math.max(notchWidth, CompatHelper.computeNotchWidth(settings, defaultWidth, 8, 8, false));
                    }
                    // While the service has an instance and the overlay reports a size mode of 0
                    // or more, the overlay decides the width. Mode 1 uses the larger of the base
                    // width and the expanded width, and any other mode uses the base width alone.
                    // An IllegalStateException raised in this block is ignored, and the width
                    // found so far is kept.
                    try {
                        IslandOverlay overlay = IslandOverlay.current();
                        if (MyAccesibilityService.activeInstance() != null && overlay.sizeMode >= 0) {
                            notchWidth = overlay.sizeMode == 1 ? Math.max(baseWidth, overlay.expandedWidth()) : baseWidth;
                        }
                    } catch (IllegalStateException e) {}
                    int horizontalOffset = settings.getXCoordinate();
                    int verticalOffset = settings.getYCoordinate();
                    int layoutScreenWidth = cutout.width;
                    NotchLayout layout = new NotchLayout();
                    layout.screenWidth = layoutScreenWidth;
                    layout.width = notchWidth;
                    layout.height = notchHeight;
                    layout.horizontalOffset = horizontalOffset;
                    layout.verticalOffset = verticalOffset;
                    return layout;
                }
            }
        }
        return null;
    }

    public abstract AvatarCache createWith(String str, ObjectConverter objectConverter);

    public abstract List select(String key, List items);

    public abstract Object create();
}
