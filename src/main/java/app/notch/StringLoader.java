package app.notch;

import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.load.Options;

import java.io.File;

/**
 * Loads a String model by reading it as a Uri (a path or a scheme-less string as a file Uri) and
 * handing it to the Uri loader.
 */
public final class StringLoader implements ModelLoader {
    public final ModelLoader uriLoader;
    public final int kind;

    public StringLoader(ModelLoader uriLoader, int kind) {
        this.uriLoader = uriLoader;
        this.kind = kind;
    }

    @Override
    public boolean handles(Object model) {
        return true;
    }

    /** Null when the string is empty or the Uri loader does not take its Uri. */
    @Override
    public LoadData buildLoadData(Object model, int width, int height, Options options) {
        Uri uri = parseUri((String) model);
        if (uri == null || !uriLoader.handles(uri)) {
            return null;
        }
        return uriLoader.buildLoadData(uri, width, height, options);
    }

    // "/sdcard/a.png" and "a.png" become file Uris; "content://x/1" is parsed as is.
    private static Uri parseUri(String model) {
        if (TextUtils.isEmpty(model)) {
            return null;
        }
        if (model.charAt(0) == '/') {
            return Uri.fromFile(new File(model));
        }
        Uri uri = Uri.parse(model);
        return uri.getScheme() == null ? Uri.fromFile(new File(model)) : uri;
    }
}
