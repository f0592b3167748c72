/*
 * Identifies a tile by level, row and column, with equality over all three fields and a matching
 * hash so it can serve as a hash-map key.
 */
package app.notch;

public final class TileKey {
    public final int level;
    public final int row;
    public final int column;

    public TileKey(int level, int row, int column) {
        this.level = level;
        this.row = row;
        this.column = column;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof TileKey)) {
            return false;
        }
        TileKey tile = (TileKey) other;
        return level == tile.level && row == tile.row && column == tile.column;
    }

    @Override
    public final int hashCode() {
        // Example: (1, 2, 3) hashes to 961 + 62 + 3 = 1026. Distinct keys can share a hash, such
        // as (0, 0, 31) and (0, 1, 0), but equals still tells them apart.
        return level * 31 * 31 + row * 31 + column;
    }

    @Override
    public final String toString() {
        // Example: (1, 2, 3) prints as [1,2,3].
        return "[" + level + "," + row + "," + this.column + "]";
    }
}
