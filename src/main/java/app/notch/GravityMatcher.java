package app.notch;

public final class GravityMatcher {
    public int gravity;
    public int left;
    public int top;
    public int x;
    public int y;

    /**
     * gravity holds four 3-bit groups at shifts 0, 4, 8 and 12 (masks 7, 112, 1792, 28672). They
     * test x against left, x against top, y against left and y against top, with bit 1 for
     * greater, 2 for equal and 4 for less. An empty group always passes. Example: gravity 2
     * matches only when x equals left.
     */
    public final boolean matchesGravity() {
        if ((this.gravity & 7) != 0) {
            int i = this.x;
            int i2 = this.left;
            int i3 = i > i2 ? 1 : i == i2 ? 2 : 4;
            if ((this.gravity & i3) == 0) {
                return false;
            }
        }
        if ((this.gravity & 112) != 0) {
            int i4 = this.x;
            int i5 = this.top;
            int i6 = i4 > i5 ? 1 : i4 == i5 ? 2 : 4;
            if ((this.gravity & (i6 << 4)) == 0) {
                return false;
            }
        }
        if ((this.gravity & 1792) != 0) {
            int i7 = this.y;
            int i8 = this.left;
            int i9 = i7 > i8 ? 1 : i7 == i8 ? 2 : 4;
            if ((this.gravity & (i9 << 8)) == 0) {
                return false;
            }
        }
        if ((this.gravity & 28672) == 0) {
            return true;
        }
        int i10 = this.y;
        int i11 = this.top;
        int i12 = i10 > i11 ? 1 : i10 == i11 ? 2 : 4;
        return (this.gravity & (i12 << 12)) != 0;
    }
}
