package app.notch;

import com.google.gson.JsonIOException;

/**
 * Stands in for a type that cannot be instantiated: every request throws with the reason found
 * when the creator was built (kind 0 uninstantiable type, 1 inaccessible constructor, 2 unsafe
 * allocation not allowed).
 */
public final class FailingValueSource implements ValueSource {
    public final int kind;
    public final String message;

    public FailingValueSource(int kind, String message) {
        this.kind = kind;
        this.message = message;
    }

    @Override
    public Object getValue() {
        throw new JsonIOException(message);
    }
}
