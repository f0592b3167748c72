/*
 * Advances a NativeScene step chain on a MainThreadSubscriber. Each kind subscribes an
 * ActionRunner3 step and names the StepConsumer2 kind that runs when that step delivers, or it
 * ends the chain with a CallbackDispatcher4 and an ErrorCallback3. The two constructors differ
 * only in argument order.
 */
package app.notch;

import java.util.function.Consumer;

public final class StepConsumer2 implements Consumer {
    public final int kind;
    public final MainThreadSubscriber target;
    public final NativeScene owner;

    public StepConsumer2(MainThreadSubscriber mainThreadSubscriber, NativeScene nativeScene, int i) {
        this.kind = i;
        this.target = mainThreadSubscriber;
        this.owner = nativeScene;
    }

    public StepConsumer2(NativeScene nativeScene, MainThreadSubscriber mainThreadSubscriber, int i) {
        this.kind = i;
        this.owner = nativeScene;
        this.target = mainThreadSubscriber;
    }

    @Override
    public final void accept(Object value) {
        int i = this.kind;
        MainThreadSubscriber mainThreadSubscriber = this.target;
        NativeScene nativeScene = this.owner;
        // Kind 7 runs step 0, then kind 2. Kind 2 runs step 7, then kind 8; kind 8 runs step 8,
        // then kind 9; kind 9 runs step 9, then kind 10, the default. Kind 3 runs step 2, then
        // kinds 4, 5 and 6 run steps 4 and 5 in turn. Kind 0 runs step 1 with only an error
        // callback.
        switch (i) {
            case 0:
                mainThreadSubscriber.subscribeActual(new ActionRunner3(nativeScene, mainThreadSubscriber, 1), new ErrorCallback3(mainThreadSubscriber, 9));
                return;
            case 1:
                // Kind 1 expects value to be a String and passes it on to the dispatch consumer.
                String text = (String) value;
                mainThreadSubscriber.submitToExecutor(new CallbackDispatcher4(nativeScene, 5), new DispatchConsumer(mainThreadSubscriber, nativeScene, text, 9));
                return;
            case 2:
                mainThreadSubscriber.subscribeActual(new ActionRunner3(nativeScene, mainThreadSubscriber, 7), new StepConsumer2(nativeScene, mainThreadSubscriber, 8));
                return;
            case 3:
                mainThreadSubscriber.subscribeActual(new ActionRunner3(nativeScene, mainThreadSubscriber, 2), new StepConsumer2(nativeScene, mainThreadSubscriber, 4));
                return;
            case 4:
                mainThreadSubscriber.subscribeActual(new ActionRunner3(nativeScene, mainThreadSubscriber, 4), new StepConsumer2(nativeScene, mainThreadSubscriber, 5));
                return;
            case 5:
                mainThreadSubscriber.subscribeActual(new ActionRunner3(nativeScene, mainThreadSubscriber, 5), new StepConsumer2(nativeScene, mainThreadSubscriber, 6));
                return;
            // End of the chain begun at kind 3: the island is refreshed with false before
            // dispatcher 9 is subscribed.
            case 6:
                nativeScene.layoutOwner.refreshIsland(false);
                mainThreadSubscriber.subscribeActual(new CallbackDispatcher4(nativeScene, 9), new ErrorCallback3(mainThreadSubscriber, 14));
                return;
            case 7:
                mainThreadSubscriber.subscribeActual(new ActionRunner3(nativeScene, mainThreadSubscriber, 0), new StepConsumer2(nativeScene, mainThreadSubscriber, 2));
                return;
            case 8:
                mainThreadSubscriber.subscribeActual(new ActionRunner3(nativeScene, mainThreadSubscriber, 8), new StepConsumer2(nativeScene, mainThreadSubscriber, 9));
                return;
            case 9:
                mainThreadSubscriber.subscribeActual(new ActionRunner3(nativeScene, mainThreadSubscriber, 9), new StepConsumer2(nativeScene, mainThreadSubscriber, 10));
                return;
            // Any kind above 9 ends the chain begun at kind 7: the idle timer gets a hide check,
            // then dispatcher 13 is subscribed.
            default:
                nativeScene.idleTimer.requestHideCheck();
                mainThreadSubscriber.subscribeActual(new CallbackDispatcher4(nativeScene, 13), new ErrorCallback3(mainThreadSubscriber, 15));
                return;
        }
    }
}
