package app.notch;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A RecyclerView adapter over a list: each submitted list is diffed against the current one off the
 * main thread, and the adapter is told of the inserted, removed and changed ranges.
 */
public abstract class PageAdapter extends RecyclerView.Adapter<ViewHolderBase> {
    private static final Object diffExecutorLock = new Object();
    private static ExecutorService diffExecutor;
    public final ListUpdateDiffer differ;

    protected PageAdapter(Object itemCallback) {
        this.differ = new ListUpdateDiffer(new NotifController(this), new NotchBinding(diffExecutor(), 0, itemCallback));
    }

    /** One background pool of two threads, shared by every adapter. */
    private static ExecutorService diffExecutor() {
        synchronized (diffExecutorLock) {
            if (diffExecutor == null) {
                diffExecutor = Executors.newFixedThreadPool(2);
            }
            return diffExecutor;
        }
    }

    @Override
    public int getItemCount() {
        return differ.readOnlyList.size();
    }
}
