/*
 * Plays a summon sound whose version, volume level and on/off switch come from shared preferences.
 * State is static: one SoundPool with a single loaded sample, its version, a loaded flag, the last
 * stream id and a fallback MediaPlayer. playSummonSound and onSummonRequested set up or reuse the
 * pool under lifecycleLock, play when the sample is loaded, and otherwise mark a pending play and
 * post a delayed event tagged with the current generation. generation rises on every new load and
 * on release. When the pool cannot be built or refuses to play, a MediaPlayer plays the same raw
 * resource.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Plays the summon sound selected in the "cook_siri_ai" preferences through a
 * SoundPool, falling back to a MediaPlayer when the pool cannot play it.
 */
public abstract class SummonSoundPlayer {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static SoundPool soundPool;
    public static int soundId;
    public static boolean pendingPlay;
    public static boolean loaded;
    public static Context appContext;
    public static int streamId;
    public static MediaPlayer mediaPlayer;
    public static final Object lifecycleLock = new Object();
    public static String loadedVersion;
    public static int generation;

    /* ---------- public API ---------- */

    public static void playSummonSound(AccessibilityService service) {
        if (service == null) {
            return;
        }
        if (!isSoundEnabled(service)) {
            return;
        }
        // Version lookup, pool setup and playback run under lifecycleLock, so they do not
        // interleave with releaseSound or another summon.
        synchronized (lifecycleLock) {
            String ver = getAppVersion(service);
            if (initSoundPool(service)) {
                if (!loaded) {
                    // sound still loading: mark it pending and post a delayed retry
                    pendingPlay = true;
                    // The event is posted to the main thread 700 ms later with this generation; a
                    // reload or release in between changes generation.
                    mainHandler.postDelayed(new ValueEvent(generation, 3), 700L);
                } else {
                    playSoundPool();
                }
            } else {
                playMediaFallback(service, ver, "soundpool_init");
            }
        }
    }

