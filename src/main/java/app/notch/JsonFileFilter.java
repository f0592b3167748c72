/*
 * Accepts names ending in .json; the match is case-sensitive and the directory is ignored.
 */
package app.notch;

import java.io.File;
import java.io.FilenameFilter;

public final class JsonFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String filename) {
        return filename.endsWith(".json");
    }
}
