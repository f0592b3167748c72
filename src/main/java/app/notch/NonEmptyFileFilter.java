/*
 * File filter that accepts only regular files holding at least one byte. In either mode it rejects
 * directories, missing paths and empty files.
 */
package app.notch;

import java.io.File;
import java.io.FileFilter;

public final class NonEmptyFileFilter implements FileFilter {
    public final int mode;

    public NonEmptyFileFilter(int i) {
        this.mode = i;
    }

    @Override
    public final boolean accept(File file) {
        switch (this.mode) {
            case 0:
                return file.isFile() && file.length() > 0;
            default:
                return file.isFile() && file.length() > 0;
        }
    }
}
