package app.notch;

/**
 * A point of an animation: a timestamp and the progress reached at it.
 */
public final class AnimationFrame {

	public final long timestamp;

	/**
	 * The progress reached at the timestamp. Its range is not checked here.
	 */
	public final float progress;

	/**
	 * Initialize a frame with the specified values.
	 *
	 * @param timestamp the timestamp of the frame
	 * @param progress the progress of the frame
	 */
	public AnimationFrame(long timestamp, float progress) {
		this.timestamp = timestamp;
		this.progress = progress;
	}

}
