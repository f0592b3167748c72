/*
 * Holds HTTP-style headers as one flat array in which header i has its name at index 2i and its
 * value at 2i+1. Lookups compare names case-insensitively. The builder copy lets callers derive
 * changed headers without touching this array. toString, iteration, equality and hashing all work
 * from that same array.
 */
package app.notch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class HeaderList implements Iterable {
    public final String[] namesAndValues;

    public HeaderList(String[] strArr) {
        this.namesAndValues = strArr;
    }

    public final String getValue(String name) {
        Preconditions.checkParameterNonNull(name, "name");
        String[] strArr = this.namesAndValues;
        int length = strArr.length - 2;
        int progressionLastElement = AppHolder.programRuntime(length, 0, -2);
        if (progressionLastElement > length) {
            return null;
        }
        // Names are checked from the last name slot downward in steps of 2, so with repeated names
        // the later value wins. For [a, 1, A, 2], getValue("a") matches index 2 first and returns
        // 2.
        while (!name.equalsIgnoreCase(strArr[length])) {
            if (length == progressionLastElement) {
                return null;
            }
            length -= 2;
        }
        return strArr[length + 1];
    }

    public final String nameAt(int i) {
        return this.namesAndValues[i * 2];
    }

    public final HeaderBuilder newBuilder() {
        HeaderBuilder headerBuilder = new HeaderBuilder(0);
        ArrayList arrayList = headerBuilder.namesAndValues;
        Preconditions.checkParameterNonNull(arrayList, "<this>");
        String[] strArr = this.namesAndValues;
        Preconditions.checkParameterNonNull(strArr, "elements");
        // addAll copies the elements into the builder's own list, so edits to the builder leave
        // this array unchanged.
        List asList = Arrays.asList(strArr);
        Preconditions.requireNotNullLabel(asList, "asList(...)");
        arrayList.addAll(asList);
        return headerBuilder;
    }

    public final int size() {
        // Integer division ignores a trailing unpaired element in an odd-length array.
        return this.namesAndValues.length / 2;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        int size = size();
        for (int i = 0; i < size; i++) {
            String strNameAt = nameAt(i);
            String strValueAt = valueAt(i);
            sb.append(strNameAt);
            sb.append(": ");
            // Values whose names HexDigits.isSensitiveName flags are replaced by a mask in this
            // text.
            if (HexDigits.isSensitiveName(strNameAt)) {
                strValueAt = "██";
            }
            sb.append(strValueAt);
            sb.append("\n");
        }
        String string = sb.toString();
        Preconditions.requireNotNullLabel(string, "StringBuilder().apply(builderAction).toString()");
        return string;
    }

    public final String valueAt(int i) {
        return this.namesAndValues[(i * 2) + 1];
    }

    public final boolean equals(Object other) {
        // Comparison is element by element and case-sensitive, so the same headers in another
        // order or with different name case are unequal.
        return (other instanceof HeaderList) && Arrays.equals(this.namesAndValues, ((HeaderList) other).namesAndValues);
    }

    public final int hashCode() {
        return Arrays.hashCode(this.namesAndValues);
    }

    public final Iterator iterator() {
        int size = size();

        // Pairs are built eagerly, so the iterator walks a snapshot of the array taken when
        // iterator() was called.
        ObjectPair[] objectPairArr = new ObjectPair[size];
        for (int i = 0; i < size; i++) {
            String strNameAt = nameAt(i);
            String strValueAt = valueAt(i);
            objectPairArr[i] = new ObjectPair(strNameAt, strValueAt);
        }
        return new MultiIterator(objectPairArr);
    }
}
