/*
 * Checks four comparisons packed into gravity as three-bit groups: x against left (bits 0-2), x
 * against top (bits 4-6), y against left (bits 8-10) and y against top (bits 12-14). A group that
 * is zero is skipped, and a set group passes only if it contains the bit for the actual outcome.
 */
package app.notch;

public final class GravityMatcher {
    public int gravity;
    public int left;
    public int top;
    public int x;
    public int y;

    public final boolean matchesGravity() {
        if ((this.gravity & 7) != 0) {
            int value = this.x;
            int bound = this.left;
            // Outcome codes are 1 for greater, 2 for equal and 4 for less. For example, gravity 3
            // with x=5 and left=5 gives 2, and 3 & 2 is nonzero, so this group passes.
            int relation = value > bound ? 1 : value == bound ? 2 : 4;
            if ((this.gravity & relation) == 0) {
                return false;
            }
        }
        if ((this.gravity & 112) != 0) {
            int value = this.x;
            int bound = this.top;
            int relation = value > bound ? 1 : value == bound ? 2 : 4;
            if ((this.gravity & (relation << 4)) == 0) {
                return false;
            }
        }
        if ((this.gravity & 1792) != 0) {
            int value = this.y;
            int bound = this.left;
            int relation = value > bound ? 1 : value == bound ? 2 : 4;
            if ((this.gravity & (relation << 8)) == 0) {
                return false;
            }
        }
        // If the last group is empty, every group checked earlier has already passed.
        if ((this.gravity & 28672) == 0) {
            return true;
        }
        int value = this.y;
        int bound = this.top;
        int relation = value > bound ? 1 : value == bound ? 2 : 4;
        return (this.gravity & (relation << 12)) != 0;
    }
}
