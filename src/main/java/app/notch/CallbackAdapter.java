/*
 * Adapts a CallCallback result to an ErrorDispatcher by forwarding the error with a null value.
 */
package app.notch;

public final class CallbackAdapter implements CallCallback{
    public final int type;
    public final ErrorDispatcher dispatcher;

    public CallbackAdapter(ErrorDispatcher errorDispatcher, int type){
        this.type = type;
        dispatcher = errorDispatcher;
    }

    @Override
    public final void onResult(Object result, Exception error){
        int type = this.type;
        // The result must be a Boolean or null, or the cast throws ClassCastException.
        Boolean success = (Boolean)result;
        // Both branches forward alike: the Boolean is dropped and only the error reaches the
        // dispatcher.
        switch(type){
            case 0:{
                dispatcher.onResult(null, error);
                return;
            }
            default:{
                dispatcher.onResult(null, error);
                return;
            }
        }
    }
}
