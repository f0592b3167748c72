/*
 * Callback that receives the CancellationException when a piece of work is cancelled.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public interface CancellationCallback {

    void onCancelled(CancellationException e);

}
