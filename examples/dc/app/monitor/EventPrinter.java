package monitor;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IInstrumentedApplicationClass;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IInstrumentedApplicationMethod;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ILockConsumer;

import java.util.HashMap;
import java.util.Map;

/**
 * The consumer side of the example (examples/dc/run.sh): the data collector has no consumer of
 * method entry/exit and lock events of its own, so this one registers with the aspect manager,
 * switches both families on and prints each event it gets from the woven example classes'
 * callbacks (AppTraceCallback, LockCallback); then it runs example.ExampleApp. It is in a package
 * of its own so that its classes are not woven (the callbacks call it).
 */
public class EventPrinter implements ILockConsumer {
	// A bit of the consumer masks; the aspect manager hands them out to its listeners from bit 0 on
	private static final int CONSUMER_ID = 0x8000;

	private final Map<String, String> methodNames = new HashMap<String, String>();

	public void registerClass(IInstrumentedApplicationClass instrClass) {
		for (Object next : instrClass.getMethods()) {
			IInstrumentedApplicationMethod method = (IInstrumentedApplicationMethod) next;
			methodNames.put(instrClass.getClassName() + "#" + method.getMethodId(), instrClass.getClassName() + "." + method.getMethodName());
		}
	}

	private String name(Class instrClass, int methodIndex) {
		String name = methodNames.get(instrClass.getName() + "#" + methodIndex);
		return name != null ? name : instrClass.getName() + "#" + methodIndex;
	}

	public void classUnload(IInstrumentedApplicationClass instrClass) {
	}

	public void reconfigurationInProgress() {
	}

	public void reconfigurationComplete() {
	}

	public void methodEntry(Class instrClass, int methodIndex) {
		System.out.println("event: entry " + name(instrClass, methodIndex));
	}

	public void methodExit(Class instrClass, int methodIndex) {
		System.out.println("event: exit " + name(instrClass, methodIndex));
	}

	public void objectPreLock(Class lockClass, int lockId, Object lockedObject) {
		System.out.println("event: lock acquire " + name(lockClass, lockId) + " on " + lockedObject.getClass().getName());
	}

	public void objectPostLock(Class lockClass, int lockId, Object lockedObject) {
		System.out.println("event: lock acquired " + name(lockClass, lockId));
	}

	public void objectPreUnlock(Class lockClass, int lockId, Object lockedObject) {
		System.out.println("event: lock release " + name(lockClass, lockId));
	}

	public void objectPostUnlock(Class lockClass, int lockId, Object lockedObject) {
		System.out.println("event: lock released " + name(lockClass, lockId));
	}

	public static void main(String[] args) throws Exception {
		IAspectManagerBoot aspectManager = AspectManagerBoot.getInstance();
		EventPrinter printer = new EventPrinter();
		aspectManager.registerEntryExitConsumer(printer);
		aspectManager.registerLockConsumer(printer);
		aspectManager.enableEntryExitTrace(CONSUMER_ID);
		aspectManager.enableLockTrace(CONSUMER_ID);
		example.ExampleApp.main(args);
	}
}
