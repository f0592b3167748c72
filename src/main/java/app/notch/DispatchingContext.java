/*
 * Implements keyed lookup and removal for an interceptor element. Both operations answer to the
 * plain interceptor key directly, and to a derived key only when that key is this element's own or
 * built on its key and the key's resolve accepts this element. Subclasses supply dispatch.
 */
package app.notch;

/**
 * Base context element stored under InterceptorKeys.INTERCEPTOR. KEY lets lookups by derived key find
 * subclasses through DispatcherCast.
 */
public abstract class DispatchingContext extends AbstractKeyedElement implements InterceptorElement {
    public static final DerivedKey KEY = new DerivedKey(InterceptorKeys.INTERCEPTOR, DispatcherCast.INSTANCE);

    public DispatchingContext() {
        super(InterceptorKeys.INTERCEPTOR);
    }

    @Override
    public final Transformer bindTo(final ContextKey key) {
        Preconditions.checkParameterNonNull(key, "key");
        if (key instanceof DerivedKey) {
            final DerivedKey derivedKey = (DerivedKey) key;
            if ((this.key == derivedKey || derivedKey.baseKey == this.key) && derivedKey.resolve(this) != null) {
                return EmptyContext.INSTANCE;
            }
        } else if (InterceptorKeys.INTERCEPTOR == key) {
            return EmptyContext.INSTANCE;
        }
        return this;
    }

    @Override
    public final KeyHolder resolve(final ContextKey key) {
        Preconditions.checkParameterNonNull(key, "key");
        if (key instanceof DerivedKey) {
            final DerivedKey derivedKey = (DerivedKey) key;
            KeyHolder element;
            // A derived key whose resolve yields null for this element counts as no match, so the
            // lookup returns null.
            if ((this.key == derivedKey || derivedKey.baseKey == this.key) && (element = derivedKey.resolve(this)) != null) {
                return element;
            }
        } else if (InterceptorKeys.INTERCEPTOR == key) {
            return this;
        }
        return null;
    }

    public abstract void dispatch(final Transformer arg1, final Runnable arg2);

    /**
     * Only a DefaultsHolder2 subclass reports that no dispatch is needed; every other subclass
     * returns true.
     */
    public boolean isDispatchNeeded() {
        return !(this instanceof DefaultsHolder2);
    }

    @Override
    public String toString() {
        // Example: an instance of a subclass named Main prints as Main@ followed by the hex
        // address from CompatHelper.
        return this.getClass().getSimpleName() + '@' + CompatHelper.hexAddress(this);
    }
}
