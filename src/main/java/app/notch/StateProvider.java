package app.notch;

import android.os.Bundle;

/** Supplies the state saved under its key in a saved-state registry. */
public interface StateProvider {
    Bundle saveState();
}
