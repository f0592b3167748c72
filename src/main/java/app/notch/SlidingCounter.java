/*
 * Plain holder with a capacity of five, an item list, and a window start and count.
 */
package app.notch;

import java.util.ArrayList;

public final class SlidingCounter {
    public final int capacity = 5;
    public final ArrayList items = new ArrayList();
    public long windowStart = 0;
    public long windowCount = 0;
}
