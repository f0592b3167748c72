/*
 * Converts Currency values to and from their ISO 4217 code strings. An unknown code is rethrown as
 * YThread with the reader's path, and the original exception is kept as the cause.
 */
package app.notch;

import java.io.IOException;
import java.util.Currency;

public class CurrencyAdapter extends ValueAdapter {
    @Override
    public final Object read(final TokenReader reader) {
        final String str = reader.nextString();
        try {
            return Currency.getInstance(str);
        } catch (final IllegalArgumentException e) {
            throw new YThread("Failed parsing '" + str + "' as Currency; " + "at path " + reader.getPath(true), e);
        }
    }

    @Override
    public final void write(final TokenWriter writer, final Object obj) throws IOException {
        writer.value(((Currency) obj).getCurrencyCode());
    }

}
