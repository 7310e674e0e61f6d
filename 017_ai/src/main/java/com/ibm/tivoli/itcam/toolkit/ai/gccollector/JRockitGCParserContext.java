/*
 * Turns each matching memory log line into a GC cycle record. The constructor registers one
 * regular expression with the inherited matcher re. When a line matches, the action builds a cycle
 * from the named groups and hands it to setParsedGCCycle. Elapsed and pause times are converted to
 * milliseconds, and heap sizes are kept as the kilobyte numbers. Out-of-memory detection and
 * end-of-file handling do nothing here.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCCycle;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.JRockitGCCycleImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp.ParseUtils;
import com.ibm.tivoli.itcam.toolkit.ai.osutils.OsUtils;

public class JRockitGCParserContext extends GCEventParser.Context {

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Examplesoft\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright Examplesoft 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n\n" +
		"@(#)86 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/JRockitGCParserContext.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/6/07 06:40:53\n\n";


	//  example line:
	//  [memory ] 13.371-13.371: GC 1849K->1848K (129024K), 0.024 ms (0.024 ms)
	private static final String patternGC =
			"\\[memory \\] (?<start>[0-9.,]*)(?:-[0-9.,]*)?: (?<nursery>Nursery )?GC (?<before>[0-9]*)K->(?<after>[0-9]*)K\\s*\\((?<heap>[0-9]*)K\\)[^0-9]*(?<total>[0-9.,]*)\\s*(?<totalUnit>s|(?:ms))(?:\\s*\\((?<pause>[0-9.,]*)\\s*(?<pauseUnit>s|(?:ms))\\))?";

	public JRockitGCParserContext(IGCEventListener.AllEvents listener)
	{
		super(listener);

		// adding match actions to the pattern
		re.addPattern(patternGC, new Action() {
			public void run() {
				setParsedGCCycle( createGCEvent() );
			}
		});
	}


	/**
	 * Only meaningful from the match action, since it reads the groups of the last match; for the
	 * sample line it gives before 1849, after 1848, heap 129024, elapsed 0.024 ms, paused 0.024 ms
	 * and nursery false.
	 */
	private GCCycle createGCEvent() {
		JRockitGCCycleImpl event = new JRockitGCCycleImpl();
		event.setNurseryGC( re.getParen("nursery")!=null );
		String startTime = re.getParen("start");
		if( startTime!=null )
			event.setStartTime( ParseUtils.parseDecimal(startTime.replace(',','.'), 1000)  // replace ',' for someone who uses ',' for decimal
							+ OsUtils.getJVMLoadTime() );
		event.setInitHeapUsed( ParseUtils.parseInt(re.getParen("before")) );
		event.setFinalHeapUsed( ParseUtils.parseInt(re.getParen("after")) );
		event.setFinalHeapTotal( ParseUtils.parseInt(re.getParen("heap")) );
		event.setTimeElapsed( parseTime(re.getParen("total"),re.getParen("totalUnit")) );
		// The pause group is optional, so a line without the bracketed second time yields a paused
		// time of 0.
		event.setTimePaused( parseTime(re.getParen("pause"),re.getParen("pauseUnit")) );
		return event;
	}

	private double parseTime(String time, String unit) {
		double value = 0;
		if( time!=null ) {
			value = ParseUtils.parseDouble(time.replace(',', '.')); // replace ',' for someone who uses ',' for decimal
			// unit cannot be null here: pause and pauseUnit sit in the same optional group, and
			// total and totalUnit are both required, so a time always comes with its unit; "2.5 s"
			// becomes 2500.
			if( unit.equals("s") ) // convert from sec to msec
				value*= 1000;
		}
		return value;
	}
	
	public boolean isOutOfMemorySupported()
	{
		return false;
	}
	
	public boolean isOutOfMemory(String line)
	{
		return false;
	}

	public void processEOF()
	{
		return;
	}
}
