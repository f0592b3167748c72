/*
 * Glide ModelLoader for android.net.Uri models whose scheme is file, content or android.resource;
 * it delegates fetcher creation to a BaseModelLoader.
 */
package app.notch;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import com.bumptech.glide.load.Options;

public final class UriLoader implements ModelLoader {

    public final Object modelLoader;

    public static final Set ALLOWED_SCHEMES = Collections.unmodifiableSet(
            new HashSet(Arrays.asList("file", "content", "android.resource")));

    public UriLoader(BaseModelLoader modelLoader) {
        this.modelLoader = modelLoader;
    }

    @Override
    public final boolean handles(Object model) {
        Uri uri = (Uri) model;
        // A Uri with no scheme returns false, because getScheme gives null and the set holds no
        // null.
        return ALLOWED_SCHEMES.contains(uri.getScheme());
    }

    @Override
    public final LoadData buildLoadData(Object model, int i, int i2, Options options) {
        Uri uri = (Uri) model;
        // Width, height and options are ignored; the UriFetcher and the createFetcher result go
        // straight into LoadData.
        return new LoadData(new UriFetcher(uri),
                ((BaseModelLoader) modelLoader).createFetcher(uri));
    }
}
