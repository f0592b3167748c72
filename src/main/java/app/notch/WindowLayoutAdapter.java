/*
 * Shares one MulticastConsumer per Context among any number of layout listeners, and registers
 * with the window extensions component only for activities. addListener and removeListener keep
 * three maps in step under one lock: consumers by context, context by listener, and the invoker
 * returned by registration, keyed by consumer. On removal the listener's context is found through
 * contextByListener. When a consumer loses its last listener, the consumer is dropped and its
 * invoker is called.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutComponent;
import androidx.window.extensions.layout.WindowLayoutInfo;
import androidx.window.layout.adapter.extensions.MulticastConsumer;

import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class WindowLayoutAdapter implements WindowLayoutProvider {
    public final ResidentInputHandler layoutBridge;
    public final ReentrantLock lock;
    public final LinkedHashMap consumers;
    public final LinkedHashMap contextByListener;
    public final LinkedHashMap invokers;
    public final WindowLayoutComponent windowComponent;

    public WindowLayoutAdapter(WindowLayoutComponent windowLayoutComponent, ResidentInputHandler residentInputHandler) {
        this.windowComponent = windowLayoutComponent;
        this.layoutBridge = residentInputHandler;
        this.lock = new ReentrantLock();
        this.consumers = new LinkedHashMap();
        this.contextByListener = new LinkedHashMap();
        this.invokers = new LinkedHashMap();
    }

    @Override
    public void addListener(Context context, DirectExecutor executor, LayoutListener shapeInfo) {
        Unit unit;
        Preconditions.checkNotNull(context, "context");
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            // A non-null consumer means this context is already registered, so the listener simply
            // joins it, and a non-null unit skips the creation branch.
            MulticastConsumer multicastConsumer = (MulticastConsumer) this.consumers.get(context);
            if (multicastConsumer != null) {
                multicastConsumer.a(shapeInfo);
                this.contextByListener.put(shapeInfo, context);
                unit = Unit.INSTANCE;
            } else {
                unit = null;
            }
            if (unit == null) {
                MulticastConsumer multicastConsumer2 = new MulticastConsumer(context);
                this.consumers.put(context, multicastConsumer2);
                this.contextByListener.put(shapeInfo, context);
                multicastConsumer2.a(shapeInfo);
                // Activities are registered through layoutBridge with a callback bound to the
                // consumer's accept method; the invoker that comes back is stored so that removal
                // can call it later.
                if (context instanceof Activity) {
                    this.invokers.put(multicastConsumer2, this.layoutBridge.registerWindowLayoutListener(this.windowComponent, ReflectionHolder.createKotlinClass(WindowLayoutInfo.class), (Activity) context, new ReflectiveCallback(1, multicastConsumer2, MulticastConsumer.class, "accept", "accept(Landroidx/window/extensions/layout/WindowLayoutInfo;)V", 0)));
                } else {
                    // Other contexts are never registered and receive a single empty layout right
                    // away.
                    multicastConsumer2.accept(new WindowLayoutInfo(EmptyWindowState.info));
                }
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public void removeListener(LayoutListener shapeInfo) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            Context context = (Context) this.contextByListener.get(shapeInfo);
            if (context == null) {
                return;
            }
            MulticastConsumer multicastConsumer = (MulticastConsumer) this.consumers.get(context);
            if (multicastConsumer == null) {
                return;
            }
            // The consumer's own lock guards its listener set and is taken while the adapter lock
            // is held; keep this order wherever both locks are needed.
            ReentrantLock reentrantLock2 = multicastConsumer.b;
            reentrantLock2.lock();
            Set set = multicastConsumer.d;
            try {
                set.remove(shapeInfo);
            } finally {
                reentrantLock2.unlock();
            }
            this.contextByListener.remove(shapeInfo);
            // Once the set is empty, the consumer is forgotten and its stored invoker, if there is
            // one, calls its method on its target with its saved argument; consumers for
            // non-activity contexts have no invoker.
            if (set.isEmpty()) {
                this.consumers.remove(context);
                ListenerInvoker reflectionHolder = (ListenerInvoker) this.invokers.remove(multicastConsumer);
                if (reflectionHolder != null) {
                    Object[] args = {reflectionHolder.argument};
                    try {
                        reflectionHolder.method.invoke(reflectionHolder.target, args);
                    } catch (Throwable th) {
                        // Any failure from the reflective call passes up unchanged, and the outer
                        // finally still releases the adapter lock.
                        throw sneakyThrow(th);
                    }
                }
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    // Rethrows the exception unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
