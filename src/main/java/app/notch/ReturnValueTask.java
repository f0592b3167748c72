package app.notch;

/** Starts one return decision of the gate for the dispatcher, and returns the job as its handle. */
public final class ReturnValueTask implements TaskFactory2 {
    public final NotchPresentGate gate;

    public ReturnValueTask(NotchPresentGate gate) {
        this.gate = gate;
    }

    @Override
    public Cancelable createTask2(ResultDispatcher dispatcher) {
        return gate.newTask(dispatcher);
    }
}
