/*
 * Turns the IBM J9 verbose GC log into allocation-failure and GC-cycle objects, one matched line
 * at a time, with each pattern's Action updating state shared across lines. An opening af or sys
 * line resets that state and records the entry's id and time. Nursery and tenured lines read
 * before the first gc line become the entry's start figures, while those inside a gc become that
 * cycle's final figures. Closing gc keeps or drops the cycle, and closing af or sys hands the
 * failure to the listener and resets again.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.IBMJ9AllocationFailureImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.IBMJ9GCCompactingImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.IBMJ9GCCycleImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.IBMJ9GCSweepingImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.IBMJ9GarbageCollectionImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.IBMJ9NurseryInfo;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.IBMJ9TenuredInfo;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.log.LogUtils;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp.ParseUtils;

import java.util.regex.Pattern;

/**
 * Parses the IBM J9 verbose GC log (-Xverbosegclog), an XML element per line:
 *   <af type="nursery" id="1" timestamp="Jan 05 10:00:00 2009" intervalms="0.000">
 *     <minimum requested_bytes="32" />
 *     <nursery freebytes="0" totalbytes="1048576" percent="0" />
 *     <tenured freebytes="2097152" totalbytes="4194304" percent="50" >
 *     <gc type="scavenger" id="1" totalid="1" intervalms="0.000">
 *       <refs_cleared soft="0" threshold="32" weak="2" phantom="0" />
 *       <finalization objectsqueued="1" />
 *       <nursery freebytes="917504" totalbytes="1048576" percent="87" tenureage="14" />
 *       <tenured freebytes="2000000" totalbytes="4194304" percent="47" >
 *       <timesms mark="0.5" sweep="0.2" compact="0.000" total="1.2" />
 *     </gc>
 *     <time totalms="1.5" />
 *   </af>
 * An allocation failure (af) is handed on with its GC cycles; the cycles of a system GC (sys)
 * are handed on one by one.
 */
public class IBMJ9GCParserContext extends GCEventParser.Context
{
	public static final String CLASS = IBMJ9GCParserContext.class.getName();

	/**
	 * Both are capturing groups, so each use in a pattern adds one numbered group, which the
	 * actions read by position.
	 */
	private static final String NUM = "([0-9]+)";
	private static final String DEC = "([0-9.]+)";
	/**
	 * Case-insensitive and searched anywhere on the line, with each space optional, so
	 * "OutOfMemory" and "out of memory" both match.
	 */
	private static final Pattern OUT_OF_MEMORY = Pattern.compile("(?i)out ?of ?memory");

	/**
	 * Non-null only between an af opening line and its close; inside a sys entry it stays null,
	 * which routes closed cycles to setParsedGCCycle instead of the failure's list.
	 */
	private IBMJ9AllocationFailureImpl af;
	private IBMJ9GCCycleImpl cycle;
	/**
	 * The latest closed cycle of the entry: expansion, contraction and class unloading lines that
	 * follow a closed gc attach to it, and nursery or tenured lines after it are no longer taken
	 * as start figures.
	 */
	private IBMJ9GCCycleImpl lastCycle;
	private IBMJ9TenuredInfo startTenured;
	/**
	 * Starts as the empty instance rather than null, so a gc opened before any nursery line still
	 * gets a start nursery.
	 */
	private IBMJ9NurseryInfo startNursery = IBMJ9NurseryInfo.getEMPTY_INSTANCE();
	/**
	 * Stays -1 until an opening line is parsed; a timestamp that fails to parse gives 0 instead,
	 * so the cycle still passes isCompleted, which checks only for -1.
	 */
	private long startTime = -1;
	/**
	 * The id of the current af or sys entry; cycles take it as their AF number only inside an af.
	 */
	private int number;

	/** Bytes to KBytes, rounded. */
	public static int getKBytes(long bytes)
	{
		// Adding 512 before dividing rounds half up: 1536 bytes gives 2048 / 1024 = 2, 1535 gives
		// 1, and 1048576 gives 1024.
		return (int) ((bytes + 512) / 1024);
	}

