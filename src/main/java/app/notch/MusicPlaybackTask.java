/*
 * Runs one of three playback checks, chosen by source, and reports to the RetrieverTask it was
 * given. Branch 0 builds a boolean from a per-app preference and an audio-only preference and
 * passes it to complete. When audio-only mode is on, it first classifies the current media source
 * step by step. Branch 1 checks whether the system reports music as active and then calls
 * requireActivePlayback or setActive on the tracker. Any other source calls requireActivePlayback
 * with false.
 */
package app.notch;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;

import java.util.Locale;

public final class MusicPlaybackTask implements Runnable {
    /**
     * Selects the branch in run: 0, 1, or any other value for the default branch.
     */
    public final int source;
    public final MediaSessionTracker2 presentation;
    public final RetrieverTask project;

    public MusicPlaybackTask(MediaSessionTracker2 presentation, RetrieverTask project, int source) {
        this.source = source;
        this.presentation = presentation;
        this.project = project;
    }

    @Override
    public final void run() {
        switch (source) {
            case 0: {
                MediaSessionTracker2 presentation = this.presentation;
                RetrieverTask project = this.project;
                boolean music = false;
                boolean audioOnly = false;
                try {
                    // If this preference is missing or can't be read, audio-only mode stays off,
                    // because the exception is swallowed and the default false stands.
                    audioOnly = ((SharedPreferences) presentation.preferences.secondary).getBoolean("key_music_audio_only", false);
                } catch (Exception error) {
                }
                String owner = presentation.currentPackageName();
                // An empty current package name falls back to the supplier. A null from the
                // supplier skips the per-app preference lookup and goes on to the audio-only path.
                if (owner.isEmpty()) owner = (String) presentation.packageNameSupplier.get();
                // A true preference named "music_" plus the package decides the result as true
                // outright, with no classification.
                if (owner == null || !((SharedPreferences) presentation.preferences.primary).getBoolean("music_".concat(owner), false)) {
                    if (audioOnly) {
                        // 1 = undecided, 2 = music, 3 = video
                        int kind;
                        // Leaving the classified block means kind is already chosen. Leaving the
                        // fallback block instead, by its break or by any exception in the try,
                        // lands on the line that resets kind to 1.
                        classified: {
                            fallback: {
                                try {
                                    String packageName = presentation.currentPackageName();
                                    // Browser packages are classified from the playing media
                                    // itself through classifyMedia, which skips all the name and
                                    // metadata steps.
                                    if (MediaSessionTracker2.isBrowserPackage(packageName)) {
                                        kind = presentation.classifyMedia(project);
                                        break classified;
                                    }
                                    // Name rules on the lowercased package are checked in order:
                                    // the two known lists first, then the substrings. For example,
                                    // "com.example.videoplayer" contains only "video" and gives 3.
                                    // A name containing both "music" and "video" matches neither
                                    // substring rule and stays 1.
                                    if (!packageName.isEmpty() && !MediaSessionTracker2.isBrowserPackage(packageName)) {
                                        String lowerName = packageName.toLowerCase(Locale.ROOT);
                                        if (MediaSessionTracker2.MUSIC_APP_PACKAGES.contains(lowerName)) {
                                            kind = 2;
                                        } else if (MediaSessionTracker2.VIDEO_APP_PACKAGES.contains(lowerName)) {
                                            kind = 3;
                                        } else if (lowerName.contains("music") && !lowerName.contains("video")) {
                                            kind = 2;
                                        } else if (!lowerName.contains("video") || lowerName.contains("music")) {
                                            kind = 1;
                                        } else {
                                            kind = 3;
                                        }
                                    } else {
                                        kind = 1;
                                    }
                                    // Each later step runs only while the earlier ones left kind
                                    // at 1. The order is the tracker's audio playback kind, then
                                    // the metadata URI, then the album art, then the title hints
                                    // and the system music flag.
                                    if (kind == 1) {
                                        kind = presentation.audioPlaybackKind();
                                        if (kind == 1) {
                                            MediaController controller = presentation.activeController;
                                            MediaMetadata metadata = controller == null ? null : controller.getMetadata();
                                            String mediaUri = metadata == null ? null
                                                    : metadata.getString("android.media.metadata.MEDIA_URI");
                                            // An absent or empty URI skips classifyMediaUri. A URI
                                            // that classifies as 1 also falls through to the
                                            // artwork check.
                                            if (mediaUri == null || mediaUri.isEmpty()
                                                    || (kind = presentation.classifyMediaUri(mediaUri)) == 1) {
                                                kind = MediaSessionTracker2.classifyArtwork(metadata == null ? null
                                                        : metadata.getBitmap("android.media.metadata.ALBUM_ART"),
                                                        1.5F, 0.9F, 1.1F);
                                                if (kind == 1) {
                                                    String title = MediaSessionTracker2.metadataString(metadata, "android.media.metadata.TITLE");
                                                    String[] hints = MediaSessionTracker2.VIDEO_URL_HINTS;
                                                    // A hint found in the title, display title or
                                                    // display description gives 3. With no hint, active
                                                    // system music gives 2; otherwise the fallback path
                                                    // sets 1.
                                                    if (!MediaSessionTracker2.containsAny(title, hints)
                                                            && !MediaSessionTracker2.containsAny(MediaSessionTracker2.metadataString(metadata,
                                                            "android.media.metadata.DISPLAY_TITLE"), hints)
                                                            && !MediaSessionTracker2.containsAny(MediaSessionTracker2.metadataString(metadata,
                                                            "android.media.metadata.DISPLAY_DESCRIPTION"), hints)) {
                                                        Object audio = presentation.service.getSystemService("audio");
                                                        if (audio instanceof AudioManager
                                                                && ((AudioManager) audio).isMusicActive()) {
                                                            kind = 2;
                                                            break classified;
                                                        }
                                                        break fallback;
                                                    }
                                                    kind = 3;
                                                }
                                            }
                                        }
                                    }
                                    break classified;
                                } catch (Exception error) {
                                }
                            }
                            kind = 1;
                        }
                        // Only a final kind of 3 sets the result to true; kinds 1 and 2 leave it
                        // false.
                        if (kind == 3) {
                            music = true;
                        }
                    }
                } else {
                    music = true;
                }
                // With the per-app preference off and audio-only mode off, this always completes
                // with false.
                project.complete(music, null);
                break;
            }
            case 1: {
                try {
                    // Any exception from the audio manager is handled the same as no active music.
                    if (presentation.audioManager.isMusicActive()) {
                        presentation.requireActivePlayback(project, true);
                    } else {
                        presentation.setActive(project, false);
                    }
                } catch (Exception error) {
                    presentation.setActive(project, false);
                }
                break;
            }
            default: {
                presentation.requireActivePlayback(project, false);
            }
        }
    }
}
