package app.notch;

import androidx.core.util.Pools;

import java.util.List;

/**
 * The decode steps from one data class through a resource class to a transcoded class; the
 * list pool lends the exception lists of a load.
 */
public final class TypeDescriptor {
    public final Class dataClass;
    public final List decodePaths;
    public final Pools.Pool listPool;
    public final String failureMessage;

    public TypeDescriptor(Class dataClass, Class resourceClass, Class transcodeClass, List decodePaths,
            Pools.Pool listPool) {
        if (decodePaths.isEmpty()) {
            throw new IllegalArgumentException("Must not be empty.");
        }
        this.dataClass = dataClass;
        this.decodePaths = decodePaths;
        this.listPool = listPool;
        this.failureMessage = "Failed LoadPath{" + dataClass.getSimpleName() + "->" + resourceClass.getSimpleName()
                + "->" + transcodeClass.getSimpleName() + "}";
    }
}
