/*
 * Runs one of two steps on a CancellableTask2 for a DownloadIslandController. Kind 0 starts the
 * task with a RequestDispatcher and passes a kind 1 copy of itself as the callback, which chains
 * the second step to the first. Any other kind starts the same task with a SourceFactory2 request
 * and a TaskRunner callback that carries the handler and the step reports.
 */
package app.notch;

public final class StepRunnable2 implements Runnable {

    public final int kind;
    public final DownloadIslandController island;
    public final CancellableTask2 task;
    public final BluetoothResultHandler BluetoothResultHandler;
    public final FailureReport[] stepReports;

    public StepRunnable2(DownloadIslandController island, CancellableTask2 task, BluetoothResultHandler BluetoothResultHandler, FailureReport[] stepReports, int kind) {
        this.kind = kind;
        this.island = island;
        this.task = task;
        this.BluetoothResultHandler = BluetoothResultHandler;
        this.stepReports = stepReports;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DownloadIslandController island = this.island;
                CancellableTask2 taskA = this.task;
                RequestDispatcher requestA = new RequestDispatcher(island, taskA, 0);
                // The chained copy shares the same island, task, handler and reports array, so
                // both steps see the same reports.
                StepRunnable2 callbackA = new StepRunnable2(island, taskA, BluetoothResultHandler, stepReports, 1);
                taskA.start(requestA, callbackA);
                break;
            }
            default: {
                DownloadIslandController island1 = this.island;
                SourceFactory2 requestB = new SourceFactory2(island1, 0);
                CancellableTask2 taskB = this.task;
                TaskRunner callbackB = new TaskRunner(taskB, BluetoothResultHandler, stepReports, 17);
                taskB.start(requestB, callbackB);
                break;
            }
        }
    }
}
