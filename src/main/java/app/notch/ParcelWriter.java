package app.notch;

import androidx.collection.ArrayMap;
import android.os.Parcel;
import android.util.SparseIntArray;

/**
 * Reads and writes fields in a {@link Parcel}. Each field is stored as its size, its id and its data.
 * To create a writer for a nested block starting at the current position, call {@link #fork()}.
 */
public final class ParcelWriter extends ParcelWriterBase {

	public final Parcel parcel;

	/**
	 * Position at which this writer's data starts.
	 */
	public final int startPosition;

	/**
	 * Position at which this writer's data ends.
	 */
	public final int endPosition;

	/**
	 * Prefix of this writer; grows by two spaces for each nested level.
	 */
	public final String prefix;

	/**
	 * Used only when writing. Maps field ids to the positions of their size slots, which are
	 * filled in when the next field begins.
	 */
	public final SparseIntArray fieldOffsets = new SparseIntArray();

	/** The id of the field currently being written, or -1. */
	public int pendingField;

	/** The current position in the data to be read from. */
	public int cursor;

	/** The most recently read field id or -1 */
	public int readFieldId;

	/**
	 * Creates a writer for the given Parcel starting at its current {@link Parcel#dataPosition()}.
	 */
	public ParcelWriter(Parcel parcel) {
		// Reads up to the parcel's current data size, with fresh, empty caches.
		this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap(0), new ArrayMap(0), new ArrayMap(0));
	}

	public ParcelWriter(Parcel parcel, int dataPosition, int endPosition, String tagName, ArrayMap firstCache, ArrayMap secondCache, ArrayMap thirdCache) {
		super(firstCache, secondCache, thirdCache);
		this.pendingField = -1;
		this.readFieldId = -1;
		this.parcel = parcel;
		this.startPosition = dataPosition;
		this.endPosition = endPosition;
		this.cursor = dataPosition;
		this.prefix = tagName;
	}

	/**
	 * Returns a new writer that begins at the current data position of the parcel.
	 */
	@Override
	public final ParcelWriter fork() {
		// The child ends where the current field ends. If nothing has been read yet, it ends where
		// this writer ends. Its prefix is two spaces longer.
		return new ParcelWriter(this.parcel, this.parcel.dataPosition(), this.cursor == this.startPosition ? this.endPosition : this.cursor, prefix + "  ", this.firstCache, this.secondCache, this.thirdCache);
	}

	@Override
	public final boolean seekField(int fieldId) {
		// Scans forward only, because cursor never moves back. Fields must therefore be sought in
		// stored order. A match on the last read id returns at once.
		while (this.cursor < this.endPosition) {
			if (this.readFieldId == fieldId) {
				return true;
			} else if (String.valueOf(readFieldId).compareTo(String.valueOf(fieldId)) > 0) {
				// field ids are compared in their string form
				return false;
			} else {
				this.parcel.setDataPosition(this.cursor);
				// The size covers the 8-byte header as well as the data. Adding it to cursor lands
				// on the next field.
				int size = this.parcel.readInt();
				this.readFieldId = this.parcel.readInt();
				cursor += size;
			}
		}
		return this.readFieldId == fieldId;
	}

	@Override
	public final void beginField(int fieldId) {
		// A field's size is written only when the next field begins. Until then its slot holds the
		// 0 written below.
		if (this.pendingField >= 0) {
			final int sizePosition = this.fieldOffsets.get(pendingField);
			final int currentPosition = this.parcel.dataPosition();
			this.parcel.setDataPosition(sizePosition);
			// A field whose size slot is at 100 and whose data ends at 120 gets size 20, which is
			// 8 header bytes plus 12 data bytes.
			this.parcel.writeInt(currentPosition - sizePosition);
			this.parcel.setDataPosition(currentPosition);
		}
		this.pendingField = fieldId;
		this.fieldOffsets.put(pendingField, this.parcel.dataPosition());
		this.parcel.writeInt(0);
		this.parcel.writeInt(pendingField);
	}
}