    /**
     * Callers in this class hold lifecycleLock. Returns true when a pool with a nonzero sound id
     * exists for the preferred version, reusing a matching one; returns false when setup fails,
     * and the caller then uses the media fallback.
     */
    public static boolean initSoundPool(Context context) {
        String desired = getAppVersion(context);
        // Keeps the application context when there is one, for later volume reads and fallback
        // playback.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (soundPool != null && soundId != 0 && desired.equals(loadedVersion)) {
            return true;
        }
        // A pool for another version, or one with no sound id, is released and all its state reset
        // before a new one is built.
        if (soundPool != null) {
            try {
                soundPool.release();
            } catch (Throwable ignore) {
            }
            soundPool = null;
            soundId = 0;
            streamId = 0;
            loaded = false;
            pendingPlay = false;
            loadedVersion = null;
        }
        try {
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            SoundPool pool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(attrs)
                    .build();
            pool.setOnLoadCompleteListener(new SoundLoadListener());
            String resName = getRawResourceName(desired);
            int resId = context.getResources().getIdentifier(resName, "raw", context.getPackageName());
            // getIdentifier returns 0 when no raw resource has that name.
            if (resId == 0) {
                pool.release();
                return false;
            }
            soundPool = pool;
            loadedVersion = desired;
            // Bumped before loading, so events posted for the old pool carry an older generation.
            generation++;
            loaded = false;
            pendingPlay = false;
            // SoundPool.load returns 0 on failure and otherwise completes asynchronously; loaded
            // is left false at this point.
            soundId = pool.load(context.getApplicationContext(), resId, 1);
            if (soundId == 0) {
                soundPool = null;
                pool.release();
                return false;
            }
            return true;
        } catch (Throwable t) {
            Log.w("CookSiriSummonSound", "sound init failed", t);
            soundPool = null;
            soundId = 0;
            loaded = false;
            pendingPlay = false;
            loadedVersion = null;
            return false;
        }
    }

    /**
     * Prepares the pool ahead of playback, but only when the sound is enabled; a null or disabled
     * context does nothing.
     */
    public static void ensureSoundPool(Context context) {
        if (context == null) {
            return;
        }
        if (!isSoundEnabled(context)) {
            return;
        }
        synchronized (lifecycleLock) {
            initSoundPool(context);
        }
    }

    public static String getAppVersion(Context context) {
        if (context == null) {
            return "ios16";
        }
        String value = context.getApplicationContext()
                .getSharedPreferences("cook_siri_ai", 0)
                .getString("summon_sound_version", "ios16");
        // A null context or an unrecognised stored value falls back to the default version.
        return isValidVersion(value) ? value : "ios16";
    }

    public static int getVolumeLevel(Context context) {
        if (context == null) {
            return 10;
        }
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("cook_siri_ai", 0);
        int level = sp.getInt("summon_sound_volume_level", 10);
        // Clamped to 1..10: a stored 0 gives 1 and 15 gives 10, so playback volume ranges from 0.1
        // to 1.0.
        return Math.max(1, Math.min(10, level));
    }

    public static boolean isSoundEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return context.getApplicationContext()
                .getSharedPreferences("cook_siri_ai", 0)
                .getBoolean("summon_sound_enabled", false);
    }

    public static boolean isValidVersion(String value) {
        return "ios15".equals(value)
                || "ios16".equals(value)
                || "ios18".equals(value)
                || "ios27".equals(value);
    }

    public static void onSummonRequested(Context context, String newVersion) {
        if (context == null) {
            return;
        }
        if (!isValidVersion(newVersion)) {
            return;
        }
        // Stores the new version first, which drops the pool when the version changed, then plays
        // through the same path as playSummonSound without checking the enabled switch.
        setSoundVersion(context, newVersion);
        synchronized (lifecycleLock) {
            if (initSoundPool(context)) {
                if (!loaded) {
                    // sound still loading: mark it pending and post a delayed retry
                    pendingPlay = true;
                    mainHandler.postDelayed(new ValueEvent(generation, 3), 700L);
                } else {
                    playSoundPool();
                }
            } else {
                playMediaFallback(context, newVersion, "soundpool_init");
            }
        }
    }

    public static void playSoundPool() {
        // Does nothing unless a pool exists with a nonzero sound id that has finished loading.
        if (soundPool == null) {
            return;
        }
        if (soundId == 0) {
            return;
        }
        if (!loaded) {
            return;
        }
        try {
            if (streamId != 0) {
                // Stops the last stream so a repeated summon restarts the sound rather than
                // overlapping it.
                soundPool.stop(streamId);
            }
            int level = getVolumeLevel(appContext);
            // Example: level 7 plays at 0.7 on both channels.
            float volume = level / 10.0f;
            streamId = soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
            // SoundPool.play returns 0 when it could not start a stream; the MediaPlayer then
            // plays the loaded version instead.
            if (streamId == 0) {
                Log.w("CookSiriSummonSound", "soundpool returned streamId=0; using media fallback");
                playMediaFallback(appContext, loadedVersion, "stream_id_zero");
                return;
            }
            Log.d("CookSiriSummonSound",
                    "soundpool play started version=" + loadedVersion
                            + " streamId=" + streamId
                            + " volumeLevel=" + getVolumeLevel(appContext)
                            + " usage=" + "sonification");
        } catch (Throwable t) {
            Log.w("CookSiriSummonSound", "sound play failed", t);
            playMediaFallback(appContext, loadedVersion, "play_exception");
        }
    }

    public static void releaseSound() {
        SoundPool poolToRelease;
        // State is cleared under the lock, but the pool itself is released after leaving it.
        synchronized (lifecycleLock) {
            poolToRelease = soundPool;
            soundPool = null;
            soundId = 0;
            streamId = 0;
            loaded = false;
            pendingPlay = false;
            loadedVersion = null;
            appContext = null;
            // Changes generation, so a retry posted before this release carries an older value.
            generation++;
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                } catch (Throwable ignore) {
                }
                mediaPlayer = null;
            }
        }
        if (poolToRelease != null) {
            try {
                poolToRelease.release();
            } catch (Throwable t) {
                Log.w("CookSiriSummonSound", "sound release failed", t);
            }
        }
    }

    public static void playMediaFallback(Context context, String version, String reason) {
        if (context == null) {
            return;
        }
        if (!isValidVersion(version)) {
            return;
        }
        // Only one fallback player is kept; the previous one is released before a new one is
        // created.
        MediaPlayer previous = mediaPlayer;
        mediaPlayer = null;
        if (previous != null) {
            try {
                previous.release();
            } catch (Throwable ignore) {
            }
        }
        try {
            String resName = getRawResourceName(version);
            int resId = context.getResources().getIdentifier(resName, "raw", context.getPackageName());
            if (resId == 0) {
                return;
            }
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // Session id 0 asks for a new audio session; create returns null if the player cannot
            // be prepared.
            MediaPlayer player = MediaPlayer.create(
                    context.getApplicationContext(), resId, attrs, 0);
            if (player == null) {
                Log.w("CookSiriSummonSound", "media fallback create failed reason=" + reason);
                return;
            }
            mediaPlayer = player;
            float volume = getVolumeLevel(context) / 10.0f;
            player.setVolume(volume, volume);
            player.setOnCompletionListener(new ReleaseOnCompletionListener());
            player.setOnErrorListener(new MediaFallbackErrorListener());
            player.start();
            Log.d("CookSiriSummonSound",
                    "media fallback started version=" + version
                            + " reason=" + reason
                            + " volumeLevel=" + getVolumeLevel(context)
                            + " usage=" + "sonification");
        } catch (Throwable t) {
            // On any exception the field is cleared so no half-started player is kept.
            mediaPlayer = null;
            Log.w("CookSiriSummonSound", "media fallback failed reason=" + reason, t);
        }
    }

    public static String getRawResourceName(String version) {
        if ("ios15".equals(version)) {
            return "cook_siri_summon_ios15";
        }
        if ("ios18".equals(version)) {
            return "cook_siri_summon_ios18";
        }
        if ("ios27".equals(version)) {
            return "cook_siri_summon_ios27";
        }
        return "cook_siri_summon_ios16";
    }

    public static void setSoundVersion(Context context, String version) {
        if (context == null) {
            return;
        }
        if (!isValidVersion(version)) {
            return;
        }
        String previous = getAppVersion(context);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        context.getApplicationContext()
                .getSharedPreferences("cook_siri_ai", 0)
                .edit()
                .putString("summon_sound_version", version)
                .apply();
        // Only an actual version change drops the current pool and fallback player.
        if (!version.equals(previous)) {
            releaseSound();
        }
        if (isSoundEnabled(context)) {
            ensureSoundPool(context);
        }
    }

}
