/*
 * Static UI and platform helpers in one abstract class. They check theme attributes before styled
 * attributes are read, build rounded option and form dialogs in code, route between the
 * notification and permission screens, scan accessibility windows and fill pixels for an overlay
 * cover area, canonicalize host names with a hand-written IPv6 parser, and upload JSON feedback.
 * Most methods keep no state. Shared state is lastRouteTime, useThemedDrawable and the single
 * themeCache that every newLinkedSpec result receives. requireFeatureAuthorization writes a
 * pending target into the cook_feature_authorization_gate preferences, and
 * resumePendingNotificationRoute later consumes it, so both must agree on key names and value.
 * showOptionDialog fills the container returned by buildOptionDialogLayout and refreshes its rows
 * through updateOptionIndicators, while callbackFailAsync delivers font failures to subclasses on
 * the main thread.
 */
package app.notch;

import cook.compat.CookDeviceProfile;
import androidx.core.content.ContextCompat;
import android.icu.text.DecimalFormatSymbols;
import androidx.core.text.PrecomputedTextCompat;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewKt;
import androidx.customview.poolingcontainer.PoolingContainerListener;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.util.pool.FactoryPools;
import com.zentenix.notchscreenview.activity.NotificationActivity;
import com.zentenix.notchscreenview.activity.PermissionActivity;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;

