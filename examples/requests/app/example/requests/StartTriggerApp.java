package example.requests;

/**
 * Application for the start-trigger run: its startApplication method is the data collector's
 * start trigger (examples/requests/toolkit_bcie_config_trigger.xml), which waits until the start
 * has been notified.
 */
public class StartTriggerApp {

	static void startApplication() {
		System.out.println("application starting");
	}

	public static void main(String[] args) {
		startApplication();
		System.out.println("application started");
	}
}
