/*
 * Partial TextWatcher with empty before- and on-change callbacks, so subclasses implement only
 * afterTextChanged.
 */
package app.notch;

import android.text.TextWatcher;

public abstract class AbstractTextWatcher implements TextWatcher{
    @Override
    public void beforeTextChanged(CharSequence input, int start, int count, int after){
    }

    /**
     * Final, so subclasses cannot take over the per-change callback.
     */
    @Override
    public final void onTextChanged(CharSequence input, int start, int before, int count){
    }
}