	public IBMJ9GCParserContext(IGCEventListener.AllEvents listener)
	{
		super(listener);
		// The type attribute is optional, so both af and sys openings match; reset runs first so
		// leftovers from an entry never closed are discarded.
		re.addPattern("^\\s*<(?<kind>af|sys) (?:type=\"\\w+\" )?id=\"(?<id>[0-9]+)\" timestamp=\"(?<time>[^\"]*)\" intervalms=\"(?<interval>[0-9.]+)\"", new Action() {
			public void run() {
				reset();
				number = re.getIntParen("id");
				try {
					startTime = ParseUtils.parseIBMTimestamp(re.getParen("time"));
				} catch (java.text.ParseException e) {
					startTime = 0;
				}
				if ("af".equals(re.getParen("kind"))) {
					af = new IBMJ9AllocationFailureImpl();
					af.setNumber(number);
					af.setLastAFInterval(ParseUtils.parseDecimal(re.getParen("interval"), 1));
				}
			}
		});
		// Recorded only inside an af; a sys entry has no failure to hold it.
		re.addPattern("^\\s*<minimum requested_bytes=\"(?<bytes>[0-9]+)\"", new Action() {
			public void run() {
				if (af != null) af.setBytesNeeded(re.getIntParen("bytes"));
			}
		});
		// Each gc gets the start figures read before the entry's first gc, because once lastCycle
		// is set, later nursery and tenured lines leave startTenured and startNursery alone.
		re.addPattern("^\\s*<gc type=\"\\w+\" id=\"(?<id>[0-9]+)\"", new Action() {
			public void run() {
				cycle = new IBMJ9GCCycleImpl();
				cycle.setNumber(re.getIntParen("id"));
				cycle.setAFNumber(af != null ? number : -1);
				cycle.setStartTime(startTime);
				IBMJ9GarbageCollectionImpl gc = cycle.createJ9GarbageCollection();
				gc.setStartTenuredInfo(startTenured);
				gc.setStartNurseryInfo(startNursery);
			}
		});
		// Group 4, tenureage, is optional; when it is absent, getParen(4) is null and the
		// three-value constructor is used.
		re.addPattern("^\\s*<nursery freebytes=\"" + NUM + "\" totalbytes=\"" + NUM + "\" percent=\"" + NUM + "\"(?: tenureage=\"" + NUM + "\")?", new Action() {
			public void run() {
				IBMJ9NurseryInfo info = (re.getParen(4) == null)
						? new IBMJ9NurseryInfo(ParseUtils.parseLong(re.getParen(1)), getKBytes(ParseUtils.parseLong(re.getParen(2))), re.getIntParen(3))
						: new IBMJ9NurseryInfo(ParseUtils.parseLong(re.getParen(1)), getKBytes(ParseUtils.parseLong(re.getParen(2))), re.getIntParen(3), re.getIntParen(4));
				// Inside a gc the figures are final ones; before any gc they are start figures;
				// after a closed gc they are ignored.
				if (cycle != null) {
					cycle.createJ9GarbageCollection().setFinalNurseryInfo(info);
				} else if (lastCycle == null) {
					startNursery = info;
					if (af != null) af.setNurseryInfo(info);
				}
			}
		});
		re.addPattern("^\\s*<tenured freebytes=\"" + NUM + "\" totalbytes=\"" + NUM + "\" percent=\"" + NUM + "\"", new Action() {
			public void run() {
				IBMJ9TenuredInfo info = new IBMJ9TenuredInfo(ParseUtils.parseLong(re.getParen(1)), getKBytes(ParseUtils.parseLong(re.getParen(2))), re.getIntParen(3));
				if (cycle != null) {
					cycle.createJ9GarbageCollection().setFinalTenuredInfo(info);
				} else if (lastCycle == null) {
					startTenured = info;
					if (af != null) af.setTenuredInfo(info);
				}
			}
		});
		// The threshold attribute is optional and not captured, so groups 1 to 3 stay soft, weak
		// and phantom.
		re.addPattern("^\\s*<refs_cleared soft=\"" + NUM + "\"(?: threshold=\"[0-9]+\")? weak=\"" + NUM + "\" phantom=\"" + NUM + "\"", new Action() {
			public void run() {
				if (cycle == null) return;
				IBMJ9GCSweepingImpl sweeping = cycle.createJ9GarbageCollection().createSweeping();
				sweeping.setSoftRefs(re.getIntParen(1));
				sweeping.setWeakRefs(re.getIntParen(2));
				sweeping.setPhantomRefs(re.getIntParen(3));
			}
		});
		re.addPattern("^\\s*<finalization objectsqueued=\"(?<queued>[0-9]+)\"", new Action() {
			public void run() {
				if (cycle != null) cycle.createJ9GarbageCollection().createSweeping().setFinalRefs(re.getIntParen("queued"));
			}
		});
		re.addPattern("^\\s*<timesms mark=\"" + DEC + "\" sweep=\"" + DEC + "\" compact=\"" + DEC + "\" total=\"" + DEC + "\"", new Action() {
			public void run() {
				if (cycle == null) return;
				IBMJ9GarbageCollectionImpl gc = cycle.createJ9GarbageCollection();
				IBMJ9GCSweepingImpl sweeping = gc.createSweeping();
				sweeping.setTimeMarkPhase((int) ParseUtils.parseDecimal(re.getParen(1), 1));
				sweeping.setTimeSweepPhase((int) ParseUtils.parseDecimal(re.getParen(2), 1));
				// A compacting record is made only for a positive compact time, so a zero-time
				// cycle keeps none and reports zero objects moved.
				if (ParseUtils.parseDouble(re.getParen(3)) > 0) {
					gc.createCompacting().setTimeCompactPhase((int) ParseUtils.parseDecimal(re.getParen(3), 1));
				}
				gc.setTimeElapsed((int) ParseUtils.parseDecimal(re.getParen(4), 1));
			}
		});
		re.addPattern("^\\s*<compaction movecount=\"" + NUM + "\" movebytes=\"" + NUM + "\" reason=\"" + NUM + "\"", new Action() {
			public void run() {
				if (cycle == null) return;
				IBMJ9GCCompactingImpl compacting = cycle.createJ9GarbageCollection().createCompacting();
				compacting.setObjectsMoved(re.getIntParen(1));
				compacting.setKBytesMoved(getKBytes(ParseUtils.parseLong(re.getParen(2))));
				compacting.setReasonCode(re.getIntParen(3));
			}
		});
		// Attaches to the open cycle, or else to the last closed one; the lazy create calls return
		// the same record each time, so both setters fill one object.
		re.addPattern("^\\s*<(?<kind>expansion|contraction) type=\"\\w+\" amount=\"(?<amount>[0-9]+)\" newsize=\"(?<newsize>[0-9]+)\"", new Action() {
			public void run() {
				IBMJ9GCCycleImpl c = (cycle != null) ? cycle : lastCycle;
				if (c == null) return;
				if ("expansion".equals(re.getParen("kind"))) {
					c.createJ9HeapExpanding().setKBytesAdded(getKBytes(re.getLongParen("amount")));
					c.createJ9HeapExpanding().setFinalHeapTotal(getKBytes(re.getLongParen("newsize")));
				} else {
					c.createJ9HeapShrinking().setKBytesTakedOff(getKBytes(re.getLongParen("amount")));
					c.createJ9HeapShrinking().setFinalHeapTotal(getKBytes(re.getLongParen("newsize")));
				}
			}
		});
		re.addPattern("^\\s*<classunloading classloaders=\"[0-9]+\" classes=\"(?<classes>[0-9]+)\"", new Action() {
			public void run() {
				IBMJ9GCCycleImpl c = (cycle != null) ? cycle : lastCycle;
				if (c != null) c.createClassesUnloading().setClassesUnloaded(re.getIntParen("classes"));
			}
		});
		re.addPattern("^\\s*</(?<kind>gc)>", new Action() {
			public void run() {
				if (cycle == null) return;
				// Only collections that report complete() are kept; others are dropped with a
				// debug trace, but either way the cycle becomes lastCycle.
				if (cycle.createJ9GarbageCollection().complete()) {
					if (af != null) {
						af.getGCCycleList().add(cycle);
					} else {
						setParsedGCCycle(cycle);
					}
				} else if (LogUtils.TRC_LOGGER.isLogging(LogUtils.DEBUG_MIN)) {
					LogUtils.TRC_LOGGER.log(LogUtils.DEBUG_MIN, CLASS, "</gc>", "GC cycle without heap data dropped");
				}
				lastCycle = cycle;
				cycle = null;
			}
		});
		re.addPattern("^\\s*<time totalms=\"(?<total>[0-9.]+)\"", new Action() {
			public void run() {
				// Read only outside a gc, so it is the failure's total time and not a cycle's.
				if (af != null && cycle == null) af.setTimeToComplete((int) ParseUtils.parseDecimal(re.getParen("total"), 1));
			}
		});
		re.addPattern("^\\s*</(?<kind>af|sys)>", new Action() {
			public void run() {
				// For a sys entry af is null and nothing is handed here, because its cycles
				// already went out one by one at each closing gc.
				if (af != null) {
					listener.handleAF(af);
				}
				reset();
			}
		});
	}

	/**
	 * Clears the per-entry state; number and startTime are not cleared, because the next opening
	 * line sets them.
	 */
	public void reset()
	{
		af = null;
		cycle = null;
		lastCycle = null;
		startTenured = null;
		startNursery = IBMJ9NurseryInfo.getEMPTY_INSTANCE();
	}

	public void processEOF()
	{
		// an entry that is not finished yet is completed by the next read
	}

	public boolean isOutOfMemorySupported()
	{
		return true;
	}

	public boolean isOutOfMemory(String line)
	{
		return OUT_OF_MEMORY.matcher(line).find();
	}
}
