package app.notch;

import android.view.SurfaceControl;

import java.util.concurrent.Executor;

public abstract class TransactionUtils {

    /**
     * The listener runs on the given executor once the transaction is committed; the platform call
     * exists from API level 31.
     */
    public static void addCommitListener(SurfaceControl.Transaction transaction, Executor executor, TransactionCommitListener listener) {
        transaction.addTransactionCommittedListener(executor, listener);
    }
}
