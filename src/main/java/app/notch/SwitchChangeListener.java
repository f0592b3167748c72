package app.notch;

/** Told when an on/off switch changes state. */
public interface SwitchChangeListener {
    void onCheckedChanged(boolean checked);
}
