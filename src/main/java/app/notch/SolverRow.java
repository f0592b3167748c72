/*
 * Keeps one solver row: a deduplicated, growable list of SolverNode members plus a priority, type
 * and resolved value. add and remove keep the members in insertion order. update stores a
 * constant, marks the row resolved and hands it to every member through applyTo, while
 * updateExcept calls applyExcept on each member. Both then empty the list, and reset returns the
 * row to its starting state for reuse.
 */
package app.notch;

import java.util.Arrays;

public final class SolverRow implements Comparable {
    public int priority;
    public int sortIndex;
    public int groupIndex;
    public int type;
    public boolean resolved;
    public float value;
    public final float[] startRow;
    public final float[] scratchRow;
    public SolverNode[] members;
    public int size;
    public int lastSize;
    public boolean dirty;

    public SolverRow(int rowType) {
        priority = -1;
        sortIndex = -1;
        groupIndex = 0;
        resolved = false;
        startRow = new float[9];
        scratchRow = new float[9];
        members = new SolverNode[16];
        size = 0;
        lastSize = 0;
        type = rowType;
    }

    /**
     * Duplicates are found by identity, so adding the same node twice keeps one entry; when full,
     * the array doubles, from 16 to 32 and so on.
     */
    public final void add(SolverNode node) {
        for (int i = 0; i < size; i++) {
            if (members[i] == node) {
                return;
            }
        }
        if (size >= members.length) {
            members = Arrays.copyOf(members, members.length * 2);
        }
        members[size++] = node;
    }

    /**
     * The later members shift left by one to keep their order; a node that is not present leaves
     * the row unchanged.
     */
    public final void remove(SolverNode node) {
        int count = size;
        for (int i = 0; i < count; i++) {
            if (members[i] == node) {
                while (i < count - 1) {
                    members[i] = members[i + 1];
                    i++;
                }
                size--;
                return;
            }
        }
    }

    /**
     * reset sets the type to 5 and zeroes scratchRow, but startRow keeps its values.
     */
    public final void reset() {
        type = 5;
        groupIndex = 0;
        priority = -1;
        sortIndex = -1;
        value = 0.0F;
        resolved = false;
        for (int i = 0; i < size; i++) {
            members[i] = null;
        }
        size = 0;
        lastSize = 0;
        dirty = false;
        Arrays.fill(scratchRow, 0.0F);
    }

    @Override
    public final int compareTo(Object other) {
        SolverRow c = (SolverRow) other;
        // Rows sort in ascending priority, so -1, the starting value, comes before any
        // non-negative priority.
        return priority - c.priority;
    }

    @Override
    public final String toString() {
        return "" + priority;
    }

    public final void update(SolverSystem system, float constant) {
        value = constant;
        resolved = true;
        // The count is read once, before each member's applyTo receives this row.
        int count = size;
        sortIndex = -1;
        for (int i = 0; i < count; i++) {
            members[i].applyTo(system, this, false);
        }
        size = 0;
    }

    public final void updateExcept(SolverSystem system, SolverNode except) {
        int count = size;
        for (int i = 0; i < count; i++) {
            members[i].applyExcept(system, except, false);
        }
        size = 0;
    }
}
