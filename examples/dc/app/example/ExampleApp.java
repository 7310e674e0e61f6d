package example;

/**
 * The example "application" run under the data collector (examples/dc/run.sh): a few classes that
 * call each other, one of them through a synchronized block.
 */
public class ExampleApp {
	public static void main(String[] args) throws Exception {
		Greeter greeter = new Greeter("data collector");
		Counter counter = new Counter();
		for (int i = 0; i < 3; i++) {
			counter.increment();
		}
		System.out.println(greeter.greet() + " - count " + counter.get());
	}
}

class Greeter {
	private final String name;

	Greeter(String name) {
		this.name = name;
	}

	String greet() {
		return "Hello from the example application under the " + name;
	}
}

class Counter {
	private int count;

	void increment() {
		synchronized (this) {
			count++;
		}
	}

	int get() {
		return count;
	}
}
