package app.notch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Small collection helpers: presized copies, read-only copies, joining and last index.
 */
public abstract class CollectionUtils {
    /** The size of a collection, or 10 for any other iterable (a capacity hint). */
    public static int sizeOrDefault(Iterable<?> iterable) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : 10;
    }

    /** A read-only set holding the elements in their order, without duplicates. */
    public static Set unmodifiable(Collection<?> elements) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(elements));
    }

    /** A read-only copy; later changes to the source do not show in it. */
    public static List toImmutableList(Collection<?> elements) {
        return Collections.unmodifiableList(new ArrayList<>(elements));
    }

    public static String joinToString(Collection<?> elements, String prefix, String postfix) {
        StringBuilder builder = new StringBuilder(prefix);
        Iterator<?> iterator = elements.iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next());
            if (iterator.hasNext()) builder.append(", ");
        }
        return builder.append(postfix).toString();
    }

    /** The last index of the list, -1 when it is empty. */
    public static int lastIndex(List<?> list) {
        return list.size() - 1;
    }
}
