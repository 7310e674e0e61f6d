package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IInitWaiter;

/**
 * Runs the user supplied IInitWaiter; its return tells the waiter thread that initialization is
 * complete, a failure ends the wait as failed.
 */
class AsynchrounousTriggerWaiterClosure extends Thread {
	private final AsynchrounousTriggerWaiter.WaiterThread waiterThread;
	private final IInitWaiter userInitWaiter;

	AsynchrounousTriggerWaiterClosure(AsynchrounousTriggerWaiter.WaiterThread waiterThread, IInitWaiter userInitWaiter) {
		this.waiterThread = waiterThread;
		this.userInitWaiter = userInitWaiter;
	}

	public void run() {
		boolean failure = false;
		try {
			userInitWaiter.run();
		} catch (Throwable t) {
			BcmBootstrap.exceptionOccurred(getClass(), "run()", t);
			failure = true;
		}
		waiterThread.notifyFinish(failure, null);
	}
}
