package app.notch;

import java.util.function.IntPredicate;

/**
 * Accepts a character code that is a decimal digit.
 */
public final class DigitMatcher implements IntPredicate {
    @Override
    public boolean test(int ch) {
        return Character.isDigit(ch);
    }
}
