package core

import android.media.AudioManager

/** Holds the AudioManager the volume controls read, fetched once by the first screen that needs it. */
object AudioState {
    private var audioManager: AudioManager? = null

    @JvmStatic
    fun getAudioManager(): AudioManager? = audioManager

    @JvmStatic
    fun setAudioManager(manager: AudioManager?) {
        audioManager = manager
    }
}
