/*
 * Named int bitmask. trySetFlag turns an index into a bit through ResourceUtils.toZeroBased, sets
 * it, and returns false when that bit was already set.
 */
package app.notch;

public final class FlagSet {
	public String name;
	public int flags;

	public FlagSet(int flags, String name) {
		this.name = name;
		this.flags = flags;
	}

	public boolean trySetFlag(int index) {
		int bit = 1 << ResourceUtils.toZeroBased(index);
		int current = this.flags;
		if ((current & bit) != 0) {
			return false;
		}
		this.flags = bit | current;
		return true;
	}

	public FlagSet() {}
	
}
