/*
 * Callback handed a list of items and a RuntimeException in one call.
 */
package app.notch;

import java.util.List;

public interface ResultCallback9 {

    void onResult(List items, RuntimeException error);
}
