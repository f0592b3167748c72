/*
 * Maps cache keys to files and stores node data under a key.
 */
package app.notch;

import java.io.File;

public interface FileStore {
    File fileFor(CacheKey model);
    void store(CacheKey model, AuthorityNode data);
}
