/*
 * Decides whether a posted status-bar notification reaches the floating island, and also acts as
 * one adapter for many unrelated callback roles, each reading the single target field cast to the
 * type its constructor stored. classify builds an EnumSet of NotificationType from detectKinds and
 * the extras, and rejects navigation and progress notifications. It then either hands a
 * NotificationRecord5 to SourceAdmission when a substantive category remains, or runs the
 * quiet-channel checks and processNotification inline. admitNotification admits a prepared record
 * under a live CallSession, repeating the quiet-channel test and letting tracked kinds through.
 * processNotification applies the global and per-package switches, suppression and mute, posts to
 * the island and releases the package source when asked, while the remaining methods cache Lottie
 * network files, forward menu, transition, inset and pager callbacks, write preferences, wrap a
 * ContentInfo.Builder and show a settings dialog.
 */
package app.notch;

import com.airbnb.lottie.network.FileExtension;
import androidx.core.view.WindowInsetsCompat;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView;
import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.telrevia.cook.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * Every method casts target to the one type it needs, and each constructor stores a
 * different type. An instance answers only the methods that match how it was built; any other call
 * throws ClassCastException.
 */
public class NotifController implements TypefaceLoader, PlaybackCallbacks, OpeningHost,
        TransitionListener, MenuBuilder.Callback, PanelCallbacks, PendingTask, PositionListener, WindowInsetsListener, IslandListener,
        ResourceLoader2 {

    /**
     * Fragments associated with screen recording; all but "idoFloatingService" are lowercase, so
     * any comparison against them has to settle its own case handling for that one entry.
     */
    public static final String[] SCREEN_RECORD_KEYWORDS = {"screenrecorder", "record_channel_id", "recorder", "screen_record", "screencastomatic", "smartshot", "screenrecording", "idoFloatingService"};

    /**
     * Fragments associated with voice recording; "CHANNEL_ID_RECORDER" and "RecorderCamera" are
     * the entries not in lowercase, and "voice" is short enough to occur inside many longer
     * package or channel names.
     */
    public static final String[] VOICE_RECORD_KEYWORDS = {"soundrecorder", "audiorecorder", "record_save_id", "voicerecorderai", "voicerecorder", "voice", "audioeditor", "srr_recorder", "CHANNEL_ID_RECORDER", "RecorderCamera"};

    /**
     * Each of these five entries also appears in VOICE_RECORD_KEYWORDS; this narrower list leaves
     * out the channel-style ids and the bare "voice".
     */
    public static final String[] VOICE_RECORD_PACKAGE_KEYWORDS = {"soundrecorder", "audiorecorder", "voicerecorderai", "voicerecorder", "audioeditor"};

    /**
     * Starts with the label "Pause", followed by further labels, many written as Unicode escapes
     * so the source stays ASCII. Entries differ in case ("Pause" beside "pausa"), so exact
     * matching and case-folded matching give different hits.
     */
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

    /**
     * Keywords associated with calls; some entries occur more than once (for example "entrante"
     * and "perdida"), so the array length overstates the number of distinct keywords, and "Phone"
     * is the only ASCII entry starting with a capital letter.
     */
    public static final String[] CALL_KEYWORDS = {"call", "incoming", "ringing", "dialing", "calling", "missed", "outgoing",
            "declined", "ended", "Phone", "\u0915\u0949\u0932", "\u0906 \u0930\u0939\u0940",
            "\u092c\u091c \u0930\u0939\u0940", "\u0921\u093e\u092f\u0932", "\u0915\u0949\u0932\u093f\u0902\u0917",
            "\u091a\u0942\u0915", "\u0905\u0938\u094d\u0935\u0940\u0915\u0943\u0924",
            "\u0938\u092e\u093e\u092a\u094d\u0924", "\u0a95\u0ac9\u0ab2",
            "\u0a86\u0ab5\u0ac0 \u0ab0\u0ab9\u0ac7\u0ab2\u0ac0", "\u0ab0\u0ac0\u0a82\u0a97", "\u0aa1\u0abe\u0aaf\u0ab2",
            "\u0a95\u0ac9\u0ab2\u0abf\u0a82\u0a97", "\u0aae\u0abf\u0ab8\u0acd\u0aa1",
            "\u0a85\u0ab8\u0acd\u0ab5\u0ac0\u0a95\u0abe\u0ab0", "\u0ab8\u0aae\u0abe\u0aaa\u0acd\u0aa4",
            "\u0915\u0949\u0932", "\u092f\u0947\u0923\u093e\u0930\u0940", "\u0930\u093f\u0902\u0917",
            "\u0921\u093e\u092f\u0932", "\u0915\u0949\u0932\u093f\u0902\u0917", "\u092e\u093f\u0938\u094d\u0921",
            "\u0928\u093e\u0915\u093e\u0930\u0932\u0947", "\u0938\u092e\u093e\u092a\u094d\u0924", "\u0995\u09b2",
            "\u0986\u09b8\u099b\u09c7", "\u09b0\u09bf\u0982", "\u09a1\u09be\u09af\u09bc\u09be\u09b2",
            "\u0995\u09b2\u09bf\u0982", "\u09ae\u09bf\u09b8\u09a1",
            "\u09aa\u09cd\u09b0\u09a4\u09cd\u09af\u09be\u0996\u09cd\u09af\u09be\u09a8", "\u09b6\u09c7\u09b7",
            "\u0b95\u0bbe\u0bb2\u0bcd", "\u0bb5\u0ba8\u0bcd\u0ba4\u0bc1", "\u0bae\u0ba3\u0bbf",
            "\u0b85\u0bb4\u0bc8\u0baa\u0bcd\u0baa\u0bc1", "\u0bae\u0bbf\u0bb8\u0bcd\u0b9f\u0bc1",
            "\u0ba8\u0bbf\u0bb0\u0bbe\u0b95\u0bb0\u0bbf", "\u0bae\u0bc1\u0b9f\u0bbf\u0ba8\u0bcd\u0ba4\u0ba4\u0bc1",
            "\u0c15\u0c3e\u0c32\u0c3f\u0c02\u0c17\u0c4d", "\u0c35\u0c38\u0c4d\u0c24\u0c4b\u0c02\u0c26\u0c3f",
            "\u0c18\u0c02\u0c1f\u0c3f\u0c15", "\u0c21\u0c2f\u0c32\u0c4d",
            "\u0c2e\u0c3f\u0c38\u0c4d\u0c21\u0c4d \u0c15\u0c3e\u0c32\u0c4d",
            "\u0c24\u0c3f\u0c30\u0c38\u0c4d\u0c15\u0c30\u0c3f\u0c02\u0c1a\u0c2c\u0c21\u0c3f\u0c02\u0c26\u0c3f",
            "\u0c2e\u0c41\u0c17\u0c3f\u0c38\u0c3f\u0c02\u0c26\u0c3f", "\u0c95\u0cbe\u0cb2\u0ccd",
            "\u0cac\u0cb0\u0cc1\u0ca4\u0ccd\u0ca4\u0cbf\u0ca6\u0cc6", "\u0c98\u0c82\u0c9f\u0cc6",
            "\u0ca1\u0caf\u0cb2\u0ccd", "\u0cae\u0cbf\u0cb8\u0ccd\u200c\u0ca1\u0ccd",
            "\u0ca4\u0cbf\u0cb0\u0cb8\u0ccd\u0c95\u0cb0\u0cbf\u0cb8\u0cb2\u0cbe\u0c97\u0cbf\u0ca6\u0cc6",
            "\u0c85\u0c82\u0ca4\u0ccd\u0caf", "\u0d15\u0d4b\u0d7e", "\u0d35\u0d30\u0d41\u0d28\u0d4d\u0d28\u0d41",
            "\u0d18\u0d28\u0d4d\u0d31", "\u0d21\u0d2f\u0d7d", "\u0d2e\u0d3f\u0d38\u0d4d\u0d38\u0d4d",
            "\u0d28\u0d3f\u0d37\u0d47\u0d27\u0d3f\u0d1a\u0d4d\u0d1a\u0d41",
            "\u0d38\u0d2e\u0d3e\u0d2a\u0d4d\u0d24\u0d3f", "\u06a9\u0627\u0644",
            "\u0622 \u0631\u06c1\u06cc \u06c1\u06d2", "\u0631\u0646\u06af", "\u0688\u0627\u0626\u0644",
            "\u0645\u0633 \u06a9\u0627\u0644", "\u0645\u0633\u062a\u0631\u062f", "\u062e\u062a\u0645",
            "\u0645\u0643\u0627\u0644\u0645\u0629", "\u0648\u0627\u0631\u062f\u0629", "\u064a\u0631\u0646",
            "\u0637\u0644\u0628", "\u0641\u0627\u062a\u062a", "\u0645\u0631\u0641\u0648\u0636\u0629",
            "\u0627\u0646\u062a\u0647\u062a", "\u0437\u0432\u043e\u043d\u043e\u043a",
            "\u0432\u0445\u043e\u0434\u044f\u0449\u0438\u0439", "\u0437\u0432\u043e\u043d\u0438\u0442",
            "\u043d\u0430\u0431\u0438\u0440\u0430\u0435\u0442",
            "\u043f\u0440\u043e\u043f\u0443\u0449\u0435\u043d\u043d\u044b\u0439",
            "\u043e\u0442\u043a\u043b\u043e\u043d\u0435\u043d", "\u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d",
            "llamada", "entrante", "sonando", "marcando", "perdida", "rechazada", "terminada", "appel", "entrant",
            "sonnerie", "composition", "manqu\u00e9", "refus\u00e9", "termin\u00e9", "chamada", "entrante", "tocando",
            "discando", "perdida", "recusada", "encerrada", "anruf", "eingehend", "klingelt", "w\u00e4hlen", "verpasst",
            "abgelehnt", "beendet"};

    /**
     * Each inner array pairs a package name at index 0 with a channel id at index 1. Several ids
     * recur across packages, such as "001" and "record", so an id identifies a recorder only
     * together with its package.
     */
    public static final String[][] SCREEN_RECORDER_CHANNELS = {new String[]{"com.screenrecorder.recordgame.screencapture.video", "record_channel"}, new String[]{"com.quantum.videoeditor.videorecorder.screenrecorder.teleprompter.voicechanger.voiceavatar", "bubble_service"}, new String[]{"screen.recorder.ul", "001"}, new String[]{"com.nbow.screenrecorder", "channel_id"}, new String[]{"com.nkd.screenrecorder", "service_channel_id"}, new String[]{"us.rec.screen", "default_rec_chanel"}, new String[]{"com.systweak.ssr", "test_channel_01"}, new String[]{"glip.gg", "channel_01"}, new String[]{"screenrecorder.screenshot.videorecorder", "channel_1"}, new String[]{"com.allstar.pie.recorder", "Default Channel"}, new String[]{"com.linuxauthority.screenrecorder", "foreground_services"}, new String[]{"com.ichi.videoeditor.videorecorder.screenrecorder", "001"}, new String[]{"com.online.dnscreenrecorder", "001"}, new String[]{"com.vtool.screenrecorder.screenrecording.videoeditor", "NOTIFICATION_CHANNEL_ID"}, new String[]{"com.ido.screen.recordgp", "idoRecordingService"}, new String[]{"incredible.apps.screen.recorder.hd", "status"}, new String[]{"screenrecorder.android.app", "channel_recording"}, new String[]{"recorder.screenrecorder.videorecorder", "channelId"}, new String[]{"videoeditor.screenrecorder.offscreen.recorder.facecam.videorecorder.lite.videomaker", "foreground_channel_id"}, new String[]{"com.screencam.recorder", "foreground_services"}, new String[]{"com.videorecorder.screenrecorder.videoeditor", "bundle_channel_id"}, new String[]{"com.phonescreenrecorder.videorecordereditor", "notify_001"}, new String[]{"com.Screen.Recorder.Audio.Video.Recorder", "001"}, new String[]{"com.softin.recgo", "softinRecgo"}, new String[]{"com.miui.screenrecorder", "com.miui.screenrecorder.start"}, new String[]{"screenrecorder.screenshot", "channel_1"}, new String[]{"com.rec.screen.screenrecorder", "CHANNEL_ID"}, new String[]{"nu.screen.recorder", "Recording"}, new String[]{"screen.recorder", "sc channel"}, new String[]{"com.oneplus.screenrecord", "high_channel_id"}, new String[]{"com.transsion.screenrecorder", "screen_record"}, new String[]{"com.samsung.android.app.smartcapture", "CHANNEL_ID_RECORDING_SCREEN"}, new String[]{"com.coloros.screenrecorder", "record"}, new String[]{"com.oppo.screenrecorder", "record"}, new String[]{"com.vivo.screenrecorder", "record"}, new String[]{"com.huawei.screenrecorder", "record"}, new String[]{"com.hihonor.screenrecorder", "record"}, new String[]{"com.honor.screenrecorder", "record"}};

    /**
     * Same package and channel-id pairs as above, but the channel element of some pairs joins
     * several ids with '|'. String.split takes a regular expression, so splitting on a bare "|"
     * would cut between every character; the escaped form "\\|" is needed.
     */
    public static final String[][] VOICE_RECORDER_CHANNELS = {new String[]{"com.splendapps.voicerec", "CHANNEL_ID_RECORDER"}, new String[]{"com.voicerecorderai.audiomemosnotes", "recording_channel"}, new String[]{"com.first75.voicerecorder2", "Voice_Recorder_channel"}, new String[]{"com.coffeebeanventures.easyvoicerecorder", "recorder_service"}, new String[]{"com.nll.asr", "asr_screen_channel"}, new String[]{"myrecorder.voicerecorder.voicememos.audiorecorder.recordingapp", "my_recorder"}, new String[]{"voicerecorder.audiorecorder.voicenote.voicememo", "VOICE_RECORDER_CHANNEL"}, new String[]{"com.recorder.voice.nonstop", "RecorderState"}, new String[]{"bls.ai.voice.recorder.audioeditor", "RecorderChannal"}, new String[]{"com.splendapps.vox", "CHANNEL_ID_RECORDER"}, new String[]{"com.eco.voicerecorder.audiorecorder.recorder", "VoiceVox"}, new String[]{"com.sec.android.app.voicenote", "voice_note_notification_channel|voice_note_notification_channel_id"}, new String[]{"voicerecorder.audiorecorder.voice", "record_channelId"}, new String[]{"com.google.android.apps.recorder", "Record"}, new String[]{"com.oneplus.soundrecorder", "RecorderService_new_Channel_id|Recorder"}, new String[]{"com.coloros.soundrecorder", "RecorderService_new_Channel_id"}, new String[]{"com.android.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"}, new String[]{"com.miui.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"}, new String[]{"com.android.bbksoundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"}, new String[]{"com.vivo.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"}, new String[]{"com.oplus.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"}, new String[]{"com.oppo.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"}, new String[]{"com.huawei.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"}, new String[]{"com.hihonor.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"}, new String[]{"com.honor.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"}};

    /**
     * Preference keys of the weather settings; index 0 is the key setAutoDetectWeather writes, and
     * the last two name the manual coordinates.
     */
    public static final String[] WEATHER_PREF_KEYS = {"key_weather_auto_detect", "weather_manual_location", "weather_manual_address",
            "weather_manual_latitude", "weather_manual_longitude"};

    /**
     * Holds whatever the chosen constructor stored; instance methods that use it cast it to their
     * own expected type, so calling a method meant for another construction throws
     * ClassCastException. showSensitiveDialog is the only method here that reassigns it, replacing
     * it with the dialog it just built.
     */
    public Object target;

    /**
     * Leaves target null. showSensitiveDialog copes with that, since it checks for a null dialog
     * before dismissing, and load, findFocus, createNodeInfo and the empty callbacks do not read
     * target; methods that dereference target throw NullPointerException instead.
     */
    public NotifController() {
    }

    /**
     * Stores the object as given; the caller picks its type, and that choice fixes which methods
     * of this instance can be called, such as a Container for classify or a TransitionSession for
     * the transition callbacks.
     */
    public NotifController(Object target) {
        this.target = target;
    }

    /**
     * Copies the state for each SwitchSetting constant into a fresh EnumMap, so later changes to
     * the caller's map do not show through and keys outside SwitchSetting are dropped.
     */
    public NotifController(EnumMap map) {
        this.target = new EnumMap<>(SwitchSetting.class);
        for (SwitchSetting setting : SwitchSetting.values()) {
            EnumMap settings = (EnumMap) this.target;
            // A key absent from map and a key mapped to null both give null here; map is raw, so
            // an EnumMap keyed by another enum also yields null for these keys and fails the check
            // below.
            Boolean value = (Boolean) map.get(setting);
            // Constants are checked in declaration order, so the message names the first missing
            // one and the constructor fails before any instance is returned. Since every constant
            // is present afterwards, getSetting on an instance built this way can unbox without
            // meeting a null.
            Objects.requireNonNull(value, "Missing state: " + setting);
            settings.put(setting, value);
        }
    }

    /** Favourite contacts: an unmodifiable copy; a null contact or a repeated contact key throws. */
    public NotifController(ArrayList list) {
        List copy = SectionedListAdapter.toUnmodifiableList(list);
        this.target = copy;
        // The key check runs after target is assigned, but a throw here still aborts construction,
        // so no instance with duplicate keys is returned.
        SectionedListAdapter.checkUniqueKeys(copy, Collections.EMPTY_LIST, new ComparatorFactory(5));
    }

    /**
     * Kind 12 gives the OkHttp connection pool that closeIdleConnections expects; any other kind gives
     * an OwnerLink.
     */
    public NotifController(int kind) {
        // Only kind 12 selects the connection pool; any other value, including 0 or a negative
        // one, falls to the default, where the OwnerLink receives this controller, so link and
        // controller refer to each other.
        switch (kind) {
            case 12:
                this.target = new okhttp3.ConnectionPool();
                return;
            default:
                this.target = new OwnerLink(this);
                return;
        }
    }

    /**
     * build, setExtras, setUri and setFlags cast target to ContentInfo.Builder. ContentInfo
     * exists only from API 31.
     */
    public NotifController(ClipData data, int source) {
        // Nothing is built yet: setExtras, setLinkUri and setFlags fill the builder, and build
        // creates the ContentInfo from what was set, so those setters must run before build to
        // take effect.
        this.target = new ContentInfo.Builder(data, source);
    }

    /**
     * Turns each of the seven flags read here into one NotificationType when it is true; nothing
     * is removed, so the flags add to whatever set already holds, and all-false flags leave set
     * unchanged. Example: isTimer and isCall true adds TIMER and CALL.
     */
    public static void addCategories(EnumSet set, NotificationKinds kinds) {
        if (kinds.isTimer) {
            set.add(NotificationType.TIMER);
        }
        if (kinds.isStopwatch) {
            set.add(NotificationType.STOPWATCH);
        }
        if (kinds.isAlarm) {
            set.add(NotificationType.ALARM);
        }
        if (kinds.isDownload) {
            set.add(NotificationType.DOWNLOAD);
        }
        if (kinds.isScreenRecording) {
            set.add(NotificationType.SCREEN_RECORDING);
        }
        if (kinds.isVoiceRecording) {
            set.add(NotificationType.VOICE_RECORDING);
        }
        if (kinds.isCall) {
            set.add(NotificationType.CALL);
        }
    }

    /**
     * True when MEDIA is present and every other member is one of ACTIONS, REMOTE_VIEWS, GMAIL or
     * MISSING_TEXT. Examples: {MEDIA, ACTIONS} gives true, {MEDIA, CALL} gives false at CALL, and
     * an empty set or {ACTIONS} gives false at the first check.
     */
    public static boolean isMediaOnly(Set<NotificationType> set) {
        NotificationType notificationType = NotificationType.MEDIA;
        if (!set.contains(notificationType)) {
            return false;
        }
        for (NotificationType type : set) {
            if (type != notificationType && type != NotificationType.ACTIONS && type != NotificationType.REMOTE_VIEWS && type != NotificationType.GMAIL && type != NotificationType.MISSING_TEXT) {
                return false;
            }
        }
        return true;
    }

    /**
     * getIdentifier takes name, type, package, so type and name are passed swapped. A result of
     * 0 means not found, and this throws instead of returning it.
     */
    public static int getResourceId(Activity activity, String type, String name) {
        // Example: type "layout" and name "dialog_sensitive_cont_show" look up that layout in the
        // activity's own package. The platform searches by name on each call, which is slower than
        // reading a compiled R field.
        int identifier = activity.getResources().getIdentifier(name, type, activity.getPackageName());
        if (identifier != 0) {
            return identifier;
        }
        throw new IllegalStateException(StringFormatter.concat("Missing original notification UI resource: ", type, "/", name));
    }

    public static View findDialogView(Activity activity, Dialog dialog, String name) {
        // Two failure points: an unknown id name throws from getResourceId, and an id that exists
        // but is not in this dialog's content throws below, so callers get an
        // IllegalStateException rather than null. Lookups made before the dialog's content is set
        // find nothing.
        View findViewById = dialog.findViewById(getResourceId(activity, "id", name));
        if (findViewById != null) {
            return findViewById;
        }
        throw new IllegalStateException("Missing original notification UI view: ".concat(name));
    }

    /**
     * Builds the report for an early rejection: first argument 2 and the caller's reason code i,
     * with no message or throwable. Other outcomes here build FailureReport directly with first
     * argument 1 after posting, 3 for missing text, 5 for AppRuntimeException or 6 for other
     * exceptions.
     */
    public static FailureReport makeResult(int i, Set<NotificationType> set) {
        return new FailureReport(2, i, set, null, null);
    }

    /**
     * With ignoreCase set, this ignores case and tries each start index up to text.length - term.length. A term
     * longer than the text gives false, and an empty term matches at index 0 and gives true. A
     * null argument throws NullPointerException naming it.
     */
    public static boolean regionContains(CharSequence charSequence, String str, boolean ignoreCase) {
        // Example: text "Incoming call" and term "CALL": the loop tries start indexes 0 to 9 (13
        // minus 4), and index 9 matches when ignoreCase is true, giving true; with ignoreCase
        // false no index matches and the result is false.
        Objects.requireNonNull(charSequence, "text");
        Objects.requireNonNull(str, "term");
        String text = charSequence.toString();
        String term = str.toString();
        for (int i = 0; i <= text.length() - term.length(); i++) {
            if (text.regionMatches(ignoreCase, i, term, 0, term.length())) {
                return true;
            }
        }
        return false;
    }

    // The first non-blank line becomes the subject, the rest the body.
    public static String formatBody(CharSequence charSequence) {
        // A null input becomes the empty string, which has no newline and no visible character, so
        // it yields the "(no subject)" subject and the "(no body)" body.
        String text = charSequence == null ? "" : String.valueOf(charSequence);
        // Only the first '\n' (character code 10) splits; a "\r\n" ending leaves the '\r' at the
        // end of the subject, and later newlines stay inside the body.
        int indexOf = text.indexOf(10);
        String subject = "(no subject)";
        String body;
        // Only the text before the first newline is tested: if that line is blank, the subject
        // stays "(no subject)" even when a later line has text. Example: "  \nHello" gives subject
        // "(no subject)" and body "Hello".
        if (indexOf >= 0) {
            String firstLine = text.substring(0, indexOf);
            for (int i = 0; i < firstLine.length(); i++) {
                char charAt = firstLine.charAt(i);
                // isSpaceChar also catches Unicode space separators such as the no-break space,
                // which isWhitespace rejects, so a line of only no-break spaces still counts as
                // blank.
                if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                    subject = firstLine;
                    break;
                }
            }
            // Everything after the newline is kept unchanged as the body, so "Hi\n" yields an
            // empty body that the "(no body)" placeholder replaces.
            body = text.substring(indexOf + 1);
        } else {
            for (int i = 0; i < text.length(); i++) {
                char charAt = text.charAt(i);
                if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                    subject = text;
                    break;
                }
            }
            // Without a newline, the whole text is the candidate subject and the body is empty, so
            // "Hi" gives subject "Hi" and body "(no body)".
            body = "";
        }
        StringBuilder builder = StringFormatter.builder(subject, "\n");
        // Only an exactly empty body gets the placeholder; a body made only of spaces is kept as
        // it is.
        builder.append("".equals(body) ? "(no body)" : body);
        return builder.toString();
    }

    public static String cacheFileName(String url, FileExtension fileType, boolean temp) {
        // The extension comes from the Lottie FileExtension constant for the file type.
        String extension = fileType.extension;
        if (temp) {
            // Temp files put ".temp" in front of the extension, which also shortens the room left
            // for the stem below.
            extension = ".temp".concat(extension);
        }
        String replaceAll = url.replaceAll("\\W+", "");
        // The stem may use 242 characters minus the extension length. Example: with a
        // five-character extension the limit is 237, and with ".temp" added (ten characters) it is
        // 232, so a 235-character stem stays as it is in the final name but is hashed in the temp
        // name.
        int length = 242 - extension.length();
        if (replaceAll.length() > length) {
            try {
                // An over-long stem becomes the MD5 digest of its bytes in the platform default
                // charset, written as 32 lowercase hex digits, two for each of the 16 digest
                // bytes.
                byte[] digest = MessageDigest.getInstance("MD5").digest(replaceAll.getBytes());
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", Byte.valueOf(b)));
                }
                replaceAll = sb.toString();
            } catch (NoSuchAlgorithmException unused) {
                // If MD5 is unavailable, the stem is cut to the allowed length instead, so the
                // name still fits.
                replaceAll = replaceAll.substring(0, length);
            }
        }
        // The name is "lottie_cache_", the stem and the extension, joined by
        // StringFormatter.concat.
        return StringFormatter.concat("lottie_cache_", replaceAll, extension);
    }

    public static boolean isCompletedBrowserDownload(NotificationRecord5 record) {
        // Casts the record's notification and meta fields, so the record must carry a
        // StatusBarNotification and NotificationKinds, as classify builds it.
        StatusBarNotification statusBarNotification = (StatusBarNotification) record.notification;
        String packageName = statusBarNotification.getPackageName();
        // A record already detected as a download is excluded, so this only picks up
        // completed-download notices that detectKinds did not classify as downloads.
        if (((NotificationKinds) record.meta).isDownload) {
            return false;
        }
        // Only two fixed browser package names qualify, and only on the "completed_downloads"
        // channel; a null channel id fails the equals check and returns false.
        boolean isBrowser = "com.android.chrome".equals(packageName) || "com.brave.browser".equals(packageName);
        if (!isBrowser || !"completed_downloads".equals(statusBarNotification.getNotification().getChannelId())) {
            return false;
        }
        return true;
    }

    @Override
    public Job load(AssetManager assetManager, String path) {
        // Does not read target, so it works on an instance built by any constructor.
        return new AssetFileFetcher(assetManager, path, 1);
    }

    @Override
    public ContentPayload2 build() {
        // ContentInfo.Builder.build creates the ContentInfo from the clip, source and the extras,
        // link URI and flags set before; the result is wrapped twice before it is returned.
        return new ContentPayload2(new ResidentInputHandler(((ContentInfo.Builder) this.target).build()));
    }

    public SourceAdmission classify(StatusBarNotification statusBarNotification, NotificationListenerService.RankingMap rankingMap, ConditionCheck conditionCheck, ErrorDispatcher errorDispatcher) {
        // Created before any check, so it is the return value on every path that returns; whether
        // its request field ends up set decides, after the try block, between running the
        // admission and completing it with failureReport.
        SourceAdmission sourceAdmission = new SourceAdmission(this, conditionCheck, errorDispatcher);
        // target must be a Container; another type throws ClassCastException here, outside the
        // try, so it reaches the caller instead of becoming a report.
        Container container = (Container) this.target;
        // The categories collected so far travel with each report, so a rejection before
        // detectKinds carries an empty set and a later one carries what was found.
        EnumSet<NotificationType> noneOf = EnumSet.noneOf(NotificationType.class);
        FailureReport failureReport = null;
        // Package whose source is released once classification ends; null while nothing is to be released.
        String releasePackage = null;
        try {
            // A null notification throws NullPointerException, which the generic catch below turns
            // into a report with first argument 6 and code 15 instead of letting it escape.
            Objects.requireNonNull(statusBarNotification, "notification");
            String packageName = statusBarNotification.getPackageName();
            if (packageName == null) {
                failureReport = makeResult(2, noneOf);
            } else {
                Notification notification = statusBarNotification.getNotification();
                if (notification == null) {
                    failureReport = makeResult(3, noneOf);
                } else {
                    // Navigation notifications are rejected with code 16 while the
                    // navigation-island setting is on; the setting counts as on when there is no
                    // context or reading it throws.
                    boolean isNavigation = NavigationNotifParser.parseNavigation(statusBarNotification) != null;
                    boolean navigationIsland = true;
                    if (isNavigation) {
                        Context context = container.getContext();
                        if (context != null) {
                            try {
                                // Reads key_navigation_island_enable from the "time_pref_key"
                                // preferences file in private mode (0); a missing key counts as
                                // enabled.
                                navigationIsland = context.getSharedPreferences("time_pref_key", 0).getBoolean("key_navigation_island_enable", true);
                            } catch (RuntimeException ignored) {
                            }
                        }
                    }
                    if (isNavigation && navigationIsland) {
                        failureReport = makeResult(16, noneOf);
                    } else {
                        // A notification without extras is treated as having empty extras, so the
                        // lookups below return null or their default instead of throwing.
                        Bundle bundle = notification.extras;
                        if (bundle == null) {
                            bundle = Bundle.EMPTY;
                        }
                        // The kinds found here seed the category set and are stored in the record,
                        // where admitNotification and isCompletedBrowserDownload read them back.
                        NotificationKinds kinds = container.detectKinds(statusBarNotification);
                        addCategories(noneOf, kinds);
                        Object progress = bundle.get("android.progress");
                        // A missing or non-Integer progress value counts as 0, which lets the
                        // notification through the progress gate below.
                        int intValue = progress instanceof Integer ? ((Integer) progress).intValue() : 0;
                        Boolean downloadCache = AppPrefs.downloadNotchCache;
                        // Uses the cached preference when AppPrefs already holds one and reads it
                        // through the context only when the cache is null.
                        boolean downloadNotch = downloadCache == null ? AppPrefs.readDownloadNotch(container.getContext()) : downloadCache;
                        // Progress gate: a download passes with the download setting on; otherwise
                        // a timer passes with the timer setting on, and anything else passes only
                        // with progress 0. Example: progress 40 from an undetected app gives code
                        // 4, while progress 40 from a detected timer with the timer setting on
                        // continues.
                        boolean progressAllowed = kinds.isDownload && downloadNotch;
                        if (!progressAllowed) {
                            // The timer setting is read only when the download check failed, so a
                            // passing download never reads it.
                            Boolean timerCache = AppPrefs.timerNotch;
                            boolean timerNotch = timerCache == null ? AppPrefs.readTimerNotch(container.getContext()) : timerCache;
                            progressAllowed = kinds.isTimer && timerNotch || intValue == 0;
                        }
                        if (!progressAllowed) {
                            failureReport = makeResult(4, noneOf);
                        } else {
                            // Bundle.getString returns null when the stored value is a
                            // CharSequence that is not a String, such as styled text, so title and
                            // text fall back to the CharSequence forms below.
                            String title = bundle.getString("android.title");
                            String text = bundle.getString("android.text");
                            CharSequence titleChars = bundle.getCharSequence("android.title");
                            CharSequence textChars = bundle.getCharSequence("android.text");
                            CharSequence bigText = bundle.getCharSequence("android.bigText");
                            CharSequence subTextChars = bundle.getCharSequence("android.subText");
                            String subText = subTextChars == null ? null : subTextChars.toString();
                            String template = bundle.getString("android.template");
                            if (title == null && titleChars != null) {
                                title = titleChars.toString();
                            }
                            if (text == null && textChars != null) {
                                text = textChars.toString();
                            }
                            // A notification with no text but a big text uses the big text as its
                            // text, which keeps it out of MISSING_TEXT.
                            if (text == null && bigText != null) {
                                text = bigText.toString();
                            }
                            Locale locale = Locale.ROOT;
                            // Matching is on the package name lowercased with the root locale.
                            // Media comes from a fixed media-center package, a template containing
                            // "MediaStyle", or a package containing "music" that also has a custom
                            // content view; "com.example.music" without content views is not
                            // media.
                            boolean contains = packageName.toLowerCase(locale).contains("com.android.mediacenter".toLowerCase(locale));
                            boolean isMedia = contains || (template != null && template.contains("MediaStyle")) || (packageName.toLowerCase(locale).contains("music".toLowerCase(locale)) && (notification.contentView != null || notification.bigContentView != null));
                            boolean equals = packageName.equals("com.google.android.apps.maps");
                            // Two fixed map package names mark MAPS; this is an exact match,
                            // unlike the substring checks for media.
                            boolean isMaps = equals || packageName.equals("ru.yandex.yandexmaps");
                            if (isMedia) {
                                noneOf.add(NotificationType.MEDIA);
                            }
                            if (isMaps) {
                                noneOf.add(NotificationType.MAPS);
                            }
                            // The notification's own "call" category adds CALL even when
                            // detectKinds did not set isCall.
                            if ("call".equals(notification.category)) {
                                noneOf.add(NotificationType.CALL);
                            }
                            // ACTIONS, REMOTE_VIEWS, MISSING_TEXT and GMAIL describe the
                            // notification's shape rather than its kind; the copy below strips
                            // exactly these four to see whether a real kind remains.
                            if (notification.actions != null) {
                                noneOf.add(NotificationType.ACTIONS);
                            }
                            RemoteViews contentView = notification.contentView;
                            if (contentView != null || notification.bigContentView != null) {
                                noneOf.add(NotificationType.REMOTE_VIEWS);
                            }
                            // Set when title or text is still null after the fallbacks;
                            // processNotification refuses such records with FailureReport(3, 12).
                            if (title == null || text == null) {
                                noneOf.add(NotificationType.MISSING_TEXT);
                            }
                            // One mail package is marked GMAIL, which makes processNotification
                            // rebuild its record through formatBody.
                            if (packageName.equals("com.google.android.gm")) {
                                noneOf.add(NotificationType.GMAIL);
                            }
                            // The record keeps noneOf itself, not a copy; noneOf is not changed
                            // after this line, because the removals below work on a copy.
                            NotificationRecord5 record = new NotificationRecord5(statusBarNotification, rankingMap, kinds, noneOf, title, text, titleChars, textChars, bigText, subText, template, this);
                            AbstractCollection<NotificationType> copyOf = EnumSet.copyOf(noneOf);
                            copyOf.remove(NotificationType.ACTIONS);
                            copyOf.remove(NotificationType.REMOTE_VIEWS);
                            copyOf.remove(NotificationType.GMAIL);
                            copyOf.remove(NotificationType.MISSING_TEXT);
                            // Example: {MEDIA, ACTIONS} leaves {MEDIA} and hands the record to the
                            // admission request; {ACTIONS, MISSING_TEXT} leaves nothing, and the
                            // notification is checked inline below.
                            if (!copyOf.isEmpty()) {
                                sourceAdmission.request = record;
                            } else {
                                // Set first so that an exception in the checks below still
                                // releases the package in finally; the quiet rejection and both
                                // hand-offs clear it again, while the code 6 and 7 rejections keep
                                // it and are released.
                                releasePackage = packageName;
                                NotificationManager notificationManager = ((FloatingNotifService) container.session.host).getSystemService(NotificationManager.class);
                                NotificationChannel notificationChannel = findChannel(rankingMap, statusBarNotification);
                                // Importance 1 and 2 are the platform's IMPORTANCE_MIN and
                                // IMPORTANCE_LOW; a channel not found in the ranking counts as not
                                // quiet.
                                boolean quietChannel = notificationChannel != null && (notificationChannel.getImportance() == 1 || notificationChannel.getImportance() == 2);
                                // 0x22 combines FLAG_ONGOING_EVENT (0x02) and FLAG_NO_CLEAR
                                // (0x20), so either flag marks the notification as ongoing.
                                boolean ongoing = (notification.flags & 0x22) != 0;
                                boolean alerting = notification.sound != null || notification.vibrate != null;
                                // Bit 1 of defaults is DEFAULT_SOUND; a default vibration alone
                                // (bit 2) does not count here, unlike an explicit vibrate pattern.
                                boolean defaultSound = (notification.defaults & 1) != 0;
                                // Quiet or ongoing notifications with no sound, vibration or
                                // default sound get code 5 unless their category is "msg", the
                                // platform's CATEGORY_MESSAGE. Example: an ongoing notice on a
                                // low-importance channel with no sound gives 5, and the same
                                // notice with a vibrate pattern goes on.
                                if ((quietChannel || ongoing) && !alerting && !defaultSound && !"msg".equals(notification.category)) {
                                    releasePackage = null;
                                    failureReport = makeResult(5, noneOf);
                                } else if (!container.isAvailable()) {
                                    failureReport = makeResult(6, noneOf);
                                } else {
                                    Context context = container.getContext();
                                    if (context == null) {
                                        failureReport = makeResult(7, noneOf);
                                    } else {
                                        Context applicationContext = context.getApplicationContext();
                                        // Cleared before both hand-offs: the async admission takes
                                        // the record over, and processNotification releases the
                                        // package itself through its last argument.
                                        releasePackage = null;
                                        // Completed browser downloads go to the admission request
                                        // in async mode with the application context instead of
                                        // being posted now.
                                        if (isCompletedBrowserDownload(record)) {
                                            sourceAdmission.request = record;
                                            sourceAdmission.context = applicationContext;
                                            sourceAdmission.asyncMode = true;
                                        } else {
                                            // Passing true as releaseAfter makes
                                            // processNotification release the source in its own
                                            // finally block, which is why releasePackage was
                                            // cleared just above.
                                            failureReport = processNotification(record, applicationContext, new ConstantCondition(0), true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (AppRuntimeException e) {
            // AppRuntimeException is caught first so its message is kept in the report; this catch
            // and the next carry noneOf as collected up to the failure.
            failureReport = new FailureReport(5, 14, noneOf, e.getMessage(), null);
        } catch (Exception | NoClassDefFoundError e) {
            // Other exceptions and NoClassDefFoundError become a report carrying the throwable;
            // any other Error still propagates after finally runs.
            failureReport = new FailureReport(6, 15, noneOf, null, e);
        } finally {
            // Failures while releasing are swallowed, so the report chosen above is not replaced.
            if (releasePackage != null) {
                try {
                    container.releaseSource(releasePackage, releasePackage);
                } catch (Throwable ignored) {
                }
            }
        }
        // Without a request, the admission completes at once with the report; with one,
        // SourceAdmission.run carries the record forward and failureReport is not passed.
        if (sourceAdmission.request == null) {
            sourceAdmission.complete(failureReport, false);
        } else {
            SourceAdmission.run(sourceAdmission);
        }
        return sourceAdmission;
    }

    public void onScrollReleased(DynamicNotchScroller scroller) {
        // When getOrCreateState yields null, the release does nothing at all.
        NotchState2 state = NotchPageManager.getOrCreateState(scroller);
        if (state != null) {
            // Each release lowers the lock count by one, floored at 0, so extra releases cannot
            // make it negative; the blocks that test for 0 run only at the last release. Example:
            // from 2 the count drops to 1 and only the invalidate below runs.
            int remaining = state.lockCount = Math.max(0, state.lockCount - 1);
            // The last event time resets to -1 on each release, whether or not the lock count
            // reached 0.
            state.lastEventTime = -1L;
            // A pending target is handled only at the last release: scroll to it if its page is
            // among the visible pages now, or, if its id is in visibleIds and no scroll is
            // running, attach a transition instead.
            if (remaining == 0 && state.hasTarget) {
                ArrayList<FlexibleRelativeLayout> items = NotchPageManager.getVisiblePages(scroller);
                if (NotchPageManager.findPageById(items, state.targetPageId) != null) {
                    NotchPageManager.tryScrollToPage(state, scroller);
                } else if (state.visibleIds.contains(state.targetPageId) && !state.scrolling) {
                    NotchPageManager.attachTransition(state, scroller);
                }
            }
            if (state.lockCount == 0) {
                // With no visible pages and no pin, automatic selection is turned back on and the
                // stored fingerprint dropped, before the page order is refreshed.
                if (!state.pinned && NotchPageManager.getVisiblePages(scroller).isEmpty()) {
                    state.autoSelect = true;
                    state.lastFingerprint = null;
                }
                NotchPageManager.refreshPageOrder(state, scroller);
            }
            // Invalidation runs on each release, including releases that leave locks held.
            NotchPageManager.invalidateView(scroller);
            if (state.lockCount == 0) {
                // The saved focus view is consumed here by setting it to null so it is handled
                // once; without one, the scroller's current page stands in.
                FlexibleRelativeLayout focused = state.notchView;
                state.notchView = null;
                if (focused == null) {
                    FlexibleRelativeLayout layout = scroller.getCurrentPageView();
                    if (layout != null) {
                        focused = layout;
                    }
                }
                // A weather page passes logSelection whether targetPageId is 0 or more.
                if (focused != null && focused.getTheDynamicFunction() == IslandType.Weather) {
                    NotchPageManager.requireEnvironment();
                    ResidentInputHandler.logSelection("weatherAfterMembership", state.targetPageId >= 0);
                }
                // The focus event fires only if that view is still the scroller's current page
                // after the refresh above.
                if (focused != null && scroller.getCurrentPageView() == focused) {
                    NotchPageManager.requireEnvironment();
                    IslandEvents.onLayoutFocused(scroller, focused);
                }
            }
            // With no locks and no visible pages left, the all-removed event fires; it can follow
            // the auto-select reset above in the same release.
            if (state.lockCount == 0 && NotchPageManager.getVisiblePages(scroller).isEmpty()) {
                NotchPageManager.requireEnvironment();
                IslandEvents.onAllItemsRemoved();
            }
            if (state.lockCount == 0) {
                // The analytics queue is flushed once the lock count is 0, after the page events
                // above.
                AnalyticsQueue.flush();
            }
        }
    }

    /**
     * Writes under WEATHER_PREF_KEYS[0]; target must be the SharedPreferences.
     */
    public void setAutoDetectWeather(boolean enabled) {
        StringFormatter.putBoolean((SharedPreferences) this.target, "key_weather_auto_detect", enabled);
    }

    public SharedPreferences getPrefs() {
        // Reads the secondary preferences of the NativeWindowOwner held in target.
        return (SharedPreferences) ((NativeWindowOwner) this.target).preferences.secondary;
    }

    /**
     * Reports no focused node for any index.
     */
    public NodeInfoCompat findFocus(int i) {
        return null;
    }

    /**
     * Closes and removes every idle connection of the pool; connections with active calls stay.
     */
    public void closeIdleConnections() {
        ((okhttp3.ConnectionPool) this.target).evictAll();
    }

    /**
     * Decision order: a released owner gives false and a missing feature controller gives false; a
     * running transition gives true, and so does active island suppression, since both skip the
     * child scan; otherwise the expanded container must be shown and hold a visible child.
     */
    public boolean hasVisibleContent() {
        if (((NativeWindowOwner) this.target).released) {
            return false;
        }
        NativeScene scene = ((NativeWindowOwner) this.target).featureController;
        if (scene != null) {
            if (!scene.transitions.isRunning(false)) {
                NativeWindowOwner owner = (NativeWindowOwner) this.target;
                if (!IslandSuppressor.suppressed) {
                    RelativeLayout relativeLayout = owner.views.expandedContainer;
                    if (relativeLayout != null && relativeLayout.isShown()) {
                        for (int i = 0; i < relativeLayout.getChildCount(); i++) {
                            View childAt = relativeLayout.getChildAt(i);
                            // A child counts only if it is VISIBLE, has alpha above 0.01 and
                            // nonzero width; alpha 0.005, or a child not yet laid out with width
                            // 0, does not count.
                            if (childAt.getVisibility() == View.VISIBLE && childAt.getAlpha() > 0.01f && childAt.getWidth() > 0) {
                                return true;
                            }
                        }
                        return false;
                    }
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public NodeInfoCompat createNodeInfo(int i) {
        return null;
    }

    /**
     * Looks for the non-temp name under each type in the order JSON, ZIP, GZIP and returns the
     * first that exists, or null; getNetworkCacheDir runs for each try and may create the
     * directory on the way.
     */
    public File findCacheFile(String url) {
        File file = new File(getNetworkCacheDir(), cacheFileName(url, FileExtension.JSON, false));
        if (file.exists()) {
            return file;
        }
        File file2 = new File(getNetworkCacheDir(), cacheFileName(url, FileExtension.ZIP, false));
        if (file2.exists()) {
            return file2;
        }
        File file3 = new File(getNetworkCacheDir(), cacheFileName(url, FileExtension.GZIP, false));
        if (file3.exists()) {
            return file3;
        }
        return null;
    }

    public boolean getSetting(SwitchSetting switchSetting) {
        // target must be the EnumMap from the EnumMap constructor, which stored a value for each
        // constant, so unboxing does not meet a null on an instance built that way; a null setting
        // throws with the message "setting".
        EnumMap enumMap = (EnumMap) this.target;
        Objects.requireNonNull(switchSetting, "setting");
        return ((Boolean) enumMap.get(switchSetting)).booleanValue();
    }

    public void setListener(CallbackDispatcher callbackDispatcher) {
        // target must be a ChargingAlertController; its scheduler must exist, and the main-thread
        // assertion runs before any state changes.
        ChargingNotchController scheduler = ((ChargingAlertController) this.target).alertScheduler;
        Objects.requireNonNull(scheduler);
        ChargingNotchController.assertMainThread();
        // Replaces any earlier listener; a null argument just clears it.
        scheduler.listener = callbackDispatcher;
        if (callbackDispatcher != null) {
            BatterySnapshot battery = scheduler.battery;
            if (battery != null) {
                // A new listener receives the latest battery snapshot at once, if one exists, so
                // it does not wait for the next update.
                callbackDispatcher.accept(battery);
            }
        }
    }

    public FailureReport admitNotification(NotificationRecord5 record, FeatureFlagSupplier featureFlagSupplier) {
        // The supplier's target must be a CallSession; a retired session throws
        // CancellationException straight to the caller, since nothing in this method catches it.
        CallSession session = (CallSession) featureFlagSupplier.target;
        if (!session.isLive()) {
            throw new CancellationException("Source ordinary admission retired");
        }
        StatusBarNotification statusBarNotification = (StatusBarNotification) record.notification;
        Notification notification = statusBarNotification.getNotification();
        String packageName = statusBarNotification.getPackageName();
        Container container = (Container) this.target;
        NotificationManager notificationManager = ((FloatingNotifService) container.session.host).getSystemService(NotificationManager.class);
        NotificationChannel notificationChannel = findChannel((NotificationListenerService.RankingMap) record.ranking, statusBarNotification);
        // Same quiet-channel and ongoing tests as classify, but here a set DEFAULT_SOUND bit is
        // folded into alerting directly.
        boolean quietChannel = notificationChannel != null && (notificationChannel.getImportance() == 1 || notificationChannel.getImportance() == 2);
        boolean ongoing = (notification.flags & 0x22) != 0;
        boolean alerting = !(notification.sound == null && notification.vibrate == null && (notification.defaults & 1) == 0);
        // Map records count as tracked: the first map package on its own, the second only with a
        // big content view.
        boolean isMaps = "com.google.android.apps.maps".equals(packageName);
        Set set = (Set) record.categories;
        boolean tracked = true;
        if (!isMaps && (!"ru.yandex.yandexmaps".equals(packageName) || notification.bigContentView == null)) {
            NotificationKinds kinds = (NotificationKinds) record.meta;
            // Otherwise a record is tracked only if it is a call, media, download, alarm,
            // stopwatch, timer, screen recording or voice recording.
            if (!kinds.isCall && !set.contains(NotificationType.MEDIA) && !kinds.isDownload && !kinds.isAlarm && !kinds.isStopwatch && !kinds.isTimer && !kinds.isScreenRecording && !kinds.isVoiceRecording) {
                tracked = false;
            }
        }
        // A record passes if it is neither quiet nor ongoing, alerts, is tracked, or has category
        // "msg"; only a quiet or ongoing, silent, untracked record reaches code 5. Example: a
        // silent ongoing screen-recording notice passes because it is tracked.
        if ((!quietChannel && !ongoing) || alerting || tracked || "msg".equals(notification.category)) {
            // Liveness is checked again right before the availability checks and posting, in case
            // the session retired meanwhile.
            if (!session.isLive()) {
                throw new CancellationException("Source ordinary admission retired");
            }
            if (!container.isAvailable()) {
                return makeResult(6, set);
            }
            Context context = container.getContext();
            if (context == null) {
                return makeResult(7, set);
            }
            // releaseAfter is false, so this path leaves releasing the package source to its
            // caller.
            return processNotification(record, context.getApplicationContext(), featureFlagSupplier, false);
        }
        return makeResult(5, set);
    }

    /**
     * Forwards the inserted range to the PageAdapter in target.
     */
    public void onItemsInserted(int positionStart, int itemCount) {
        ((PageAdapter) this.target).notifyItemRangeInserted(positionStart, itemCount);
    }

    public void onItemsRemoved(int positionStart, int itemCount) {
        ((PageAdapter) this.target).notifyItemRangeRemoved(positionStart, itemCount);
    }

    public FailureReport processNotification(NotificationRecord5 record, Context context, BooleanSupplier supplier, boolean releaseAfter) {
        // Starts as the given record and is replaced only for GMAIL records; it is read only by
        // the suppression check.
        NotificationRecord5 posted = record;
        Container container = (Container) this.target;
        StatusBarNotification statusBarNotification = (StatusBarNotification) record.notification;
        Notification notification = statusBarNotification.getNotification();
        String packageName = statusBarNotification.getPackageName();
        NotificationListenerService.RankingMap rankingMap = (NotificationListenerService.RankingMap) record.ranking;
        Set set = (Set) record.categories;
        try {
            // The supplier is checked before any work, before notePackage and before posting, so a
            // source that retires midway stops before the next side effect. CancellationException
            // is an Exception, so the generic catch turns it into a report with first argument 6
            // and code 15.
            if (!supplier.getAsBoolean()) {
                throw new CancellationException("POSTED completion source retired");
            }
            // The global switch defaults to off and is tested before the per-package one, so with
            // both off the result is code 8, not 9.
            boolean notifEnabled = container.getBoolean("isNotifEnabled", false);
            // AppFilters supplies the per-package default for this package.
            boolean appEnabled = container.getBoolean(packageName, AppFilters.defaultEnabled(context, packageName));
            if (!notifEnabled) {
                return makeResult(8, set);
            }
            if (!appEnabled) {
                return makeResult(9, set);
            }
            // Records missing title or text stop here with FailureReport(3, 12), before
            // suppression, muting or posting.
            if (set.contains(NotificationType.MISSING_TEXT)) {
                return new FailureReport(3, 12, set, null, null);
            }
            if (set.contains(NotificationType.GMAIL)) {
                // Gmail puts subject and body into the big text; split them into the shown text.
                posted = new NotificationRecord5(statusBarNotification,
                        (NotificationListenerService.RankingMap) record.ranking,
                        (NotificationKinds) record.meta, set, (String) record.packageName,
                        formatBody((CharSequence) record.subText),
                        (CharSequence) record.title, (CharSequence) record.text,
                        (CharSequence) record.subText, (String) record.groupKey,
                        (String) record.tag, this);
            }
            // Suppression is judged on the rebuilt record for GMAIL and on the original record
            // otherwise.
            if (container.isSuppressed(posted)) {
                return makeResult(10, set);
            }
            if (!supplier.getAsBoolean()) {
                throw new CancellationException("POSTED completion source retired");
            }
            // The package is noted before the mute check, so muted notifications are still noted.
            container.notePackage(packageName);
            if (container.isMuted()) {
                return makeResult(11, set);
            }
            String channelId = notification.getChannelId();
            if (channelId != null) {
                Locale locale = Locale.ROOT;
                // A channel id containing "AlertWindowNotification" in any case leads to
                // cancelByKey with the notification's key, and the flow then still posts it to the
                // island. An AppRuntimeException from the cancel is rethrown to the catch below,
                // giving report 5 with code 14; other exceptions are ignored.
                if (channelId.toLowerCase(locale).contains("AlertWindowNotification".toLowerCase(locale))) {
                    try {
                        container.cancelByKey(statusBarNotification.getKey());
                    } catch (AppRuntimeException e) {
                        throw e;
                    } catch (Exception ignored) {
                    }
                }
            }
            if (!supplier.getAsBoolean()) {
                throw new CancellationException("POSTED completion source retired");
            }
            // Success returns FailureReport(1, 1) with the categories.
            container.postToIsland(statusBarNotification, rankingMap);
            return new FailureReport(1, 1, set, null, null);
        } catch (AppRuntimeException e) {
            return new FailureReport(5, 14, set, e.getMessage(), null);
        } catch (Exception | NoClassDefFoundError e) {
            return new FailureReport(6, 15, set, null, e);
        } finally {
            // Release happens only when asked and only if the supplier still reports true at this
            // point, so a retired source is not released here; failures while releasing are
            // swallowed.
            if (releaseAfter) {
                try {
                    if (supplier.getAsBoolean()) {
                        container.releaseSource(packageName, packageName);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public File getNetworkCacheDir() {
        // target must be a MultiActionAdapter whose own target is a Context; the directory sits in
        // that context's cache directory.
        MultiActionAdapter multiActionAdapter = (MultiActionAdapter) this.target;
        Objects.requireNonNull(multiActionAdapter);
        File file = new File(((Context) multiActionAdapter.target).getCacheDir(), "lottie_network_cache");
        // A plain file occupying the directory's name is deleted first, so mkdirs can create the
        // directory in its place.
        if (file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public boolean isReady() {
        // Ready means active, attached and still on a live source; finishOpening does nothing
        // unless all three hold.
        IslandPresentation presentation = (IslandPresentation) this.target;
        return presentation.isActive() && presentation.isAttached() && presentation.liveSource;
    }

    public boolean onExtrasCommand(int i, int i2, Bundle bundle) {
        // Declines each extras command.
        return false;
    }

    /**
     * Hands the failure to the IslandPresentation in target.
     */
    public void onError(RuntimeException runtimeException) {
        ((IslandPresentation) this.target).handleRuntimeFailure(runtimeException);
    }

    /**
     * The accepted range is 0 to maxOption inclusive.
     */
    public void setWeatherOption(String key, int option, int maxOption) {
        // Example: with maxOption 3, options 0 to 3 are stored, while -1 or 4 throws
        // IllegalArgumentException before anything is written.
        if (option < 0 || option > maxOption) {
            throw new IllegalArgumentException(StringFormatter.concatInt(option, "Unknown original weather option: "));
        }
        ResourceUtils.putIntPreference((SharedPreferences) this.target, key, option);
    }

    @Override
    public RelativeLayout container() {
        // The container is the host's imgFlex view cast to RelativeLayout; a view of another type
        // throws ClassCastException.
        return (RelativeLayout) ((IslandPresentation) this.target).host.imgFlex;
    }

    @Override
    public MotionLayout motionLayout() {
        // The motion layout is the host's dismissTask, which finishOpening also drives to its end
        // state.
        return (MotionLayout) ((IslandPresentation) this.target).host.dismissTask;
    }

    @Override
    public void onPositionChanged(int i) {
    }

    public Dialog showSensitiveDialog(Activity activity, Action2 action2) {
        String manufacturer = Build.MANUFACTURER;
        // Returns null without touching the current dialog when the activity is null, finishing or
        // destroyed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        Dialog dialog = (Dialog) this.target;
        // A dialog from an earlier call that is still showing is dismissed, so this instance shows
        // at most one of these dialogs at a time.
        if (dialog != null && dialog.isShowing()) {
            ((Dialog) this.target).dismiss();
        }
        Dialog sensitiveDialog = new Dialog(ContextHelper.themed(activity));
        // Feature 1 is Window.FEATURE_NO_TITLE; the platform requires it to be requested before
        // setContentView and throws otherwise.
        sensitiveDialog.requestWindowFeature(1);
        sensitiveDialog.setContentView(getResourceId(activity, "layout", "dialog_sensitive_cont_show"));
        sensitiveDialog.setCancelable(true);
        Window window = sensitiveDialog.getWindow();
        if (window != null) {
            // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT; ColorDrawable(0) is fully
            // transparent, so only the layout's own background shows.
            window.setLayout(-1, -2);
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Gravity 17 is CENTER, and window flag 2 is FLAG_DIM_BEHIND, which lets the 0.82 dim
            // amount take effect.
            attributes.gravity = 17;
            window.addFlags(2);
            window.setDimAmount(0.82f);
            window.setAttributes(attributes);
        }
        MyLanguageTextView hintView = (MyLanguageTextView) findDialogView(activity, sensitiveDialog, "txtSensitiveNotifOffHint");
        MyLanguageTextView switchHintView = (MyLanguageTextView) findDialogView(activity, sensitiveDialog, "hintSensitiveNotifSwitch");
        // The hint text follows Build.MANUFACTURER with exact, case-sensitive matches: one value
        // picks its own string, three others share a second, and any other device gets a third.
        // The switch hint has two choices, and a missing string throws IllegalStateException.
        hintView.setResId(getResourceId(activity, "string", "samsung".equals(manufacturer) ? "sec_suggest_reply_and_action_for_notif" : !"OPPO".equals(manufacturer) && !"vivo".equals(manufacturer) && !"OnePlus".equals(manufacturer) ? "enhanced_notifications_turn_off" : "more_notification_enhanced_notification_off"));
        switchHintView.setResId(getResourceId(activity, "string", "samsung".equals(manufacturer) ? "suggest_actions_and_replies_for_notif" : "enhance_notif"));
        View negativeView = findDialogView(activity, sensitiveDialog, "txtNegative");
        View positiveView = findDialogView(activity, sensitiveDialog, "txtPositive");
        negativeView.setOnClickListener(new DismissClickListener(sensitiveDialog, 4));
        positiveView.setOnClickListener(new ClickDispatcher3(sensitiveDialog, action2));
        // target is replaced before show, so a later call finds and dismisses this dialog.
        this.target = sensitiveDialog;
        sensitiveDialog.setOnDismissListener(new DismissHandler(this, 4, sensitiveDialog));
        sensitiveDialog.show();
        return sensitiveDialog;
    }

    @Override
    public void onEnter(MenuBuilder menuModel, MenuItemImpl menuItem2) {
        // target must be a LayoutListenerHolder.
        LayoutListenerHolder holder = (LayoutListenerHolder) this.target;
        Handler handler = holder.handler;
        // A null token removes every pending callback and message on this handler, not only those
        // for menuModel.
        handler.removeCallbacksAndMessages(null);
        ArrayList arrayList = holder.showingMenus;
        int size = arrayList.size();
        int i = 0;
        // Finds the index of the showing menu whose provider is menuModel; -1 marks not found, and
        // then nothing is posted.
        while (true) {
            if (i >= size) {
                i = -1;
                break;
            }
            if (menuModel == ((TripleHolder) arrayList.get(i)).provider) {
                break;
            }
            i++;
        }
        if (i == -1) {
            return;
        }
        int nextIndex = i + 1;
        // The next menu in the list, or null when menuModel's menu is the last one.
        TripleHolder next = nextIndex < arrayList.size() ? (TripleHolder) arrayList.get(nextIndex) : null;
        DispatchTask dispatchTask = new DispatchTask(this, next, menuItem2, menuModel, 0);
        // Posted with menuModel as its token, 200 ms ahead on the uptime clock, so onExit for the
        // same menu can cancel it by that token before it runs.
        holder.handler.postAtTime(dispatchTask, menuModel, SystemClock.uptimeMillis() + 200L);
    }

    public File writeCacheFile(String url, InputStream inputStream, FileExtension fileType) throws IOException {
        // Writes under the temp name; findCacheFile looks only for non-temp names, so it does not
        // find the file returned here under this name.
        String cacheFileName = cacheFileName(url, fileType, true);
        File file = new File(getNetworkCacheDir(), cacheFileName);
        try {
            // Copies in 1024-byte chunks until read returns -1; a read of 0 bytes just loops
            // again.
            OutputStream fileOutputStream = new FileOutputStream(file);
            try {
                byte[] bArr = new byte[1024];
                while (true) {
                    int read = inputStream.read(bArr);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(bArr, 0, read);
                }
                fileOutputStream.flush();
            } finally {
                // The output stream is closed even if a write fails, and the input stream is
                // closed after it in all cases, so this method takes ownership of inputStream.
                fileOutputStream.close();
            }
        } finally {
            inputStream.close();
        }
        return file;
    }

    @Override
    public void onTransitionCompleted(int i, MotionLayout motionLayout) {
        // Acts only while the session is current and attached.
        TransitionSession session = (TransitionSession) this.target;
        if (session.isCurrent() && session.isAttached()) {
            boolean showing = session.showing;
            // With the !showing test this reduces to a completion at R.id.start while hiding.
            // Example: showing false and i equal to R.id.start runs the SwitchTask; with showing
            // true nothing runs.
            if (i == (showing ? R.id.end : R.id.start) && !showing) {
                session.runIfCurrent(new SwitchTask(this, motionLayout, i, 9));
            }
        }
    }

    /**
     * Cancels the delayed task onEnter posted for this menu, found by its menuModel token.
     */
    @Override
    public void onExit(MenuBuilder menuModel, MenuItemImpl menuItem2) {
        ((LayoutListenerHolder) this.target).handler.removeCallbacksAndMessages(menuModel);
    }

    @Override
    public void onTransitionChange(MotionLayout motionLayout, int i, int i2) {
        TransitionSession session = (TransitionSession) this.target;
        if (session.isCurrent() && session.isAttached()) {
            // Layer type 0 is LAYER_TYPE_NONE, dropping any hardware or software layer on each
            // change.
            motionLayout.setLayerType(0, null);
            // While hiding, the collapse time is stamped on each change using the elapsed-realtime
            // clock, which keeps counting through deep sleep.
            if (!session.showing) {
                ((IslandContext) session.host.viewRequests).shortcutOwner.lastCollapsedAt = SystemClock.elapsedRealtime();
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuModel, MenuItem menuItem) {
        // The view's item listener is the toolbar's: its menu providers first (the first one that
        // handles the item ends the walk), then its own listener. The library keeps it
        // package-private, so it is read by name.
        ActionMenuView.OnMenuItemClickListener clickHandler =
                (ActionMenuView.OnMenuItemClickListener) readMenuViewField((ActionMenuView) this.target, "mOnMenuItemClickListener");
        // When the field cannot be read or is null, the item counts as not handled.
        return clickHandler != null && clickHandler.onMenuItemClick(menuItem);
    }

    /** The posting app's channel from the listener ranking, or null when it is not ranked. */
    private static NotificationChannel findChannel(NotificationListenerService.RankingMap rankingMap, StatusBarNotification sbn) {
        // Without a ranking map there is no channel, which the callers treat as not quiet.
        if (rankingMap == null) {
            return null;
        }
        NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
        // getRanking fills ranking and returns false when the key is not in the map, which gives
        // null.
        return rankingMap.getRanking(sbn.getKey(), ranking) ? ranking.getChannel() : null;
    }

    /** A package-private field of the library's ActionMenuView, or null when it cannot be read. */
    private static Object readMenuViewField(ActionMenuView view, String name) {
        try {
            // getDeclaredField looks only on ActionMenuView itself, not its superclasses; a
            // missing field name gives NoSuchFieldException, which is caught and turned into null.
            java.lang.reflect.Field field = ActionMenuView.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(view);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Clears the pending runnable of the DisablePopups in target.
     */
    @Override
    public void onOpen() {
        ((DisablePopups) this.target).pendingRunnable = null;
    }

    @Override
    public void setExtras(Bundle bundle) {
        ((ContentInfo.Builder) this.target).setExtras(bundle);
    }

    @Override
    public void onStateChanged(int i) {
    }

    @Override
    public void setLinkUri(Uri uri) {
        ((ContentInfo.Builder) this.target).setLinkUri(uri);
    }

    @Override
    public void onClose() {
        DisablePopups popups = (DisablePopups) this.target;
        Context activity = popups.activity;
        // Flags 195 are 0xC3: grant read (0x1), grant write (0x2), persistable grant (0x40) and
        // prefix grant (0x80), so the picked tree's permission can be persisted and covers its
        // descendants.
        Intent addFlags = new Intent("android.intent.action.OPEN_DOCUMENT_TREE").addFlags(195);
        // The initial location points the picker at a document under Download/dynamic_island in
        // primary external storage; the picker may ignore this hint.
        addFlags.putExtra("android.provider.extra.INITIAL_URI", DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/dynamic_island/notif_setting_dynamic_island.json"));
        try {
            // The folder picker launches only if some activity resolves the intent; a
            // RuntimeException while resolving or launching is logged and the flow falls back to a
            // plain file picker.
            if (addFlags.resolveActivity(activity.getPackageManager()) != null) {
                popups.notificationLauncher.launch(addFlags);
                return;
            }
        } catch (RuntimeException e) {
            Log.w("CookDisablePopups", "Original folder picker unavailable", e);
        }
        // Fallback: an openable-content picker for any MIME type; pendingRunnable is cleared only
        // on this path, and a toast reports when no app can handle it.
        Intent addCategory = new Intent("android.intent.action.GET_CONTENT").setType("*/*").addCategory("android.intent.category.OPENABLE");
        popups.pendingRunnable = null;
        if (addCategory.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, "No file manager app found.", Toast.LENGTH_SHORT).show();
        } else {
            popups.launchSettings(addCategory);
            Toast.makeText(activity, "Please allow Downloads/dynamic_island folder.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finishOpening(boolean z) {
        // Nothing happens unless isReady holds.
        if (!isReady()) {
            return;
        }
        IslandPresentation presentation = (IslandPresentation) this.target;
        ((PolicyContinuation) presentation.host.imgFixed).onError(z ? "expanding-origin-aligned" : "expanding-origin-legacy");
        // The condition is read again after saveLayoutBounds, so if that call clears pendingBounds
        // the layers are hidden instead of the transitioning flag being set.
        if (presentation.pendingBounds != null && z) {
            presentation.saveLayoutBounds();
        }
        if (presentation.pendingBounds != null && z) {
            presentation.transitioning = true;
        } else {
            presentation.hideLayers();
        }
        ((MotionLayout) presentation.host.dismissTask).transitionToEnd();
        // The watchdog is armed after the transition to the end state has started.
        presentation.armWatchdog();
    }

    /**
     * Runs the DispatchTask7 in target directly on the calling thread.
     */
    @Override
    public void runPending() {
        ((DispatchTask7) this.target).run();
    }

    @Override
    public void onOffsetChanged(int i, float f) {
    }

    @Override
    public View sourceView() {
        // The host's display root is the view the opening starts from.
        return ((IslandPresentation) this.target).host.displayRoot;
    }

    /**
     * Only the display root moves in this opening: saveLayoutBounds reads that one view's start
     * constraint.
     */
    @Override
    public View[] companionViews() {
        return new View[0];
    }

    @Override
    public void onTransitionProgress(int i, float f) {
        // Runs only while the session is current and attached.
        if (((TransitionSession) this.target).isCurrent() && ((TransitionSession) this.target).isAttached()) {
            TransitionSession session = (TransitionSession) this.target;
            // The back view fades in at 40% of the way back toward start, but only while the event's
            // expanded slot is visible.
            if (session.showing && i == R.id.start && f >= 0.4f && ((IslandContext) session.host.viewRequests).state.expandedSlot(session.direction.systemEvent).visibility == 0) {
                ((TransitionSession) this.target).fadeInBack();
            }
            TransitionSession current = (TransitionSession) this.target;
            // While hiding, past 80% toward R.id.end, content fades out over 10 ms; this block
            // runs again for each later progress callback that still meets the condition.
            if (!current.showing && i == R.id.end && f >= 0.8f) {
                current.fadeOutContent(10L);
                TransitionSession latest = (TransitionSession) this.target;
                View view = ((IslandContext) latest.host.viewRequests).state.expandedSlot(latest.direction.systemEvent).view;
                // The slot's view is reset only when previousValue is 0 and the view is visible:
                // running animations are cancelled with their end action cleared first, and alpha
                // is forced to 1.
                if (view != null && ((TransitionSession) this.target).previousValue == 0 && view.getVisibility() == View.VISIBLE) {
                    TransitionSession target = (TransitionSession) this.target;
                    Objects.requireNonNull(target);
                    view.animate().withEndAction(null).cancel();
                    view.setAlpha(1.0f);
                    view.setVisibility(View.VISIBLE);
                    // Below API 31 only the reset runs and no animator starts; from API 31 a 200
                    // ms animator runs from 10 down to 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        ValueAnimator ofFloat = ValueAnimator.ofFloat(10.0f, 0.0f);
                        ofFloat.setDuration(200L);
                        ofFloat.addUpdateListener(new AnimationUpdater(target, 4, view));
                        // The animator is added to pendingAnimators through ViewAnimationCanceller
                        // before it starts.
                        target.pendingAnimators.add(new ViewAnimationCanceller(ofFloat, view, 0));
                        ofFloat.start();
                    }
                }
            }
        }
    }

    @Override
    public void setFlags(int i) {
        ((ContentInfo.Builder) this.target).setFlags(i);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menuModel) {
        // Forwards to the view's own menu-builder callback read by reflection; when it cannot be
        // read, the mode change is dropped.
        MenuBuilder.Callback bridge = (MenuBuilder.Callback) readMenuViewField((ActionMenuView) this.target, "mMenuBuilderCallback");
        if (bridge != null) {
            bridge.onMenuModeChange(menuModel);
        }
    }

    @Override
    public WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insets) {
        // target must be the BottomSheetDialog; the sheet view is found by the library's
        // design_bottom_sheet id.
        BottomSheetDialog sheetDialog = (BottomSheetDialog) this.target;
        View sheet = sheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = sheetDialog.getBehavior();
        // The sheet keeps its callback under its own id.
        EdgeCallback edgeCallback = (EdgeCallback) sheet.getTag(R.id.design_bottom_sheet);
        // The old callback is removed before the new one is added, and addBottomSheetCallback
        // skips one already added, so at most one is registered.
        if (edgeCallback != null) {
            bottomSheetBehavior.removeBottomSheetCallback(edgeCallback);
        }
        // A new callback is built for each insets pass with the latest insets and bound to the
        // dialog's window.
        EdgeCallback newCallback = new EdgeCallback(sheet, insets);
        newCallback.setWindow(sheetDialog.getWindow());
        sheet.setTag(R.id.design_bottom_sheet, newCallback);
        bottomSheetBehavior.addBottomSheetCallback(newCallback);
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }

    @Override
    public ModelLoader build(NotchSettings factory) {
        // target must be the AssetManager; this controller is passed as the loader's third
        // argument.
        return new AssetModelLoader((AssetManager) this.target, 0, this);
    }
}
