/*
 * Number backed by its text, which is parsed again on every value read. Equality and hashing use
 * the text, so "1" and "1.0" are unequal.
 */
package app.notch;

public final class StringNumber extends Number {
    public final String text;

    public StringNumber(String text) {
        this.text = text;
    }

    @Override
    public double doubleValue() {
        return Double.parseDouble(text);
    }

    @Override
    public boolean equals(Object other) {
        return this == other ||
            other instanceof StringNumber &&
            text.equals(((StringNumber) other).text);
    }

    @Override
    public float floatValue() {
        return Float.parseFloat(text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public int intValue() {
        // Tries int first, then a long cast to int that keeps the low 32 bits ("4294967297" gives
        // 1), then ContextHelper.parseBigDecimal for anything else.
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                return (int) Long.parseLong(text);
            } catch (NumberFormatException e1) {
                return ContextHelper.parseBigDecimal(text).intValue();
            }
        }
    }

    @Override
    public long longValue() {
        try {
            // Text that Long.parseLong rejects, such as a fraction, goes through
            // ContextHelper.parseBigDecimal and is converted with longValue().
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return ContextHelper.parseBigDecimal(text).longValue();
        }
    }

    @Override
    public String toString() {
        return text;
    }
}
