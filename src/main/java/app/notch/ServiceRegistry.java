/*
 * Builds once, at class load, the list of service providers, which here holds a single
 * DefaultServiceProvider.
 */
package app.notch;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

public abstract class ServiceRegistry {

    public static final List providers;

    static {
        Iterator iterator;

        try {
            iterator = Arrays.asList(new DefaultServiceProvider[]{new DefaultServiceProvider()}).iterator();
        } catch (Throwable throwable) {
            // Any Throwable while creating the provider is rethrown as a ServiceConfigurationError
            // that keeps it as the cause.
            throw new ServiceConfigurationError(throwable.getMessage(), throwable);
        }

        Preconditions.checkParameterNonNull(iterator, "<this>");
        providers = SequenceUtils.toList(new SingleUseSequence(new IteratorSequence(iterator, 1)));
    }
}
