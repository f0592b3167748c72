/*
 * Reads ChargeIslandHelper.generation when run and compares it with the value captured at
 * construction. If the generation changed between posting and running, the runnable does nothing.
 */
package app.notch;

/** 仅当令牌仍与当前一致时才刷新待处理内容。 */
public final class ExpiryRunnable implements Runnable {
    public final long expectedToken;

    public ExpiryRunnable(long token) {
        expectedToken = token;
    }

    @Override
    public final void run() {
        long token = ChargeIslandHelper.generation;
        if (expectedToken == token) {
            ChargeIslandHelper.flushPending();
        }
    }
}
