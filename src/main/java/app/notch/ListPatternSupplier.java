/*
 * Producer that searches its list with NotificationText.timeWithSecondsPattern and returns
 * whatever findMatch yields. The mode 0 branch and the default use the same pattern, so mode does
 * not change the result.
 */
package app.notch;

import java.util.List;
import java.util.regex.Pattern;

public final class ListPatternSupplier implements Producer {
    public final int mode;
    public final List items;

    public ListPatternSupplier(int mode, List items) {
        this.mode = mode;
        this.items = items;
    }

    @Override
    public final Object acquire() {
        switch (this.mode) {
            case 0:
                Pattern pattern = NotificationText.timeWithSecondsPattern;
                return NotificationText.findMatch(this.items, pattern);

            default:
                pattern = NotificationText.timeWithSecondsPattern;
                return NotificationText.findMatch(this.items, pattern);

        }
    }
}
