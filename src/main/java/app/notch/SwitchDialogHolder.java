/*
 * Dialog holder that shows two switch rows from an AnimState. bind sets each switch image to on or
 * off and hides a row while its flag is true. releaseDialogListeners clears the host, the state
 * and all four views after the superclass releases its listeners. A bind after that release would
 * dereference the null views.
 */
package app.notch;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.telrevia.cook.R;

public final class SwitchDialogHolder extends NotchSettings {

    public Lifecycle host;
    public AnimState state;
    public View rowOne;
    public View rowTwo;
    public ImageView switchOne;
    public ImageView switchTwo;

    public SwitchDialogHolder(Dialog dialog) {
        super(dialog);
    }

    @Override
    public final void releaseDialogListeners() {
        super.releaseDialogListeners();
        host = null;
        state = null;
        rowOne = null;
        rowTwo = null;
        switchOne = null;
        switchTwo = null;
    }

    public final void bind(AnimState state) {
        this.state = state;
        switchOne.setImageResource(this.state.first
                ? R.drawable.switch_on_new
                : R.drawable.switch_off_new);
        switchTwo.setImageResource(this.state.second
                ? R.drawable.switch_on_new
                : R.drawable.switch_off_new);
        // A row is visible only while its switch is off.
        rowOne.setVisibility(this.state.first ? View.GONE : View.VISIBLE);
        rowTwo.setVisibility(this.state.second ? View.GONE : View.VISIBLE);
    }
}
