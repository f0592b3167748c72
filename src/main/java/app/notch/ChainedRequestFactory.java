/*
 * Chooses how a ConditionCheck built from the request is scheduled, and returns the resulting
 * Cancelable. Steps 0 to 2 pass it to the panel's scheduleIfIdle. Step 3 wraps it in a
 * GuardedCondition2 tied to the panel's ticket, has the host create a task and runs a
 * NoticeSetupTask on that task. Any other step builds a MainThreadSubscriber on the scene's
 * handler whose completion callback wraps the dispatcher, then submits it to an executor.
 */
package app.notch;

import android.os.Handler;

/**
 * Builds the cancelable task for the selected scheduling variant.
 */
public final class ChainedRequestFactory implements TaskFactory2 {
	public final int step;
	public final NoticePanel chain;
	public final MainThreadSubscriber request;

	public ChainedRequestFactory(NoticePanel chain, MainThreadSubscriber request, int step) {
		this.step = step;
		this.chain = chain;
		this.request = request;
	}

	@Override
	public Cancelable createTask2(ResultDispatcher dispatcher) {
		switch (step) {
			case 0:
			case 1:
			case 2: {
				MainThreadSubscriber request = this.request;
				ConditionCheck task = new ConditionCheck(request, 2);
				return chain.scheduleIfIdle(task, dispatcher);
			}
			case 3: {
				NoticePanel chain = this.chain;
				chain.getClass();
				MainThreadSubscriber request = this.request;
				ConditionCheck task = new ConditionCheck(request, 2);
				// The ticket is read once, when the task is built, and the guard keeps that value.
				long ticket = this.chain.ticket;
				GuardedCondition2 guarded = new GuardedCondition2(this.chain, ticket, task, 0);
				MainThreadSubscriber active = this.chain.host.createTask(guarded, dispatcher);
				active.runSafely(new NoticeSetupTask(this.chain, active, 0));
				return active;
			}
			default: {
				MusicController host = chain.host;
				NativeScene scene = (NativeScene) host.host;
				Handler handler = host.handler;
				MainThreadSubscriber request = this.request;
				ConditionCheck task = new ConditionCheck(request, 2);
				MainThreadSubscriber gate = new MainThreadSubscriber(scene, handler, task,
					new TaskCompletionCallback(dispatcher, 13, scene));
				gate.submitToExecutor(new CallbackDispatcher4(scene, 4), new StepConsumer2(gate, scene, 1));
				return gate;
			}
		}
	}
}
