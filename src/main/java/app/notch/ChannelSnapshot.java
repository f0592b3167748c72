/*
 * Holds a package name plus three parallel lists of channel ids, names and importance values;
 * matchesPackage decides whether the snapshot is complete, consistent and belongs to a given
 * package.
 */
package app.notch;

import java.util.ArrayList;

public final class ChannelSnapshot {

    public String packageName;
    /**
     * matchesPackage treats these three lists as parallel: it fails unless all of them are
     * non-null, contain no null element and have the same size.
     */
    public ArrayList<String> channelsId = new ArrayList();
    public ArrayList<String> channelsName = new ArrayList();
    public ArrayList<Integer> importance = new ArrayList();

    /**
     * Returns true only if every check passes, in this order: all three lists non-null, no null
     * element in any list, packageName equal to str, then equal list sizes. For example ids [a,
     * b], names [A, B] and importance [3] pass the element checks but fail on size, so the result
     * is false. A snapshot with three empty lists passes whenever the package matches.
     */
    public final boolean matchesPackage(String str) {
        if (this.channelsId == null) {
            return false;
        }
        if (this.channelsName == null) {
            return false;
        }
        if (this.importance == null) {
            return false;
        }
        ArrayList arrayList = this.channelsId;
        int size = arrayList.size();
        for (int index = 0; index < size; index++) {
            int missing;
            if (this.channelsId.get(index) == null) {
                missing = 1;
            } else {
                missing = 0;
            }
            if (missing != 0) {
                return false;
            }
        }
        arrayList = this.channelsName;
        size = arrayList.size();
        for (int index = 0; index < size; index++) {
            int missing;
            if (this.channelsName.get(index) == null) {
                missing = 1;
            } else {
                missing = 0;
            }
            if (missing != 0) {
                return false;
            }
        }
        arrayList = this.importance;
        size = arrayList.size();
        for (int index = 0; index < size; index++) {
            int missing;
            if (this.importance.get(index) == null) {
                missing = 1;
            } else {
                missing = 0;
            }
            if (missing != 0) {
                return false;
            }
        }
        // str must not be null, since equals is called on it; a null packageName simply gives
        // false.
        if (!str.equals(this.packageName)) {
            return false;
        }
        arrayList = this.channelsId;
        if (arrayList == null) {
            return false;
        }
        if (this.channelsName == null) {
            return false;
        }
        if (this.importance == null) {
            return false;
        }
        if (arrayList.size() != this.channelsName.size()) {
            return false;
        }
        if (this.channelsId.size() != this.importance.size()) {
            return false;
        }
        return true;
    }
}
