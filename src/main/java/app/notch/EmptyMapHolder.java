package app.notch;

import java.util.Collections;
import java.util.Map;

/**
 * The shared immutable empty map handed out for an empty entry list.
 */
public final class EmptyMapHolder {
    public static final Map<Object, Object> EMPTY = Collections.emptyMap();

    private EmptyMapHolder() {}
}
