package com.ibm.tivoli.itcam.toolkit.ai.callbacks;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManager;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.TransactionRecorder;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.TransactionRecorder.RecordedTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The aspect manager as the data collector creates it (one per JVM, as AspectManagerBoot is), and
 * what its transaction recorder recorded, for the callback tests.
 */
public class RecordedTransactions {

	private static TransactionRecorder recorder;

	public static synchronized TransactionRecorder recorder() {
		if (recorder == null) {
			AspectManager manager = new AspectManager();
			manager.initialize(null);
			recorder = manager.getTransactionRecorder();
		}
		return recorder;
	}

	/**
	 * The consumer mask the injected code reads for the family (AspectManagerBoot.aspectFamilyEnabledFields),
	 * once the recorder has switched the family on as it does for the families of the configuration
	 */
	public static int mask(String familyName) {
		recorder().enableFamily(familyName);
		AspectManagerBoot boot = AspectManagerBoot.getInstance();
		return AspectManagerBoot.aspectFamilyEnabledFields[boot.getIdForFamily(familyName)];
	}

	public static int count() {
		return recorder().getRecordedTransactions().size();
	}

	/** The transactions recorded since count() returned from */
	public static List since(int from) {
		List all = recorder().getRecordedTransactions();
		return new ArrayList(all.subList(from, all.size()));
	}

	public static RecordedTransaction only(int from) {
		List list = since(from);
		if (list.size() != 1) {
			throw new AssertionError("expected one transaction, got " + list);
		}
		return (RecordedTransaction) list.get(0);
	}
}
