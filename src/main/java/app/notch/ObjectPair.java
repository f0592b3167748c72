/*
 * Immutable pair of two arbitrary values with member-wise equality, a hash combining both members
 * and a "(first, second)" string form.
 */
package app.notch;

import java.io.Serializable;

/**
 * Holds two values of any type; either may be null.
 */
public final class ObjectPair implements Serializable {

	public final Object first;

	public final Object second;

	public ObjectPair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ObjectPair)) {
			return false;
		}
		ObjectPair that = (ObjectPair) obj;
		return Preconditions.objectsEqual(this.first, that.first) && Preconditions.objectsEqual(
				this.second, that.second);
	}

	@Override
	public final int hashCode() {
		// A null member counts as 0; for example a null first and a second hashing to 5 give 5.
		return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
	}

	@Override
	public final String toString() {
		return "(" + first + ", " + second + ")";
	}
}
