/*
 * Callback that sets the shared completed flag on every result, then forwards only while the
 * request is valid and its generation still equals the captured token. A forwarded result clears
 * the request's job and runs action when there is no error. Any RuntimeException thrown by action
 * becomes the error passed to next, always with a null result.
 */
package app.notch;

public final class ResultCallback5 implements ResultCallback12 {
        public final QuickJobGuard request;
        public final boolean[] completed;
        public final long token;
        public final Runnable action;
        public final ResultCallback12 next;

        public ResultCallback5(QuickJobGuard request, boolean[] completed, long token, Runnable action, ResultCallback12 next) {
            this.request = request;
            this.completed = completed;
            this.token = token;
            this.action = action;
            this.next = next;
        }

        @Override
        public final void onResult(Object result, Exception error) {
            Void unused = (Void) result;
            QuickJobGuard request = this.request;
            boolean[] b = this.completed;
            request.getClass();
            b[0] = true;
            if (!request.isValid() || token != request.generation) {
                return;
            }
            request.job = null;
            Exception err = error;
            if (err == null) {
                try {
                    this.action.run();
                } catch (RuntimeException e) {
                    err = e;
                }
            }
            next.onResult(null, err);
        }
    }
