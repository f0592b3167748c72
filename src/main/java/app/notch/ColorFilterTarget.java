/*
 * Contract for objects that accept a color filter paired with a TaggedHolder and resolve Lottie
 * key paths into a list.
 */
package app.notch;

import android.graphics.ColorFilter;

import java.util.ArrayList;
import com.airbnb.lottie.model.KeyPath;

public interface ColorFilterTarget {
    void addColorFilter(ColorFilter colorFilter, TaggedHolder tagPair);

    void resolveKeyPath(KeyPath keyPath, int i, ArrayList array, KeyPath keyPath2);
}
