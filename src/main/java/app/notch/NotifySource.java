package app.notch;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** A source of notification content; load reports its value to result while stillWanted holds. */
public interface NotifySource {
    void load(BooleanSupplier stillWanted, Consumer result);
}
