/*
 * Converts an input in one of three ways, chosen by variant and using the stored target. Variant 0
 * renders the input as text, but prints "(this Collection)" when the input is the target
 * collection itself. Variant 1 resumes the target continuation with Unit and returns Unit. Any
 * other variant slices the target string by an IntRange input.
 */
package app.notch;

import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlin.ranges.IntRange;
import kotlinx.coroutines.CancellableContinuation;

public final class TransformFunction extends BaseFilter implements ObjectConverter {
    public final int variant;
    public final Object me;

    public TransformFunction(Object target, int variant) {
        super(1);
        this.variant = variant;
        this.me = target;
    }

    @Override
    public final Object convert(Object input) {
        int variant = this.variant;
        Object target = this.me;
        switch (variant) {
            case 0:
                // Compares by reference, so only the very same collection instance gets the
                // placeholder.
                return input == ((AbstractCollection) target) ? "(this Collection)" : String.valueOf(input);
            case 1:
                ((CancellableContinuation) target).resumeWith(Unit.INSTANCE);
                return Unit.INSTANCE;
            default:
                IntRange it = (IntRange) input;
                Preconditions.checkParameterNonNull(it, "it");
                String text = (String) target;
                Preconditions.checkParameterNonNull(text, "<this>");
                // IntRange's last is inclusive, so +1 makes an exclusive end; the range 2..4 on
                // "abcdef" gives "cde".
                return text.subSequence(it.getFirst(), it.getLast() + 1).toString();
        }
    }
}
