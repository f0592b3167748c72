package app.notch;

/** Failure helpers for casts the compiled code checks itself. */
public final class RuntimeHelpers {
    private RuntimeHelpers() {
    }

    /** Throws the ClassCastException for a value that is not of the expected type. */
    public static void castFailed(Object value) {
        throw new ClassCastException(value == null ? "null" : value.getClass().getName());
    }
}
