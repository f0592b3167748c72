/*
 * Wraps ObjectAnimator.ofObject to animate an object property along a Path, with no TypeConverter
 * supplied.
 */
package app.notch;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.util.Property;

public abstract class PathAnimatorHelper {
    public static <T, V> ObjectAnimator createPathAnimator(T target, Property<T, V> property, Path path) {
        return ObjectAnimator.ofObject(target, property, null, path);
    }
}
