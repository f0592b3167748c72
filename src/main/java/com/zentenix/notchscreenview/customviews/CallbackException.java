package com.zentenix.notchscreenview.customviews;

/**
 * A runtime failure of a scroller callback, wrapped once so that nested guarded calls pass it on
 * unchanged.
 */
public final class CallbackException extends RuntimeException {
    public CallbackException(Throwable cause) {
        super(cause);
    }
}
