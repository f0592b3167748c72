/*
 * Coroutine-context element registered under CoroutineExceptionHandler.KEY. It forwards a
 * throwable to Thread's uncaught-exception pre-handler, found by reflection, but only below API
 * level 28 (P). preHandler starts as this instance, meaning "not yet looked up". After a lookup it
 * holds the Method, or null when none usable exists, and later calls reuse it.
 */
package app.notch;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class UncaughtPreHandlerDispatcher extends AbstractKeyedElement implements KeyHolder {
    private volatile Object preHandler;


    public UncaughtPreHandlerDispatcher()
    {

        super(CoroutineExceptionHandler.KEY);
        this.preHandler = this;
    }



    public final void dispatchToPreHandler(Throwable e) throws IllegalAccessException, InvocationTargetException {
        // On P and later the call returns at once without reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return;
        }
        Object handlerObj = this.preHandler;
        Method method;

        if (handlerObj != this) {
        method = (Method) handlerObj;
        } else {
            try {
                method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");

                // invoke(null) needs a static method, so anything not public and static is treated
                // as absent.
                if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isStatic(method.getModifiers())) {
                        method = null;
                    }
        } catch (Throwable ignored) {
            method = null;
            }

            // Failed lookups are cached as null too, so a missing method is not searched for
            // again.
            this.preHandler = method;
        }
        if (method != null) {
            handlerObj = method.invoke(null);
        } else {
            handlerObj = null;
        }
        // A null result, or one that is not an UncaughtExceptionHandler, leaves the throwable
        // undelivered.
        if (!(handlerObj instanceof Thread.UncaughtExceptionHandler)) {
            handlerObj = null;
        }
        Thread.UncaughtExceptionHandler handler = (Thread.UncaughtExceptionHandler) handlerObj;
        if (handler != null) {
            handler.uncaughtException(Thread.currentThread(), e);
        }
    }





}
