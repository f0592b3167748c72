package app.notch;

import android.content.Context;

/** Siri AI settings read where no context is passed: the bound service's context is used. */
public final class SiriConfig {

    private SiriConfig() {
    }

    /**
     * The microphone compatibility switch of the Siri AI page: on (audio not synthetic), the
     * assistant's real microphone use is checked.
     */
    public static boolean isVoiceCheckEnabled() {
        Context context = IslandOverlayController.service;
        return context != null && !SiriSettings.isSyntheticAudio(context);
    }
}
