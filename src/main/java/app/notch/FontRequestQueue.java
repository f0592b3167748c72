package app.notch;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared state of the asynchronous font fetches: callers waiting on a fetch already running are
 * grouped by cache key under the lock, and the first reply delivers to all of them.
 */
public final class FontRequestQueue {
    public static final Object lock = new Object();
    public static final SimpleArrayMap pendingRequests = new SimpleArrayMap();
    /** Typefaces already fetched, by "<request id>-<style>". */
    public static final LruCache cache = new LruCache(16);
    /** One background thread for the fetches; it ends after 10 s without work. */
    public static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    private FontRequestQueue() {
    }

    /**
     * Fetches the font family from its provider on the calling thread and builds a typeface of the
     * given style. Failures give -1 (provider not found), -2 (wrong certificates or no fonts),
     * -3 (font load error) or the provider's own result code.
     */
    public static FontFetchResult fetch(String key, Context context, FontRequest request, int style) {
        Typeface cached = (Typeface) cache.get(key);
        if (cached != null) {
            return new FontFetchResult(cached);
        }
        FontsContractCompat.FontFamilyResult result;
        try {
            result = FontsContractCompat.fetchFonts(context, null, request);
        } catch (PackageManager.NameNotFoundException e) {
            return new FontFetchResult(-1);
        }
        int status = statusOf(result);
        if (status != 0) {
            return new FontFetchResult(status);
        }
        Typeface typeface = TypefaceCompat.createFromFontInfo(context, null, result.getFonts(), style);
        if (typeface == null) {
            return new FontFetchResult(-3);
        }
        cache.put(key, typeface);
        return new FontFetchResult(typeface);
    }

    private static int statusOf(FontsContractCompat.FontFamilyResult result) {
        if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            return result.getStatusCode() == FontsContractCompat.FontFamilyResult.STATUS_WRONG_CERTIFICATES ? -2 : -1;
        }
        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            return -2;
        }
        for (FontsContractCompat.FontInfo font : fonts) {
            int code = font.getResultCode();
            if (code != FontsContractCompat.Columns.RESULT_CODE_OK) {
                return code < 0 ? -3 : code;
            }
        }
        return 0;
    }
}
