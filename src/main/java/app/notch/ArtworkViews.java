package app.notch;

import android.widget.ImageView;

import java.util.function.Consumer;

/**
 * The four music artwork views ArtworkMotionController loads into: big island icon (first), small
 * island icon (second), round icon (third) and big island back thumb (fourth); tintConsumer takes
 * the colour filter for the island's animations.
 */
public final class ArtworkViews {
    public final ImageView first;
    public final ImageView second;
    public final ImageView third;
    public final ImageView fourth;
    public final Consumer tintConsumer;

    public ArtworkViews(ImageView first, ImageView second, ImageView third, ImageView fourth, Consumer tintConsumer) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.tintConsumer = tintConsumer;
    }
}
