package app.notch;

import java.util.logging.Logger;

/** A named queue that background items (NamedItem) run on; its name prefixes their log lines. */
public final class ItemGroup {
    public static final Logger logger = Logger.getLogger("okhttp3.internal.concurrent.TaskRunner");
    public final String name;

    public ItemGroup(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
