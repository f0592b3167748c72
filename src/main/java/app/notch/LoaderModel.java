package app.notch;

import androidx.collection.SparseArrayCompat;

/**
 * The loaders of one loader manager, by id, kept in the owner's ModelStore.
 */
public final class LoaderModel extends ModelBase {
    public final SparseArrayCompat<Object> loaders = new SparseArrayCompat<>();

    @Override
    protected void onCleared() {
        loaders.clear();
    }
}
