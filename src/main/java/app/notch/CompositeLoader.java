package app.notch;

import com.bumptech.glide.load.Options;

import java.util.ArrayList;
import java.util.List;

/**
 * A model loader made of several: every loader that handles the model adds its fetcher, and the
 * fetchers are then tried in turn until one gives data.
 */
public final class CompositeLoader implements ModelLoader {
    public final List<ModelLoader> loaders;
    public final int kind;
    /** The kind-23 pool node that lends the lists of failures. */
    public final AuthorityNode exceptionListPool;

    public CompositeLoader(List<ModelLoader> loaders, int kind, AuthorityNode exceptionListPool) {
        this.loaders = loaders;
        this.kind = kind;
        this.exceptionListPool = exceptionListPool;
    }

    @Override
    public boolean handles(Object model) {
        for (ModelLoader loader : loaders) {
            if (loader.handles(model)) {
                return true;
            }
        }
        return false;
    }

    /** The key is the one of the last loader that built data; null when none did. */
    @Override
    public LoadData buildLoadData(Object model, int width, int height, Options options) {
        Object sourceKey = null;
        List<Job> fetchers = new ArrayList<>(loaders.size());
        for (ModelLoader loader : loaders) {
            if (loader.handles(model)) {
                LoadData loadData = loader.buildLoadData(model, width, height, options);
                if (loadData != null) {
                    sourceKey = loadData.sourceKey;
                    fetchers.add(loadData.fetcher);
                }
            }
        }
        return fetchers.isEmpty() || sourceKey == null ? null
                : new LoadData(sourceKey, new CompositeFetcher(fetchers, exceptionListPool));
    }
}
