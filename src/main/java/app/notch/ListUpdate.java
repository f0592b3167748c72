/*
 * Mutable record of one list change: a type code, a start position and an item count. equals
 * treats two adjacent-swap moves as the same change even when written in opposite directions.
 * toString gives a short tag for logs.
 */
package app.notch;

public final class ListUpdate {
    public int itemCount;
    public int positionStart;
    public int type;

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ListUpdate)) {
            return false;
        }
        ListUpdate update = (ListUpdate) o;
        int i = this.type;
        if (i != update.type) {
            return false;
        }
        // For a move (type 8) between neighbours, swapped fields still match, so positionStart 3
        // with itemCount 4 equals positionStart 4 with itemCount 3.
        if (i == 8 && Math.abs(this.itemCount - this.positionStart) == 1 && this.itemCount == update.positionStart && this.positionStart == update.itemCount) {
            return true;
        }
        return this.itemCount == update.itemCount && this.positionStart == update.positionStart;
    }

    @Override
    public final int hashCode() {
        return (this.type * 31 + this.positionStart) * 31 + this.itemCount;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append("[");
        int i = this.type;
        // Codes 1, 2, 4 and 8 become add, rm, up and mv, and any other code prints ??.
        sb.append(i != 1 ? i != 2 ? i != 4 ? i != 8 ? "??" : "mv" : "up" : "rm" : "add");
        sb.append(",s:").append(this.positionStart).append("c:");
        // Appends the item count and then the fixed closing text, which ends the tag.
        return ResourceUtils.appendIntAndString(sb, this.itemCount, ",p:null]");
    }
}
