package app.notch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** A batch of queued steps run together on its executor (MultiTaskRunnable kind 25 hands it over). */
public final class ListTask implements Runnable {
    public final Executor executor;
    public final List<Runnable> steps = new ArrayList<>();

    public ListTask(Executor executor) {
        this.executor = executor;
    }

    public final synchronized void add(Runnable step) {
        this.steps.add(step);
    }

    @Override
    public void run() {
        List<Runnable> batch;
        synchronized (this) {
            batch = new ArrayList<>(this.steps);
            this.steps.clear();
        }
        for (Runnable step : batch) {
            step.run();
        }
    }
}
