package app.notch;

import java.util.function.BiConsumer;

/**
 * Callback a mode-4 FeatureRoute holds: a size animation under a return view of the kind is handed
 * to it with the request that starts the animation once the return view is out of the way.
 */
public interface SizeFinishCallback extends BiConsumer<PlaybackSource, Runnable> {
}
