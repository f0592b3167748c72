package app.notch;

import com.airbnb.lottie.value.Keyframe;

/** The keyframes of one animated value, as a keyframe animation reads them. */
public interface KeyframeRange {
    boolean isEmpty();

    /** True when the value at this progress differs from the last one read. */
    boolean excludes(float progress);

    Keyframe<?> getInterpolator();

    float getStartProgress();

    float getEndProgress();

    /** True when the value cached for this progress can be reused. */
    boolean includes(float progress);
}
