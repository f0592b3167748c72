package app.notch;

import android.graphics.Path;
import android.graphics.PathMeasure;

/**
 * One reusable Path per thread for drawing rounded outlines; kind 0 is the rounded corner helper's.
 * Kind 3 holds a PathMeasure instead. Callers rewind it before use.
 */
public final class PathCache extends ThreadLocal<Object> {
    public final int kind;

    public PathCache(int kind) {
        this.kind = kind;
    }

    @Override
    protected Object initialValue() {
        return kind == 3 ? new PathMeasure() : new Path();
    }
}
