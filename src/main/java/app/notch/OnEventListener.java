package app.notch;

/**
 * Callback that receives a ComplexColor when an event fires.
 */
public interface OnEventListener {
   void onEvent(ComplexColor holder);
}
