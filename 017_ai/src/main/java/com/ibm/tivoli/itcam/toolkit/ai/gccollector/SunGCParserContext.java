/*
 * Turns GC log lines of the form '[GC ... NK->NK(NK), N secs]' into SunGCCycleImpl events with
 * their sub-actions. The constructor registers five regex patterns, each with an action, on the
 * inherited matcher re. A complete one-line record goes straight to parse(). A record split over
 * lines is held in startingPart under STATE_MULTILINE_STARTED until a line ending in ', N secs]'
 * arrives; the two parts are then joined and matched again. parse() builds the cycle through
 * fill(), matches each captured sub-action against reSubAction, and passes the result to
 * setParsedGCCycle.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCEvent;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.SunGCActionImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.SunGCCycleImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.log.LogUtils;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp.INamedRE;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp.NamedRE;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp.ParseUtils;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp.Substitutes;
import com.ibm.tivoli.itcam.toolkit.ai.osutils.OsUtils;

public class SunGCParserContext extends GCEventParser.Context {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n"+
            "\n"+
            "5724-L62\n"+
            "\n"+
            "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n"+
            "\n"+
            "US Government Users Restricted Rights - Use, duplication or\n"+
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"+
            "\n"+
            "@(#)02 1.4 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/SunGCParserContext.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/2/08 17:51:30\n\n"; //  //$NON-NLS-1$
    
    /*
      Message would be of the format:
         0.133: [GC 0.133: [DefNew: 16576K->527K(18240K), 0.0430318 secs] 16576K->9131K(58816K), 0.0465081 secs]
      
      If there are classes unloading, the GC line may be followed by lines of the following format:
         0.145: [GC 0.145: [DefNew: 16704K->560K(18240K), 0.0460398 secs] 16704K->9164K(58816K), 0.0497198 secs]
         [Unloading class sun.io.ByteToCharSingleByte]
         [Unloading class sun.io.CharToByteSingleByte]
         [Unloading class sun.io.ByteToCharUTF8]
         [Unloading class sun.io.CharToByteUTF8]
      
      The leading start time is optional, and a cycle may be printed without sub-actions:
         <start time in seconds>: <GC cycle info as before>
         
         (!sample)
         0.0669682: [GC 41985K->27878K(62080K), 0.0268689 secs]
         0.1257026: [GC 50790K->33403K(62080K), 0.0291997 secs]
         246.20434: [GC 68709K->41972K(87616K), 0.0577613 secs]
         
         (!sample)
         237.5854: [GC 60830K->51664K(133824K), 0.1340166 secs]
         [Unloading class farmflavors/flavors/AppleJuice$HalfPintFieldBox]
         [Unloading class farmflavors/flavors/ClamChowder$HalfPintFieldBox]
         [Unloading class farmflavors/flavors/Lemonade]
         [Unloading class farmflavors/flavors/Lemonade$LemonadeFieldBox]
      
      A GC line may also be split over several lines; the parts are joined once the finishing part is seen.
    */
    private static final String patternGC ="^\\s*(?:(?<startTime>${double})?: )?\\[" +
            "(?<type>\\d*[^\\[0-9:]+):? ?" + //parser suppose, that all text, except digits and [ and : is part of type.
                                             //This is correct, because first action starts with [
            "(?<action1>${action})?" +
            "(?<action2>${action})?" +
            "(?:${action} )* ?" + //to eat excessive sub-actions.
            "(?:(?<initUsed>\\d+)K->)?" +
            "(?<finalUsed>\\d+)K\\((?<finalTotal>\\d+)K\\)" +
            "(?:, (?<action3>${action}))?" + //sub-action printed after the heap totals
            "(?:, (?<elapsed>${double}) secs)" +
            "\\]\\s*$"; //  //$NON-NLS-1$
    
    
    
    /**
     * Applied to one sub-action string taken from action1 to action3, not to a whole line. One
     * nested bracketed action is skipped without capture, and the elapsed time is optional. For
     * example, '0.133: [DefNew: 16576K->527K(18240K), 0.0430318 secs]' gives startTime 0.133, type
     * DefNew, initUsed 16576, finalUsed 527, finalTotal 18240 and elapsed 0.0430318.
     */
    private static final String patternGCAction = "^\\s*(?:(?<startTime>${double})?: )?\\[" +
        "(?<type>\\d*[^\\[0-9:]+):?" + 
        "(?:${action})?:?\\s*" +
        "(?:(?<initUsed>\\d+)K->)?" +
        "(?<finalUsed>\\d+)K\\((?<finalTotal>\\d+)K\\)" +
        "(?:, (?<elapsed>${double}) secs)?" +
        "\\]\\s*$"; //  //$NON-NLS-1$
    /**
     * A GC record that is cut off and followed on the same line by an unloading message; the text
     * before '[Unloading class' is kept as the start of the record.
     */
    private static final String patternStartMultilineUnload = "^(?<starting>.*\\[.*)\\[Unloading class (?<className>.*)\\]$"; //  //$NON-NLS-1$
    /**
     * A stand-alone unloading line; it changes only the counter, not state or startingPart.
     */
    private static final String patternUnload = "^\\s*\\[Unloading class (?<className>.*)\\]\\s*$"; //  //$NON-NLS-1$
    /**
     * Any line ending in ', <number> secs]', the closing part of a split record; the whole line is
     * captured as finishing.
     */
    private static final String patternFinishMultiline = "^(?<finishing>.*, ${double} secs\\])\\s*$";
    /**
     * A line that opens like a GC record (optional time, '[' and a type); everything from there on
     * is captured as starting.
     */
    private static final String patternStartMultiline= "^\\s*(?<starting>^\\s*(?:(?:${double})?: )?\\[" +
        "(?:\\d*[^\\[0-9:]+).*)\\s*$"; //  //$NON-NLS-1$

    /**
     * STATE_MULTILINE_STARTED means startingPart holds the first part of a split record that is
     * waiting for its finish line; STATE_INIT means nothing is pending.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_MULTILINE_STARTED = 1;

    /**
     * Shared by re and reSubAction, so both expand ${double} and ${action} the same way.
     */
    private Substitutes reSubs;
    private NamedRE reSubAction;
    private int state = STATE_INIT;
    String startingPart;
    /**
     * Unloading lines seen since the last record start; it is set to 1 by the start-with-unload
     * pattern, set to 0 by the plain start and complete-record patterns, and copied into the cycle
     * by parse().
     */
    int numClassesUnloaded;
    
    private SunGCCycleImpl parsedEvent;

    public static final String CLASS = SunGCParserContext.class.getName();

    public SunGCParserContext(IGCEventListener.AllEvents listener) {
        super(listener);
        reSubs = new Substitutes();
        // Number form: digits, an optional fraction with '.' or ',' as separator, and an optional
        // exponent, e.g. 0.0465081 or 1,5e-3. fill() turns ',' into '.' before parsing.
        reSubs.add("double", "(?:\\d+(?:[.,]\\d+)?(?:[eE][+-]?\\d+)?)"); //  //$NON-NLS-1$ //$NON-NLS-2$
        // A bracketed action with an optional timestamp prefix. Its body may hold at most one
        // nested [...] pair, so deeper nesting does not match as one action.
        reSubs.add("action", "(?:${double}: )?\\[(?:(?:[^\\[\\]]*\\])|(?:[^\\[\\]]*\\[[^\\[\\]]*\\][^\\[\\]]*\\]))");
        re.setSubstitutes(reSubs);
        // For '0.133: [GC 0.133: [DefNew: ...] 16576K->9131K(58816K), 0.0465081 secs]', patternGC
        // captures startTime 0.133 and type 'GC ' with its trailing space. The DefNew part becomes
        // action1, and the rest gives initUsed 16576, finalUsed 9131, finalTotal 58816 and elapsed
        // 0.0465081.
        re.addPattern(patternGC, new GCEventParser.Context.Action() {
            public void run() {
                // A complete record returns to STATE_INIT, so a pending split record is abandoned:
                // the finish pattern will no longer join it.
                if (state != STATE_INIT) state = STATE_INIT;
                numClassesUnloaded = 0;
                parse();
            }
        });
        re.addPattern(patternStartMultilineUnload, new GCEventParser.Context.Action() {
            public void run() {
                numClassesUnloaded = 1;
                state = STATE_MULTILINE_STARTED;
                // Only the part before the unloading message is kept; the finish line later
                // appends to it.
                startingPart = re.getParen("starting");
            }
        });
        re.addPattern(patternUnload, new GCEventParser.Context.Action() {
            public void run() {
                numClassesUnloaded++;
            }
        });
        re.addPattern(patternFinishMultiline, new GCEventParser.Context.Action() {
            public void run() {
                // A finish line with no pending start has nothing to join with, so it produces no
                // event.
                if ( state != STATE_MULTILINE_STARTED ) {
                    reset();
                } else {
                    // Re-matching the joined text makes re's named groups describe the whole
                    // record, which parse() then reads. If the joined text does not match, no
                    // event is produced.
                    if (re.match(startingPart + re.getParen("finishing"))) {
                        parse();
                    }
                }
                // The pending start is cleared whether or not the join parsed, so each finish line
                // uses up at most one start.
                state = STATE_INIT;
                startingPart = ""; //reset startingPart
            }
        });
        re.addPattern(patternStartMultiline, new GCEventParser.Context.Action() {
            public void run() {
                numClassesUnloaded = 0;
                state = STATE_MULTILINE_STARTED;
                startingPart = re.getParen("starting"); //  //$NON-NLS-1$
            }
        });
        // A second matcher built from the same substitutes, used only in parse() to break out
        // sub-actions.
        reSubAction = new NamedRE(patternGCAction, reSubs);
    }

    private void parse() {
        SunGCCycleImpl event = new SunGCCycleImpl();
        try {
            // A missing type aborts the whole cycle: nothing is stored, and the failure is logged
            // only when DEBUG_MIN logging is on.
            fill(event, re);
        } catch (GCUnknownActionFormatException e) {
            if (LogUtils.MSG_LOGGER.isLogging(LogUtils.DEBUG_MIN)) {
                LogUtils.MSG_LOGGER.log(LogUtils.DEBUG_MIN, CLASS, "parse", e);
            }
            return;
        }

        event.setClassesUnloaded(numClassesUnloaded);
        
        // action1 and action2 are sub-actions printed before the heap totals, and action3 is the
        // one printed after them. Groups that took no part are null and skipped. Sub-actions
        // beyond the second before the totals are consumed by the pattern but not captured.
        String[] subActions = {
                re.getParen("action1"),
                re.getParen("action2"),
                re.getParen("action3"),
        };
        
        for (int i = 0; i < subActions.length; i++) {
			if (subActions[i] == null) {
				continue;
			}
			// A sub-action that does not match patternGCAction is dropped without notice.
			if (reSubAction.match(subActions[i])) {
				SunGCActionImpl action = new SunGCActionImpl();
				try {
					fill(action, reSubAction);
				} catch (GCUnknownActionFormatException e) {					
					if (LogUtils.MSG_LOGGER.isLogging(LogUtils.DEBUG_MIN)) {
						LogUtils.MSG_LOGGER.log(LogUtils.DEBUG_MIN, CLASS, "parse", e);						
						continue;
					}					
				}
				event.addSubAction(action);
			}
		}
        
        setParsedGCCycle(event);
    }

    private void fill(SunGCActionImpl action, INamedRE re) throws GCUnknownActionFormatException {
        String startTime = re.getParen("startTime");
        if (startTime != null) {
            // The start time may use ',' as its decimal separator. It is normalised, passed with
            // 1000 to ParseUtils.parseDecimal, and then added to OsUtils.getJVMLoadTime().
            startTime = startTime.replace(',', '.');
            action.setStartTime(ParseUtils.parseDecimal(startTime, 1000) + OsUtils.getJVMLoadTime());
        }
        
        String type = re.getParen("type");
        if (type == null) {
            throw new GCUnknownActionFormatException("Unknown action format. \"type\" paren doesn't exists.");
        }
        // Trimmed because the type group also takes trailing spaces, e.g. 'GC ' becomes 'GC'.
        action.setType(type.trim());
        
        // initUsed is null when the line gives only 'NK(NK)', with no 'NK->' part.
        action.setInitHeapUsed(ParseUtils.parseInt(re.getParen("initUsed")));
        action.setFinalHeapUsed(ParseUtils.parseInt(re.getParen("finalUsed")));
        action.setFinalHeapTotal(ParseUtils.parseInt(re.getParen("finalTotal")));
        
        String timeElapsed = re.getParen("elapsed");
        if (timeElapsed != null) {
            timeElapsed = timeElapsed.replace(',', '.');      
            // Seconds times 1000: 0.0465081 secs becomes 46.5081.
            action.setTimeElapsed(ParseUtils.parseDouble(timeElapsed)*1000);      
        }
    }

    /**
     * Hands out the held event once; clearing the field means a second call returns null until
     * another event is held.
     */
    public GCEvent grabParsedEvent() {
        GCEvent ret = parsedEvent;
        parsedEvent = null;
        return ret;
    }

    /**
     * A split record still pending at end of input is not turned into an event.
     */
    public void processEOF() {
        /* nothing to do */
    }

    /**
     * Drops any pending split record; numClassesUnloaded is left as it is.
     */
    public void reset() {
        state = STATE_INIT;
        startingPart = ""; //$NON-NLS-1$
    }

    /**
     * Out-of-memory detection is not offered for this format, and isOutOfMemory returns false for
     * every line.
     */
    public boolean isOutOfMemorySupported() {
        return false;
    }

    public boolean isOutOfMemory(String line) {
        return false;
    }
    
 
}
