/*
 * Callback that turns an AssetManager and a string key into a Job.
 */
package app.notch;

import android.content.res.AssetManager;

public interface TypefaceLoader {
    Job load(AssetManager mgr, String key);
}
