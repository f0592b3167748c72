/*
 * A reusable record of a kind and two ViewBounds; obtain takes one from a pool created with size
 * 20 and allocates only when the pool returns null.
 */
package app.notch;

public final class PooledRecord {
	public int kind;
	public ViewBounds head;
	public ViewBounds tail;

	public static final BoundedPool pool = new BoundedPool(20);

	public static PooledRecord obtain() {
		PooledRecord r = (PooledRecord) pool.acquire();
		return r != null ? r : new PooledRecord();
	}

}