import java.io.IOException;
import java.net.IDN;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.IntConsumer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CookUiHelper {

    /**
     * Public constant list of terms, many written as Unicode escapes. When passed to
     * containsAnyIgnoreCase, each entry is matched as a case-insensitive substring, so short
     * entries such as "off", "Av", "Aus" or "End" also match inside longer words. Entries that
     * appear twice, such as "Finalitza", "Cancelar" or "Beenden", only cost an extra scan, because
     * that search returns on the first hit. Some entries, for example "Sitisha" and "Eira", also
     * appear in snoozeLabels, so one text can match both lists and the order in which a caller
     * tests them decides the outcome.
     */
    public static final String[] dismissLabels = {"Dismiss", "Close", "Cancel", "Stop", "End", "off", "Disable", "Terminate",
            "Finish", "\u0a9b\u0acb\u0aa1\u0ac0 \u0aa6\u0acb", "\u0aac\u0a82\u0aa7 \u0a95\u0ab0\u0acb",
            "\u0ab0\u0aa6 \u0a95\u0ab0\u0acb", "\u0ab8\u0aae\u0abe\u0aaa\u0acd\u0aa4 \u0a95\u0ab0\u0acb",
            "\u0ab0\u0acb\u0a95\u0acb", "\u0aa8\u0abf\u0ab7\u0acd\u0a95\u0acd\u0ab0\u0abf\u0aaf \u0a95\u0ab0\u0acb",
            "\u0a95\u0abe\u0aa2\u0ac0 \u0aa8\u0abe\u0a96\u0acb",
            "\u0916\u093e\u0930\u093f\u091c \u0915\u0930\u0947\u0902", "\u0930\u094b\u0915\u0947\u0902",
            "\u092c\u0902\u0926 \u0915\u0930\u0947\u0902", "\u0930\u0926\u094d\u0926 \u0915\u0930\u0947\u0902",
            "\u0938\u092e\u093e\u092a\u094d\u0924 \u0915\u0930\u0947\u0902",
            "\u0928\u093f\u0937\u094d\u0915\u094d\u0930\u093f\u092f \u0915\u0930\u0947\u0902",
            "\u0928\u093f\u0930\u0938\u094d\u0924 \u0915\u0930\u0947\u0902", "\u0939\u091f\u093e \u0926\u0947\u0902",
            "\u0930\u094b\u0915\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u0916\u093e\u0930\u0947\u091c \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u092c\u0928\u094d\u0926 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u0930\u0926\u094d\u0926 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u0905\u0915\u094d\u0937\u092e \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u0905\u0928\u094d\u0924\u094d\u092f \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u0938\u092e\u093e\u092a\u094d\u0924 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u0925\u093e\u0902\u092c\u0935\u093e", "\u0921\u093f\u0938\u092e\u093f\u0938 \u0915\u0930\u093e",
            "\u092c\u0902\u0926 \u0915\u0930\u093e", "\u0930\u0926\u094d\u0926 \u0915\u0930\u093e",
            "\u0938\u092e\u093e\u092a\u094d\u0924 \u0915\u0930\u093e",
            "\u092a\u0942\u0930\u094d\u0923 \u0915\u0930\u093e", "\u0ba8\u0bbf\u0bb0\u0bbe\u0b95\u0bb0\u0bbf",
            "\u0bae\u0bc2\u0b9f\u0bc1", "\u0bb0\u0ba4\u0bcd\u0ba4\u0bc1 \u0b9a\u0bc6\u0baf\u0bcd",
            "\u0ba8\u0bbf\u0bb1\u0bc1\u0ba4\u0bcd\u0ba4\u0bc1", "\u0bae\u0bc1\u0b9f\u0bbf", "\u0b85\u0ba3\u0bc8",
            "\u0bae\u0bc1\u0b9f\u0b95\u0bcd\u0b95\u0bc1", "\u0bae\u0bc1\u0b9f\u0b95\u0bcd\u0b95\u0bc1",
            "\u0bae\u0bc1\u0b9f\u0bbf", "\u0bae\u0bc1\u0b9f\u0bbf", "\u09a1\u09bf\u09b8\u09ae\u09bf\u09b8",
            "\u0ba4\u0bb5\u0bbf\u0bb0\u0bcd", "\u0985\u0997\u09cd\u09f0\u09be\u09b9\u09cd\u09af \u0995\u09f0\u0995",
            "\u0c24\u0c40\u0c38\u0c3f\u0c35\u0c47\u0c2f\u0c3f",
            "\u0c2e\u0c42\u0c38\u0c3f\u0c35\u0c47\u0c2f\u0c02\u0c21\u0c3f",
            "\u0c30\u0c26\u0c4d\u0c26\u0c41 \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f", "\u0c06\u0c2a\u0c02\u0c21\u0c3f",
            "\u0c2e\u0c41\u0c17\u0c3f\u0c02\u0c1a\u0c02\u0c21\u0c3f", "\u0c06\u0c2b\u0c4d",
            "\u0c05\u0c1a\u0c47\u0c24\u0c28\u0c2a\u0c30\u0c1a\u0c02\u0c21\u0c3f",
            "\u0c2e\u0c41\u0c17\u0c3f\u0c02\u0c1a\u0c02\u0c21\u0c3f",
            "\u0c2e\u0c41\u0c17\u0c3f\u0c02\u0c1a\u0c02\u0c21\u0c3f", "\u0c06\u0c2a\u0c3f\u0c35\u0c47\u0c2f\u0c3f",
            "\u0d85\u0dc4\u0ddd\u0dc3\u0dd2\u0dba", "\u0c30\u0c26\u0c4d\u0c26\u0c41 \u0c1a\u0c47\u0c2f\u0c3f",
            "\u0d28\u0d3f\u0d30\u0d38\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d15",
            "\u0d05\u0d1f\u0d2f\u0d4d\u0d15\u0d4d\u0d15\u0d41\u0d15",
            "\u0d31\u0d26\u0d4d\u0d26\u0d3e\u0d15\u0d4d\u0d15\u0d41\u0d15",
            "\u0d28\u0d3f\u0d7c\u0d24\u0d4d\u0d24\u0d41\u0d15",
            "\u0d05\u0d35\u0d38\u0d3e\u0d28\u0d3f\u0d2a\u0d4d\u0d2a\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d15",
            "\u0d13\u0d2b\u0d4d",
            "\u0d05\u0d2a\u0d4d\u0d30\u0d3e\u0d2a\u0d4d\u0d24\u0d2e\u0d3e\u0d15\u0d4d\u0d15\u0d41\u0d15",
            "\u0d05\u0d35\u0d38\u0d3e\u0d28\u0d3f\u0d2a\u0d4d\u0d2a\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d15",
            "\u0d2a\u0d42\u0d7c\u0d24\u0d4d\u0d24\u0d3f\u0d2f\u0d3e\u0d15\u0d4d\u0d15\u0d41\u0d15",
            "\u0d21\u0d3f\u0d38\u0d4d\u0d2e\u0d3f\u0d38\u0d4d \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d41\u0d15",
            "\u0a16\u0a3e\u0a30\u0a1c \u0a15\u0a30\u0a4b", "\u0a2c\u0a70\u0a26 \u0a15\u0a30\u0a4b",
            "\u0a30\u0a71\u0a26 \u0a15\u0a30\u0a4b", "\u0a30\u0a4b\u0a15\u0a4b",
            "\u0a38\u0a2e\u0a3e\u0a2a\u0a24 \u0a15\u0a30\u0a4b", "\u0a2c\u0a70\u0a26",
            "\u0a05\u0a38\u0a2e\u0a30\u0a25 \u0a15\u0a30\u0a4b", "\u0a38\u0a2e\u0a3e\u0a2a\u0a24 \u0a15\u0a30\u0a4b",
            "\u0a2a\u0a42\u0a30\u0a3e \u0a15\u0a30\u0a4b", "\u0a16\u0a3e\u0a30\u0a3f\u0a1c \u0a15\u0a30\u0a4b",
            "\u0b16\u0b3e\u0b30\u0b1c \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41\u0b41",
            "\u0b2c\u0b28\u0b4d\u0b26 \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41",
            "\u0b2c\u0b3e\u0b24\u0b3f\u0b32 \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41",
            "\u0b2c\u0b28\u0b4d\u0b26 \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41",
            "\u0b36\u0b47\u0b37 \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41", "\u0b2c\u0b28\u0b4d\u0b26",
            "\u0b28\u0b3f\u0b37\u0b4d\u0b15\u0b4d\u0b30\u0b3f\u0b5f \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41",
            "\u0b05\u0b28\u0b4d\u0b24 \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41",
            "\u0b36\u0b47\u0b37 \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41", "\u0b2a\u0b4d\u0b30\u0b24\u0b4d\u0b5f",
            "Ba\u011fla", "L\u0259\u011fv et", "Bitir", "S\u00f6nd\u00fcr", "Deaktiv et", "Dayand\u0131r", "burax",
            "R\u0259dd et", "odbaci", "zaustavi", "Zatvori", "Otka\u017ei", "Zavr\u0161iti", "Isklju\u010di",
            "Onemogu\u0107i", "Prekini", "aturar", "ignora", "Tanca", "Cancel\u00b7la", "Finalitza", "Apaga",
            "Desactiva", "Finalitza", "Acaba", "sl\u00e5 fra", "T\u00e6t", "Oph\u00e6ve", "Ende", "slukket",
            "Deaktiver", "Opsige", "Afbryd", "Afslut", "Zru\u0161it", "Afvis", "ausschalten", "stoppen", "Verwerfen",
            "Schlie\u00dfen", "Abbrechen", "Beenden", "Aus", "Deaktivieren", "Beenden", "Fertigstellen", "loobu",
            "l\u00f5peta", "Sulge", "T\u00fchista", "Peata", "L\u00f5peta", "V\u00e4lja", "Keela", "Eira", "detener",
            "descartar", "Cerrar", "Cancelar", "Finalizar", "Apagar", "Desactivar", "Terminar", "Finalizar", "baztertu",
            "gelditu", "Itxi", "Ezeztatu", "Amaitu", "Itzali", "Desgaitu", "Amaitu", "i-dismiss", "Isara", "Kanselahin",
            "Ihinto", "Wakas", "Patayin", "Tapusin", "deter", "Pechar", "Cancelar", "Rematar", "apagar", "Descartar",
            "Desactivar", "Finalizar", "Rexeitar", "Ruaig", "tutup", "hentikan", "Batalkan", "Berhenti", "Akhiri",
            "Matikan", "Nonaktifkan", "Selesai", "Abaikan", "interrompi", "spegni", "Chiudi", "Annulla", "Fine",
            "Disabilita", "Termina", "\u5173\u95ed\u95f9\u949f", "\u5173\u95ed", "\u53d6\u6d88", "\u505c\u6b62",
            "\u7ed3\u675f", "\u7981\u7528", "\u7ec8\u6b62", "\u5b8c\u6210", "\u95dc\u9589", "\u505c\u6b62",
            "\u505c\u6b62", "\u89e3\u9664", "\u9589\u3058\u308b", "\u30ad\u30e3\u30f3\u30bb\u30eb", "\u7d42\u4e86",
            "\u30aa\u30d5", "\u7121\u52b9\u306b\u3059\u308b", "\u7d42\u4e86\u3059\u308b", "\u7d42\u4e86\u3059\u308b",
            "\u0441\u0442\u043e\u043f", "\u0432\u044b\u043a\u043b\u044e\u0447\u0438\u0442\u044c",
            "\u041e\u0442\u043a\u043b\u043e\u043d\u0438\u0442\u044c", "\u0417\u0430\u043a\u0440\u044b\u0442\u044c",
            "\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u044c",
            "\u041f\u0440\u0435\u0440\u0432\u0430\u0442\u044c", "\u041e\u0442\u043c\u0435\u043d\u0430", "parar",
            "ignorar", "Fechar", "Cancelar", "Encerrar", "Desligar", "Desativar", "Concluir", "arr\u00eater", "quitter",
            "Fermer", "Annuler", "Arr\u00eater", "Finir", "\u00c9teindre", "D\u00e9sactiver", "Terminer", "Ignorer",
            "ondoa", "Maliza", "Acha", "Funga", "Ghairi", "Zima", "Lemaza", "Sitisha", "noraid\u012bt", "Aizv\u0113rt",
            "Atcelt", "Aptur\u0113t", "Beigt", "Izsl\u0113gt", "Deaktiv\u0113t", "Pabeigt", "Noraid", "atsisakyti",
            "U\u017edaryti", "At\u0161aukti", "Sustabdyti", "Baigti", "I\u0161jungti", "Nutraukti", "Baigti", "Atmesti",
            "elvet\u00e9s", "le\u00e1ll", "Bez\u00e1r", "M\u00e9gse", "Le\u00e1ll\u00edt", "Befejez", "Kikapcsol",
            "Megsz\u00fcntet", "Befejez", "Batal", "Tamat", "Nyahaktifkan", "Selesai", "Buang", "uitzetten", "Sluiten",
            "Annuleren", "Be\u00ebindigen", "Uitschakelen", "Voltooien", "sl\u00e5 av", "Avvis", "Lukk", "Avbryt",
            "Avslutt", "Fullf\u00f8r", "to\u2018xtatish", "o\u2018chirish", "Yopish", "Bekor qilish", "Tugatish",
            "Yakunlash", "Tugatish", "O\u2018tkaz", "wy\u0142\u0105cz", "Zamknij", "Anuluj", "Odrzu\u0107", "Zatrzymaj",
            "Zako\u0144cz", "opre\u015fte", "Respinge", "\u00cenchide", "\u00eenchide\u021bi", "Anuleaz\u0103",
            "Termin\u0103", "Oprit", "Dezactiveaz\u0103", "Finalizeaz\u0103", "\u00cenl\u0103tur", "injoro", "ndalo",
            "Refuzo", "Mbyll", "Anulo", "Mbaro", "\u00c7aktivizo", "Fik", "P\u00ebrfundo", "Mbaro", "Shp\u00ebrfill",
            "zastavi\u0165", "zavrie\u0165", "Zru\u0161i\u0165", "Ukon\u010di\u0165", "Vypn\u00fa\u0165",
            "Deaktivova\u0165", "Dokon\u010di\u0165", "ustavi", "opusti", "Zapri", "Prekli\u010di", "Kon\u010daj",
            "Izklju\u010di", "Onemogo\u010di", "Prekini", "Dokon\u010daj", "Otka\u017ei",
            "\u041e\u0434\u0431\u0430\u0446\u0438", "ohita", "lopeta", "Hylk\u00e4\u00e4", "Sulje", "Peruuta",
            "Pois p\u00e4\u00e4lt\u00e4", "Viimeistele", "st\u00e4ng av", "St\u00e4ng", "Stoppa", "Avsluta",
            "Inaktivera", "Av", "Slutf\u00f6r", "d\u1eebng", "lo\u1ea1i b\u1ecf", "\u0110\u00f3ng", "\u0110\u00f3ng",
            "K\u1ebft th\u00fac", "T\u1eaft", "V\u00f4 hi\u1ec7u h\u00f3a", "Ch\u1ea5m d\u1ee9t", "Ho\u00e0n t\u1ea5t",
            "B\u1ecf qua", "kapat", "\u0130ptal et", "Durdur", "Bitir", "Kapal\u0131",
            "Devre d\u0131\u015f\u0131 b\u0131rak", "Sonland\u0131r", "A\u00fdyrmak",
            "\u03c0\u03b1\u03c1\u03ac\u03b2\u03bb\u03b5\u03c8\u03b7", "\u03b4\u03b9\u03b1\u03ba\u03bf\u03c0\u03ae",
            "\u0391\u03c0\u03cc\u03c1\u03c1\u03b9\u03c8\u03b7", "\u039a\u03bb\u03b5\u03af\u03c3\u03b9\u03bc\u03bf",
            "\u0391\u03ba\u03cd\u03c1\u03c9\u03c3\u03b7", "\u03a4\u03ad\u03bb\u03bf\u03c2",
            "\u0391\u03c0\u03b5\u03bd\u03b5\u03c1\u03b3\u03bf\u03c0\u03bf\u03af\u03b7\u03c3\u03b7",
            "\u03a4\u03b5\u03c1\u03bc\u03b1\u03c4\u03b9\u03c3\u03bc\u03cc\u03c2",
            "\u039f\u03bb\u03bf\u03ba\u03bb\u03ae\u03c1\u03c9\u03c3\u03b7", "\u0391\u03c0\u03cc\u03c1\u03c1",
            "\u0441\u0442\u043e\u043f", "\u0432\u044b\u043a\u043b\u044e\u0447\u044b\u0446\u044c",
            "\u0410\u0434\u0445\u0456\u043b\u0456\u0446\u044c", "\u0417\u0430\u043a\u0440\u044b\u0446\u044c",
            "\u0421\u043a\u0430\u0441\u0430\u0432\u0430\u0446\u044c", "\u041a\u0430\u043d\u0435\u0446",
            "\u0412\u044b\u043a\u043b", "\u0410\u0434\u043a\u043b\u044e\u0447\u044b\u0446\u044c",
            "\u0417\u0430\u0432\u044f\u0440\u0448\u044b\u0446\u044c", "\u0410\u0434\u0445\u0456\u043b",
            "\u0427\u0435\u0442\u0442\u0435\u0442", "\u043e\u0442\u0445\u0432\u044a\u0440\u043b\u044f\u043d\u0435",
            "\u0417\u0430\u0442\u0432\u043e\u0440\u0438", "\u041e\u0442\u043a\u0430\u0437", "\u041a\u0440\u0430\u0439",
            "\u0418\u0437\u043a\u043b\u044e\u0447\u0435\u043d\u043e",
            "\u0414\u0435\u0430\u043a\u0442\u0438\u0432\u0438\u0440\u0430\u0439",
            "\u041f\u0440\u0435\u043a\u0440\u0430\u0442\u0438", "\u0417\u0430\u0432\u044a\u0440\u0448\u0438",
            "\u041e\u0442\u0445\u0432\u044a\u0440", "\u0442\u043e\u049b\u0442\u0430\u0442\u0443",
            "\u04e9\u0448\u0456\u0440\u0443", "\u0411\u0430\u0441 \u0442\u0430\u0440\u0442\u0443",
            "\u0416\u0430\u0431\u0443", "\u0411\u043e\u043b\u0434\u044b\u0440\u043c\u0430\u0443",
            "\u0410\u044f\u049b\u0442\u0430\u0443", "\u0421\u04e9\u043d\u0434\u0456\u0440\u0443",
            "\u0411\u0435\u043b\u0441\u0435\u043d\u0434\u0456 \u0435\u043c\u0435\u0441 \u0435\u0442\u0443",
            "\u0437\u0430\u043f\u0440\u0438", "\u043e\u0442\u0444\u0440\u043b\u0438",
            "\u0417\u0430\u0442\u0432\u043e\u0440\u0438", "\u0417\u0430\u0442\u0432\u043e\u0440\u0438",
            "\u041a\u0440\u0430\u0458", "\u0418\u0441\u043a\u043b\u0443\u0447\u0438",
            "\u041e\u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u0438",
            "\u041f\u0440\u0435\u043a\u0438\u043d\u0438", "\u0417\u0430\u0432\u0440\u0448\u0438",
            "\u0430\u043b\u0433\u0430\u0441\u0430\u0445", "\u0422\u0430\u0442\u0433\u0430\u043b\u0437\u0430\u0445",
            "\u0425\u0430\u0430\u0445", "\u0426\u0443\u0446\u043b\u0430\u0445",
            "\u0422\u04e9\u0433\u0441\u0433\u04e9\u0445", "\u0423\u043d\u0442\u0440\u0430\u0430\u0445",
            "\u0418\u0434\u044d\u0432\u0445\u0433\u04af\u0439 \u0431\u043e\u043b\u0433\u043e\u0445",
            "\u0414\u0443\u0443\u0441\u0433\u0430\u0445", "\u0411\u043e\u043b\u0438\u0445",
            "\u0432\u0438\u043c\u043a\u043d\u0443\u0442\u0438",
            "\u0412\u0456\u0434\u0445\u0438\u043b\u0438\u0442\u0438", "\u0417\u0430\u043a\u0440\u0438\u0442\u0438",
            "\u0421\u043a\u0430\u0441\u0443\u0432\u0430\u0442\u0438",
            "\u0417\u0443\u043f\u0438\u043d\u0438\u0442\u0438", "\u041a\u0456\u043d\u0435\u0446\u044c",
            "\u0412\u0438\u043c\u043a\u043d\u0443\u0442\u0438",
            "\u041f\u0440\u0438\u043f\u0438\u043d\u0438\u0442\u0438",
            "\u0417\u0430\u0432\u0435\u0440\u0448\u0438\u0442\u0438", "\u0412\u0456\u0434\u0445\u0438\u043b",
            "\u10d3\u10d0\u10ee\u10e3\u10e0\u10d5\u10d0", "\u10e8\u10d4\u10e9\u10d4\u10e0\u10d4\u10d1\u10d0",
            "\u10d2\u10d0\u10e3\u10e5\u10db\u10d4\u10d1\u10d0", "\u10e8\u10d4\u10ec\u10e7\u10d5\u10d4\u10e2\u10d0",
            "\u10d3\u10d0\u10e1\u10e0\u10e3\u10da\u10d4\u10d1\u10d0",
            "\u10d2\u10d0\u10e3\u10db\u10d0\u10e0\u10d7\u10da\u10d0", "\u10d2\u10d0\u10d7\u10d8\u10e8\u10d5\u10d0",
            "\u0d89\u0dc0\u0dad\u0dbd\u0db1\u0dca\u0db1", "\u0dc0\u0dc3\u0dcf \u0daf\u0dd0\u0db8\u0dd3\u0db8",
            "\u0dbb\u0dae \u0d9a\u0dd2\u0dbb\u0dd3\u0db8", "\u0d85\u0dc0\u0dc3\u0db1\u0dca",
            "\u0db1\u0dd2\u0d9a\u0dca\u0db8\u0dc0\u0dcf \u0daf\u0db8\u0db1\u0dca\u0db1",
            "\u0d9a\u0dca\u0dbb\u0dd2\u0dba\u0dcf \u0db1\u0ddc\u0d9a\u0dbb\u0db1\u0dca\u0db1",
            "\u0d85\u0dc0\u0dc3\u0db1\u0dca \u0d9a\u0dd2\u0dbb\u0dd3\u0db8",
            "\u05e9\u05de\u05e2\u05e0\u05d5 \u05d0\u05d5\u05ea\u05da", "\u05d4\u05e4\u05e1\u05e7", "\u05e1\u05dc\u05e7",
            "\u05e1\u05d2\u05d5\u05e8", "\u05d1\u05d8\u05dc", "\u05e1\u05d9\u05d5\u05dd", "\u05d4\u05e9\u05d1\u05ea",
            "\u05db\u05d1\u05d4", "\u05e1\u05d9\u05d9\u05dd", "\u05d4\u05ea\u05e2\u05dc\u05dd",
            "\u0e2b\u0e22\u0e38\u0e14", "\u0e1b\u0e34\u0e14", "\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01",
            "\u0e2a\u0e34\u0e49\u0e19\u0e2a\u0e38\u0e14", "\u0e1b\u0e34\u0e14\u0e43\u0e0a\u0e49\u0e07\u0e32\u0e19",
            "\u0e40\u0e2a\u0e23\u0e47\u0e08\u0e2a\u0e34\u0e49\u0e19", "\u0631\u0648\u06a9\u06cc\u06ba",
            "\u0628\u0631\u062e\u0627\u0633\u062a \u06a9\u0631\u06cc\u06ba",
            "\u0628\u0646\u062f \u06a9\u0631\u06cc\u06ba", "\u0645\u0646\u0633\u0648\u062e \u06a9\u0631\u06cc\u06ba",
            "\u0627\u062e\u062a\u062a\u0627\u0645", "\u0628\u0646\u062f",
            "\u063a\u06cc\u0631 \u0641\u0639\u0627\u0644 \u06a9\u0631\u06cc\u06ba",
            "\u062e\u062a\u0645 \u06a9\u0631\u06cc\u06ba", "\u062a\u062c\u0627\u0647\u0644",
            "\u0625\u063a\u0644\u0627\u0642", "\u0625\u064a\u0642\u0627\u0641", "\u0625\u0644\u063a\u0627\u0621",
            "\u0625\u064a\u0642\u0627\u0641 \u0627\u0644\u062a\u0634\u063a\u064a\u0644",
            "\u062a\u0639\u0637\u064a\u0644", "\u0625\u0646\u0647\u0627\u0621", "\u062a\u0648\u0642\u0641",
            "\u0631\u062f \u06a9\u0631\u062f\u0646", "\u0631\u062f \u06a9\u0631\u062f\u0646",
            "\u0628\u0633\u062a\u0646", "\u0644\u063a\u0648", "\u067e\u0627\u06cc\u0627\u0646",
            "\u062e\u0627\u0645\u0648\u0634", "\u063a\u06cc\u0631\u0641\u0639\u0627\u0644 \u06a9\u0631\u062f\u0646",
            "\u062e\u0627\u062a\u0645\u0647 \u062f\u0627\u062f\u0646", "\u0627\u062a\u0645\u0627\u0645",
            "\u0627\u0646\u0635\u0631\u0627\u0641", "\u0996\u09be\u09b0\u09bf\u099c", "\u09a5\u09be\u09ae\u09be\u09a8",
            "\u09ac\u09be\u09a4\u09bf\u09b2 \u0995\u09b0\u09c1\u09a8",
            "\u09ac\u09a8\u09cd\u09a7 \u0995\u09b0\u09c1\u09a8", "\u09b6\u09c7\u09b7",
            "\u09a8\u09bf\u09b7\u09cd\u0995\u09cd\u09b0\u09bf\u09af\u09bc \u0995\u09b0\u09c1\u09a8",
            "\u09b8\u09ae\u09be\u09aa\u09cd\u09a4 \u0995\u09b0\u09c1\u09a8", "\u0e9b\u0eb4\u0e94", "\u0ea2\u0eb8\u0e94",
            "\u0e8d\u0ebb\u0e81\u0ec0\u0ea5\u0eb5\u0e81", "\u0eaa\u0eb4\u0ec9\u0e99\u0eaa\u0eb8\u0e94",
            "\u0e9b\u0eb4\u0e94\u0e81\u0eb2\u0e99\u0ec3\u0e8a\u0ec9\u0e87\u0eb2\u0e99",
            "\u0e8d\u0eb8\u0e94\u0e81\u0eb2\u0e99\u0e97\u0eb3\u0e87\u0eb2\u0e99",
            "\u0eaa\u0eb3\u0ec0\u0ea5\u0eb1\u0e94", "\u1015\u102d\u1010\u103a\u101b\u1014\u103a",
            "\u101b\u1015\u103a\u1010\u1014\u103a\u1037\u1015\u102b",
            "\u1015\u101a\u103a\u1016\u103b\u1000\u103a\u101b\u1014\u103a",
            "\u1015\u102d\u1010\u103a\u101b\u1014\u103a",
            "\u1015\u101a\u103a\u1016\u103b\u1000\u103a\u1019\u100a\u103a", "\u101b\u1015\u103a\u1015\u102b",
            "\u1015\u103c\u102e\u1038\u1006\u102f\u1036\u1038\u101e\u100a\u103a",
            "\u1015\u102d\u1010\u103a\u1011\u102c\u1038", "\u1019\u1016\u103d\u1004\u1037\u103a\u101b",
            "\u101b\u1015\u103a\u101e\u103d\u102c\u1038\u101e\u100a\u103a",
            "\u1015\u103c\u102e\u1038\u1006\u102f\u1036\u1038\u1019\u100a\u103a",
            "\u1794\u17c4\u17c7\u1794\u1784\u17cb", "\u1794\u1789\u17d2\u1788\u1794\u17cb",
            "\u1794\u17b7\u1791\u1780\u17b6\u179a\u1787\u17bc\u1793\u178a\u17c6\u178e\u17b9\u1784",
            "\u1794\u17b7\u1791", "\u1794\u17c4\u17c7\u1794\u1784\u17cb", "\u1794\u1789\u17d2\u1785\u1794\u17cb",
            "\u1794\u17b7\u1791", "\u1798\u17b7\u1793\u17a2\u1793\u17bb\u1789\u17d2\u1789\u17b6\u178f",
            "\u1794\u1789\u17d2\u1788\u1794\u17cb\u1794\u1785\u17d2\u1785\u17bb\u1794\u17d2\u1794\u1793\u17d2\u1793",
            "\u1794\u1789\u17d2\u1785\u1794\u17cb", "\ub098\uc911\uc5d0 \uc54c\ub9bc", "\uc911\uc9c0", "\ub2eb\uae30",
            "\ucde8\uc18c", "\uc885\ub8cc", "\ub044\uae30", "\ube44\ud65c\uc131\ud654", "\uc885\ub8cc\ud558\uae30",
            "\uc644\ub8cc", "\uc54c\ub78c \ud574\uc81c", "\ud574\uc81c", "\u041f\u04ef\u0448\u0438\u0434\u0430\u043d",
            "\u0532\u0561\u0581 \u0569\u0578\u0572", "\u0cb5\u0c9c\u0cbe\u0c97\u0cca\u0cb3\u0cbf\u0cb8\u0cc1", "Hunsa"};

    /**
     * Second public term list with the same substring-matching behaviour as dismissLabels under
     * containsAnyIgnoreCase. It repeats several of its own entries, such as "Pause", "Pausar" and
     * "Udskyd", and it shares a few entries with dismissLabels. A text containing any of the
     * shared terms therefore matches whichever list is tested first.
     */
    public static final String[] snoozeLabels = {"Snooze", "Later", "Postpone", "Delay", "Pause", "Defer", "Reschedule",
            "\u0aaa\u0a9b\u0ac0 \u0aaf\u0abe\u0aa6 \u0a85\u0aaa\u0abe\u0ab5\u0acb", "\u0ab8\u0acd\u0aa8\u0ac2\u0a9d",
            "\u0ab8\u0acd\u0aa5\u0a97\u0abf\u0aa4 \u0a95\u0ab0\u0acb",
            "\u0ab5\u0abf\u0ab2\u0a82\u0aac \u0a95\u0ab0\u0acb", "\u0ab5\u0abf\u0ab0\u0abe\u0aae \u0a86\u0aaa\u0acb",
            "\u0aab\u0ab0\u0ac0\u0aa5\u0ac0 \u0ab8\u0aae\u0aaf \u0aa8\u0a95\u0acd\u0a95\u0ac0 \u0a95\u0ab0\u0acb",
            "\u092c\u093e\u0926 \u092e\u0947\u0902", "\u0938\u094d\u0928\u0942\u095b \u0915\u0930\u0947\u0902",
            "\u0938\u094d\u0925\u0917\u093f\u0924 \u0915\u0930\u0947\u0902",
            "\u0935\u093f\u0932\u0902\u092c \u0915\u0930\u0947\u0902",
            "\u0935\u093f\u0930\u093e\u092e \u0926\u0947\u0902",
            "\u092a\u0941\u0928\u0930\u094d\u0928\u093f\u0930\u094d\u0927\u093e\u0930\u093f\u0924 \u0915\u0930\u0947\u0902",
            "\u0938\u094d\u0928\u0942\u091c",
            "\u0938\u094d\u0928\u0942\u091c \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u092a\u091b\u093f \u0938\u092e\u094d\u091d\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u0938\u094d\u0925\u0917\u093f\u0924 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u0922\u093f\u0932\u093e \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u0930\u094b\u0915\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u0935\u093f\u0932\u092e\u094d\u092c \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u092a\u0941\u0928\u0903 \u0924\u093e\u0932\u093f\u0915\u093e \u092c\u0928\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d",
            "\u0938\u094d\u0928\u0941\u091c", "\u0938\u094d\u0928\u0942\u091d",
            "\u092e\u0932\u093e \u0928\u0902\u0924\u0930 \u0938\u094d\u092e\u0930\u0923 \u0926\u094d\u092f\u093e",
            "\u092a\u0941\u0922\u0947 \u0922\u0915\u0932\u093e", "\u0935\u093f\u0932\u0902\u092c \u0915\u0930\u093e",
            "\u0925\u094b\u0921\u093e\u0935\u0947\u0933 \u0925\u093e\u0902\u092c\u0935\u093e",
            "\u0935\u0947\u0933 \u092a\u0941\u0928\u094d\u0939\u093e \u0920\u0930\u0935\u093e",
            "\u0bb8\u0bcd\u0ba9\u0bc2\u0bb8\u0bcd", "\u0baa\u0bbf\u0bb1\u0b95\u0bc1",
            "\u0bae\u0bc0\u0ba3\u0bcd\u0b9f\u0bc1\u0bae\u0bcd \u0ba4\u0bbf\u0b9f\u0bcd\u0b9f\u0bae\u0bbf\u0b9f\u0bc1",
            "\u0ba4\u0bbe\u0bae\u0ba4\u0bae\u0bcd \u0b9a\u0bc6\u0baf\u0bcd",
            "\u0b87\u0b9f\u0bc8\u0ba8\u0bbf\u0bb1\u0bc1\u0ba4\u0bcd\u0ba4\u0bc1",
            "\u0bae\u0bc0\u0ba3\u0bcd\u0b9f\u0bc1\u0bae\u0bcd \u0ba4\u0bbf\u0b9f\u0bcd\u0b9f\u0bae\u0bbf\u0b9f\u0bc1",
            "\u0bae\u0bc0\u0ba3\u0bcd\u0b9f\u0bc1\u0bae\u0bcd \u0ba4\u0bbf\u0b9f\u0bcd\u0b9f\u0bae\u0bbf\u0b9f\u0bc1",
            "\u0baa\u0bbf\u0ba9\u0bcd\u0ba9\u0bb0\u0bcd \u0ba8\u0bbf\u0ba9\u0bc8\u0bb5\u0bc1\u0baa\u0bcd\u0baa\u0b9f\u0bc1\u0ba4\u0bcd\u0ba4\u0bb5\u0bc1\u0bae\u0bcd",
            "\u09b8\u09cd\u09a8\u09c1\u099c", "\u0c06\u0c17\u0c47", "\u0c24\u0c30\u0c4d\u0c35\u0c3e\u0c24",
            "\u0c35\u0c3e\u0c2f\u0c3f\u0c26\u0c3e \u0c35\u0c47\u0c2f\u0c02\u0c21\u0c3f",
            "\u0c35\u0c3e\u0c2f\u0c3f\u0c26\u0c3e \u0c35\u0c47\u0c2f\u0c02\u0c21\u0c3f",
            "\u0c24\u0c3e\u0c24\u0c4d\u0c15\u0c3e\u0c32\u0c3f\u0c15\u0c02\u0c17\u0c3e \u0c06\u0c2a\u0c02\u0c21\u0c3f",
            "\u0c35\u0c3e\u0c2f\u0c3f\u0c26\u0c3e \u0c35\u0c47\u0c2f\u0c02\u0c21\u0c3f",
            "\u0c2e\u0c33\u0c4d\u0c32\u0c40 \u0c37\u0c46\u0c21\u0c4d\u0c2f\u0c42\u0c32\u0c4d \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f",
            "\u0c38\u0c4d\u0c28\u0c42\u0c1c\u0c4d", "\u0dc0\u0dd2\u0dbb\u0dcf\u0db8\u0dba",
            "\u0d9a\u0dbd\u0dca \u0daf\u0db8\u0db1\u0dca\u0db1", "\u0d38\u0d4d\u0d28\u0d42\u0d38\u0d4d",
            "\u0d2a\u0d3f\u0d28\u0d4d\u0d28\u0d40\u0d1f\u0d4d",
            "\u0d2e\u0d31\u0d41\u0d28\u0d3f\u0d2f\u0d2e\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d15",
            "\u0d24\u0d3e\u0d2e\u0d38\u0d02 \u0d1a\u0d46\u0d2f\u0d4d\u0d2f\u0d41\u0d15",
            "\u0d24\u0d3e\u0d7d\u0d15\u0d4d\u0d15\u0d3e\u0d32\u0d3f\u0d15\u0d2e\u0d3e\u0d2f\u0d3f \u0d28\u0d3f\u0d7c\u0d24\u0d4d\u0d24\u0d41\u0d15",
            "\u0d2e\u0d31\u0d41\u0d28\u0d3f\u0d2f\u0d2e\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d15",
            "\u0d2a\u0d41\u0d28\u0d03\u0d15\u0d4d\u0d30\u0d2e\u0d40\u0d15\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d15",
            "\u0a38\u0a28\u0a42\u0a5b", "\u0a2c\u0a3e\u0a05\u0a26 \u0a35\u0a3f\u0a71\u0a1a",
            "\u0a2e\u0a41\u0a32\u0a24\u0a35\u0a40 \u0a15\u0a30\u0a4b", "\u0a26\u0a47\u0a30\u0a40 \u0a15\u0a30\u0a4b",
            "\u0a05\u0a38\u0a25\u0a3e\u0a08 \u0a30\u0a42\u0a2a \u0a35\u0a3f\u0a71\u0a1a \u0a30\u0a4b\u0a15\u0a4b",
            "\u0a2e\u0a41\u0a32\u0a24\u0a35\u0a40 \u0a15\u0a30\u0a4b",
            "\u0a2e\u0a41\u0a5c \u0a38\u0a2e\u0a3e\u0a02 \u0a28\u0a3f\u0a30\u0a27\u0a3e\u0a30\u0a3f\u0a24 \u0a15\u0a30\u0a4b",
            "\u0b05\u0b33\u0b4d\u0b2a \u0b18\u0b41\u0b2e", "\u0b2a\u0b30\u0b47",
            "\u0b38\u0b4d\u0b25\u0b17\u0b3f\u0b24 \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41",
            "\u0b2c\u0b3f\u0b33\u0b2e\u0b4d\u0b2c \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41",
            "\u0b25\u0b3e\u0b09\u0b1b\u0b3f",
            "\u0b38\u0b4d\u0b25\u0b17\u0b3f\u0b24 \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41",
            "\u0b2a\u0b41\u0b28\u0b03 \u0b24\u0b3e\u0b32\u0b3f\u0b15\u0b3e \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41",
            "\u0b38\u0b4d\u0b28\u0b41\u0b1c\u0b4d \u0b15\u0b30\u0b28\u0b4d\u0b24\u0b41",
            "\u0b38\u0b4d\u0b28\u0b41\u0b1c\u0b4d", "Sonra", "T\u0259xir\u0259 sal", "Gecikdir", "Fasil\u0259 ver",
            "Ert\u0259l\u0259", "Yenid\u0259n planla\u015fd\u0131r", "M\u00fcrg\u00fcl\u0259", "odlo\u017ei",
            "podsjeti kasnije", "Odgodi", "Pauza", "Promijeni raspored", "Odgo\u0111eno", "Odremaj", "postposar",
            "recorda'm-ho m\u00e9s tard", "M\u00e9s tard", "Apla\u00e7ar", "Retardar", "Pausa", "Ajorna", "Reprogramar",
            "Alarma de repetici\u00f3", "Slumre", "p\u00e5mind senere", "Udskyd", "Forsink", "Pause", "Udskyd",
            "Omplanl\u00e6g", "Posunout bud\u00edk", "Uds\u00e6t", "schlummern", "sp\u00e4ter Erinnern", "Verschieben",
            "Verz\u00f6gern", "Pause", "Aufschieben", "Neu planen", "Erinnern", "tuleta hiljem meelde", "uinak",
            "Edasi l\u00fckka", "Viivita", "Paus", "Edasi l\u00fckka", "Uuesti ajasta", "Kordus", "posponer",
            "recordar m\u00e1s tarde", "M\u00e1s tarde", "Aplazar", "Retrasar", "Pausar", "jo berriro geroago",
            "geroratu", "Atzeratu", "Pausatu", "Berriro programatu", "paalalahanan ako mamaya", "I-snooze", "Ipagsauli",
            "Antalahin", "I-pause", "Ipagpaliban", "I-reschedule", "Eira", "Repetir", "lembrar m\u00e1is tarde",
            "Pospo\u00f1er", "Atrasar", "Pausar", "Aprazar", "Funci\u00f3n de repetici\u00f3n", "N\u00e9al codlata",
            "ingatkan nanti", "tunda", "Jeda", "Jadwal ulang", "Tidur sebentar", "ricorda in seguito", "sospendi",
            "Rinvia", "Ritarda", "Pausa", "Rimandare", "Riprogrammare", "\u7a0d\u540e\u63d0\u9192", "\u63a8\u8fdf",
            "\u6682\u505c", "\u91cd\u65b0\u5b89\u6392", "\u8caa\u7761", "\u30b9\u30cc\u30fc\u30ba",
            "\u5f8c\u3067\u901a\u77e5\u3059\u308b", "\u5ef6\u671f\u3059\u308b", "\u4e00\u6642\u505c\u6b62",
            "\u518d\u30b9\u30b1\u30b8\u30e5\u30fc\u30eb\u3059\u308b", "\u91cd\u97ff",
            "\u043f\u043e\u0432\u0442\u043e\u0440",
            "\u043d\u0430\u043f\u043e\u043c\u043d\u0438\u0442\u044c \u043f\u043e\u0437\u0436\u0435",
            "\u041e\u0442\u043b\u043e\u0436\u0438\u0442\u044c",
            "\u0417\u0430\u0434\u0435\u0440\u0436\u0430\u0442\u044c", "\u041f\u0430\u0443\u0437\u0430",
            "\u041f\u0435\u0440\u0435\u043f\u043b\u0430\u043d\u0438\u0440\u043e\u0432\u0430\u0442\u044c", "Adiar",
            "lembrar mais tarde", "Atrasar", "Pausar", "Reagendar", "reporter", "me rappeler plus tard", "Pause",
            "Retarder", "Diff\u00e9rer", "Reprogrammer", "Rappel", "Nikumbushe baadaye", "Chelewesha", "Chelewa",
            "Sitisha", "Aahirisha", "Panga upya", "atg\u0101din\u0101t v\u0113l\u0101k", "snaust", "Atlikt",
            "Aizkav\u0113t", "Pauze", "P\u0101rcelt", "priminti v\u0117liau", "Prat\u0119sti", "Atid\u0117ti", "Delsti",
            "Pristabdyti", "Pakeisti laik\u0105", "Snausti", "eml\u00e9keztessen k\u00e9s\u0151bb", "szundi",
            "Elhalaszt", "K\u00e9s\u0151bb", "K\u00e9sleltet", "Halaszt", "\u00c1t\u00fctemez", "Bez\u00e1r\u00e1s",
            "ingatkan kemudian", "Tangguh", "Jeda", "Tangguhkan", "Jadualkan semula", "Tidur sekejap", "sluimeren",
            "herinner me later", "Uitstellen", "Vertragen", "Pauzeren", "Opnieuw plannen", "p\u00e5minn meg senere",
            "Utsette", "Forsinke", "Pause", "Utsette", "Omplanlegge", "Utsett", "qoldirish", "keyinroq eslatilsin",
            "Kechiktirish", "Kechikish", "Pauza qilish", "Qayta rejalashtirish", "Drzemka",
            "przypomnij p\u00f3\u017aniej", "Od\u0142o\u017cy\u0107", "Op\u00f3\u017anienie", "Pauza",
            "Prze\u0142o\u017cy\u0107", "am\u00e2n\u0103", "reaminte\u0219te-mi mai t\u00e2rziu", "Am\u00e2nare",
            "\u00cent\u00e2rziere", "Pauz\u0103", "Reprogrameaz\u0103", "m\u00eb kujto m\u00eb von\u00eb", "shtyrje",
            "Shtyje", "Vones\u00eb", "Pauzo", "Shty p\u00ebr m\u00eb von\u00eb", "Riprogramo", "P\u00ebrgjumje",
            "odlo\u017ei\u0165", "pripomen\u00fa\u0165 nesk\u00f4r", "Me\u0161kanie", "Pozastavi\u0165",
            "Prepl\u00e1nova\u0165", "Posun\u00fa\u0165 bud\u00edk", "opomni pozneje", "Dreme\u017e", "Prelo\u017ei",
            "Premor", "Zakasni", "Preuredi \u010das", "podseti me kasnije", "Pauziraj", "Odlaganje",
            "\u041e\u0434\u043b\u0430\u0433\u0430\u045a\u0435", "muistuta my\u00f6hemmin", "torkuta",
            "Siirr\u00e4 my\u00f6hemm\u00e4ksi", "Viiv\u00e4styt\u00e4", "Lykk\u00e4\u00e4", "Uudelleenaikatauluta",
            "Torkku", "p\u00e5minn senare", "Skjut upp", "F\u00f6rdr\u00f6j", "Paus", "Skjuta upp", "Omschemal\u00e4gg",
            "b\u00e1o l\u1ea1i", "nh\u0103\u0301c la\u0323i sau", "Ho\u00e3n l\u1ea1i", "Tr\u00ec ho\u00e3n",
            "T\u1ea1m d\u1eebng", "S\u1eafp x\u1ebfp l\u1ea1i", "sonra hat\u0131rlat", "Ertele", "Geciktir", "Duraklat",
            "Yeniden zamanla", "Bir salym uky",
            "\u03c5\u03c0\u03b5\u03bd\u03b8\u03cd\u03bc\u03b9\u03c3\u03b7 \u03b1\u03c1\u03b3\u03cc\u03c4\u03b5\u03c1\u03b1",
            "\u03b1\u03bd\u03b1\u03b2\u03bf\u03bb\u03ae",
            "\u039a\u03b1\u03b8\u03c5\u03c3\u03c4\u03ad\u03c1\u03b7\u03c3\u03b7", "\u03a0\u03b1\u03cd\u03c3\u03b7",
            "\u0395\u03c0\u03b1\u03bd\u03b1\u03c0\u03c1\u03bf\u03b3\u03c1\u03b1\u03bc\u03bc\u03b1\u03c4\u03b9\u03c3\u03bc\u03cc\u03c2",
            "\u043d\u0430\u0433\u0430\u0434\u0430\u0446\u044c \u043f\u0430\u0437\u043d\u0435\u0439",
            "\u0410\u0434\u043a\u043b\u0430\u0441\u0446\u0456", "\u0417\u0430\u0442\u0440\u044b\u043c\u043a\u0430",
            "\u041f\u0440\u044b\u043f\u044b\u043d\u0430\u043a",
            "\u041f\u0435\u0440\u0430\u043d\u0435\u0441\u0446\u0456",
            "\u041a\u0430\u0439\u0442\u0430\u043b\u043e\u043e",
            "\u043d\u0430\u043f\u043e\u043c\u043d\u044f\u043d\u0435 \u043f\u043e-\u043a\u044a\u0441\u043d\u043e",
            "\u043e\u0442\u043b\u0430\u0433\u0430\u043d\u0435", "\u041e\u0442\u043b\u043e\u0436\u0438",
            "\u0417\u0430\u0431\u0430\u0432\u044f\u043d\u0435",
            "\u041f\u0440\u0435\u043d\u0430\u0441\u0440\u043e\u0447\u0438", "\u0414\u0440\u044f\u043c\u043a\u0430",
            "\u043a\u0435\u0439\u0456\u043d\u0456\u0440\u0435\u043a \u0435\u0441\u043a\u0435 \u0441\u0430\u043b\u0443",
            "\u043a\u0435\u0439\u0456\u043d\u0433\u0435 \u049b\u0430\u043b\u0434\u044b\u0440\u0443",
            "\u041a\u0435\u0439\u0456\u043d\u0433\u0435 \u0448\u0435\u0433\u0435\u0440\u0443",
            "\u04ae\u0437\u0456\u043b\u0456\u0441",
            "\u049a\u0430\u0439\u0442\u0430 \u0436\u043e\u0441\u043f\u0430\u0440\u043b\u0430\u0443",
            "\u0434\u0440\u0435\u043c\u043d\u0438",
            "\u043f\u043e\u0442\u0441\u0435\u0442\u0438 \u043f\u043e\u0434\u043e\u0446\u043d\u0430",
            "\u041e\u0434\u043b\u043e\u0436\u0438", "\u041f\u0430\u0443\u0437\u0438\u0440\u0430\u0458",
            "\u041f\u0440\u0435\u0440\u0430\u0441\u043f\u043e\u0440\u0435\u0434\u0438",
            "\u041f\u043e 5 \u043c\u0438\u043d.", "\u0434\u0430\u0440\u0430\u0430 \u0441\u0430\u043d\u0443\u0443\u043b",
            "\u0422\u04af\u0440 \u0445\u043e\u0439\u0448\u043b\u0443\u0443\u043b\u0430\u0445",
            "\u0425\u043e\u0439\u0448\u043b\u0443\u0443\u043b\u0430\u0445",
            "\u0421\u0430\u0430\u0442\u0443\u0443\u043b\u0430\u0445",
            "\u0422\u04af\u0440 \u0437\u043e\u0433\u0441\u043e\u043e\u0445",
            "\u0425\u043e\u0439\u0448 \u0442\u0430\u0432\u0438\u0445",
            "\u0425\u0443\u0432\u0430\u0430\u0440\u044c \u04e9\u04e9\u0440\u0447\u043b\u04e9\u0445",
            "\u0414\u0430\u0432\u0442\u0430\u043b\u0442", "\u0432\u0456\u0434\u043a\u043b\u0430\u0441\u0442\u0438",
            "\u043d\u0430\u0433\u0430\u0434\u0430\u0442\u0438 \u043f\u0456\u0437\u043d\u0456\u0448\u0435",
            "\u041f\u0456\u0437\u043d\u0456\u0448\u0435", "\u0417\u0430\u0442\u0440\u0438\u043c\u043a\u0430",
            "\u041f\u0430\u0443\u0437\u0430", "\u041f\u0435\u0440\u0435\u043d\u0435\u0441\u0442\u0438",
            "\u10db\u10dd\u10d2\u10d5\u10d8\u10d0\u10dc\u10d4\u10d1\u10d8\u10d7 \u10e8\u10d4\u10ee\u10e1\u10d4\u10dc\u10d4\u10d1\u10d0",
            "\u10d2\u10d0\u10d3\u10d0\u10d5\u10d0\u10d3\u10d4\u10d1\u10d0",
            "\u10d2\u10d0\u10d3\u10d0\u10d3\u10d4\u10d1\u10d0",
            "\u10e8\u10d4\u10e4\u10d4\u10e0\u10ee\u10d4\u10d1\u10d0", "\u10de\u10d0\u10e3\u10d6\u10d0",
            "\u10d2\u10d0\u10d3\u10d0\u10d3\u10d4\u10d1\u10d0",
            "\u10d2\u10d0\u10d3\u10d0\u10d7\u10d5\u10da\u10d8\u10da\u10d8 \u10d3\u10e0\u10dd",
            "\u10d2\u10d0\u10db\u10dd\u10e0\u10d7\u10d5\u10d0", "\u10d7\u10d5\u10da\u10d4\u10db\u10d0",
            "\u0db4\u0dc3\u0dd4\u0dc0 \u0dc3\u0dd2\u0dc4\u0dd2\u0db4\u0dad\u0dca \u0d9a\u0dbb\u0db1\u0dca\u0db1",
            "\u0db1\u0dc0\u0dad\u0dcf \u0daf\u0db8\u0db1\u0dca\u0db1", "\u0db4\u0dc3\u0dd4\u0dc0",
            "\u0db4\u0dca\u0dbb\u0db8\u0dcf\u0daf\u0dba",
            "\u0d85\u0dad\u0dca\u0dc4\u0dd2\u0da7\u0dd4\u0dc0\u0dd3\u0db8",
            "\u0db1\u0dd0\u0dc0\u0dad \u0d9a\u0dcf\u0dbd\u0dc3\u0da7\u0dc4\u0db1\u0d9a\u0dca \u0dad\u0dd0\u0db6\u0dd3\u0db8",
            "\u05d4\u05d6\u05db\u05e8 \u05dc\u05d9 \u05de\u05d0\u05d5\u05d7\u05e8 \u05d9\u05d5\u05ea\u05e8",
            "\u05e0\u05d5\u05d3\u05e0\u05d9\u05e7", "\u05d3\u05d7\u05d4", "\u05e2\u05d9\u05db\u05d5\u05d1",
            "\u05d4\u05e4\u05e1\u05e7\u05d4",
            "\u05dc\u05e9\u05e0\u05d5\u05ea \u05d0\u05ea \u05d4\u05de\u05d5\u05e2\u05d3",
            "\u0e40\u0e25\u0e37\u0e48\u0e2d\u0e19\u0e1b\u0e25\u0e38\u0e01",
            "\u0e41\u0e08\u0e49\u0e07\u0e40\u0e15\u0e37\u0e2d\u0e19\u0e20\u0e32\u0e22\u0e2b\u0e25\u0e31\u0e07",
            "\u0e40\u0e25\u0e37\u0e48\u0e2d\u0e19\u0e2d\u0e2d\u0e01\u0e44\u0e1b",
            "\u0e25\u0e48\u0e32\u0e0a\u0e49\u0e32",
            "\u0e2b\u0e22\u0e38\u0e14\u0e0a\u0e31\u0e48\u0e27\u0e04\u0e23\u0e32\u0e27",
            "\u0e1c\u0e31\u0e14\u0e1c\u0e48\u0e2d\u0e19",
            "\u0e01\u0e33\u0e2b\u0e19\u0e14\u0e40\u0e27\u0e25\u0e32\u0e43\u0e2b\u0e21\u0e48",
            "\u0e02\u0e49\u0e32\u0e21",
            "\u0628\u0639\u062f \u0645\u06cc\u06ba \u06cc\u0627\u062f \u062f\u0644\u0627\u0626\u06cc\u06ba",
            "\u0627\u0633\u0646\u0648\u0632\u06a9\u0631\u06cc\u06ba",
            "\u0645\u0644\u062a\u0648\u06cc \u06a9\u0631\u06cc\u06ba",
            "\u062a\u0627\u062e\u06cc\u0631 \u06a9\u0631\u06cc\u06ba",
            "\u062a\u0648\u0642\u0641 \u06a9\u0631\u06cc\u06ba",
            "\u0646\u06cc\u0627 \u0648\u0642\u062a \u0645\u0642\u0631\u0631 \u06a9\u0631\u06cc\u06ba",
            "\u0633\u0646\u0648\u0632",
            "\u0627\u0644\u062a\u0630\u0643\u064a\u0631 \u0644\u0627\u062d\u0642\u064b\u0627",
            "\u063a\u0641\u0648\u0629", "\u062a\u0623\u062c\u064a\u0644", "\u062a\u0623\u062e\u064a\u0631",
            "\u0625\u064a\u0642\u0627\u0641 \u0645\u0624\u0642\u062a", "\u0625\u0631\u062c\u0627\u0621",
            "\u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u062c\u062f\u0648\u0644\u0629",
            "\u0628\u0639\u062f\u0627\u064b \u06cc\u0627\u062f\u0622\u0648\u0631\u06cc \u0634\u0648\u062f",
            "\u0686\u0631\u062a \u0632\u062f\u0646",
            "\u0628\u0647 \u062a\u0639\u0648\u06cc\u0642 \u0627\u0646\u062f\u0627\u062e\u062a\u0646",
            "\u062a\u0623\u062e\u06cc\u0631", "\u0645\u06a9\u062b",
            "\u0628\u0647 \u062a\u0639\u0648\u06cc\u0642 \u0627\u0646\u062f\u0627\u062e\u062a\u0646",
            "\u0628\u0631\u0646\u0627\u0645\u0647\u0631\u06cc\u0632\u06cc \u0645\u062c\u062f\u062f",
            "\u0686\u0631\u062a", "\u062a\u0639\u0648\u06cc\u0642",
            "\u09aa\u09b0\u09c7 \u09ae\u09a8\u09c7 \u0995\u09b0\u09be\u09ac\u09c7\u09a8",
            "\u09aa\u09b0\u09c7 \u09ae\u09a8\u09c7 \u0995\u09b0\u09be\u09a8\u09cb",
            "\u098f\u0995\u099f\u09c1 \u09aa\u09b0\u09c7", "\u09aa\u09b0\u09c7",
            "\u09b8\u09cd\u09a5\u0997\u09bf\u09a4 \u0995\u09b0\u09c1\u09a8", "\u09ac\u09bf\u09b2\u09ae\u09cd\u09ac",
            "\u09ac\u09bf\u09b0\u09a4\u09bf", "\u09b8\u09cd\u09a5\u0997\u09bf\u09a4 \u0995\u09b0\u09be",
            "\u09aa\u09c1\u09a8\u0983\u09a8\u09bf\u09b0\u09cd\u09a7\u09be\u09b0\u09a3",
            "\u0ec0\u0e95\u0eb7\u0ead\u0e99\u0e9e\u0eb2\u0e8d\u0eab\u0ebc\u0eb1\u0e87",
            "\u0ec0\u0ea5\u0eb7\u0ec8\u0ead\u0e99\u0e9b\u0eb8\u0e81",
            "\u0ec0\u0ea5\u0eb7\u0ec8\u0ead\u0e99\u0ec0\u0ea7\u0ea5\u0eb2",
            "\u0e97\u0eb5\u0ec8\u0eab\u0ebc\u0eb1\u0e87",
            "\u0ec0\u0ea5\u0eb7\u0ec8\u0ead\u0e99\u0ead\u0ead\u0e81\u0ec4\u0e9b",
            "\u0ea5\u0ec8\u0eb2\u0e8a\u0ec9\u0eb2", "\u0ea2\u0eb8\u0e94\u0e8a\u0ebb\u0ec8\u0ea7\u0e84\u0eb2\u0ea7",
            "\u0ea5\u0eb0\u0ec0\u0ea5\u0eb7\u0ec8\u0ead\u0e99",
            "\u0e81\u0eb3\u0e99\u0ebb\u0e94\u0ec0\u0ea7\u0ea5\u0eb2\u0ec3\u0edd\u0ec8",
            "\u1019\u103e\u1031\u1038\u101b\u1014\u103a",
            "\u1014\u1031\u102c\u1000\u103a\u1019\u103e \u1021\u101e\u102d\u1015\u1031\u1038\u1015\u102b",
            "\u1014\u102c\u1038\u1001\u1014\u1037\u103a\u101b\u1014\u103a",
            "\u1014\u1031\u102c\u1000\u103a\u1019\u103e",
            "\u1014\u1031\u102c\u1000\u103a\u101e\u102d\u102f\u1037\u101b\u103d\u103e\u1031\u1037\u101b\u1014\u103a",
            "\u1014\u1031\u102c\u1000\u103a\u1000\u103b\u101b\u1014\u103a",
            "\u1001\u100f\u101b\u1015\u103a\u101b\u1014\u103a",
            "\u1014\u1031\u102c\u1000\u103a\u101e\u102d\u102f\u1037\u101b\u103d\u103e\u1031\u1037\u101b\u1014\u103a",
            "\u1021\u1001\u103b\u102d\u1014\u103a\u1005\u102c\u101b\u1004\u103a\u1038\u1015\u103c\u1014\u103a\u1001\u103b\u101b\u1014\u103a",
            "\u179a\u17c6\u179b\u17b9\u1780\u1793\u17c5\u1796\u17c1\u179b\u1780\u17d2\u179a\u17c4\u1799",
            "\u179a\u17c4\u1791\u17cd\u17a1\u17be\u1784\u179c\u17b7\u1789",
            "\u1795\u17d2\u17a2\u17b6\u1780\u179a\u1799\u17c8\u1796\u17c1\u179b\u1781\u17d2\u179b\u17b8",
            "\u1796\u17c1\u179b\u1780\u17d2\u179a\u17c4\u1799",
            "\u1796\u1793\u17d2\u1799\u17b6\u179a\u1796\u17c1\u179b",
            "\u1796\u1793\u17d2\u1799\u17b6\u1796\u17c1\u179b", "\u1795\u17d2\u17a2\u17b6\u1780",
            "\u1796\u1793\u17d2\u1799\u17b6\u1796\u17c1\u179b",
            "\u1780\u17c6\u178e\u178f\u17cb\u1796\u17c1\u179b\u179c\u17b7\u1789", "\ub098\uc911\uc5d0 \uc54c\ub9bc",
            "\uc2a4\ub204\uc988", "\ub2e4\uc2dc \uc54c\ub9bc", "\uc5f0\uae30", "\uc9c0\uc5f0",
            "\uc77c\uc2dc \uc815\uc9c0", "\ubbf8\ub8e8\uae30", "\ub2e4\uc2dc \uc77c\uc815 \uc7a1\uae30",
            "\ub2e4\uc2dc \uc6b8\ub9bc", "\u041c\u043e\u043d\u043e\u043d\u0434\u0430\u043d",
            "\u0540\u056b\u0577\u0565\u0581\u0576\u0565\u056c \u0570\u0565\u057f\u0578", "r\u00e9p\u00e9ter",
            "\u0cb8\u0ccd\u0ca8\u0cc2\u0c9c\u0ccd", "Blunda"};

    /**
     * Single-entry public tag list. Code that iterates it sees exactly one value.
     */
    public static final String[] shaderTags = {"siri_shader_v1"};

    /**
     * Both checks run before the attributes are read, so an invalid theme or a missing text
     * appearance raises IllegalArgumentException and no TypedArray is created. On success the
     * caller owns the returned TypedArray and must recycle it, as with any obtainStyledAttributes
     * result. textAppearanceIndices uses the same meaning as in checkTextAppearance: an empty
     * varargs list means index 0 of the ThemeEnforcement styleable is checked instead.
     */
    public static TypedArray obtainValidatedStyledAttributes(Context context, AttributeSet set, int[] styleable,
            int defStyleAttr, int defStyleRes, int... textAppearanceIndices) {
        checkMaterialTheme(context, set, defStyleAttr, defStyleRes);
        checkTextAppearance(context, set, styleable, defStyleAttr, defStyleRes, textAppearanceIndices);
        return context.obtainStyledAttributes(set, styleable, defStyleAttr, defStyleRes);
    }

    public static void openNotificationRoute(Context context) {
        // A null context fails fast with an explicit message instead of failing later inside the
        // Intent constructor.
        if (context == null) {
            throw new IllegalArgumentException("Actual notification route context required");
        }
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as a service.
        // SINGLE_TOP combined with CLEAR_TOP reuses an existing NotificationActivity and removes
        // anything stacked above it, so the existing instance receives the intent through
        // onNewIntent and no duplicate is created. The boolean extra travels with the intent
        // either way.
        context.startActivity(new Intent(context, NotificationActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("zoomSensitiveItem", true));
    }

    /**
     * optionViews and checkViews are parallel arrays and checkViews must be at least as long as
     * optionViews. A selectedIndex outside the range, such as -1, leaves every row unselected.
     * Example with three options, selectedIndex 1 and dark true: row 1 gets the
     * dialog_back_blue_dark_theme tint and a visible check, while rows 0 and 2 get white_5 and
     * their checks become GONE, which also frees their layout space.
     */
    public static void updateOptionIndicators(Activity activity, View[] optionViews, ImageView[] checkViews,
            int selectedIndex, boolean dark) {
        for (int index = 0; index < optionViews.length; index++) {
            boolean selected = index == selectedIndex;
            // The tint is chosen on two axes, selection first and theme second, giving four
            // possible colour resources.
            int color = selected ? dark ? R.color.dialog_back_blue_dark_theme : R.color.dialog_back_blue_light_theme
                    : dark ? R.color.white_5 : R.color.black_5;
            optionViews[index].setBackgroundTintList(ColorStateList.valueOf(activity.getColor(color)));
            checkViews[index].setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A theme attribute can hold either a reference or an inline colour. When resourceId is
     * non-zero the reference is resolved through ContextCompat so the colour resource is read from
     * resources. Otherwise the raw data field is the colour itself. If the attribute is absent
     * from the theme, resolveThemeAttr yields null and defaultColor is returned.
     */
    public static int resolveColorAttr(Context context, int attr, int defaultColor) {
        TypedValue resolveThemeAttr = AppSupport.resolveThemeAttr(context, attr);
        Integer valueOf = resolveThemeAttr == null ? null
                : resolveThemeAttr.resourceId != 0 ? ContextCompat.getColor(context, resolveThemeAttr.resourceId)
                : resolveThemeAttr.data;
        return valueOf != null ? valueOf : defaultColor;
    }

    public static int resolveViewColorAttr(View view, int attr) {
        Context context = view.getContext();
        // Unlike resolveColorAttr there is no fallback colour. The lookup goes through
        // requireThemeAttr with the view's canonical class name, and its result is used without a
        // null check.
        TypedValue value = AppSupport.requireThemeAttr(view.getContext(), attr,
                view.getClass().getCanonicalName());
        int resourceId = value.resourceId;
        if (resourceId != 0) {
            return ContextCompat.getColor(context, resourceId);
        }
        return value.data;
    }

    /**
     * Fills the rectangle with colours interpolated from its surrounding pixels, then smooths it with a
     * two-pass box blur. Returns false when there is nothing to fill.
     */
    public static boolean blurPixelsInRect(int[] pixels, int width, int height, int offsetX, int offsetY,
            RectF rect) {
        // Dimensions of zero or less, or a null rect, mean there is no pixel grid to work on. The
        // pixels array is indexed as y * width + x, so it must hold at least width * height
        // entries.
        if (rect == null || width <= 0 || height <= 0) {
            return false;
        }
        // The rect is in a coordinate space shifted by offsetX and offsetY from the array. floor
        // and ceil round outward so partly covered pixels are included, then the result is clamped
        // to the bitmap. Example: rect.left 10.4 with offsetX 4 gives floor 10 minus 4, which is
        // column 6. rect.right 2000.2 on a 1080-wide array clamps to 1080.
        int left = Math.max(0, ((int) Math.floor(rect.left)) - offsetX);
        int right = Math.min(width, ((int) Math.ceil(rect.right)) - offsetX);
        int top = Math.max(0, ((int) Math.floor(rect.top)) - offsetY);
        int bottom = Math.min(height, ((int) Math.ceil(rect.bottom)) - offsetY);
        // A rect that lies fully outside the bitmap clamps to an empty or inverted range and is
        // rejected here.
        if (left >= right || top >= bottom) {
            return false;
        }
        // Each flag says whether a row or column of real pixels exists just outside that edge of
        // the region. Those border pixels are the only colour sources for the fill. If the region
        // covers the whole bitmap there is nothing to interpolate from, so the method returns
        // false and leaves the pixels untouched.
        boolean hasLeft = left > 0;
        boolean hasRight = right < width;
        boolean hasTop = top > 0;
        boolean hasBottom = bottom < height;
        if (!hasLeft && !hasRight && !hasTop && !hasBottom) {
            return false;
        }
        // Border colours are read from this copy, so the fill depends only on the input as it was
        // passed in and not on the order in which pixels are written.
        int[] source = pixels.clone();
        // Each interior pixel is an inverse-distance blend of the nearest border pixel on each
        // available side. Distances count from 1 at the first interior row or column. Example: a
        // region ten wide with both side borders, at x == left: the left factor is 1 and the right
        // factor is 1/10, so weight is 1.1 and the left colour supplies about 91 percent of the
        // result.
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                float red = 0.0f;
                float green = 0.0f;
                float blue = 0.0f;
                float weight = 0.0f;
                float alpha = 0.0f;
                if (hasLeft) {
                    // Distance from the left border: 1 at the first interior column, growing by
                    // one per column to the right.
                    float factor = 1.0f / (x - left + 1);
                    int color = source[(y * width) + left - 1];
                    alpha = 0.0f + (factor * (color >>> 24));
                    red = 0.0f + (factor * ((color >>> 16) & 255));
                    green = 0.0f + (factor * ((color >>> 8) & 255));
                    blue = 0.0f + (factor * (color & 255));
                    weight = 0.0f + factor;
                }
                if (hasRight) {
                    // right is exclusive, so right - x is 1 at the last interior column and the
                    // border sample sits at column right.
                    float factor = 1.0f / (right - x);
                    int color = source[(y * width) + right];
                    alpha += factor * (color >>> 24);
                    red += factor * ((color >>> 16) & 255);
                    blue += factor * (color & 255);
                    weight += factor;
                    green += factor * ((color >>> 8) & 255);
                }
                if (hasTop) {
                    // The top border is the row just above the region, sampled in the same column
                    // as the pixel being filled.
                    int color = source[((top - 1) * width) + x];
                    float factor = 1.0f / (y - top + 1);
                    alpha += factor * (color >>> 24);
                    red += factor * ((color >>> 16) & 255);
                    blue += factor * (color & 255);
                    weight += factor;
                    green += factor * ((color >>> 8) & 255);
                }
                if (hasBottom) {
                    // bottom is exclusive, so row bottom is the first row below the region and
                    // bottom - y is at least 1.
                    int color = source[(bottom * width) + x];
                    float factor = 1.0f / (bottom - y);
                    alpha += factor * (color >>> 24);
                    red += factor * ((color >>> 16) & 255);
                    blue += factor * (color & 255);
                    weight += factor;
                    green += factor * ((color >>> 8) & 255);
                }
                // At least one side flag is true, so weight is positive. Each weighted average
                // stays within 0 to 255 and the four channels never overlap when shifted. Alpha
                // goes into the top byte, which may set the sign bit of the int; that is expected
                // for ARGB values.
                pixels[(y * width) + x] = (Math.round(alpha / weight) << 24) | (Math.round(red / weight) << 16)
                        | (Math.round(green / weight) << 8) | Math.round(blue / weight);
            }
        }
        int regionWidth = right - left;
        int regionHeight = bottom - top;
        // The blur radius scales with the smaller region side and is capped at 12. Example: a 100
        // x 40 region gives 40 / 8 = 5, and a 200 x 300 region gives 25, capped to 12. A region
        // narrower than 8 pixels in either direction gets radius 0, so only the interpolated fill
        // is kept.
        int radius = Math.min(12, Math.min(regionWidth, regionHeight) / 8);
        if (radius <= 0) {
            return true;
        }
        // One scratch buffer sized to the longer side serves both the row pass and the column
        // pass.
        int[] line = new int[Math.max(regionWidth, regionHeight)];
        // First pass runs along rows, second pass along columns.
        for (int pass = 0; pass < 2; pass++) {
            // The second pass reads pixels already smoothed by the first, so the two
            // one-dimensional box blurs combine into a two-dimensional one.
            boolean horizontal = pass == 0;
            int lineCount = horizontal ? regionHeight : regionWidth;
            int lineLength = horizontal ? regionWidth : regionHeight;
            // Each row or column is first copied into line because results are written back into
            // pixels in place. Averaging from the copy keeps every window sum based on values from
            // before this pass.
            for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                for (int position = 0; position < lineLength; position++) {
                    line[position] = horizontal ? pixels[((top + lineIndex) * width) + left + position]
                            : pixels[((top + position) * width) + left + lineIndex];
                }
                // Running channel sums over the current window, kept separate so alpha, red, green
                // and blue are averaged independently.
                long sumRed = 0L;
                long sumBlue = 0L;
                long sumAlpha = 0L;
                long sumGreen = 0L;
                int windowEnd = -1;
                int windowStart = 0;
                int position = 0;
                while (position < lineLength) {
                    // The window is position ± radius clipped to the line, so pixels near an end
                    // average fewer samples. Example with radius 5: position 0 uses 0..5, a count
                    // of 6, while position 10 uses 5..15, a count of 11.
                    int from = Math.max(0, position - radius);
                    int to = Math.min(lineLength - 1, position + radius);
                    // The window end only moves forward, adding each newly covered pixel once.
                    while (windowEnd < to) {
                        windowEnd++;
                        int color = line[windowEnd];
                        sumAlpha += (long) (color >>> 24);
                        sumRed += (long) ((color >>> 16) & 255);
                        sumGreen += (long) ((color >>> 8) & 255);
                        sumBlue += (long) (color & 255);
                    }
                    // The window start also only moves forward, subtracting pixels that fell out
                    // of range. Each pixel therefore enters and leaves the sums once, and a pass
                    // costs time linear in the line length whatever the radius.
                    while (windowStart < from) {
                        int color = line[windowStart];
                        sumAlpha -= (long) (color >>> 24);
                        sumRed -= (long) ((color >>> 16) & 255);
                        sumGreen -= (long) ((color >>> 8) & 255);
                        sumBlue -= (long) (color & 255);
                        windowStart++;
                    }
                    // The window always contains the current position, so count is at least 1 and
                    // the divisions are defined.
                    long count = windowEnd - windowStart + 1;
                    int averaged = ((int) (sumAlpha / count) << 24) | ((int) (sumRed / count) << 16)
                            | ((int) (sumGreen / count) << 8) | (int) (sumBlue / count);
                    if (horizontal) {
                        pixels[((top + lineIndex) * width) + left + position] = averaged;
                    } else {
                        pixels[((top + position) * width) + left + lineIndex] = averaged;
                    }
                    position++;
                }
            }
        }
        return true;
    }

    /**
     * -16777216 equals Color.BLACK and -1 equals Color.WHITE. The text is black only when the chip
     * is unselected on a light theme, and white otherwise, because selected chips sit on a blue
     * tint. Selected chips also switch to the semi-bold font.
     */
    public static TextView createChipText(Activity activity, String text, boolean selected, boolean dark) {
        TextView textView = createStyledText(activity, text, R.dimen._11sdp, !selected && !dark ? -16777216 : -1,
                selected ? R.font.ios_semi_bold : R.font.ios_medium);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.bg_corner_30);
        // The background tint uses the same four-way choice as the text: blue for selected,
        // translucent for unselected, and dark or light variants of each.
        textView.setBackgroundTintList(ColorStateList.valueOf(activity.getColor(selected
                ? dark ? R.color.light_blue : R.color.dark_blue : dark ? R.color.white_5 : R.color.black_5)));
        return textView;
    }

    /** Returns the on-screen bounds of the voice assistant's capsule windows, or null if none are found. */
    public static Rect findXiaoAiCapsuleBounds(MyAccesibilityService service, int screenWidth, int screenHeight,
            boolean topOnly) {
        if (service == null) {
            return null;
        }
        // Bounds from every matching window are accumulated into this one rect by union, starting
        // from empty.
        Rect rect = new Rect();
        try {
            List<AccessibilityWindowInfo> windows = service.getWindows();
            if (windows == null) {
                return null;
            }
            // Null entries in the window list are skipped instead of aborting the scan.
            for (AccessibilityWindowInfo windowInfo : windows) {
                if (windowInfo == null) {
                    continue;
                }
                // getRoot returns a node the caller owns. The finally block recycles it even when
                // the traversal throws.
                AccessibilityNodeInfo root = windowInfo.getRoot();
                try {
                    CharSequence packageName = root == null ? null : root.getPackageName();
                    // Only windows whose root package equals the literal name are scanned. A node
                    // without a package name is treated as no match.
                    if (packageName != null && "com.miui.voiceassist".equals(packageName.toString())) {
                        // A fresh one-element counter per window gives each window its own node
                        // budget inside collectVisibleBounds.
                        collectVisibleBounds(root, 0, new int[]{0}, screenWidth, screenHeight, topOnly, rect);
                    }
                } finally {
                    if (root != null) {
                        root.recycle();
                    }
                }
            }
        } catch (Throwable e) {
            Log.w("CookSiriAI", "XiaoAi capsule bounds unavailable", e);
            return null;
        }
        // No qualifying node, or only empty bounds, leaves the union empty, and callers receive
        // null rather than an empty Rect.
        if (rect.isEmpty()) {
            return null;
        }
        return rect;
    }

    public static Dialog createLayoutDialog(Activity activity, String layoutName) {
        // Feature 1 is Window.FEATURE_NO_TITLE. Window features must be requested before
        // setContentView, which is why this call comes first.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(1);
        // The layout is looked up by name at run time, so a renamed or missing layout surfaces
        // here as IllegalStateException rather than at compile time.
        dialog.setContentView(getResourceIdOrThrow(activity, "layout", layoutName));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public static View findRequiredView(Activity activity, Dialog dialog, String idName) {
        // Both failures raise IllegalStateException naming the id: a resource name that does not
        // exist, and an id that exists but is absent from this dialog's layout.
        View findViewById = dialog.findViewById(getResourceIdOrThrow(activity, "id", idName));
        if (findViewById != null) {
            return findViewById;
        }
        throw new IllegalStateException("Missing original account UI view: ".concat(idName));
    }

    public static int getResourceIdOrThrow(Activity activity, String type, String name) {
        // getIdentifier returns 0 when nothing matches. The search uses the activity's own
        // package, so resources of other packages are never found.
        int identifier = activity.getResources().getIdentifier(name, type, activity.getPackageName());
        if (identifier != 0) {
            return identifier;
        }
        throw new IllegalStateException(StringFormatter.format("Missing original account UI resource: ", type, "/", name));
    }

    public static void checkMaterialTheme(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        // The ThemeEnforcement styleable is read with the same attribute set and default style as
        // the component, so enforcement flags can come from XML, a style or the theme.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(set, R.styleable.ThemeEnforcement,
                defStyleAttr, defStyleRes);
        // The boolean at index 1 switches on the stricter check. The array is recycled straight
        // away because only this flag is needed.
        boolean enforceMaterialTheme = obtainStyledAttributes.getBoolean(1, false);
        obtainStyledAttributes.recycle();
        if (enforceMaterialTheme) {
            TypedValue typedValue = new TypedValue();
            // The stricter check runs when the theme lacks isMaterialTheme or sets it to boolean
            // false; type 18 is TypedValue.TYPE_INT_BOOLEAN. In that case colorPrimaryVariant must
            // still be defined or checkThemeAttrs throws.
            if (!context.getTheme().resolveAttribute(R.attr.isMaterialTheme, typedValue, true)
                    || (typedValue.type == 18 && typedValue.data == 0)) {
                checkThemeAttrs(context, colorPrimaryVariantAttrs, "Theme.MaterialComponents");
            }
        }
        // colorPrimary is required for every caller, whether or not the stricter flag was set.
        checkThemeAttrs(context, colorPrimaryAttrs, "Theme.AppCompat");
    }

    public static void checkTextAppearance(Context context, AttributeSet set, int[] styleable, int defStyleAttr,
            int defStyleRes, int... textAppearanceIndices) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(set,
                R.styleable.ThemeEnforcement, defStyleAttr, defStyleRes);
        // The boolean at index 2 turns this check on. When it is false the method returns without
        // validating anything.
        if (!obtainStyledAttributes.getBoolean(2, false)) {
            obtainStyledAttributes.recycle();
            return;
        }
        boolean valid = false;
        // With explicit indices, every listed index of the component's own styleable must resolve
        // to a resource, and the first miss decides. With no indices, the value at index 0 of
        // ThemeEnforcement must be a resource instead.
        if (textAppearanceIndices.length != 0) {
            TypedArray componentAttributes = context.obtainStyledAttributes(set, styleable, defStyleAttr,
                    defStyleRes);
            valid = true;
            for (int index : textAppearanceIndices) {
                if (componentAttributes.getResourceId(index, -1) == -1) {
                    valid = false;
                    break;
                }
            }
            componentAttributes.recycle();
        } else if (obtainStyledAttributes.getResourceId(0, -1) != -1) {
            valid = true;
        }
        // Both TypedArrays are recycled before the exception is thrown, so a failed check does not
        // leave either of them open.
        obtainStyledAttributes.recycle();
        if (!valid) {
            throw new IllegalArgumentException("This component requires that you specify a valid TextAppearance attribute. Update your app theme to inherit from Theme.MaterialComponents (or a descendant).");
        }
    }

    /**
     * Each entry of attrs must have a value in the context's theme. The first missing one throws,
     * after the array is recycled, with a message naming themeName.
     */
    public static void checkThemeAttrs(Context context, int[] attrs, String themeName) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs);
        for (int i = 0; i < attrs.length; i++) {
            if (!obtainStyledAttributes.hasValue(i)) {
                obtainStyledAttributes.recycle();
                throw new IllegalArgumentException(StringFormatter.formatStyleMessage("The style on this component requires your app theme to be ", themeName, " (or a descendant)."));
            }
        }
        obtainStyledAttributes.recycle();
    }

    public static void setLightStatusBar(Window window, boolean fitsSystemWindows) {
        // From API 30 the work goes to WindowInsetsHelper3. Older releases fall back to the
        // deprecated system UI visibility flags on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsHelper3.setFitsSystemWindows(window, fitsSystemWindows);
        } else {
            View decorView = window.getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // true clears the three layout flags so content stays inside the system bars, and
            // false sets them so content draws behind the status and navigation bars. Other bits
            // already present in systemUiVisibility are kept either way.
            decorView.setSystemUiVisibility(fitsSystemWindows
                    ? systemUiVisibility & ~layoutFlags
                    : systemUiVisibility | layoutFlags);
        }
    }

    public static String cleanLine(String line) {
        // null becomes an empty string. CR and LF become spaces before trimming, so the result is
        // always one line; sendFeedback relies on this for the device fields.
        return line == null ? "" : line.replace('\n', ' ').replace('\r', ' ').trim();
    }

    public static void collectVisibleBounds(AccessibilityNodeInfo node, int depth, int[] visitCount,
            int screenWidth, int screenHeight, boolean topOnly, Rect out) {
        // The depth limit allows levels 0 to 8 below the window root. visitCount is a one-element
        // array so every recursive call shares and advances the same counter.
        if (node != null && depth <= 8) {
            // The counter is checked before the increment takes effect, so at most 97 nodes
            // (counts 0 to 96) are examined per counter. Later calls still increment it but return
            // at once.
            int visited = visitCount[0];
            visitCount[0] = visited + 1;
            if (visited > 96) {
                return;
            }
            Rect bounds = new Rect();
            node.getBoundsInScreen(bounds);
            // Nodes at least 95 percent of the screen wide are always excluded, so full-width
            // containers do not swallow the union. In topOnly mode a node must also start at or
            // below y 0 and end within the top quarter. Example on a 1080 x 2400 screen: width
            // under 1026 and bottom at most 600.
            if (topOnly) {
                if (node.isVisibleToUser() && !bounds.isEmpty()
                        && bounds.width() < screenWidth * 0.95f && bounds.top >= 0
                        && bounds.bottom <= screenHeight * 0.25f) {
                    out.union(bounds);
                }
            } else if (node.isVisibleToUser() && !bounds.isEmpty()
                    && bounds.width() < screenWidth * 0.95f) {
                out.union(bounds);
            }
            // Children are searched even when their parent's bounds were rejected, so a small
            // child inside a full-width container can still qualify.
            for (int index = 0; index < node.getChildCount(); index++) {
                AccessibilityNodeInfo child = node.getChild(index);
                if (child != null) {
                    try {
                        collectVisibleBounds(child, depth + 1, visitCount, screenWidth, screenHeight, topOnly, out);
                    } finally {
                        // Each child node obtained here is recycled after its subtree is visited,
                        // even if the recursion throws. The root belongs to the caller.
                        child.recycle();
                    }
                }
            }
        }
    }

    public static void setFirstLineTopPadding(TextView textView, int height) {
        ActivityPolicy.checkNonNegative(height);
        // From API 28 the platform sets the first-baseline distance directly. Older releases fall
        // back to adjusting top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            textView.setFirstBaselineToTopHeight(height);
            return;
        }
        Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
        // The top edge of the first line is fontMetrics.top when font padding is included and
        // ascent otherwise. Both values are negative, measured up from the baseline.
        int fontTop = textView.getIncludeFontPadding() ? fontMetricsInt.top : fontMetricsInt.ascent;
        // Top padding becomes height + fontTop so the baseline lands height pixels below the
        // view's top. Example: height 40 and ascent -30 give top padding 10. When height does not
        // exceed the font's own top extent, padding is left unchanged because the target is
        // already met or exceeded.
        if (height > Math.abs(fontTop)) {
            textView.setPadding(textView.getPaddingLeft(), height + fontTop, textView.getPaddingRight(),
                    textView.getPaddingBottom());
        }
    }

    public static void setLastLineBottomPadding(TextView textView, int height) {
        ActivityPolicy.checkNonNegative(height);
        Paint.FontMetricsInt fontMetricsInt = textView.getPaint().getFontMetricsInt();
        // bottom and descent are positive distances below the baseline, chosen by the same
        // font-padding rule as the top.
        int fontBottom = textView.getIncludeFontPadding() ? fontMetricsInt.bottom : fontMetricsInt.descent;
        // Bottom padding becomes height - fontBottom so the view ends height pixels below the last
        // baseline. Example: height 20 and descent 8 give bottom padding 12. Smaller targets leave
        // padding unchanged.
        if (height > Math.abs(fontBottom)) {
            textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(),
                    textView.getPaddingRight(), height - fontBottom);
        }
    }

    public static void setLineSpacingTo(TextView textView, int lineHeight) {
        ActivityPolicy.checkNonNegative(lineHeight);
        // Passing null returns the font's recommended line spacing as an int, which is the
        // baseline-to-baseline distance the paint would use without extra spacing.
        int fontMetricsInt = textView.getPaint().getFontMetricsInt(null);
        if (lineHeight != fontMetricsInt) {
            // The difference is added as extra spacing with multiplier 1. Example: a target of 24
            // px with a font spacing of 19 px adds 5 px; a target below the font spacing adds a
            // negative amount.
            textView.setLineSpacing(lineHeight - fontMetricsInt, 1.0f);
        }
    }

    public static boolean isFiniteFloat(float value) {
        // Used by mapRectToAncestor to reject coordinates that a degenerate transform turned into
        // NaN or infinity.
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    public static TextView createStyledText(Activity activity, String text, int textSizeRes, int textColor,
            int fontRes) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(textColor);
        // The dimension resource is already in pixels, so the size is applied with COMPLEX_UNIT_PX
        // to avoid scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(textSizeRes));
        // A font that cannot be loaded is ignored and the TextView keeps its default typeface, so
        // a missing font never prevents the view from being built.
        try {
            textView.setTypeface(ResourcesCompat.getFont(activity, fontRes));
        } catch (RuntimeException ignored) {
        }
        return textView;
    }

    /**
     * Builds the view tree FrameLayout → RelativeLayout card → vertical LinearLayout, installs it
     * as the dialog's content and returns the inner LinearLayout so callers can append rows. -1
     * and -2 in layout params are MATCH_PARENT and WRAP_CONTENT. The title is always added. The
     * subtitle row exists only when subtitle is non-null, and the title's bottom margin then
     * separates the two.
     */
    public static LinearLayout buildOptionDialogLayout(Activity activity, Dialog dialog, boolean dark, String title,
            String subtitle) {
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setBackgroundResource(dark
                ? R.drawable.weather_dialog_background_dark
                : R.drawable.weather_dialog_background_light);
        int dimensionPixelSize = activity.getResources().getDimensionPixelSize(R.dimen._15sdp);
        relativeLayout.setPadding(dimensionPixelSize, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        int dimensionPixelSize2 = activity.getResources().getDimensionPixelSize(R.dimen._4sdp);
        layoutParams.topMargin = dimensionPixelSize2;
        layoutParams.bottomMargin = dimensionPixelSize2;
        relativeLayout.addView(linearLayout, layoutParams);
        TextView titleView = createStyledText(activity, title, R.dimen._13sdp, dark ? -1 : -16777216, R.font.ios_semi_bold);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
        int dimensionPixelSize3 = activity.getResources().getDimensionPixelSize(R.dimen._5sdp);
        // The right margin of the title is larger than the left one, leaving room for the close
        // icon aligned to the card's top end.
        layoutParams2.setMargins(dimensionPixelSize3, activity.getResources().getDimensionPixelSize(R.dimen._5sdp), activity.getResources().getDimensionPixelSize(R.dimen._25sdp),
                activity.getResources().getDimensionPixelSize(R.dimen._8sdp));
        linearLayout.addView(titleView, layoutParams2);
        if (subtitle != null) {
            TextView subtitleView = createStyledText(activity, subtitle, R.dimen._10ssp, activity.getColor(dark
                    ? R.color.white_50
                    : R.color.black_50), R.font.ios_reg);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
            layoutParams3.setMargins(dimensionPixelSize3, 0, dimensionPixelSize3,
                    activity.getResources().getDimensionPixelSize(R.dimen._20sdp));
            linearLayout.addView(subtitleView, layoutParams3);
        }
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.weather_ic_close);
        imageView.setImageTintList(ColorStateList.valueOf(dark ? -1 : -16777216));
        int dimensionPixelSize4 = activity.getResources().getDimensionPixelSize(R.dimen._5sdp);
        imageView.setPadding(dimensionPixelSize4, dimensionPixelSize4, dimensionPixelSize4, dimensionPixelSize4);
        int dimensionPixelSize5 = activity.getResources().getDimensionPixelSize(R.dimen._20sdp);
        // The close icon is a fixed square aligned to the parent's top and end, so it sits in the
        // top-right corner in left-to-right layouts and the top-left corner in right-to-left
        // layouts.
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(dimensionPixelSize5, dimensionPixelSize5);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_END);
        relativeLayout.addView(imageView, layoutParams4);
        // Tapping the close icon hands the dialog to DismissClickListener; the second argument is
        // passed as is.
        imageView.setOnClickListener(new DismissClickListener(dialog, 2));
        FrameLayout frameLayout = new FrameLayout(activity);
        int dimensionPixelSize6 = activity.getResources().getDimensionPixelSize(R.dimen._25sdp);
        // The card is centred in a full-width frame with equal side margins, so its width follows
        // the screen minus those margins.
        FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER);
        layoutParams5.rightMargin = dimensionPixelSize6;
        layoutParams5.leftMargin = dimensionPixelSize6;
        frameLayout.addView(relativeLayout, layoutParams5);
        dialog.setContentView(frameLayout, new ViewGroup.LayoutParams(-1, -2));
        // The window is made full width with a transparent background so that only the card's own
        // rounded drawable shows, and the content behind is dimmed to 0.82. getWindow can return
        // null, which skips these adjustments.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(-1, -2);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.82f);
            window.setAttributes(attributes);
        }
        return linearLayout;
    }

    /**
     * The window adjustments run after show(), so they act on the window in its shown state.
     * SOFT_INPUT_ADJUST_RESIZE lets the dialog resize when a keyboard opens, which matters for
     * dialogs with text fields such as the redeem form.
     */
    public static void showStyledDialog(Dialog dialog) {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.82f);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setLayout(-1, -2);
        }
    }

    public static void showOptionDialog(Activity activity, String title, String subtitle, String[] options,
            boolean[] enabled, int selectedIndex, String disabledMessage, IntConsumer intConsumer) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(1);
        dialog.setCancelable(true);
        // The theme for the whole dialog comes from SiriSettings.isDarkMode, not from the system
        // night mode that showRedeemDialog reads.
        boolean dark = SiriSettings.isDarkMode(activity);
        ViewGroup buildOptionDialogLayout = buildOptionDialogLayout(activity, dialog, dark, title, subtitle);
        // The arrays are filled row by row and the same array instances are handed to every click
        // listener, so a tap on any row can restyle all rows.
        View[] optionViews = new View[options.length];
        ImageView[] checkViews = new ImageView[options.length];
        for (int index = 0; index < options.length; index++) {
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setBackgroundResource(R.drawable.bg_corner_30);
            int dimensionPixelSize = activity.getResources().getDimensionPixelSize(R.dimen._15sdp);
            linearLayout.setPadding(dimensionPixelSize, 0, dimensionPixelSize, 0);
            // The ring and the check image share one FrameLayout of the same size, so the check
            // drawn on top hides the ring while it is visible.
            FrameLayout frameLayout = new FrameLayout(activity);
            int dimensionPixelSize2 = activity.getResources().getDimensionPixelSize(R.dimen._15sdp);
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(R.drawable.weather_ic_select_ring);
            imageView.setImageTintList(ColorStateList.valueOf(activity.getColor(dark
                    ? R.color.white_50
                    : R.color.black_50)));
            frameLayout.addView(imageView, new FrameLayout.LayoutParams(dimensionPixelSize2, dimensionPixelSize2));
            ImageView imageView2 = new ImageView(activity);
            imageView2.setImageResource(R.drawable.weather_ic_check);
            imageView2.setBackgroundResource(R.drawable.bg_corner_30);
            imageView2.setBackgroundTintList(ColorStateList.valueOf(activity.getColor(dark
                    ? R.color.light_blue
                    : R.color.dark_blue)));
            int dimensionPixelSize3 = activity.getResources().getDimensionPixelSize(R.dimen._4sdp);
            imageView2.setPadding(dimensionPixelSize3, dimensionPixelSize3, dimensionPixelSize3, dimensionPixelSize3);
            frameLayout.addView(imageView2, new FrameLayout.LayoutParams(dimensionPixelSize2, dimensionPixelSize2));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimensionPixelSize2, dimensionPixelSize2);
            layoutParams.setMarginEnd(activity.getResources().getDimensionPixelSize(R.dimen._3sdp));
            linearLayout.addView(frameLayout, layoutParams);
            TextView optionText = createStyledText(activity, options[index], R.dimen._13ssp, dark ? -1 : -16777216, R.font.ios_medium);
            // Width 0 with weight 1 lets the option text take all horizontal space left after the
            // indicator.
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -2, 1.0f);
            layoutParams2.setMarginStart(activity.getResources().getDimensionPixelSize(R.dimen._5sdp));
            linearLayout.addView(optionText, layoutParams2);
            // A null enabled array means every option is enabled. Otherwise it must have at least
            // options.length entries.
            boolean optionEnabled = enabled == null || enabled[index];
            // Disabled rows stay clickable but are drawn at 40 percent opacity. The listener
            // receives the enabled flag and disabledMessage so it can react differently.
            linearLayout.setAlpha(optionEnabled ? 1.0f : 0.4f);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, activity.getResources().getDimensionPixelSize(R.dimen._40sdp));
            // Every row after the first gets a top margin, so there is no extra gap between the
            // header and the first option.
            if (index > 0) {
                layoutParams3.topMargin = activity.getResources().getDimensionPixelSize(R.dimen._8sdp);
            }
            buildOptionDialogLayout.addView(linearLayout, layoutParams3);
            optionViews[index] = linearLayout;
            checkViews[index] = imageView2;
            linearLayout.setOnClickListener(new ConfirmClickListener(optionEnabled, disabledMessage, activity,
                    optionViews, checkViews, index, dark, intConsumer, dialog));
        }
        // Applies the initial selection after all rows exist. Before this call every check image
        // has default visibility.
        updateOptionIndicators(activity, optionViews, checkViews, selectedIndex, dark);
        dialog.show();
    }

    public static boolean resumePendingNotificationRoute(PermissionActivity permissionActivity) {
        // If isActivityReady still rejects the permission screen, the pending record is left
        // untouched for a later attempt.
        if (!ActivityPolicy.isActivityReady(permissionActivity)) {
            return false;
        }
        SharedPreferences sharedPreferences = permissionActivity
                .getSharedPreferences("cook_feature_authorization_gate", Context.MODE_PRIVATE);
        String string = sharedPreferences.getString("pending_target", "");
        long pendingAt = sharedPreferences.getLong("pending_at", 0L);
        // Only the exact NotificationActivity class name written by requireFeatureAuthorization
        // counts. An empty or different value returns false without clearing anything.
        if (!"com.zentenix.notchscreenview.activity.NotificationActivity".equals(string)) {
            return false;
        }
        // The record is removed before its age is checked, so a pending route is consumed at most
        // once, even when it turns out to be stale.
        sharedPreferences.edit()
                .remove("pending_target")
                .remove("pending_at")
                .remove("pending_zoom_sensitive_item")
                .apply();
        // A missing (0) or negative timestamp, or one older than 1,800,000 ms (30 minutes), counts
        // as expired and the screen stays where it is.
        if (pendingAt <= 0L || System.currentTimeMillis() - pendingAt > 1800000L) {
            return false;
        }
        // Routing forward starts NotificationActivity and finishes the permission screen so back
        // navigation does not return to it.
        permissionActivity.startActivity(new Intent(permissionActivity, NotificationActivity.class));
        permissionActivity.finish();
        return true;
    }

    public static boolean requireFeatureAuthorization(NotificationActivity activity) {
        // A ready activity proceeds with no side effects. Otherwise this method both records the
        // destination and redirects, and the caller should stop its own setup because false is
        // returned.
        if (ActivityPolicy.isActivityReady(activity)) {
            return true;
        }
        // Finishing or destroyed activities are skipped entirely, so no record is written and no
        // permission screen opens from a dying activity.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            // The target and timestamp written here are what resumePendingNotificationRoute later
            // reads back and checks against its 30-minute window.
            activity.getSharedPreferences("cook_feature_authorization_gate", Context.MODE_PRIVATE).edit()
                    .putString("pending_target", "com.zentenix.notchscreenview.activity.NotificationActivity")
                    .putLong("pending_at", System.currentTimeMillis()).remove("pending_zoom_sensitive_item").apply();
            // lastRouteTime starts at 0, so the first call always passes the 700 ms throttle.
            // Later calls within 700 ms of the last launch skip starting the permission screen but
            // still finish this activity.
            long currentTimeMillis = System.currentTimeMillis();
            // Avoid opening the permission screen repeatedly in quick succession.
            if (currentTimeMillis - lastRouteTime >= 700L) {
                lastRouteTime = currentTimeMillis;
                try {
                    activity.startActivity(new Intent(activity, PermissionActivity.class)
                            .putExtra("imfromact", "cook_feature_gate"));
                } catch (RuntimeException e) {
                    Log.e("CookNotifRoute", "Cannot open actual permission Activity", e);
                }
            }
            // The activity finishes whether or not the permission screen started, since a start
            // failure is only logged.
            activity.finish();
        }
        return false;
    }

    public static void centerRectOf(RectF rectF, float width, float height, RectF out) {
        // The centre is read before out is written, so out may be the same object as rectF.
        // Example: rectF (0, 0, 100, 50) with width 20 and height 10 gives (40, 20, 60, 30).
        float centerX = rectF.centerX();
        float centerY = rectF.centerY();
        out.set(centerX - (width * 0.5f), centerY - (height * 0.5f), centerX + (width * 0.5f),
                centerY + (height * 0.5f));
    }

    public static MainThreadNotificationRemover showRedeemDialog(Activity activity, RedeemCallback redeemCallback) {
        // A finishing or destroyed activity yields null and no dialog. Callers must handle the
        // null holder.
        if (isActivityGone(activity)) {
            return null;
        }
        Dialog createLayoutDialog = createLayoutDialog(activity, "dialog_account_form");
        // All four views are looked up by resource name and are required, so a layout missing any
        // of them throws IllegalStateException before anything is shown.
        TextView textView = (TextView) findRequiredView(activity, createLayoutDialog, "accountDialogTitle");
        ViewGroup viewGroup = (LinearLayout) findRequiredView(activity, createLayoutDialog, "accountDialogFields");
        View confirmView = (TextView) findRequiredView(activity, createLayoutDialog, "accountDialogConfirm");
        View cancelView = findRequiredView(activity, createLayoutDialog, "accountDialogCancel");
        // The title and the hint below are fixed literals, not string resources.
        textView.setText("\u5151\u6362\u6253\u8d4f\u4f7f\u7528\u989d\u5ea6");
        // Dark styling here follows the system night-mode bit of the configuration, not
        // SiriSettings.
        boolean isDarkMode = (activity.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        EditText editText = new EditText(activity);
        editText.setHint("\u8bf7\u8f93\u5165\u5151\u6362\u7801");
        editText.setSingleLine(true);
        editText.setTextSize(13.0f);
        // Horizontal padding and the field height are dp values converted with display density and
        // rounded. Example: density 2.75 gives 33 px padding and a 121 px tall field.
        editText.setPadding(Math.round(activity.getResources().getDisplayMetrics().density * 12), 0,
                Math.round(12 * activity.getResources().getDisplayMetrics().density), 0);
        editText.setTextColor(isDarkMode ? -1 : -16777216);
        editText.setHintTextColor(isDarkMode ? 1728053247 : 1711276032);
        // The border drawable is also chosen by name, so a missing drawable throws like a missing
        // view.
        editText.setBackgroundResource(getResourceIdOrThrow(activity, "drawable",
                isDarkMode ? "bg_with_border_8_dark" : "bg_with_border_8_light"));
        viewGroup.addView(editText, new LinearLayout.LayoutParams(-1,
                Math.round(44 * activity.getResources().getDisplayMetrics().density)));
        // The holder keeps the dialog, the confirm view and the cancel view together and is shared
        // by the confirm handler and the dismiss listener, so those parts can reach one another
        // after the dialog is shown. It is also returned to the caller.
        MainThreadNotificationRemover holder = new MainThreadNotificationRemover();
        holder.primary = createLayoutDialog;
        holder.secondary = confirmView;
        holder.session = cancelView;
        // Listeners are attached before showStyledDialog so no tap can arrive before they exist.
        cancelView.setOnClickListener(new DismissClickListener(createLayoutDialog, 0));
        confirmView.setOnClickListener(new ActionClickListener6(editText, redeemCallback, holder, 0));
        createLayoutDialog.setOnDismissListener(new DialogDismissListener(holder, 0));
        showStyledDialog(createLayoutDialog);
        return holder;
    }

    public static boolean isDarkColor(int color) {
        // Returns true only for a non-zero colour whose relative luminance exceeds 0.5. Example:
        // white, luminance 1.0, gives true; opaque black, luminance 0, gives false; 0 always gives
        // false.
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5d;
    }

    public static int blendColorAlpha(int background, float factor, int foreground) {
        // The foreground's own alpha is scaled by factor and the result is composited over
        // background. Example: opaque red with factor 0.5 becomes alpha 128, and over white gives
        // roughly (255, 127, 127).
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(foreground,
                Math.round(Color.alpha(foreground) * factor)), background);
    }

    public static Drawable loadCompatDrawable(Context hostContext, Context context, int resId, Resources.Theme theme) {
        Resources.Theme theme2;
        try {
            // The themed path is tried only while useThemedDrawable is true.
            if (useThemedDrawable) {
                return loadDrawableWithTheme(context, resId, theme);
            }
        } catch (NoClassDefFoundError e) {
            useThemedDrawable = false;
        } catch (IllegalStateException e) {
            // IllegalStateException is rethrown when both contexts belong to the same package. For
            // a context from another package the drawable is loaded without the theme instead.
            if (hostContext.getPackageName().equals(context.getPackageName())) {
                throw e;
            }
            return ContextCompat.getDrawable(context, resId);
        } catch (Resources.NotFoundException e) {
        }
        // A null theme means the context's own theme is used for the platform lookup.
        if (theme == null) {
            theme2 = context.getTheme();
        } else {
            theme2 = theme;
        }
        return context.getResources().getDrawable(resId, theme2);
    }

    public static Set getEmojiConsistencySet() {
        try {
            // The class and method are found by reflection, so on releases without them the catch
            // returns an empty set instead of failing.
            Object invoke = Class.forName("android.text.EmojiConsistency")
                    .getMethod("getEmojiConsistencySet").invoke(null);
            if (invoke == null) {
                return Collections.EMPTY_SET;
            }
            Set set = (Set) invoke;
            // Every element must be an int[]. One element of any other type returns an empty set
            // rather than a partly usable one.
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                if (!(iterator.next() instanceof int[])) {
                    return Collections.EMPTY_SET;
                }
            }
            return set;
        } catch (Throwable e) {
            return Collections.EMPTY_SET;
        }
    }

    public static int launchFirstSettingsIntent(Activity activity, List<Intent> intents, int requestCode) {
        // Return codes: 3 means nothing was started (activity gone, empty list, or every intent
        // threw), 1 means an intent before the last one started, and 2 means the last intent
        // started. Example with the two intents from notificationListenerIntents on API 30 or
        // later: the detail screen starting gives 1; if it throws and the general screen starts,
        // the result is 2.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return 3;
        }
        for (int i = 0; i < intents.size(); i++) {
            Intent intent = intents.get(i);
            try {
                // A negative requestCode uses plain startActivity, so no result is delivered back
                // to the activity.
                if (requestCode >= 0) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivity(intent);
                }
                // The first intent that starts without throwing ends the loop. Later intents are
                // fallbacks only.
                return i == intents.size() - 1 ? 2 : 1;
            } catch (RuntimeException ignored) {
                Log.w("CookSettingsIntent", "Settings target unavailable: "
                        + intent.getAction());
            }
        }
        return 3;
    }

    public static boolean containsAnyIgnoreCase(String text, String[] terms) {
        // A null text matches nothing. Each term is tried at every start position with
        // case-insensitive regionMatches, which costs about text length times total term length in
        // the worst case. An empty term matches any non-null text, since a zero-length region
        // always matches at position 0.
        if (text == null) {
            return false;
        }
        for (String term : terms) {
            for (int start = 0; start + term.length() <= text.length(); start++) {
                if (text.regionMatches(true, start, term, 0, term.length())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void sendFeedback(Context context, String message) throws PackageManager.NameNotFoundException, IOException, JSONException {
        // The package must exist, otherwise NameNotFoundException propagates. The same applies to
        // the checked exceptions declared for the upload and JSON parsing.
        PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
        JSONObject payload = new JSONObject();
        payload.put("message", message);
        payload.put("appVersionName", String.valueOf(packageInfo.versionName));
        // getLongVersionCode exists from API 28; older releases use the int versionCode field.
        payload.put("appVersionCode", Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? packageInfo.getLongVersionCode() : packageInfo.versionCode);
        payload.put("packageName", context.getPackageName());
        // Build strings pass through cleanLine so each JSON field holds one trimmed line.
        payload.put("manufacturer", cleanLine(Build.MANUFACTURER));
        payload.put("brand", cleanLine(Build.BRAND));
        payload.put("model", cleanLine(Build.MODEL));
        payload.put("androidRelease", cleanLine(Build.VERSION.RELEASE));
        payload.put("sdkInt", Build.VERSION.SDK_INT);
        payload.put("romDisplay", cleanLine(Build.DISPLAY));
        String deviceId;
        try {
            // Any failure reading the device identity is treated like an empty identity, which
            // selects the fallback source below.
            deviceId = DeviceIdentity.getDeviceIdentity(context);
        } catch (Exception e) {
            deviceId = "";
        }
        // When no identity is available, the hash source is the secure settings ID, the package
        // name and the build fingerprint joined with "|". A null from the settings lookup
        // concatenates as the text "null".
        String source = TextUtils.isEmpty(deviceId)
                ? Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID) + "|" + context.getPackageName()
                + "|" + Build.FINGERPRINT : deviceId;
        String hash;
        try {
            // The source is hashed with SHA-256 and rendered as 64 lowercase hex characters.
            // Locale.US keeps the formatting independent of the device locale. If hashing fails,
            // the field is sent as an empty string.
            byte[] bytes = MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(source).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            hash = builder.toString();
        } catch (Exception e) {
            hash = "";
        }
        payload.put("installHash", hash);
        // try-with-resources closes the response on every path, including the exceptions thrown
        // below.
        try (HttpResponse response = HttpClient.post(
                "https://api.example/api/v1/app/feedback", "POST", payload,
                null, "application/json", 8000, 8000)) {
            // The body is read before the status check, so an error response is still consumed.
            String responseText = response.body == null ? "" : response.body.string();
            // A non-success status throws with the status code. A successful response with a
            // non-empty body must parse as JSON whose ok field is true; a non-JSON body makes the
            // JSONObject constructor throw JSONException. An empty body counts as success.
            if (!response.isSuccessful()) {
                throw new IllegalStateException("HTTP " + response.code);
            }
            if (!TextUtils.isEmpty(responseText)
                    && !new JSONObject(responseText).optBoolean("ok", false)) {
                throw new IllegalStateException("server rejected");
            }
        }
    }

    public static AuthorityNode newLinkedSpec(int value, FactoryPools.Factory source) {
        // Every node created here shares the single static themeCache instance; only the
        // ObjectPool and the factory differ per call.
        ObjectPool spec = new ObjectPool(value);
        ViewSpec shared = CookUiHelper.themeCache;
        return new AuthorityNode(spec, source, shared);
    }

    /** Returns the canonical form of a host name or IP literal, or null if it is not valid. */
    public static final String canonicalizeHost(String host) {
        // Any colon sends the host to the IPv6 path. Names without a colon take the IDN path
        // below.
        boolean hasColon = host.contains(":");
        int position = 0;
        int longestRunOffset = -1;
        if (hasColon) {
            InetAddress address;
            // Surrounding square brackets are stripped by narrowing the range passed to
            // decodeIpv6Address. Unbracketed input is parsed as a whole.
            if (host.startsWith("[") && host.endsWith("]")) {
                address = decodeIpv6Address(host, 1, host.length() - 1);
            } else {
                address = decodeIpv6Address(host, 0, host.length());
            }
            // A parse failure gives null from decodeIpv6Address, and the method then returns null
            // for the host.
            if (address != null) {
                byte[] bytes = address.getAddress();
                if (bytes.length == 16) {
                    // Find the longest run of zero groups to collapse into "::".
                    int longestRunLength = 0;
                    // Zero groups are scanned two bytes at a time. Only runs of at least two
                    // groups (4 bytes) are collapsed, and the strict > keeps the first of equally
                    // long runs. Example: 2001:db8:0:0:1:0:0:1 has two 4-byte runs, and the first
                    // becomes "2001:db8::1:0:0:1".
                    int runEnd;
                    for (int runStart = 0; runStart < bytes.length; runStart = runEnd + 2) {
                        // runEnd stays even and is checked against 16 first, so runEnd + 1 never
                        // reaches past index 15.
                        for (runEnd = runStart; runEnd < 16 && bytes[runEnd] == 0 && bytes[runEnd + 1] == 0; runEnd += 2) {
                        }
                        int runLength = runEnd - runStart;
                        if (runLength > longestRunLength && runLength >= 4) {
                            longestRunOffset = runStart;
                            longestRunLength = runLength;
                        }
                    }
                    okio.Buffer buffer = new okio.Buffer();
                    while (position < bytes.length) {
                        // At the collapsed run one ':' is written. Together with the separator
                        // written before the next group this forms "::". A run at the start gives
                        // "::1"; a run reaching the end needs the second ':' below, so "1"
                        // followed by zeros gives "1::".
                        if (position == longestRunOffset) {
                            buffer.writeByte(58);
                            position += longestRunLength;
                            if (position == 16) {
                                buffer.writeByte(58);
                            }
                            continue;
                        }
                        // Every group after the first is preceded by ':', and the collapse branch
                        // above covers its own separator.
                        if (position > 0) {
                            buffer.writeByte(58);
                        }
                        // Two bytes form one 16-bit group, written in lowercase hex without
                        // leading zeros, so 0x0db8 prints as db8.
                        buffer.writeHexadecimalUnsignedLong((bytes[position] & 0xff) << 8 | bytes[position + 1] & 0xff);
                        position += 2;
                    }
                    return buffer.readUtf8();
                }
                if (bytes.length != 4) {
                    throw new AssertionError("Invalid IPv6 address: '" + host + "'");
                }
                return address.getHostAddress();
            }
        } else {
            try {
                // IDN.toASCII converts Unicode labels to their ASCII form and throws
                // IllegalArgumentException for invalid input, which the catch turns into a null
                // result.
                String ascii = IDN.toASCII(host);
                String lowerCase = ascii.toLowerCase(Locale.US);
                if (lowerCase.length() != 0) {
                    int length = lowerCase.length();
                    for (int index = 0; index < length; index++) {
                        char charAt = lowerCase.charAt(index);
                        // Control characters, DEL and anything outside ASCII make the host
                        // invalid, as does any character that StringUtils.indexOfChar finds in the
                        // literal set. An empty result also yields null.
                        if (charAt <= 31 || charAt >= 127
                                || StringUtils.indexOfChar(" #%/:?@[\\]", charAt, 0, 6) != -1) {
                            return null;
                        }
                    }
                    return lowerCase;
                }
            } catch (IllegalArgumentException e) {
            }
        }
        return null;
    }

    /** Decodes an IPv6 address (optionally with an embedded IPv4 tail) from input[pos..limit). */
    public static final InetAddress decodeIpv6Address(String input, int pos, int limit) {
        try {
            byte[] address = new byte[16];
            // byteCount is the number of address bytes written so far, compressStart the byte
            // index where "::" occurred (or -1), and groupOffset the input index where the current
            // group's digits begin.
            int byteCount = 0;
            int compressStart = -1;
            int groupOffset = -1;
            while (pos < limit) {
                // Sixteen bytes already written means a ninth group, which is rejected.
                if (byteCount == 16) {
                    return null;
                }
                int afterColons = pos + 2;
                // A second "::" is rejected. The first advances byteCount by one group and records
                // compressStart; it does not move pos, because groupOffset is then set past the
                // colons and the digit loop below resets pos from it. A trailing "::" ends parsing
                // immediately.
                if (afterColons <= limit && input.startsWith("::", pos)) {
                    if (compressStart != -1) {
                        return null;
                    }
                    byteCount += 2;
                    compressStart = byteCount;
                    if (afterColons == limit) {
                        break;
                    }
                    groupOffset = afterColons;
                } else {
                    // After the first group, a single ':' must separate groups. A '.' instead
                    // means the group just read was really the first IPv4 octet, and any other
                    // character fails.
                    if (byteCount != 0) {
                        if (!input.startsWith(":", pos)) {
                            if (input.startsWith(".", pos)) {
                                int ipv4Start = byteCount - 2;
                                int ipv4Byte = ipv4Start;
                                int digitEnd;
                                for (; groupOffset < limit; groupOffset = digitEnd) {
                                    if (ipv4Byte == 16) {
                                        return null;
                                    }
                                    // Every octet after the first must be preceded by a dot, which
                                    // is skipped before reading digits.
                                    if (ipv4Byte != ipv4Start) {
                                        if (input.charAt(groupOffset) != '.') {
                                            return null;
                                        }
                                        groupOffset++;
                                    }
                                    int octet = 0;
                                    for (digitEnd = groupOffset; digitEnd < limit; digitEnd++) {
                                        char charAt = input.charAt(digitEnd);
                                        // 48 and 57 are the codes of '0' and '9'. Any other
                                        // character ends the octet.
                                        if (charAt < 48 || charAt > 57) {
                                            break;
                                        }
                                        // An octet that began with 0 may not have further digits,
                                        // so "01" is rejected while a lone "0" is accepted.
                                        if (octet == 0 && groupOffset != digitEnd) {
                                            return null;
                                        }
                                        octet = octet * 10 + charAt - 48;
                                        // Values above 255 are rejected as soon as a digit pushes
                                        // the octet past that limit.
                                        if (octet > 255) {
                                            return null;
                                        }
                                    }
                                    // An octet with no digits, as in "1..2", is rejected.
                                    if (digitEnd - groupOffset == 0) {
                                        return null;
                                    }
                                    address[ipv4Byte] = (byte) octet;
                                    ipv4Byte++;
                                }
                                // Exactly four octets must have been written (ipv4Start + 4 ==
                                // byteCount + 2). byteCount then advances past the IPv4 tail and
                                // parsing ends, since nothing may follow it.
                                if (ipv4Byte == byteCount + 2) {
                                    byteCount += 2;
                                    break;
                                }
                            }
                            return null;
                        }
                        pos++;
                    }
                    // When byteCount is 0 no separator is expected, so the first group starts at
                    // pos directly.
                    groupOffset = pos;
                }
                int value = 0;
                for (pos = groupOffset; pos < limit; pos++) {
                    // digitValue returns -1 for a non-hex character, which ends the group. The
                    // character is then examined as a delimiter on the next iteration.
                    int digit = HexDigits.digitValue(input.charAt(pos));
                    if (digit == -1) {
                        break;
                    }
                    value = (value << 4) + digit;
                }
                int groupLength = pos - groupOffset;
                // Groups must have one to four hex digits. Example: "12345" or an empty group
                // between single colons fails.
                if (groupLength == 0 || groupLength > 4) {
                    return null;
                }
                int lowIndex = byteCount + 1;
                // Each group is stored big-endian: the high byte at byteCount and the low byte at
                // the next index.
                address[byteCount] = (byte) (0xff & value >>> 8);
                byteCount += 2;
                address[lowIndex] = (byte) (value & 0xff);
            }
            // Fewer than 16 bytes is valid only with "::". The bytes written after the compression
            // point move to the end of the array and the gap is zero-filled. Example for "::1":
            // compressStart 2 and byteCount 4, so bytes 2 to 3 move to 14 to 15 and bytes 2 to 13
            // are zeroed.
            if (byteCount != 16) {
                if (compressStart == -1) {
                    return null;
                }
                int moved = byteCount - compressStart;
                System.arraycopy(address, compressStart, address, 16 - moved, moved);
                Arrays.fill(address, compressStart, 16 - byteCount + compressStart, (byte) 0);
            }
            // getByAddress with a raw byte array performs no name lookup.
            return InetAddress.getByAddress(address);
        } catch (Throwable thrown) {
            // Any exception, checked or not, is rethrown unchanged through sneakyThrow without
            // being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    public static boolean isActivityGone(Activity activity) {
        // null counts as gone, so callers can test an optional activity in one call.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static ActionMode.Callback unwrapActionModeCallback(ActionMode.Callback callback) {
        // Only wrappers of type ActionModeCallbackWrapper are unwrapped. Any other callback,
        // including null, is returned unchanged.
        return callback instanceof ActionModeCallbackWrapper ? ((ActionModeCallbackWrapper) callback).wrapped : callback;
    }

    public static ActionMode.Callback wrapActionModeCallback(ActionMode.Callback callback, TextView textView) {
        // Wrapping happens only on API 27 and below, only for non-null callbacks and never twice,
        // so repeated calls on the same callback stay idempotent.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 && !(callback instanceof ActionModeCallbackWrapper) && callback != null) {
            return new ActionModeCallbackWrapper(callback, textView);
        }
        return callback;
    }

    public static List accessibilitySettingsIntents(Context context) {
        // The service component is built from this app's package and a fixed class name, flattened
        // to the package/class string form.
        String flattenToString = new ComponentName(context.getPackageName(),
                "com.zentenix.notchscreenview.service.MyAccesibilityService").flattenToString();
        Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        Bundle bundle = new Bundle();
        // The same flattened name goes both into a top-level extra and into a nested Bundle under
        // ":settings:show_fragment_args", each with the ":settings:fragment_args_key" key.
        bundle.putString(":settings:fragment_args_key", flattenToString);
        // The list always holds exactly one intent and cannot be modified.
        return Collections.singletonList(intent.putExtra(":settings:fragment_args_key", flattenToString)
                .putExtra(":settings:show_fragment_args", bundle));
    }

    public static final void releasePoolingContainers(View view) {
        // getAllViews yields the view itself followed by all of its descendants, so the root is
        // released too.
        Iterator<View> iterator = ViewKt.getAllViews(view).iterator();
        while (iterator.hasNext()) {
            View child = iterator.next();
            PoolingListenerHolder holder = (PoolingListenerHolder) child.getTag(R.id.pooling_container_listener_holder_tag);
            // A view without a holder gets an empty one attached. Every visited view therefore
            // ends up tagged, even when there is nothing to release.
            if (holder == null) {
                holder = new PoolingListenerHolder();
                child.setTag(R.id.pooling_container_listener_holder_tag, holder);
            }
            ArrayList listeners = holder.listeners;
            // Each registered listener is released, the last registered first.
            for (int lastIndex = CollectionUtils.lastIndex(listeners); -1 < lastIndex; lastIndex--) {
                ((PoolingContainerListener) listeners.get(lastIndex)).onRelease();
            }
        }
    }

    public static RectF computeXiaoAiCoverRect(MyAccesibilityService service, boolean suppressed) {
        // The cover exists only when all four conditions hold: a service is given, the caller has
        // not suppressed it, the device check passes, and the siri_xiaoai_capsule_cover preference
        // is true (false by default).
        if (service != null && !suppressed && CookDeviceProfile.isXiaomiFamily() && service.getApplicationContext()
                .getSharedPreferences("cook_siri_ai", 0).getBoolean("siri_xiaoai_capsule_cover", false)) {
            DisplayMetrics displayMetrics = service.getResources().getDisplayMetrics();
            Rect capsule = findXiaoAiCapsuleBounds(service, displayMetrics.widthPixels, displayMetrics.heightPixels,
                    true);
            int widthPixels = displayMetrics.widthPixels;
            float density = displayMetrics.density;
            // The default cover is 210 dp wide, centred horizontally, from 50 dp to 125 dp below
            // the top. Example at density 3 on a 1080 px wide screen: left 225, right 855, top
            // 150, bottom 375.
            float halfWidth = 105.0f * density;
            float centerX = widthPixels * 0.5f;
            RectF cover = new RectF(centerX - halfWidth, 50.0f * density, centerX + halfWidth, density * 125.0f);
            // A detected capsule can only widen the cover. Its bottom extends the cover only when
            // the capsule starts at or below the cover's top, and the cover's top is never moved
            // up.
            if (capsule != null && !capsule.isEmpty()) {
                cover.left = Math.min(cover.left, capsule.left);
                cover.right = Math.max(cover.right, capsule.right);
                if (capsule.top >= cover.top) {
                    cover.bottom = Math.max(cover.bottom, capsule.bottom);
                }
            }
            return cover;
        }
        return null;
    }

    /** Maps the bounds of view into the coordinates of ancestor; returns false if that is not possible. */
    public static boolean mapRectToAncestor(View ancestor, View view, RectF rect) {
        // Mapping is refused while the ancestor awaits layout or while either view has zero size,
        // since positions would be stale or meaningless.
        if (ancestor != null && view != null && !ancestor.isLayoutRequested() && ancestor.getWidth() > 0
                && ancestor.getHeight() > 0 && view.getWidth() > 0 && view.getHeight() > 0) {
            rect.set(0.0f, 0.0f, view.getWidth(), view.getHeight());
            View current = view;
            // The walk goes up one parent at a time. Reaching a parent that is not a View, such as
            // the window root, means ancestor was not in the chain.
            while (current != ancestor) {
                ViewParent parent = current.getParent();
                if (!(parent instanceof View)) {
                    return false;
                }
                View parentView = (View) parent;
                // The view's own transform (translation, scale, rotation) is applied first. Then
                // its layout offset in the parent, minus the parent's scroll, is added. Example:
                // identity matrix, view at left 10 and top 20, parent scrolled by (0, 5): (0, 0,
                // w, h) becomes (10, 15, 10 + w, 15 + h).
                current.getMatrix().mapRect(rect);
                float dx = current.getLeft() - parentView.getScrollX();
                float dy = current.getTop() - parentView.getScrollY();
                rect.set(rect.left + dx, rect.top + dy, rect.right + dx, rect.bottom + dy);
                current = parentView;
            }
            // A transform with zero scale or non-finite values would give an unusable rect, so
            // only finite coordinates with positive width and height count as success.
            if (isFiniteFloat(rect.left) && isFiniteFloat(rect.top) && isFiniteFloat(rect.right)
                    && isFiniteFloat(rect.bottom) && rect.width() > 0.0f && rect.height() > 0.0f) {
                return true;
            }
        }
        return false;
    }

    public static PrecomputedTextCompat.Params getTextLayoutParams(TextView textView) {
        int sdk = Build.VERSION.SDK_INT;
        // From API 28 the TextView exposes its own metrics parameters, which are used as they are.
        if (sdk >= 28) {
            return new PrecomputedTextCompat.Params(textView.getTextMetricsParams());
        }
        // The paint is copied, so later changes to the TextView's paint do not affect the returned
        // parameters.
        TextPaint paint = new TextPaint(textView.getPaint());
        TextDirectionHeuristic heuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        int breakStrategy = textView.getBreakStrategy();
        int hyphenationFrequency = textView.getHyphenationFrequency();
        // Password fields always use left-to-right direction, whatever their content.
        if (textView.getTransformationMethod() instanceof PasswordTransformationMethod) {
            heuristic = TextDirectionHeuristics.LTR;
        } else if (sdk >= 28 && (textView.getInputType() & 0xf) == 3) {
            byte directionality = Character.getDirectionality(
                    DecimalFormatSymbols.getInstance(textView.getTextLocale()).getDigitStrings()[0].codePointAt(0));
            heuristic = directionality != 1 && directionality != 2 ? TextDirectionHeuristics.LTR
                    : TextDirectionHeuristics.RTL;
        } else {
            // Text direction constants map as follows: 2 any-RTL, 3 LTR, 4 RTL, 5 locale, 6
            // first-strong LTR (the default kept), 7 first-strong RTL. Any other value, including
            // 1 (first strong), picks first-strong RTL when the layout direction is RTL (value 1)
            // and keeps first-strong LTR otherwise.
            boolean rtlLayout = textView.getLayoutDirection() == 1;
            switch (textView.getTextDirection()) {
                case 2:
                    heuristic = TextDirectionHeuristics.ANYRTL_LTR;
                    break;
                case 3:
                    heuristic = TextDirectionHeuristics.LTR;
                    break;
                case 4:
                    heuristic = TextDirectionHeuristics.RTL;
                    break;
                case 5:
                    heuristic = TextDirectionHeuristics.LOCALE;
                    break;
                case 6:
                    break;
                case 7:
                    heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    break;
                default:
                    if (rtlLayout) {
                        heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    }
                    break;
            }
        }
        // Break strategy and hyphenation frequency are copied from the TextView unchanged.
        return new PrecomputedTextCompat.Params.Builder(paint).setTextDirection(heuristic)
                .setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).build();
    }

    public static Drawable loadDrawableWithTheme(Context context, int resId, Resources.Theme theme) {
        if (theme != null) {
            // The wrapper applies the given theme. The override configuration makes resources
            // resolve under the theme's configuration; ContextThemeWrapper accepts it only before
            // its resources are first accessed, which holds for this new wrapper.
            ContextThemeWrapper themedContext = new ContextThemeWrapper(context, theme);
            themedContext.applyOverrideConfiguration(theme.getResources().getConfiguration());
            context = themedContext;
        }
        // A null theme loads with the context as passed.
        return AppSupport.getDrawable(context, resId);
    }

    public static List notificationListenerIntents(Context context) {
        int i = Build.VERSION.SDK_INT;
        String flattenToString = new ComponentName(context.getPackageName(),
                "com.zentenix.notchscreenview.service.FloatingNotifService").flattenToString();
        ArrayList arrayList = new ArrayList(2);
        // From API 30 the detail screen for this app's listener component comes first, and the
        // general listener settings screen follows as a fallback. Order matters when the list is
        // handed to launchFirstSettingsIntent, because the first intent that starts wins.
        if (i >= 30) {
            arrayList.add(new Intent("android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS").putExtra("android.provider.extra.NOTIFICATION_LISTENER_COMPONENT_NAME", flattenToString));
        }
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        Bundle bundle = new Bundle();
        bundle.putString(":settings:fragment_args_key", flattenToString);
        arrayList.add(intent.putExtra(":settings:fragment_args_key", flattenToString).putExtra(":settings:show_fragment_args", bundle));
        // The returned list cannot be modified and holds one or two intents depending on the API
        // level.
        return Collections.unmodifiableList(arrayList);
    }

    /**
     * Implemented by subclasses. callbackFailAsync delivers it on the main thread with the reason
     * code unchanged.
     */
    public abstract void onFontRetrievalFailed(int reason);

    /**
     * Implemented by subclasses to receive a loaded typeface. No method in this class calls it.
     */
    public abstract void onFontRetrieved(Typeface typeface);

    public void callbackFailAsync(int reason) {
        // Posting to the main looper means onFontRetrievalFailed runs on the main thread, later,
        // even when this is called from a background thread or from the main thread itself. Each
        // call creates its own Handler.
        new Handler(Looper.getMainLooper()).post(() -> onFontRetrievalFailed(reason));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Time of the last permission-screen launch in milliseconds, shared by all calls in the
     * process. The 700 ms throttle in requireFeatureAuthorization compares against it.
     */
    public static long lastRouteTime;

    /**
     * One-element array, so index 0 of the TypedArray from checkThemeAttrs corresponds to
     * colorPrimary.
     */
    public static final int[] colorPrimaryAttrs = {R.attr.colorPrimary};

    /**
     * Checked only on the stricter path of checkMaterialTheme.
     */
    public static final int[] colorPrimaryVariantAttrs = {R.attr.colorPrimaryVariant};

    /**
     * Created once when the class loads, and newLinkedSpec passes this same instance to every node
     * it builds.
     */
    public static final ViewSpec themeCache = new ViewSpec(13);

    public static volatile long lastStamp;

    public static long stamp;

    /**
     * Starts true and is set false after the first NoClassDefFoundError in loadCompatDrawable.
     * Nothing here sets it back to true, so the themed path stays off for the life of the process.
     * volatile makes the change visible to other threads.
     */
    public static volatile boolean useThemedDrawable = true;
}
