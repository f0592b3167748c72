package app.notch;

/**
 * Callback that receives a ColorHolder when an event fires.
 */
public interface OnEventListener {
   void onEvent(ColorHolder holder);
}
