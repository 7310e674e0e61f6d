/*
 * Stand-in for the installer framework's launcher (class run in the default package of the
 * installer jar). The update installer's wizard holds one action, InstallUpdateAction; started
 * with -silent, this launcher runs that action with a wizard bean event, as the framework does.
 * An action failing ends main with a RuntimeException.
 */
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

public class run {
	private static final String WIZARD_ACTION = "com.ibm.wsam.update.is.wizard.action.InstallUpdateAction";

	public static void main(String[] args) throws Exception {
		boolean silent = false;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-silent")) {
				silent = true;
			}
		}
		if (!silent) {
			throw new IllegalArgumentException("only -silent mode is available");
		}
		WizardAction action = (WizardAction) Class.forName(WIZARD_ACTION).getDeclaredConstructor().newInstance();
		action.execute(new WizardBeanEvent(action));
	}
}
