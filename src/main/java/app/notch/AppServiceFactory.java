/*
 * Bundles several small factories behind one object, and the interface a caller uses picks which
 * one runs. It builds drawables from resource ids through CookUiHelper, returns the system
 * ConnectivityManager, starts an initializer on a one-thread background pool, and builds font
 * model loaders according to kind. The single-argument constructor stores the application context
 * and fixes kind at 1, while the two-argument one keeps the given context as passed. Of the
 * methods here, only build reads kind.
 */
package app.notch;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;

import com.bumptech.glide.util.GlideSuppliers;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AppServiceFactory implements ResourceLoader2, ResourceLoader, InitializerProvider, GlideSuppliers.GlideSupplier
{
    public final int kind;
    public final Context context;
    
    public AppServiceFactory(final Context context, final int kind) {
        this.kind = kind;
        this.context = context;
    }
    
    public AppServiceFactory(final Context context) {
        this.kind = 1;
        this.context = context.getApplicationContext();
    }
    
    @Override
    public Object createResource(final Resources resources, final int resId, final Resources.Theme theme) {
        // The stored context is passed as both of the first two arguments along with the caller's
        // theme; the resources argument is not used.
        final Context context = this.context;
        return CookUiHelper.loadCompatDrawable(context, context, resId, theme);
    }
    
    @Override
    public Class getResourceClass() {
        return Drawable.class;
    }
    
    @Override
    public void release(final Object resource) {
        final Drawable drawable = (Drawable) resource;
    }
    
    @Override
    public void initialize(final AppSupport appSupport) {
        final NamedThreadFactory namedThreadFactory = new NamedThreadFactory("EmojiCompatInitializer");
        // Core size 0, maximum 1 and an unbounded deque give at most one worker thread, and tasks
        // beyond it wait in the queue; the worker ends after 15 idle seconds.
        final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), namedThreadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // The executor itself is handed to the task along with this factory and the caller's
        // AppSupport.
        threadPoolExecutor.execute(new InitTask(this, appSupport, threadPoolExecutor, 13));
    }
    
    @Override
    public Object get() {
        // "connectivity" is the standard Context.CONNECTIVITY_SERVICE name, so the cast matches
        // the service Android returns for it.
        return (ConnectivityManager)this.context.getSystemService("connectivity");
    }
    
    @Override
    public ModelLoader build(final NotchSettings notchSettings) {
        // kind 0 gives a FontLoader wrapping this factory, kind 2 a ContextModelLoader, and every
        // other kind, including the default 1, a FontLoader over the
        // Integer-to-AssetFileDescriptor loader that notchSettings builds.
        switch (this.kind) {
            case 0: {
                return new FontLoader(this.context, this);
            }
            case 2: {
                return new ContextModelLoader(this.context, 1);
            }
            default: {
                final ModelLoader loader = notchSettings.buildModelLoader(Integer.class, AssetFileDescriptor.class);
                return new FontLoader(this.context, loader);
            }
        }
    }
}
