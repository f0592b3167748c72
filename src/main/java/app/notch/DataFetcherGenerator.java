/*
 * Tries the cached file for each key in order and, for a key that has one, asks its model loaders
 * in turn for load data whose fetcher has a load path. It then schedules that fetch with this
 * object as callback. startNext keeps its place in sourceIndex and loaderIndex across calls. The
 * result and error callbacks report the current key and fetcher to the request callback.
 */
package app.notch;

import java.io.File;
import java.util.List;

public final class DataFetcherGenerator implements ResultCallback3 {
    public final RequestCallback callback;
    public final List<CacheKey> keys;
    public final LoadHelper helper;
    public File cacheFile;
    public CacheKey currentKey;
    public List modelLoaders;
    public int loaderIndex;
    public volatile LoadData loadData;
    /**
     * Starts at -1 so the first increment selects key 0.
     */
    public int sourceIndex = -1;

    public DataFetcherGenerator(List<CacheKey> keys,
                                LoadHelper helper,
                                RequestCallback callback) {
        this.keys = keys;
        this.helper = helper;
        this.callback = callback;
    }

    public boolean startNext() {
        while (true) {
            List loaders = modelLoaders;
            // Remaining loaders for the current file are tried before any new key, stopping at the
            // first with a load path.
            if (loaders != null && loaderIndex < loaders.size()) {
                loadData = null;
                boolean started = false;
                while (!started && loaderIndex < modelLoaders.size()) {
                    ModelLoader loader = (ModelLoader) modelLoaders.get(loaderIndex++);
                    loadData =
                        loader.buildLoadData(
                            cacheFile, helper.width, helper.height, helper.options);
                    if (loadData != null && helper.findLoadPath(loadData.fetcher.getTaskClass()) != null) {
                        started = true;
                        loadData.fetcher.schedule(helper.priority, this);
                    }
                }
                // False once the current file's loaders are used up; this call does not move on to
                // the next key.
                return started;
            } else {
                // A key without a cached file sets cacheFile to null and the loop moves to the
                // next key.
                if (++sourceIndex >= keys.size()) {
                    return false;
                } else {
                    CacheKey key = (CacheKey) keys.get(sourceIndex);
                    SourceCacheKey originalKey =
                        new SourceCacheKey(key, helper.model);
                    File cached = helper.diskCache.get().get(originalKey);
                    this.cacheFile = cached;
                    if (cached != null) {
                        this.currentKey = key;
                        modelLoaders = helper.registry.get().getModelLoaders(cached);
                        loaderIndex = 0;
                    }
                }
            }
        }
    }

    public void cancel() {
        LoadData local = loadData;
        if (local != null) {
            local.fetcher.cancel();
        }
    }

    @Override
    public void onError(Exception e) {
        // Both callbacks read loadData, which startNext set to the scheduled fetch.
        callback.onFailure(currentKey, e, loadData.fetcher, 3);
    }

    @Override
    public void onResult(Object data) {
        callback.onSuccess(currentKey, data, loadData.fetcher, 3, currentKey);
    }
}
