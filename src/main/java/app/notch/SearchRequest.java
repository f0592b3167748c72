/*
 * Immutable search parameters. The four key lists are copied into unmodifiable lists, and each
 * include pair and each exclude pair is passed to SectionedListAdapter.checkUniqueKeys.
 */
package app.notch;

import java.util.List;

public final class SearchRequest {
    public final int limit;
    public final List includeFirst;
    public final List includeSecond;
    public final List excludeFirst;
    public final List excludeSecond;
    public final String query;
    public final boolean exactMatch;

    public SearchRequest(int limit, List includeFirst, List includeSecond, List excludeFirst,
            List excludeSecond, String query, boolean exactMatch) {
        // Only the query is required here; the limit and the lists are passed on without checks in
        // this constructor.
        if (query == null) {
            throw new IllegalArgumentException("query is required");
        }
        this.limit = limit;
        this.includeFirst = SectionedListAdapter.toUnmodifiableList(includeFirst);
        this.includeSecond = SectionedListAdapter.toUnmodifiableList(includeSecond);
        this.excludeFirst = SectionedListAdapter.toUnmodifiableList(excludeFirst);
        this.excludeSecond = SectionedListAdapter.toUnmodifiableList(excludeSecond);
        // The checks run on the stored copies, so they validate exactly the lists this request
        // keeps.
        SectionedListAdapter.checkUniqueKeys(this.includeFirst, this.includeSecond,
                new ComparatorFactory(9));
        SectionedListAdapter.checkUniqueKeys(this.excludeFirst, this.excludeSecond,
                new ComparatorFactory(10));
        this.query = query;
        this.exactMatch = exactMatch;
    }
}
