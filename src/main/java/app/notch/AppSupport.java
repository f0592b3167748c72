/*
 * Static helpers for an Android app that shows notifications near the display cutout. The main
 * helpers classify status-bar notifications as screen-recording or audio-recording ones by
 * matching their package and channel ids against fixed tables and keyword lists. Others check
 * whether the app's listener and accessibility services are enabled, and provide view, theme,
 * path-geometry and app-op utilities. A second group talks to a membership backend:
 * getSessionToken reads or creates a device token under sessionLock, requestJson sends one JSON
 * request, and requestWithSession and fetchAccount retry once when the stored token changes during
 * a request; decryptAsset verifies and AES-GCM decrypts a bundled asset. The class is abstract,
 * with callbacks for subclasses and instance helpers that share static flags with every instance.
 */
package app.notch;

import androidx.core.graphics.drawable.DrawableCompat;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.AppOpsManagerCompat;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppSupport {
    /**
     * Cache for getNavigationEffectMode: null means the preference has not been read yet. Being
     * volatile, a value written on one thread is seen by readers on other threads.
     */
    public static volatile Integer navigationEffectMode;
    /**
     * Starts true and is latched to false by setViewAlpha or getViewAlpha on the first
     * NoSuchMethodError from TransitionAlphaApi. After that, both methods go straight to the plain
     * View alpha getter and setter.
     */
    public static boolean transitionAlphaAvailable = true;
    /**
     * The reflected View.mViewFlags field, or null when the lookup failed. It is only meaningful
     * once viewFlagsFieldFetched is true.
     */
    public static Field viewFlagsField;
    /**
     * Set after the first lookup attempt, whether or not it succeeded, so the reflection lookup
     * runs at most once per process.
     */
    public static boolean viewFlagsFieldFetched;
    /**
     * Serialises token creation in getSessionToken and the "is this token still current, then
     * apply" blocks in requestWithSession and fetchAccount, so those steps in this class do not
     * interleave with each other.
     */
    public static final Object sessionLock = new Object();
    /**
     * Rows of {package, channel id}. isScreenRecordingNotification compares the package column
     * ignoring case when deciding whether a package is known, but exactly when looking up its
     * channel. The channel column is matched as a case-insensitive substring of the notification's
     * channel id.
     */
    public static final String[][] SCREEN_RECORDER_CHANNELS = {
            {"com.screenrecorder.recordgame.screencapture.video", "record_channel"},
            {"com.quantum.videoeditor.videorecorder.screenrecorder.teleprompter.voicechanger.voiceavatar", "bubble_service"},
            {"screen.recorder.ul", "001"},
            {"com.nbow.screenrecorder", "channel_id"},
            {"com.nkd.screenrecorder", "service_channel_id"},
            {"us.rec.screen", "default_rec_chanel"},
            {"com.systweak.ssr", "test_channel_01"},
            {"glip.gg", "channel_01"},
            {"screenrecorder.screenshot.videorecorder", "channel_1"},
            {"com.allstar.pie.recorder", "Default Channel"},
            {"com.linuxauthority.screenrecorder", "foreground_services"},
            {"com.ichi.videoeditor.videorecorder.screenrecorder", "001"},
            {"com.online.dnscreenrecorder", "001"},
            {"com.vtool.screenrecorder.screenrecording.videoeditor", "NOTIFICATION_CHANNEL_ID"},
            {"com.ido.screen.recordgp", "idoRecordingService"},
            {"incredible.apps.screen.recorder.hd", "status"},
            {"screenrecorder.android.app", "channel_recording"},
            {"recorder.screenrecorder.videorecorder", "channelId"},
            {"videoeditor.screenrecorder.offscreen.recorder.facecam.videorecorder.lite.videomaker", "foreground_channel_id"},
            {"com.screencam.recorder", "foreground_services"},
            {"com.videorecorder.screenrecorder.videoeditor", "bundle_channel_id"},
            {"com.phonescreenrecorder.videorecordereditor", "notify_001"},
            {"com.Screen.Recorder.Audio.Video.Recorder", "001"},
            {"com.softin.recgo", "softinRecgo"},
            {"com.miui.screenrecorder", "com.miui.screenrecorder.start"},
            {"screenrecorder.screenshot", "channel_1"},
            {"com.rec.screen.screenrecorder", "CHANNEL_ID"},
            {"nu.screen.recorder", "Recording"},
            {"screen.recorder", "sc channel"},
            {"com.oneplus.screenrecord", "high_channel_id"},
            {"com.transsion.screenrecorder", "screen_record"},
            {"com.samsung.android.app.smartcapture", "CHANNEL_ID_RECORDING_SCREEN"},
            {"com.coloros.screenrecorder", "record"},
            {"com.oppo.screenrecorder", "record"},
            {"com.vivo.screenrecorder", "record"},
            {"com.huawei.screenrecorder", "record"},
            {"com.hihonor.screenrecorder", "record"},
            {"com.honor.screenrecorder", "record"}
    };
    public static final String[][] SCREEN_RECORDER_DONE_CHANNELS = {
            {"com.android.systemui", "screen_record"},
            {"com.vivo.smartshot", "SmartShotDone"},
            {"com.vivo.smartshot", "SmartShot"},
            {"com.oneplus.screenrecord", "ChannelID"},
            {"com.miui.screenrecorder", "com.miui.screenrecorder.stop"},
            {"screenshot.screenrecorder.video.audio", "channel01"},
            {"screenrecorder.android.app", "channel_finished"},
            {"incredible.apps.screen.recorder.hd", "Completed"},
            {"com.ido.screen.recordgp", "idoRecordingCompleteService"},
            {"glip.gg", "application_notification"},
            {"com.blogspot.byterevapps.lollipopscreenrecorder", "com.blogspot.byterevapps.lollipopscreenrecorder.RECORDING_SERVICE_ON_SCREEN"},
            {"com.rec.screen", "screen-recorder-channel-1"},
            {"com.softin.recgo", "softinRecgo"},
            {"com.oplus.screenrecorder", "complete_record_chanel_id"},
            {"com.samsung.android.app.smartcapture", "CHANNEL_ID_RECORDING_SCREEN"},
    };
    // 统一关键词用于通用检测
    public static final String[] SCREEN_RECORDER_KEYWORDS = {
            "screenrecorder", "record_channel_id", "recorder", "screen_record",
            "screencastomatic", "smartshot", "screenrecording","idoFloatingService"
    };

    /**
     * Veto list: a package or channel containing any of these substrings stops an unlisted package
     * from passing the screen-recording gate. Because "voice" is included, any package or channel
     * with that word is vetoed.
     */
    public static final String[] AUDIO_RECORDER_KEYWORDS = {
            "soundrecorder", "audiorecorder", "record_save_id",
            "voicerecorderai", "voicerecorder", "voice",
            "audioeditor", "srr_recorder", "CHANNEL_ID_RECORDER", "RecorderCamera"
    };
    /**
     * The channel column can hold several alternatives separated by '|'. Matching is a
     * case-insensitive substring test, so "record" and "Record" behave the same, and for the long
     * rows any channel containing "record" already matches.
     */
    public static final String[][] AUDIO_RECORDER_CHANNELS = {
            {"com.splendapps.voicerec", "CHANNEL_ID_RECORDER"},
            {"com.voicerecorderai.audiomemosnotes", "recording_channel"},
            {"com.first75.voicerecorder2", "Voice_Recorder_channel"},
            {"com.coffeebeanventures.easyvoicerecorder", "recorder_service"},
            {"com.nll.asr", "asr_screen_channel"},
            {"myrecorder.voicerecorder.voicememos.audiorecorder.recordingapp", "my_recorder"},
            {"voicerecorder.audiorecorder.voicenote.voicememo", "VOICE_RECORDER_CHANNEL"},
            {"com.recorder.voice.nonstop", "RecorderState"},
            {"bls.ai.voice.recorder.audioeditor", "RecorderChannal"},
            {"com.splendapps.vox", "CHANNEL_ID_RECORDER"},
            {"com.eco.voicerecorder.audiorecorder.recorder", "VoiceVox"},
            {"com.sec.android.app.voicenote", "voice_note_notification_channel|voice_note_notification_channel_id"},
            {"voicerecorder.audiorecorder.voice", "record_channelId"},
            {"com.google.android.apps.recorder", "Record"},
            {"com.oneplus.soundrecorder", "RecorderService_new_Channel_id|Recorder"},
            {"com.coloros.soundrecorder", "RecorderService_new_Channel_id"},
            {"com.android.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"},
            {"com.miui.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"},
            {"com.android.bbksoundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"},
            {"com.vivo.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"},
            {"com.oplus.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"},
            {"com.oppo.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"},
            {"com.huawei.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"},
            {"com.hihonor.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"},
            {"com.honor.soundrecorder", "record|Record|recording|Recording|recorder|Recorder|RecorderService_new_Channel_id"},
    };
    public static final ColorEffect mModeNone = new ColorEffect(1);
    public static final ColorEffect mModeBlur = new ColorEffect(2);
    public static final Object mStaticLock = new Object();

    /**
     * Wraps the object in the immutable one-element list from Collections.singletonList, then
     * passes the result through Preconditions.requireNotNullLabel with a label for the error
     * message.
     */
    public static List singletonOf(Object o) {
        List list = Collections.singletonList(o);
        Preconditions.requireNotNullLabel(list, "singletonList(...)");
        return list;
    }

    /**
     * Validates alternating name/value strings and wraps them in RequestHeaders. Each entry is
     * trimmed first, then every pair is checked with checkHeaderName and checkHeaderValue.
     */
    public static RequestHeaders buildHeaders(String... namesAndValues) {
        // An odd count means one name has no value. For example, three strings are rejected before
        // any entry is trimmed or checked.
        if (namesAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Expected alternating header names and values");
        }
        // The array is cloned, so trimming replaces entries in the copy and not in the caller's
        // varargs array.
        String[] headers = namesAndValues.clone();
        int length = headers.length;
        for (int i = 0; i < length; i++) {
            String header = headers[i];
            // Nulls are rejected before StringUtils.trim is called on the entry. A null anywhere
            // fails, whether it is a name or a value.
            if (header == null) {
                throw new IllegalArgumentException("Headers cannot be null");
            }
            headers[i] = StringUtils.trim(header).toString();
        }
        // The loop below visits even indices from 0 and stops when n equals this index. A negative
        // result skips validation entirely. For four entries, a result of 2 checks the pairs (0,1)
        // and (2,3).
        int progressionLastElement = AppHolder.programRuntime(0, headers.length - 1, 2);
        if (progressionLastElement >= 0) {
            int n = 0;
            while (true) {
                String name = headers[n];
                String value = headers[n + 1];
                checkHeaderName(name);
                checkHeaderValue(value, name);
                if (n == progressionLastElement) {
                    break;
                }
                n += 2;
            }
        }
        // RequestHeaders receives the trimmed copy, with names and values still interleaved.
        return new RequestHeaders(headers);
    }

    // 校验资源哈希与绑定字段后以 AES-GCM 解密，结束时清除中间字节
    public static byte[] decryptAsset(byte[] array, AssetKeySource keySource, String assetKeyId, String expectedHash)
            throws CodedException {
        // The working arrays are declared outside the try so that either catch block can wipe
        // whichever of them were already filled. Arrays still null at the point of failure are
        // also passed to ProofCodec.wipe.
        byte[] key = null;
        byte[] nonce = null;
        byte[] ciphertext = null;
        byte[] aad = null;
        byte[] plain;
        try {
            // The checks run in order. The input must be non-empty and at most 524288 bytes (512
            // KiB). Its SHA-256 hex must then equal expectedHash after that is lowercased. Any
            // failure here is code 19 "asset hash mismatch".
            if (array == null || array.length == 0 || array.length > 524288
                    || !expectedHash.toLowerCase(Locale.US).equals(ProofCodec.sha256Hex(array))) {
                throw new CodedException(19, "asset hash mismatch", null);
            }
            // JSON parsing only happens after the hash check, so bytes that fail the hash are
            // never parsed.
            JSONObject jsonObject = new JSONObject(new String(array, StandardCharsets.UTF_8));
            Iterator<String> keys = jsonObject.keys();
            // Counts every key and rejects any key outside the seven allowed names as soon as it
            // is seen.
            int n = 0;
            while (keys.hasNext()) {
                String s2 = keys.next();
                ++n;
                if (!"format".equals(s2) && !"releaseId".equals(s2) && !"assetGroup".equals(s2) && !"assetKeyId".equals(s2) && !"aadVersion".equals(s2) && !"nonce".equals(s2) && !"ciphertext".equals(s2)) {
                    throw new CodedException(19, "unexpected asset field", null);
                }
            }
            // getString and getInt throw JSONException for a missing or mistyped field. That
            // exception is wrapped by the Throwable catch as "asset decrypt failed", not reported
            // as a binding mismatch.
            String string = jsonObject.getString("releaseId");
            String string2 = jsonObject.getString("assetGroup");
            String string3 = jsonObject.getString("assetKeyId");
            int int1 = jsonObject.getInt("aadVersion");
            // Requiring exactly seven keys, together with the allowed-name check, means every
            // allowed field must be present. The format tag, release id, asset group and
            // aadVersion 1 are fixed, and the key id must equal the caller's assetKeyId.
            if (n != 7 || !"SIPRO-ASSET-A256GCM-V1".equals(jsonObject.getString("format")) || !string.equals("telrevia-prod-v740-74040-20261115-r5") || !string2.equals("siri_shader_v1") || !string3.equals(assetKeyId) || int1 != 1) {
                throw new CodedException(19, "asset binding mismatch", null);
            }
            nonce = ProofCodec.decodeBase64Url(jsonObject.getString("nonce"));
            ciphertext = ProofCodec.decodeBase64Url(jsonObject.getString("ciphertext"));
            // AES-GCM uses a 12-byte nonce here. The ciphertext must be longer than 16 bytes, so
            // at least one byte remains besides a 16-byte tag.
            if (nonce.length != 12 || ciphertext.length <= 16) {
                throw new CodedException(19, "asset layout invalid", null);
            }
            // The associated data is rebuilt from the validated fields, so decryption succeeds
            // only if the asset was sealed with the same version, release, group and key id.
            aad = ProofCodec.canonicalBytes(ProofCodec.buildAssetRequest(int1, string, string2, string3));
            key = keySource.getKey();
            plain = AesGcm.decrypt(key, nonce, aad, ciphertext);
        } catch (CodedException ex) {
            ProofCodec.wipe(key);
            ProofCodec.wipe(nonce);
            ProofCodec.wipe(ciphertext);
            ProofCodec.wipe(aad);
            throw ex;
        } catch (Throwable t) {
            CodedException failure = new CodedException(19, "asset decrypt failed", t);
            ProofCodec.wipe(key);
            ProofCodec.wipe(nonce);
            ProofCodec.wipe(ciphertext);
            ProofCodec.wipe(aad);
            throw failure;
        }
        // On success the key, nonce and ciphertext are zeroed and the associated data is wiped.
        // The plaintext is returned untouched, so wiping it is the caller's job.
        Arrays.fill(key, (byte) 0);
        Arrays.fill(nonce, (byte) 0);
        Arrays.fill(ciphertext, (byte) 0);
        ProofCodec.wipe(aad);
        return plain;
    }

    public static SharedPreferences membershipPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. The same preference file name is opened directly by
        // several methods below.
        return context.getApplicationContext().getSharedPreferences("cook_online_membership", 0);
    }

    /**
     * Sends one request through HttpClient.post with the given HTTP method, bearer token, JSON
     * content type and the two fixed limits, and returns the parsed body. The response is closed
     * on every path.
     */
    public static JSONObject requestJson(String method, String path, JSONObject body, String token)
            throws IOException, ApiException, JSONException {
        HttpResponse response = HttpClient.post("https://api.membership.example".concat(path), method, body, token,
                "application/json", 12000, 15000);
        JSONObject result;
        try {
            HttpBody responseBody = response.body;
            String text;
            // A missing or empty body becomes an empty JSONObject, so callers can use opt* lookups
            // on success responses without a content check.
            if (responseBody == null) {
                text = "";
            } else {
                text = responseBody.string();
            }
            if (text.isEmpty()) {
                result = new JSONObject();
            } else {
                result = new JSONObject(text);
            }
            // On a non-2xx status, ApiException carries the status, the body's "error" string (or
            // a fixed default message) and its "code" string (or ""). The body is parsed before
            // this check, so an error page that is not JSON fails with JSONException instead.
            if (!response.isSuccessful()) {
                throw new ApiException(response.code, result.optString("error", "\u670d\u52a1\u5668\u8bf7\u6c42\u5931\u8d25"),
                        result.optString("code", ""));
            }
        } catch (Throwable t) {
            // Closes the response before rethrowing. A failure while closing is attached as
            // suppressed, so the original error is not lost.
            try {
                response.close();
            } catch (Throwable closeError) {
                t.addSuppressed(closeError);
            }
            throw t;
        }
        response.close();
        return result;
    }

    // 令牌在请求期间被替换时，GET 请求重试一次
    public static JSONObject requestWithSession(Context context, String method, String path, JSONObject body)
            throws Exception {
        // At most two attempts are made. The token is re-read at the start of each, so a second
        // attempt uses whatever token is stored by then.
        for (int attempt = 0; attempt < 2; attempt++) {
            String token = getSessionToken(context);
            try {
                JSONObject response = requestJson(method, path, body, token);
                // Results are cached in AccountCache and returned only if the token used is still
                // the stored one. A response obtained with a replaced token is discarded.
                if (isCurrentToken(context, token)) {
                    AccountCache.store(context, token, path, response);
                    return response;
                }
                // A stale result is retried only for a GET on the first attempt. Any other method,
                // or a second stale result, throws StaleSessionException.
                if (attempt != 0 || !"GET".equalsIgnoreCase(method)) {
                    throw new StaleSessionException();
                }
            } catch (ApiException e) {
                // The API error came from a token that has since been replaced, so it is treated
                // as staleness and not as an auth failure.
                if (!isCurrentToken(context, token)) {
                    if (attempt != 0 || !"GET".equalsIgnoreCase(method)) {
                        throw new StaleSessionException();
                    }
                } else {
                    boolean handled;
                    // The token is checked again under the lock before
                    // DeviceIdentity.handleAuthError runs, so the error is only handled for the
                    // token that is still current.
                    synchronized (sessionLock) {
                        if (!isCurrentToken(context, token)) {
                            handled = false;
                        } else {
                            String errorCode = e.errorCode;
                            String message = e.getMessage();
                            handled = DeviceIdentity.handleAuthError(e.status, context, errorCode, message);
                        }
                    }
                    // A retry happens only for a handled 401 on a GET during the first attempt,
                    // and never for DEVICE_TAKEN_OVER. For example, a GET returning 401 on attempt
                    // 0 that the handler accepts loops again with a fresh token; a POST with the
                    // same error rethrows.
                    if (!handled || e.status != 401 || "DEVICE_TAKEN_OVER".equals(e.errorCode)
                            || !"GET".equalsIgnoreCase(method) || attempt > 0) {
                        throw e;
                    }
                }
            }
        }
        // Reached only when both attempts were stale GETs.
        throw new StaleSessionException();
    }

    /**
     * Looks up a view by its resource-entry name at run time and checks its class. Both a missing
     * id and a wrong or absent view fail with IllegalStateException.
     */
    public static View requireFaqView(View root, String name, Class type) {
        Context context = root.getContext();
        int identifier = context.getResources().getIdentifier(name, "id", context.getPackageName());
        // getIdentifier returns 0 when no id resource with that name exists in the app package.
        if (identifier == 0) {
            throw new IllegalStateException(StringFormatter.concat("Missing FAQ view id: ", name));
        }
        View view = root.findViewById(identifier);
        // isInstance is false for null, so a valid id whose view is not under root also lands
        // here.
        if (!type.isInstance(view)) {
            throw new IllegalStateException(StringFormatter.concat("Missing FAQ view: ", name));
        }
        return (View) type.cast(view);
    }

    /**
     * A null passes. Any other object must pass isFunctionOfArity for n, otherwise a
     * ClassCastException is thrown naming the object's class and the function type built from n.
     */
    public static void checkFunctionType(int n, final Object obj) {
        if (obj != null && !isFunctionOfArity(n, obj)) {
            final String orderName = StringFormatter.buildFunctionName(n, "kotlin.jvm.functions.Function");
            final String string = obj.getClass().getName() + " cannot be cast to " + orderName;
            final ClassCastException ex = new ClassCastException(string);
            // Preconditions.trimStackTrace is given this class's name, so the exception's stack
            // trace is adjusted relative to these helper frames.
            Preconditions.trimStackTrace(ex, AppSupport.class.getName());
            throw ex;
        }
    }

    /**
     * A header name must be non-empty and contain only '!' through '~'. Space, control characters,
     * DEL and non-ASCII are rejected; for "X Key", the space at index 1 fails.
     */
    public static void checkHeaderName(final String str) {
        if (str.length() <= 0) {
            throw new IllegalArgumentException("name is empty");
        }
        for (int length = str.length(), i = 0; i < length; ++i) {
            final char char1 = str.charAt(i);
            if ('!' > char1 || char1 >= '\u007f') {
                final String format = HexDigits.format("Unexpected char %#04x at %d in header name: %s", (int)char1, i, str);
                throw new IllegalArgumentException(format.toString());
            }
        }
    }

    /**
     * A header value may be empty. It may contain tab and printable ASCII from space through '~';
     * anything else throws on the first bad character.
     */
    public static void checkHeaderValue(final String s, final String str) {
        for (int length = s.length(), i = 0; i < length; ++i) {
            final char char1 = s.charAt(i);
            if (char1 == '\t' || (' ' <= char1 && char1 < '\u007f')) {
                continue;
            }
            String s2;
            // When HexDigits.isSensitiveName accepts the header name, the value is left out of the
            // message. Otherwise it is appended after ": ".
            if (HexDigits.isSensitiveName(str)) {
                s2 = "";
            }
            else {
                s2 = ": " + s;
            }
            final String string = HexDigits.format("Unexpected char %#04x at %d in %s value", (int) char1, i, str)  + s2;
            throw new IllegalArgumentException(string.toString());
        }
    }

    public static void clearCredentials(Context context) {
        // Removes the stored login fields and recovery data. The "token" key is not removed, so
        // the device session token survives this call.
        membershipPrefs(context)
                .edit()
                .remove("username")
                .remove("account")
                .remove("email")
                .remove("password")
                .remove("login_username")
                .remove("login_password")
                .remove("recovery_code")
                .remove("reset_token")
                .apply();
    }

    /**
     * Case-insensitive substring test that slides the needle over every start position. A null
     * haystack returns false, a null needle throws NullPointerException, and an empty needle
     * matches any non-null string because the zero-length region at index 0 matches.
     */
    public static boolean containsIgnoreCase(final String s, final String s2) {
        if (s == null) {
            return false;
        }
        int i = 0;
        while (s2.length() + i <= s.length()) {
            if (s.regionMatches(true, i, s2, 0, s2.length())) {
                return true;
            }
            ++i;
        }
        return false;
    }

    /**
     * Grows a collapsed view to its natural height, using the parent's width as the exact
     * measuring width.
     */
    public static void expandViewAnimated(View mView, AnimatorAttachListener mComponent) {
        int width = ((ViewGroup) mView.getParent()).getWidth();
        // A width of 0 or less means the parent has not been laid out yet. The expansion is
        // therefore handed to a deferred task posted on the component's container.
        if (width <= 0) {
            TaskDispatcher getAudioPermission = new TaskDispatcher(mView, 0, mComponent);
            // An earlier pending task is removed first, so repeated calls before layout leave only
            // one deferred expansion queued.
            if (mComponent.pendingRunnable != null) {
                mComponent.container.removeCallbacks(mComponent.pendingRunnable);
            }
            mComponent.pendingRunnable = new DeferredViewTask(mComponent, 24, getAudioPermission);
            mComponent.container.post(mComponent.pendingRunnable);
            return;
        }
        // The height is measured with the width fixed and the height unconstrained, which gives
        // the full content height used as the animation target.
        mView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] iArr = new int[]{0, mView.getMeasuredHeight()};
        ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
        // The height is set to 0 before the view is made visible, so it appears collapsed.
        // HeightAnimListener then grows it from 0 to the measured height over 300 ms.
        layoutParams.height = 0;
        mView.setLayoutParams(layoutParams);
        mView.setVisibility(View.VISIBLE);
        ValueAnimator ofInt = ValueAnimator.ofInt(iArr);
        ofInt.setDuration(300);
        ofInt.addUpdateListener(new HeightAnimListener(mView, 2));
        mComponent.startAnimation(ofInt);
    }

    public static boolean isNotifServiceEnabled(Context context) {
        // Accepts the listener service under either of two class names: one fixed name, or the
        // same service path under this app's package name.
        return AppSupport.isServiceEnabled(context, "enabled_notification_listeners", "com.zentenix.notchscreenview.service.FloatingNotifService") || AppSupport.isServiceEnabled(context, "enabled_notification_listeners", context.getPackageName() + ".service.FloatingNotifService");
    }

    public static boolean isAccessibilityEnabled(Context context) {
        return AppSupport.isServiceEnabled(context, "enabled_accessibility_services", "com.zentenix.notchscreenview.service.MyAccesibilityService");
    }

    /**
     * Reports true only if the service is installed and enabled in this package, and its flattened
     * component name appears in the colon-separated secure setting named by key.
     */
    public static boolean isServiceEnabled(Context c, String key, String className) {
        ComponentName ourComp = new ComponentName(c.getPackageName(), className);
        try {
            // 检查服务是否为有效已安装组件
            ServiceInfo info = c.getPackageManager().getServiceInfo(ourComp, 0);
            // The service itself or its application may be disabled in the package manager. Either
            // one makes the result false even if the setting still lists it.
            if (!info.enabled || !info.applicationInfo.enabled) {
                return false; // 未启用
            }
            // 检查系统设置中是否包含此服务
            String flattened = Settings.Secure.getString(c.getContentResolver(), key);
            // A null setting means nothing is listed.
            if (flattened == null) return false;
            // Each entry is parsed back into a ComponentName, so both the full and the short class
            // forms of the flattened name compare equal to ourComp.
            for (String entry : flattened.split(":")) {
                if (ourComp.equals(ComponentName.unflattenFromString(entry))) return true;
            }
        } catch (PackageManager.NameNotFoundException | SecurityException ignored) {}
        return false;
    }

    // 判断通知是否来自正在录屏的应用
    public static boolean isScreenRecordingNotification(StatusBarNotification sbn) {
        // Rejects notifications with any bit of 0x600 set in their flags. A missing channel id is
        // treated as "" so the substring tests below work.
        Notification notification = sbn.getNotification();
        if (notification == null || (notification.flags & 0x600) != 0) {
            return false;
        }
        String packageName = sbn.getPackageName();
        String channelId = notification.getChannelId();
        if (channelId == null) {
            channelId = "";
        }
        // One package that also has a completion channel in SCREEN_RECORDER_DONE_CHANNELS returns
        // true for any channel except that completion channel, skipping every other test.
        if ("com.oplus.screenrecorder".equals(packageName) && !"complete_record_chanel_id".equals(channelId)) {
            return true;
        }
        // The package counts as known when it matches a row of SCREEN_RECORDER_CHANNELS, ignoring
        // case.
        boolean knownPackage = false;
        for (String[] entry : SCREEN_RECORDER_CHANNELS) {
            if (entry[0].equalsIgnoreCase(packageName)) {
                knownPackage = true;
                break;
            }
        }
        // A screen keyword counts only if the channel does not also contain
        // "alertwindownotification".
        boolean keywordMatch = false;
        for (String keyword : SCREEN_RECORDER_KEYWORDS) {
            if ((containsIgnoreCase(packageName, keyword) || containsIgnoreCase(channelId, keyword))
                    && !containsIgnoreCase(channelId, "alertwindownotification")) {
                keywordMatch = true;
                break;
            }
        }
        // An audio keyword anywhere in the package or channel marks the notification as
        // audio-like.
        boolean audioMatch = false;
        for (String keyword : AUDIO_RECORDER_KEYWORDS) {
            if (containsIgnoreCase(packageName, keyword) || containsIgnoreCase(channelId, keyword)) {
                audioMatch = true;
                break;
            }
        }
        // The gate: a known package always passes. An unknown package passes only with a screen
        // keyword and no audio keyword. For example, "x.voicerecorder" with channel "recorder"
        // hits "recorder" but also "voice", so it returns false here.
        if (!knownPackage && (!keywordMatch || audioMatch)) {
            return false;
        }
        // Only the first row whose package equals exactly is consulted. If its channel substring
        // is absent, the loop breaks and falls through to the keyword scan.
        for (String[] entry : SCREEN_RECORDER_CHANNELS) {
            if (!entry[0].equals(packageName)) {
                continue;
            }
            if (containsIgnoreCase(channelId, entry[1])) {
                return true;
            }
            break;
        }
        // This scan looks at the channel only. A package that passed the gate by package-name
        // keyword alone, for example "a.screenrecorder" with channel "main", finds no match here
        // and returns false.
        for (String keyword : SCREEN_RECORDER_KEYWORDS) {
            if (containsIgnoreCase(channelId, keyword)) {
                if (containsIgnoreCase(channelId, "alertwindownotification")) {
                    return false;
                }
                // Even with a channel keyword match, an audio keyword in the package name rejects
                // the notification.
                for (String audioKeyword : AUDIO_RECORDER_KEYWORDS) {
                    if (containsIgnoreCase(packageName, audioKeyword)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    // 判断通知是否来自录音应用
    public static boolean isAudioRecordingNotification(StatusBarNotification sbn) {
        // Unlike the screen test, there is no flags filter. A null channel id becomes "".
        Notification notification = sbn.getNotification();
        if (notification == null) {
            return false;
        }
        String packageName = sbn.getPackageName();
        String channelId = notification.getChannelId();
        if (channelId == null) {
            channelId = "";
        }
        // Every row whose package matches, ignoring case, is tried; each '|' alternative is a
        // substring test on the channel. Limit -1 keeps empty trailing alternatives, and any such
        // empty alternative would match every channel.
        for (String[] entry : AUDIO_RECORDER_CHANNELS) {
            if (entry[0].equalsIgnoreCase(packageName)) {
                for (String channel : entry[1].split("\\|", -1)) {
                    if (containsIgnoreCase(channelId, channel)) {
                        return true;
                    }
                }
            }
        }
        // For unlisted packages, the same keyword must appear in both the package and the channel.
        // For example, package "a.audiorecorder" with channel "audiorecorder_main" matches, but
        // with channel "default" it does not.
        String[] keywords = {"soundrecorder", "audiorecorder", "voicerecorderai", "voicerecorder", "audioeditor"};
        for (String keyword : keywords) {
            if (containsIgnoreCase(packageName, keyword) && containsIgnoreCase(channelId, keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The mode is read from preferences once and then cached in the volatile field. Only a stored
     * 1 maps to 1. Before Android 13 (no liquid glass) or without a context, 0 is returned and nothing is cached.
     */
    public static int getNavigationEffectMode(Context context) {
        if (ViewEffectUtils.isTiramisuOrLater() && context != null) {
            Integer mode = navigationEffectMode;
            if (mode == null) {
                mode = context.getApplicationContext().getSharedPreferences("cook_navigation_visual_mode", 0)
                        .getInt("root_navigation_effect_v1", 0) == 1 ? 1 : 0;
                // Once cached, later preference changes are not re-read here while the field stays
                // non-null.
                navigationEffectMode = mode;
            }
            return mode;
        }
        return 0;
    }

    // 令牌或会话代数在请求期间变化时重试一次
    public static JSONObject fetchAccount(Context context, boolean retried, long generation) throws Exception {
        // The token is read under the lock. startedAt comes from Preconditions.nextSequence and is
        // passed to the membership-apply calls, so they can judge whether this response is still
        // current.
        String token = getSessionToken(context);
        long startedAt = Preconditions.nextSequence();
        try {
            JSONObject account = requestJson("GET", "/api/v1/account", null, token);
            // A non-zero generation ties the call to Membership.requestCounter. If the counter has
            // moved on since the caller captured it, the result is dropped, and no retry is made.
            if (generation > 0L && generation != Membership.requestCounter.get()) {
                throw new StaleSessionException();
            }
            if (isCurrentToken(context, token)) {
                JSONObject membership = account.optJSONObject("membership");
                JSONObject user = account.optJSONObject("user");
                boolean wechatLinked = user != null && user.optBoolean("wechatLinked", false);
                boolean stale;
                // The token and generation are checked again under the lock, then membership is
                // applied in the same critical section, so no other locked block here can run
                // between the check and the write.
                synchronized (sessionLock) {
                    stale = !isCurrentToken(context, token)
                            || (generation > 0L && generation != Membership.requestCounter.get());
                    if (!stale) {
                        boolean applied;
                        // A response without a membership object clears membership through
                        // applyEmptyMembership. Either apply call can refuse, which is treated as
                        // stale.
                        if (membership == null) {
                            applied = Preconditions.applyEmptyMembership(startedAt);
                        } else {
                            applied = Preconditions.applyMembershipIfCurrent(context, membership, startedAt);
                        }
                        stale = !applied;
                        if (applied) {
                            AtomicLong linkVersion = ActivityStack.requestCounter;
                            // The linked flag is stored together with a verification timestamp
                            // when true. When false, the timestamp is removed, so a stale
                            // timestamp never outlives an unlinked state.
                            if (context != null) {
                                SharedPreferences.Editor editor = context.getApplicationContext()
                                        .getSharedPreferences("cook_online_membership", 0).edit()
                                        .putBoolean("wechat_linked", wechatLinked);
                                if (wechatLinked) {
                                    editor.putLong("wechat_linked_verified_at", System.currentTimeMillis());
                                } else {
                                    editor.remove("wechat_linked_verified_at");
                                }
                                editor.apply();
                            }
                            // The avatar URL is saved with the linked flag; a missing user saves
                            // "".
                            AvatarCache.saveWechatAvatarUrl(context, user == null ? "" : user.optString("avatarUrl", ""), wechatLinked);
                        }
                    }
                }
                // A stale outcome throws if the generation moved. Otherwise it retries once by
                // recursion with retried=true, and a second stale outcome throws
                // StaleSessionException.
                if (stale) {
                    if (generation > 0L && generation != Membership.requestCounter.get()) {
                        throw new StaleSessionException();
                    }
                    if (retried) {
                        throw new StaleSessionException();
                    }
                    return fetchAccount(context, true, generation);
                }
                return account;
            }
            // The token was replaced during the request, so nothing was applied. The call retries
            // once with the newly stored token.
            if (retried) {
                throw new StaleSessionException();
            }
            return fetchAccount(context, true, generation);
        } catch (ApiException e) {
            // An API error caused by a token that has been replaced is retried like a stale
            // result, not handled as an auth failure.
            if (!isCurrentToken(context, token)) {
                if (retried) {
                    throw new StaleSessionException();
                }
                return fetchAccount(context, true, generation);
            }
            boolean handled;
            synchronized (sessionLock) {
                if (!isCurrentToken(context, token)) {
                    handled = false;
                } else {
                    String errorCode = e.errorCode;
                    String message = e.getMessage();
                    handled = DeviceIdentity.handleAuthError(e.status, context, errorCode, message);
                }
            }
            // Only a handled 401 that is not DEVICE_TAKEN_OVER is retried, and only once. Every
            // other error is rethrown unchanged.
            if (!handled || e.status != 401 || retried || "DEVICE_TAKEN_OVER".equals(e.errorCode)) {
                throw e;
            }
            return fetchAccount(context, true, generation);
        }
    }

    /**
     * Adds a one-line hint TextView to the group with the given pixel text size and relative
     * padding.
     */
    public static void addRecentsLockHint(ViewGroup group, float textSizePx, int start, int top, int end, int bottom) {
        // The tag marks the hint, so calling this again on the same group adds nothing.
        TextView existing = group.findViewWithTag("cook_recents_lock_hint");
        if (existing != null) {
            return;
        }
        TextView hint = new TextView(group.getContext());
        hint.setTag("cook_recents_lock_hint");
        hint.setText("\u63d0\u793a\uff1a\u90e8\u5206\u624b\u673a\u5212\u6389\u6700\u8fd1\u4efb\u52a1\u4f1a\u5173\u95ed\u8d85\u7ea7\u5c9b\u3002\u53ef\u5728\u6700\u8fd1\u4efb\u52a1\u91cc\u957f\u6309\u6216\u4e0b\u62c9\u8d85\u7ea7\u5c9bPro\u5361\u7247\uff0c\u9009\u62e9\u201c\u9501\u5b9a\u201d\u3002");
        hint.setTextColor(-7434605);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so textSizePx is used as raw pixels.
        hint.setTextSize(0, textSizePx);
        hint.setPaddingRelative(start, top, end, bottom);
        // Full width (-1, MATCH_PARENT) and content height (-2, WRAP_CONTENT).
        group.addView(hint, new ViewGroup.LayoutParams(-1, -2));
    }

    public static JSONObject buildDeviceInfo(Context context) throws JSONException {
        JSONObject info = new JSONObject();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // deviceName joins manufacturer and model with a space. The version fields come from
        // Membership.
        return info.put("deviceName", manufacturer + " " + model).put("deviceModel", model).put("deviceBrand", Build.BRAND)
                .put("osName", "Android").put("osVersion", Build.VERSION.RELEASE)
                .put("appVersionName", Membership.getVersionName(context))
                .put("appVersionCode", Membership.getVersionCode(context));
    }

    /**
     * Serialises token lookup and creation, so concurrent callers see one bootstrap and do not
     * each create a session.
     */
    public static String getSessionToken(Context context) throws Exception {
        synchronized (sessionLock) {
            return ensureSessionToken(context);
        }
    }

    // 旧设备身份先向服务端迁移；没有可用令牌时重新创建设备会话
    public static String ensureSessionToken(Context context) throws Exception {
        // Every online call goes through here, so an install that fails
        // CallLabels.isOfficialSignature cannot obtain or use a token.
        if (!CallLabels.isOfficialSignature(context)) {
            throw new SecurityException("\u975e\u5b98\u65b9\u5b89\u88c5\u5305\u4e0d\u80fd\u4f7f\u7528\u5728\u7ebf\u8d26\u53f7\u4e0e\u4f1a\u5458\u670d\u52a1");
        }
        SharedPreferences preferences = membershipPrefs(context);
        String deviceId = DeviceIdentity.getDeviceId(context);
        String token = preferences.getString("token", "");
        // The migration branch runs only when a token exists, the stored identity is a legacy one
        // and the migrated flag is still false.
        if (!token.isEmpty()) {
            SharedPreferences sharedPreferences = context.getApplicationContext()
                    .getSharedPreferences("cook_online_membership", 0);
            if (DeviceIdentity.isLegacyIdentity(DeviceIdentity.readIdentityState(context.getApplicationContext()))
                    && !sharedPreferences.getString("token", "").isEmpty()
                    && !sharedPreferences.getBoolean("device_identity_server_migrated", false)) {
                JSONObject body = buildDeviceInfo(context).put("newDeviceId", deviceId);
                try {
                    long startedAt = Preconditions.nextSequence();
                    // Tells the server about the new device id using the old token. On success the
                    // flags are set so migration is not attempted again, and any returned
                    // membership is applied with this call's sequence number.
                    JSONObject response = requestJson("POST", "/api/v1/app/device-identity/migrate", body, token);
                    DeviceIdentity.prefs(context).edit().putBoolean("device_identity_server_migrated", true)
                            .putBoolean("identity_relogin_required", false).apply();
                    JSONObject membership = response.optJSONObject("membership");
                    if (membership != null) {
                        Preconditions.applyMembershipIfCurrent(context, membership, startedAt);
                    }
                } catch (ApiException e) {
                    // A 429 keeps the current token and returns it without migrating, so migration
                    // is attempted again on a later call. An error that handleAuthError accepts
                    // for the still-current token drops the token and falls through to bootstrap.
                    // Other errors are rethrown.
                    boolean current = isCurrentToken(context, token);
                    int status = e.status;
                    if (!current || !DeviceIdentity.handleAuthError(status, context, e.errorCode, e.getMessage())) {
                        if (status != 429) {
                            throw e;
                        }
                        return token;
                    }
                    token = "";
                }
            }
        }
        if (!token.isEmpty()) {
            return token;
        }
        // The bootstrap request is the device id merged with every buildDeviceInfo field.
        JSONObject request = new JSONObject().put("deviceId", deviceId);
        JSONObject deviceInfo = buildDeviceInfo(context);
        Iterator<String> keys = deviceInfo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            request.put(key, deviceInfo.opt(key));
        }
        long startedAt = Preconditions.nextSequence();
        // Bootstrap sends an empty token. The response must contain a non-empty token, otherwise
        // an exception is thrown.
        JSONObject response = requestJson("POST", "/api/v1/app/bootstrap", request, "");
        String newToken = response.optString("token", "");
        if (newToken.isEmpty()) {
            throw new Exception("\u8bbe\u5907\u4f1a\u8bdd\u521b\u5efa\u5931\u8d25");
        }
        // The token is written with a tracked commit; if it cannot be saved, the call fails rather
        // than return a token that would not survive.
        if (!EditorCommit.commitTracked(preferences.edit().putString("token", newToken))) {
            throw new Exception("\u8bbe\u5907\u4f1a\u8bdd\u4fdd\u5b58\u5931\u8d25");
        }
        // A fresh session counts as migrated, so the legacy migration branch is skipped on later
        // calls.
        DeviceIdentity.prefs(context).edit().putBoolean("device_identity_server_migrated", true)
                .putBoolean("identity_relogin_required", false).apply();
        JSONObject membership = response.optJSONObject("membership");
        if (membership != null) {
            Preconditions.applyMembershipIfCurrent(context, membership, startedAt);
        }
        return newToken;
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    /**
     * An empty token is never current. A null context is also false, which sends the callers above
     * down their stale paths.
     */
    public static boolean isCurrentToken(Context context, String token) {
        return context != null && !token.isEmpty() && token.equals(context.getApplicationContext()
                .getSharedPreferences("cook_online_membership", 0).getString("token", ""));
    }

    /**
     * When the context leads to an Activity, ThemeManager decides. Otherwise the night bits of the
     * resource configuration's uiMode are used.
     */
    public static boolean isDarkMode(Context context) {
        Activity findActivity = SiriSettings.findActivity(context);
        if (findActivity != null) {
            return ThemeManager.isDarkMode(findActivity);
        }
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel. For example, 3 dp at density 2.75 is 8.25, which becomes 8.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static TextView createTextView(final Activity context, String text, final float textSize, final boolean b) {
        TextView textView = new TextView(context);
        textView.setText(text);
        // setTextSize(float) takes scaled pixels (sp).
        textView.setTextSize(textSize);

        // 文字颜色随暗黑模式自适应
        boolean darkMode = isDarkMode(context);
        // Near-white text in dark mode and near-black text otherwise.
        textView.setTextColor(darkMode ? Color.rgb(245, 245, 247) : Color.rgb(30, 30, 34));

        if (b) {textView.setTypeface(Typeface.DEFAULT_BOLD);}

        return textView;
    }

    public static TextView createSegmentTab(final Activity activity, final String text) {
        // An 11 sp bold label, centred (gravity 17 is CENTER) and clickable.
        final TextView textView = createTextView(activity, text, 11.0f, true);
        textView.setGravity(17);
        textView.setClickable(true);
        // Width 0 with weight 1 shares the row equally among tabs; height -1 fills the parent. The
        // 3 dp side margins separate neighbouring tabs.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1, 1.0f);
        final int dpToPx = dpToPx((Context) activity, 3);
        layoutParams.setMargins(dpToPx, 0, dpToPx, 0);
        textView.setLayoutParams((ViewGroup.LayoutParams) layoutParams);
        return textView;
    }

    public static boolean isFiniteFloat(final float n) {
        // True only for ordinary numbers; NaN and both infinities are excluded. Used to guard path
        // geometry.
        return !Float.isNaN(n) && !Float.isInfinite(n);
    }

    public static float lerp(final float n, final float n2, final float n3) {
        // Passes the arguments to EnumNames.scaleValue in the order (n2, n, n3, n), with n as both
        // the first and last arguments.
        return EnumNames.scaleValue(n2, n, n3, n);
    }

    public static float smoothStep(final float a) {
        // The input is clamped to 0..1 before StringFormatter.cubicHermite is applied, so NaN-free
        // inputs outside that range give the endpoint results.
        final float max = Math.max(0.0f, Math.min(1.0f, a));
        return StringFormatter.cubicHermite(max, 2.0f, 3.0f, max * max);
    }

    /**
     * Adds a closed rounded rectangle whose corners blend into the edges with cubic curves. It
     * falls back to an ordinary round rect when smoothing or radius is zero. Empty or non-finite
     * rectangles add nothing.
     */
    public static void addSmoothRoundRect(final Path path, final RectF rectF, final float n, final float n2) {
        if (rectF.width() <= 0.0f || rectF.height() <= 0.0f || !isFiniteFloat(rectF.width()) || !isFiniteFloat(rectF.height()) || !isFiniteFloat(rectF.left) || !isFiniteFloat(rectF.top) || !isFiniteFloat(rectF.right) || !isFiniteFloat(rectF.bottom)) {
            return;
        }

        float radius = 0;
        if (isFiniteFloat(n)) {
            // The radius is clamped to half the shorter side, and a non-finite radius becomes 0.
            // For example, 200×100 with n=80 gives a radius of 50.
            radius = Math.max(0.0f, Math.min(n, Math.min(rectF.width(), rectF.height()) / 2.0f));
        }

        // 曲率平滑度，0=普通圆角
        float as = 0;
        if (isFiniteFloat(n2)) {
            final float smoothing = Math.max(0.0f, Math.min(1.0f, n2));
            as = 0.60f * smoothing; // 0..0.60
        }
        // Zero radius or zero smoothing means a plain rounded rect, which also covers a
        // zero-radius rectangle.
        if (radius <= 0.0f || as == 0f) {
            path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
            return;
        }

        // 平滑系数按尺寸夹紧
        final float asx = Math.min(as, Math.max(0.0f, rectF.width() / (2.0f * radius) - 1.0f));
        // The smoothing on each axis is capped by the straight edge left beyond the two arcs. For
        // 200×100 with radius 40 and full smoothing 0.6: x gets min(0.6, 200/80−1=1.5)=0.6 and y
        // gets min(0.6, 100/80−1=0.25)=0.25. Values below 0.0001 are treated as 0.
        final float asy = Math.min(as, Math.max(0.0f, rectF.height() / (2.0f * radius) - 1.0f));
        final float qx = asx < 0.0001f ? 0.0f : asx;
        final float qy = asy < 0.0001f ? 0.0f : asy;
        if (qx == 0.0f && qy == 0.0f) {
            path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
            return;
        }

        // Starts on the top edge where the first transition curve begins. In the 200×100 example
        // this is x = 200 − 40×1.6 = 136, measured from the left edge.
        path.moveTo(rectF.right - radius * (1.0f + qx), rectF.top);
        addCorner(path, rectF.right - radius, rectF.top + radius, radius, qx, qy, 0);

        path.lineTo(rectF.right, rectF.bottom - radius * (1.0f + qy));
        // Corners go clockwise from top-right. For the odd corners the entry edge is vertical, so
        // the x and y smoothing values are swapped.
        addCorner(path, rectF.right - radius, rectF.bottom - radius, radius, qy, qx, 1);

        path.lineTo(rectF.left + radius * (1.0f + qx), rectF.bottom);
        addCorner(path, rectF.left + radius, rectF.bottom - radius, radius, qx, qy, 2);

        path.lineTo(rectF.left, rectF.top + radius * (1.0f + qy));
        addCorner(path, rectF.left + radius, rectF.top + radius, radius, qy, qx, 3);

        path.close();
    }

    /**
     * Draws one corner in its local frame: an optional entry curve, a trimmed arc, then an
     * optional exit curve. Each curve covers 45×smoothing degrees of the quarter circle.
     */
    public static void addCorner(final Path path, float cx, float cy, float r,
                                  float as, float asPerp, int corner) {
        // 圆弧两端各接一段三次贝塞尔过渡
        double angleAlpha = as * Math.PI / 4.0;
        double angleBeta = asPerp * Math.PI / 4.0;
        // The entry curve leads from the straight edge onto the arc. Its control points come from
        // the sine, cosine and half-angle tangent of the trimmed angle.
        if (as > 0) {
            double sinA = Math.sin(angleAlpha);
            double cosA = Math.cos(angleAlpha);
            double tanHalf = Math.tan(angleAlpha / 2.0);
            double radius = r;
            float sx = (float) (radius * sinA);
            float negR = -r;
            float d = (float) (sx - (float) (radius * tanHalf) * cosA);
            addCornerCurve(path, cx, cy, corner, d - (float) (radius * 1.5 * tanHalf * tanHalf / sinA), negR, d, negR,
                    sx, (float) (negR * cosA));
        }
        // The start angle is shifted past the entry curve and the sweep shrinks by both trims. For
        // corner 0 with as=0.6 and asPerp=0.25, the arc starts at −63° and sweeps 51.75°.
        // forceMoveTo=false joins the arc to the current point with a line.
        path.arcTo(cx - r, cy - r, cx + r, cy + r,
                90f * corner - 90f + 45f * as,
                90f - 45f * (as + asPerp), false);
        // The exit curve mirrors the entry using the perpendicular smoothing and ends on the next
        // edge.
        if (asPerp > 0) {
            double sinB = Math.sin(angleBeta);
            double cosB = Math.cos(angleBeta);
            double tanHalfB = Math.tan(angleBeta / 2.0);
            double radius = r;
            float d = (float) ((float) (radius * tanHalfB) * cosB + -r * sinB);
            addCornerCurve(path, cx, cy, corner, r, d, r, d + (float) (radius * 1.5 * tanHalfB * tanHalfB / sinB),
                    r, r * asPerp);
        }
    }

    public static void addCornerCurve(Path path, float cx, float cy, int corner,
                                       float px1, float py1, float px2, float py2,
                                       float px3, float py3) {
        // 把角局部坐标系映射回全局 (旋转 90*corner 度)
        switch (corner) {
            // Each case rotates the local point (x, y) by a quarter turn per corner in screen
            // coordinates: corner 1 maps it to (−y, x), corner 2 to (−x, −y), and corner 3 to (y,
            // −x).
            case 0:
                path.cubicTo(cx + px1, cy + py1, cx + px2, cy + py2, cx + px3, cy + py3);
                break;
            case 1:
                path.cubicTo(cx - py1, cy + px1, cx - py2, cy + px2, cx - py3, cy + px3);
                break;
            case 2:
                path.cubicTo(cx - px1, cy - py1, cx - px2, cy - py2, cx - px3, cy - py3);
                break;
            default:
                path.cubicTo(cx + py1, cy - px1, cx + py2, cy - px2, cx + py3, cy - px3);
                break;
        }
    }

    /**
     * Styles a pill-shaped chip. The selected state uses a solid blue fill with white text;
     * unselected chips get a translucent fill and a text colour chosen by dark mode.
     */
    public static void styleChip(final Context context, final TextView textView, final boolean b) {
        final boolean darkMode = isDarkMode(context);
        final GradientDrawable gradientDrawable = new GradientDrawable();
        // The corner radius is half of 52 dp in pixels. A chip up to 52 dp tall is therefore fully
        // rounded at its ends.
        gradientDrawable.setCornerRadius(dpToPx(context,52) * 0.5f);
        int n;
        if (b) {
            n = Color.rgb(10, 132, 255);
        } else if (darkMode) {
            n = Color.argb(52, 255, 255, 255);
        } else {
            n = Color.argb(28, 105, 105, 112);
        }
        gradientDrawable.setColor(n);
        int textColor;
        if (b) {
             textColor = Color.rgb(255, 255, 255);
        } else if (darkMode){
            textColor = Color.rgb(232, 232, 236);
        } else {
            textColor = Color.rgb(62, 62, 68);
        }
        textView.setTextColor(textColor);
        textView.setBackground(gradientDrawable);
        textView.setSelected(b);
    }

    public static void tintDrawable(final Drawable drawable, final int n) {
        DrawableCompat.setTint(drawable, n);
    }

    public static void tintDrawableList(final Drawable drawable, final ColorStateList list) {
        DrawableCompat.setTintList(drawable, list);
    }

    public static void setDrawableTintMode(final Drawable drawable, final PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(drawable, tintMode);
    }

    /**
     * Returns 0 when both the permission and its app op allow access, -1 when the permission is
     * not granted or no package is found for the uid, and -2 when the app op refuses.
     */
    public static int checkAppOp(Context context, String permission) {
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        // -1 is PackageManager.PERMISSION_DENIED, so the op is not consulted.
        if (context.checkPermission(permission, pid, uid) == -1) {
            return -1;
        }
        String op = AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no app op is decided by the permission check alone.
        if (op != null) {
            if (packageName == null) {
                String[] packages = context.getPackageManager().getPackagesForUid(uid);
                if (packages == null || packages.length <= 0) {
                    return -1;
                }
                packageName = packages[0];
            }
            int ownUid = android.os.Process.myUid();
            String ownPackage = context.getPackageName();
            int result;
            // For this app's own uid and package on API 29 and later, the op is checked for the
            // calling uid and then for this uid with the op package name; the check itself records
            // nothing. Other cases note a proxy op through AppOpsManagerCompat.
            if (ownUid == uid && Objects.equals(ownPackage, packageName)) {
                if (Build.VERSION.SDK_INT >= 29) {
                    AppOpsManager manager = context.getSystemService(AppOpsManager.class);
                    result = manager.checkOpNoThrow(op, Binder.getCallingUid(), packageName);
                    if (result == 0) {
                        result = manager.checkOpNoThrow(op, uid, context.getOpPackageName());
                    }
                } else {
                    result = AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName);
                }
            } else {
                result = AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName);
            }
            // Any mode other than 0 (MODE_ALLOWED), including ignored or default, is reported as
            // -2.
            if (result != 0) {
                return -2;
            }
        }
        return 0;
    }

    public static boolean resolveBooleanAttr(int attrId, Context context, boolean defaultValue) {
        // Returns the theme attribute only when it resolves to a boolean. An unresolved attribute
        // or one of another type yields defaultValue.
        TypedValue typedValue = resolveThemeAttr(context, attrId);

        // 判断是否是布尔类型（type == TYPE_INT_BOOLEAN）
        if (typedValue != null && typedValue.type == TypedValue.TYPE_INT_BOOLEAN) {
            return typedValue.data != 0;
        }
        return defaultValue;
    }

    public static TypedValue requireThemeAttr(Context context,int resId,String componentName) {
        TypedValue typedValue = resolveThemeAttr(context, resId);
        // An unset attribute fails with a message naming the component and the attribute's
        // resource name.
        if (typedValue == null) {
            throw new IllegalArgumentException(
                    String.format(
                            "%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in "
                                    + "your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                            componentName, context.getResources().getResourceName(resId)));
        }
        return typedValue;
    }

    public static TypedValue resolveThemeAttr(Context context,int resId) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs=true follows references to the final value, and null means the theme lacks
        // the attribute.
        return context.getTheme().resolveAttribute(resId, typedValue, true) ? typedValue : null;
    }

    public static int getWindowY(final View view) {
        final int[] array = new int[2];
        // A null view yields 0.
        if (view == null) {
            return 0;
        }
        if (view.getLayoutParams() instanceof WindowManager.LayoutParams) {
            final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
            // For a window with TOP vertical gravity (mask 112, value 0x30), the layout y is
            // returned without asking the screen. Otherwise the on-screen location is used.
            if ((layoutParams.gravity & 112) == 0x30){ return layoutParams.y;}
        }
        view.getLocationOnScreen(array);
        return array[1];
    }

    public static int getWindowX(final View view) {
        final int[] array = new int[2];
        if (view == null) {
            return 0;
        }
        if (view.getLayoutParams() instanceof WindowManager.LayoutParams) {
            final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
            // A width of 0 or less (for example WRAP_CONTENT) is replaced by the measured view
            // width.
            int width = layoutParams.width;
            if (width <= 0) {
                width = view.getWidth();
            }
            final Display display = view.getDisplay();
            int x;
            if (display == null) {
                x = 0;
            }
            else {
                final Point point = new Point();
                display.getRealSize(point);
                x = point.x;
            }
            final int gravity = layoutParams.gravity;
            final int n2 = gravity & 0x7;
            // Only absolute gravity is handled; the relative flag 0x800000 skips to the on-screen
            // location. Horizontally centred windows return (screen − width)/2 + x; for example,
            // 1080, 400 and x=10 give 350. Left gravity returns x.
            if (x > 0 && width > 0 && (gravity & 0x800000) == 0x0) {
                if (n2 == 1) {
                    return (x - width) / 2 + layoutParams.x;
                }
                if (n2 == 3) {

                    return layoutParams.x;
                }
            }
        }
        view.getLocationOnScreen(array);
        return array[0];
    }

    /**
     * The arity comes from Prioritized.getOrder(). Otherwise ValueSupplier4 counts as 0,
     * ObjectConverter as 1 and FoldOperation as 2, with -1 for anything else. The object must also
     * be a BaseListener.
     */
    public static boolean isFunctionOfArity(final int n, final Object o) {
        return o instanceof BaseListener && ((o instanceof Prioritized) ? ((Prioritized) o).getOrder()
                : ((o instanceof ValueSupplier4) ? 0 : ((o instanceof ObjectConverter) ? 1
                : ((o instanceof FoldOperation) ? 2 : -1)))) == n;
    }

    /**
     * Callbacks left to subclasses; no method in this class calls them.
     */
    public abstract void onError(final Throwable p0);

    public abstract void onStatus(final int p0);

    public abstract void onTypeface(final Typeface p0, final boolean p1);

    public abstract void onEvent(final NotchSettings p0);

    public void setViewAlpha(View view, float alpha) {
        // Tries the transition-alpha API once per process. After a NoSuchMethodError the flag
        // stays false and only View.setAlpha is used.
        if (transitionAlphaAvailable) {
            try {
                TransitionAlphaApi.set(view, alpha);
                return;
            } catch (NoSuchMethodError e) {
                transitionAlphaAvailable = false;
            }
        }
        view.setAlpha(alpha);
    }

    public void setViewFlags(View view, int flags) {
        // The reflective lookup happens on the first call. If the field is absent, the call logs
        // and becomes a no-op from then on.
        if (!viewFlagsFieldFetched) {
            try {
                (AppSupport.viewFlagsField = View.class.getDeclaredField("mViewFlags")).setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.i("ViewUtilsApi19", "fetchViewFlagsField: ");
            }
            viewFlagsFieldFetched = true;
        }
        Field field = AppSupport.viewFlagsField;
        if (field != null) {
            try {
                // Because & binds tighter than |, this is flags | (current & ~0xc). For example,
                // current 0x1004 with flags 0x8 gives 0x1008. Access failures are ignored, leaving
                // the view unchanged.
                int current = field.getInt(view);
                // 只替换可见性位（0xc），保留其它标志
                AppSupport.viewFlagsField.setInt(view, flags | current & ~0xc);
            } catch (IllegalAccessException e) {}
        }
    }

    public float getViewAlpha(View view) {
        // Shares the same flag as setViewAlpha, so a failure in either method switches both to the
        // plain View alpha calls.
        if (transitionAlphaAvailable) {
            try {
                return TransitionAlphaApi.get(view);
            } catch (NoSuchMethodError e) {
                transitionAlphaAvailable = false;
            }
        }
        return view.getAlpha();
    }

}
