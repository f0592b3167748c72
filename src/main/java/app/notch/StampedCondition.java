/*
 * A condition that holds only while the RecordingPage is active, its sequence still equals the
 * stamp taken at creation, and the wrapped condition is true; both kinds return the same result.
 */
package app.notch;

import java.util.function.BooleanSupplier;

public final class StampedCondition implements BooleanSupplier {
	public final int kind;
	public final RecordingPage owner;
	public final long stamp;
	public final BooleanSupplier condition;

	public StampedCondition(RecordingPage owner, long stamp, BooleanSupplier condition, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.stamp = stamp;
		this.condition = condition;
	}

	@Override
	public final boolean getAsBoolean() {
		switch (kind) {
			case 0: {
				RecordingPage host = owner;
				boolean active = host.isActive();
				// The wrapped condition is evaluated only after both checks pass; made with stamp
				// 5, the result is false once sequence becomes 6.
				return active && host.sequence == stamp && condition.getAsBoolean();
			}
			default: {
				RecordingPage host = owner;
				boolean active = host.isActive();
				return active && host.sequence == stamp && condition.getAsBoolean();
			}
		}
	}
}
