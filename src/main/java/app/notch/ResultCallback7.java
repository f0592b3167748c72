/*
 * Takes a ResultCallback12 result and ignores the payload. It passes the failure, the stored
 * consumer and the success flag into an ActionTask3 of kind 2, which is run through
 * NotificationDismissController.runOnMain on the dismissal's host.
 */
package app.notch;

import java.util.function.Consumer;

public final class ResultCallback7 implements ResultCallback12 {
        public final NotificationDismissal owner;
        public final boolean success;
        public final Consumer consumer;

        public ResultCallback7(NotificationDismissal owner, boolean success, Consumer consumer) {
            this.owner = owner;
            this.success = success;
            this.consumer = consumer;
        }

        @Override
        public final void onResult(Object payload, Exception failure) {
            NotificationDismissal recovered = this.owner;
            boolean visible = this.success;
            Consumer recoveredCallback = this.consumer;
            NotificationDismissController.runOnMain(recovered.host, new ActionTask3(2, recovered, failure, recoveredCallback, visible));
        }
    }
