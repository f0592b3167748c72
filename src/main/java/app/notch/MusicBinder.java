package app.notch;

/**
 * Binds the music scene to a result callback; the returned handle cancels the binding.
 */
public interface MusicBinder {
    Cancelable bindMusic(ResultCallback12 callback);
}
