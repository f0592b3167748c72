/*
 * Creates Typefaces from either a downloadable font family description or a resource font, and
 * reports the result to an optional CookUiHelper on the main thread. Family fonts first try a
 * system font by name, then fetch through FontRequestQueue. Blocking callers wait, with or without
 * a timeout, while asynchronous callers for the same key share one background fetch. Resource
 * fonts go through the loader chosen once by API level. Any non-null result is stored in fontCache
 * under buildCacheKey.
 */
package app.notch;

import androidx.core.provider.FontRequest;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;

public abstract class TypefaceLoader2 {
    /**
     * Holds up to 16 typefaces keyed by buildCacheKey.
     */
    public static final LruCache fontCache;
    public static AppHolder platformLoader;

    static {
        // The loader is chosen once, at class load. API 29 and above, API 28, and older versions
        // each get their own implementation.
        if (Build.VERSION.SDK_INT >= 29) {
            platformLoader = new Api29TypefaceLoader();
        } else if (Build.VERSION.SDK_INT >= 28) {
            platformLoader = new LegacyTypefaceCompat();
        } else {
            platformLoader = new LegacyTypefaceLoader();
        }
        fontCache = new LruCache(16);
    }

    public static Typeface createTypeface(Context context, OptionalMarker optionalMarker, Resources resources, int i, String str, int i2, int i3, CookUiHelper cookUiHelper, boolean z) {
        Typeface typeface = null;
        if (optionalMarker instanceof FontFamilyInfo) {
            FontFamilyInfo fontFamilyInfo = (FontFamilyInfo) optionalMarker;
            String familyName = fontFamilyInfo.familyName;
            Typeface systemTypeface = null;
            // A named family counts as found only if Typeface.create returns something other than
            // the default typeface, since an unknown name falls back to the default.
            if (familyName != null && !familyName.isEmpty()) {
                systemTypeface = Typeface.create(familyName, 0);
                Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, 0);
                if (systemTypeface != null && systemTypeface.equals(defaultTypeface)) {
                    systemTypeface = null;
                }
            }
            if (systemTypeface != null) {
                // The helper is notified on the main thread even though this call also returns the
                // font directly.
                if (cookUiHelper != null) {
                    new Handler(Looper.getMainLooper()).post(new MainThreadResultRunnable(cookUiHelper, 2, systemTypeface));
                }
                return systemTypeface;
            }
            // When z is set, fetchMode 0 means blocking; when it is not, the call blocks only if
            // no helper is given. The timeout is timeoutMillis when z is set and -1 otherwise, and
            // -1 makes the fetch below run on this thread with no limit.
            boolean blocking = !z ? cookUiHelper == null : fontFamilyInfo.fetchMode == 0;
            int timeout = z ? fontFamilyInfo.timeoutMillis : -1;
            Handler handler = new Handler(Looper.getMainLooper());
            HostBridge hostBridge = new HostBridge(26);
            hostBridge.target = cookUiHelper;
            FontRequest appSettingsHelper = fontFamilyInfo.request;
            NotchBinding notchBinding = new NotchBinding(hostBridge, 13, handler);
            if (blocking) {
                LruCache indexedState = FontRequestQueue.cache;
                StringBuilder sb = new StringBuilder();
                sb.append(appSettingsHelper.getIdentifier());
                sb.append("-");
                sb.append(i3);
                // The key joins the request identifier and i3 with a dash; for example, identifier
                // "abc" and 1 give "abc-1".
                String cacheKey = sb.toString();
                Typeface cached = (Typeface) FontRequestQueue.cache.get(cacheKey);
                // A cache hit is both posted to the bridge through the handler and returned
                // directly.
                if (cached != null) {
                    handler.post(new TaskRunnable4(hostBridge, cached, false, 5));
                    typeface = cached;
                } else if (timeout == -1) {
                    FontFetchResult fetch = FontRequestQueue.fetch(cacheKey, context, appSettingsHelper, i3);
                    notchBinding.postAction(fetch);
                    typeface = fetch.typeface;
                } else {
                    ResultCallable resultCallable = new ResultCallable(cacheKey, context, appSettingsHelper, i3, 0);
                    try {
                        // With a timeout, the fetch runs on the queue's executor. A timeout
                        // becomes an InterruptedException and so takes the interruption path,
                        // which posts error -3 to the bridge and returns no font. An
                        // ExecutionException is rethrown unchecked.
                        Future future = FontRequestQueue.executor.submit(resultCallable);
                        Object result;
                        try {
                            result = future.get(timeout, TimeUnit.MILLISECONDS);
                        } catch (ExecutionException e) {
                            throw new RuntimeException(e);
                        } catch (InterruptedException e) {
                            throw e;
                        } catch (TimeoutException e) {
                            throw new InterruptedException("timeout");
                        }
                        FontFetchResult fontFetchResult = (FontFetchResult) result;
                        notchBinding.postAction(fontFetchResult);
                        typeface = fontFetchResult.typeface;
                    } catch (InterruptedException unused) {
                        FontErrorDelivery fontErrorDelivery = new FontErrorDelivery((HostBridge) notchBinding.primary, -3, 0);
                        ((Handler) notchBinding.secondary).post(fontErrorDelivery);
                    }
                }
            } else {
                LruCache indexedState2 = FontRequestQueue.cache;
                StringBuilder builder = new StringBuilder();
                builder.append(appSettingsHelper.getIdentifier());
                builder.append("-");
                builder.append(i3);
                String cacheKey = builder.toString();
                Typeface cached = (Typeface) FontRequestQueue.cache.get(cacheKey);
                if (cached != null) {
                    handler.post(new TaskRunnable4(hostBridge, cached, false, 5));
                    typeface = cached;
                } else {
                    // Callers that arrive for the same key while a fetch runs are grouped under
                    // FontRequestQueue.lock. Only the first caller submits work.
                    ResultDispatcher4 resultDispatcher4 = new ResultDispatcher4(notchBinding, 0);
                    synchronized (FontRequestQueue.lock) {
                        SimpleArrayMap pendingMap = FontRequestQueue.pendingRequests;
                        ArrayList arrayList = (ArrayList) pendingMap.get(cacheKey);
                        if (arrayList != null) {
                            // A request for this key is already running and will deliver to this dispatcher
                            arrayList.add(resultDispatcher4);
                            return null;
                        }
                        ArrayList arrayList2 = new ArrayList();
                        arrayList2.add(resultDispatcher4);
                        pendingMap.put(cacheKey, arrayList2);
                    }
                    // Only the first caller for a key reaches this point. The work runs on the
                    // executor, and its keyed completion is posted back on this thread's looper if
                    // the thread has one, otherwise on the main looper.
                    ResultCallable resultCallable2 = new ResultCallable(cacheKey, context, appSettingsHelper, i3, 1);
                    ThreadPoolExecutor threadPoolExecutor = FontRequestQueue.executor;
                    ResultDispatcher4 resultDispatcher42 = new ResultDispatcher4(cacheKey, 1);
                    Handler replyHandler = Looper.myLooper() == null ? new Handler(Looper.getMainLooper()) : new Handler();
                    MultiTaskRunnable2 task = new MultiTaskRunnable2();
                    task.second = resultCallable2;
                    task.third = resultDispatcher42;
                    task.first = replyHandler;
                    // This path leaves typeface null, so the method returns null and nothing is
                    // cached here; the font arrives through the queued dispatchers.
                    threadPoolExecutor.execute(task);
                }
            }
        } else {
            // Resource fonts are created synchronously. The helper receives the typeface on the
            // main thread, or -3 when none was made.
            typeface = platformLoader.createFromResource(context, (ResourceFontInfo) optionalMarker, resources, i3);
            if (cookUiHelper != null) {
                if (typeface != null) {
                    new Handler(Looper.getMainLooper()).post(new MainThreadResultRunnable(cookUiHelper, 2, typeface));
                } else {
                    cookUiHelper.postOnMainThread(-3);
                }
            }
        }
        if (typeface != null) {
            fontCache.put(buildCacheKey(resources, i, str, i2, i3), typeface);
        }
        return typeface;
    }

    /**
     * Joins the package name of resource i, str, i2, i and i3 with dashes; for example, package
     * "app", "sans", 0, 42 and 1 give "app-sans-0-42-1".
     */
    public static String buildCacheKey(Resources resources, int i, String str, int i2, int i3) {
        return resources.getResourcePackageName(i) + "-" + str + "-" + i2 + "-" + i + "-" + i3;
    }
}
