package app.notch;

import java.util.ArrayList;

/**
 * Default factory of a loader registry: combines the model loaders found for one model and data
 * class into a loader that tries them in turn.
 */
public final class LoaderRegistry {
    public ModelLoader build(ArrayList loaders, AuthorityNode pool) {
        return new CompositeLoader(loaders, 2, pool);
    }
}
