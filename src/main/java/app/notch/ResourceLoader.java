/*
 * Contract for creating a resource of one class from an id and a theme, and for releasing it.
 */
package app.notch;

import android.content.res.Resources;

import java.io.IOException;

public interface ResourceLoader {
    Class getResourceClass();

    Object createResource(final Resources resources, final int resId, final Resources.Theme theme);

    void release(final Object resource) throws IOException;
}
