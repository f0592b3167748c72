package app.notch;

/**
 * Keys of the creation extras handed to a model factory.
 */
public final class ModelKeys {
    /** The key under which the model is stored in its ModelStore. */
    public static final Object viewModelKey = new Object();

    private ModelKeys() {
    }
}
