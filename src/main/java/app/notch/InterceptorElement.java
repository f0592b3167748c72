package app.notch;

/** The context element that decides where continuations resume, stored under InterceptorKeys.INTERCEPTOR. */
public interface InterceptorElement extends KeyHolder {
}
