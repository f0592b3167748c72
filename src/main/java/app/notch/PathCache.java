package app.notch;

import android.graphics.Path;

/**
 * One reusable Path per thread for drawing rounded outlines; kind 0 is the rounded corner helper's.
 * Callers rewind it before use.
 */
public final class PathCache extends ThreadLocal<Path> {
    public final int kind;

    public PathCache(int kind) {
        this.kind = kind;
    }

    @Override
    protected Path initialValue() {
        return new Path();
    }
}
