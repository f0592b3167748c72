package app.notch;

import android.view.SurfaceControl;

import java.util.concurrent.Executor;

public abstract class TransactionUtils {

    /**
     * The listener runs on the given executor once the transaction is committed; the platform call
     * exists from API level 31.
     */
    public static void addCommitListener(SurfaceControl.Transaction transaction, Executor executor, SurfaceControl.TransactionCommittedListener listener) {
        transaction.addTransactionCommittedListener(executor, listener);
    }

    /** The listener runs once the transaction has been presented (API level 34). */
    public static void addSuccessListener(SurfaceControl.Transaction transaction, Executor executor, IndexedCallback listener) {
        transaction.addTransactionCompletedListener(executor, listener);
    }

    /** The listener runs when the transaction that shows the surface is committed. */
    public static void addAppearListener(SurfaceControl.Transaction transaction, Executor executor, IndexedCallback listener) {
        transaction.addTransactionCommittedListener(executor, listener);
    }

    /** The buffer just set on surface replaces its whole content: the full surface is marked damaged (API level 31). */
    public static void applyBuffer(SurfaceControl.Transaction transaction, SurfaceControl surface) {
        transaction.setDamageRegion(surface, null);
    }

    /** The listener runs when the transaction that hides the surface is committed. */
    public static void addDisappearListener(SurfaceControl.Transaction transaction, Executor executor, IndexedCallback listener) {
        transaction.addTransactionCommittedListener(executor, listener);
    }
}
