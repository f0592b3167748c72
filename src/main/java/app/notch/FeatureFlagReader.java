/*
 * Reads one of two boolean settings, chosen by kind, and returns it boxed from acquire(). The
 * settings come from the SharedPreferences held in the owner's secondary slot. Kind 0 reports
 * whether the screen recorder is enabled. Any other kind reports whether the voice-recording
 * option is on, and from Android 11 (R) it also needs RECORD_AUDIO granted. When that permission
 * is missing, the stored option is switched off.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public final class FeatureFlagReader implements CameraHandle {

    public final int kind;
    public final TaggedHolder owner;

    public FeatureFlagReader(TaggedHolder holder, int kind) {
        this.kind = kind;

        this.owner = holder;

    }

    @Override
    public final Object acquire() {


        switch (this.kind) {
            case 0: {
                boolean recorderEnabled = true;
                try {
                    SharedPreferences prefs = (SharedPreferences) this.owner.secondary;
                    // Only a stored false disables the recorder; a null preferences object or a
                    // failed read leaves it enabled.
                    if (prefs != null && !prefs.getBoolean("key_screen_recorder_enable", true)) {
                        recorderEnabled = false;
                    }
                } catch (Exception e) {
                    // unreadable preference: keep the default
                }
                return Boolean.valueOf(recorderEnabled);
            }
            default: {
                SharedPreferences prefs = (SharedPreferences) this.owner.secondary;
                boolean isEnabled = false;
                // Without preferences the voice option reads as off, and nothing is written.
                if (prefs != null) {
                    boolean requested;
                    try {
                        requested = prefs.getBoolean("key_show_voiceRecording", false);
                    } catch (Exception e2) {
                        requested = false;
                    }
                    if (requested) {
                        // Below API 30 the stored request alone turns the option on, with no
                        // permission check.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            isEnabled = true;
                        } else {
                            Context context = (Context) this.owner.primary;
                            // A null Context counts as a missing permission; 0 is
                            // PackageManager.PERMISSION_GRANTED.
                            if (context == null || context.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != 0) {
                                // permission was revoked: turn the option off
                                try {
                                    // The write goes through apply(), so it is asynchronous, and
                                    // this read returns false whether or not it succeeds.
                                    prefs.edit().putBoolean("key_show_voiceRecording", false).apply();
                                } catch (Exception e) {
                                    // the flag stays disabled for this read either way
                                }
                            } else {
                                isEnabled = true;
                            }
                        }
                    }
                }
                return Boolean.valueOf(isEnabled);
            }
        }
    }
}
