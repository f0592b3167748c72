package app.notch;

import android.graphics.Typeface;

/**
 * Outcome of one font request: a typeface with status 0, or no typeface and the failure status
 * (for example -3 for a request that timed out or threw).
 */
public final class FontFetchResult {
    public final Typeface typeface;
    public final int status;

    public FontFetchResult(int status) {
        this.typeface = null;
        this.status = status;
    }

    public FontFetchResult(Typeface typeface) {
        this.typeface = typeface;
        this.status = 0;
    }
}
