package app.notch;

import android.content.res.AssetManager;
import android.net.Uri;

import com.bumptech.glide.load.Options;

/**
 * Loads "file:///android_asset/..." Uris: the fetcher for the asset path comes from `fetchers`
 * (descriptor or stream, whichever that factory opens). kind 0 is the only kind callers make.
 */
public final class AssetModelLoader implements ModelLoader {
    public static final String ASSET_PREFIX = "file:///android_asset/";

    public final AssetManager assets;
    public final int kind;
    public final TypefaceLoader fetchers;

    public AssetModelLoader(AssetManager assets, int kind, TypefaceLoader fetchers) {
        this.assets = assets;
        this.kind = kind;
        this.fetchers = fetchers;
    }

    @Override
    public boolean handles(Object model) {
        if (!(model instanceof Uri)) {
            return false;
        }
        Uri uri = (Uri) model;
        return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty()
                && "android_asset".equals(uri.getPathSegments().get(0));
    }

    @Override
    public LoadData buildLoadData(Object model, int width, int height, Options options) {
        String path = model.toString().substring(ASSET_PREFIX.length());
        return new LoadData(model, fetchers.load(assets, path));
    }
}
