/*
 * Decides which classes and methods get entry/exit probes, which allocation sites get heap probes,
 * and which classes get lock analysis, using three aspect definitions passed to the constructor.
 * The constructor turns each definition into a list of selection entries, and a mask with a
 * leading "!" becomes an exclusion entry. Each list holds all exclusions ahead of all inclusions.
 * A query walks one list in order and takes the first entry whose masks match, so an exclusion
 * beats an inclusion that also matches. The answer is the negation of that entry's exclusion flag,
 * or false when nothing matches; the lists are set only in the constructor and only read
 * afterwards.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppClassSelection;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.LegacyClassNameMask;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAbstractAspectHeapAllocationSelection;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAbstractAspectMethodSelection;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAspectDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class LegacyAppClassSelection implements IAppClassSelection {
	public final static String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
			+ "5724-L62\n\n"
			+ "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public final static String ID = "@(#)26 1.3.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/LegacyAppClassSelection.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:27:08";

	public static final String MAINT = "@(#) 179065,181312,185375,189922";

	public final static String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.LegacyAppClassSelection";

	/**
	 * One logger shared by every instance and nested class. Each trace call is guarded by
	 * isLogging, so argument arrays and Boolean wrappers are built only when that level is
	 * enabled.
	 */
	final static ITraceLogger traceLogger = ProxyLogger
			.getTraceLogger(TRACE_LOGGER);

	/**
	 * Common part of every selection entry: a class-name mask and whether the entry came from a
	 * "!" mask. Callers strip the "!" before passing the mask string in, so the mask itself never
	 * carries it.
	 */
	private static abstract class Selection {
		LegacyClassNameMask classNameMask;
		boolean exclusionMatch;
		Selection(String classNameMask, boolean exclusionMatch)
		{
			if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			{
				traceLogger.entry(LogLevel.DEBUG_MAX, this, "Selection(String classNameMask, boolean exclusionMatch)", classNameMask, new Boolean(exclusionMatch) );
			}
			// The mask is later matched against the String array from
			// LegacyClassNameMask.parseName, not against the raw class name.
			this.classNameMask = new LegacyClassNameMask(classNameMask);
			this.exclusionMatch = exclusionMatch;
			
			if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
			{
				traceLogger.exit(LogLevel.DEBUG_MAX, this, "Selection(String classNameMask, boolean exclusionMatch)");
			}
		}
	}
	
	/**
	 * Entry/exit entry pairing a class mask with one method mask. shouldModifyTrivial copies
	 * includeTrivialMethods of the configured selection, so all method masks from one configured
	 * selection share the same value.
	 */
	private static class MethodSelection extends Selection {
		StringMask methodNameMask;
		boolean shouldModifyTrivial;
		
		
		MethodSelection( String classNameMask, String methodNameMask, boolean shouldModifyTrivial, boolean exclusionMatch )  { 
			super( classNameMask, exclusionMatch); 
			if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			{
				traceLogger.entry(LogLevel.DEBUG_MID, this, "MethodSelection(String classNameMask, String methodNameMask, boolean shouldModifyTrivial, boolean exclusionMatch)", new Object[] {classNameMask, methodNameMask, new Boolean(shouldModifyTrivial), new Boolean(exclusionMatch)} );
			}
			// Unlike the class mask, the method mask is matched against the plain method name
			// string, with no parsing step.
			this.methodNameMask = new StringMask(methodNameMask, true);
			this.shouldModifyTrivial = shouldModifyTrivial; 
			if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			{
				traceLogger.exit( LogLevel.DEBUG_MID, this, "MethodSelection(String classNameMask, String methodNameMask, boolean shouldModifyTrivial, boolean exclusionMatch)");
			}
		}
	}
	
	/**
	 * The inherited classNameMask holds the allocating-class mask and allocatedClass holds the
	 * allocated-class mask; an entry matches only when both match. The exclusion flag comes only
	 * from the allocated-class mask, because the builder strips "!" only from that mask.
	 */
	private static class HeapAllocationSelection extends Selection {
		LegacyClassNameMask allocatedClass;
		HeapAllocationSelection(
			String allocatingClassMask,
			String allocatedClassMask,
			boolean exclusionMatch) {
			super(allocatingClassMask, exclusionMatch);
			if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
				traceLogger.entry(
					LogLevel.DEBUG_MID,
					this,
					"HeapAllocationSelection(String allocatingClassMask, String allocatedClassMask, boolean exclusionMatch)",
					new Object[] {
						allocatingClassMask,
						allocatedClassMask,
						new Boolean(exclusionMatch)});
			}
			allocatedClass = new LegacyClassNameMask(allocatedClassMask);
			if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
				traceLogger.exit(
					LogLevel.DEBUG_MID,
					this,
					"HeapAllocationSelection(String allocatingClassMask, String allocatedClassMask, boolean exclusionMatch)");
			}
		}
	}
	
	/**
	 * Lookups use only the inherited class mask; getLockSelection never reads the classMask field.
	 */
	private static class LockSelection extends Selection {
		LegacyClassNameMask classMask;
		LockSelection(String classMask, boolean exclusionMatch)
		{
			super( classMask, exclusionMatch );
			if(traceLogger.isLogging(LogLevel.DEBUG_MID))
			{
				traceLogger.entry(LogLevel.DEBUG_MID, this, "LockSelection(String classMask, boolean exclusionMatch)", classMask, new Boolean( exclusionMatch ) );
				traceLogger.exit(LogLevel.DEBUG_MID, this, "LockSelection(String classMask, boolean exclusionMatch)");
			}
		}
		
	}
	
	/**
	 * Entry/exit entries, exclusions first, then inclusions, each group in configuration order.
	 * The first match found by getMethodSelection decides both entry/exit and trivial-method
	 * answers.
	 */
	private List listOfMethodSelections;
	/**
	 * Heap allocation entries, in the same exclusions-first order.
	 */
	private List listOfHeapSelections;
	/**
	 * Lock entries, in the same exclusions-first order.
	 */
	private List listOfLockSelections;
	
	
	/**
	 * Any of the three definitions may be null; its builder then returns an empty list, and every
	 * query on that list answers false. The three lists are built independently, so their build
	 * order does not matter.
	 */
	public LegacyAppClassSelection( IAspectDefinition heapAllocationSelection, 
			IAspectDefinition lockSelection, 
			IAspectDefinition entryExitSelection )
	{
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "LegacyAppClassSelection(IAspectDefinition heapAllocationSelection, " +
					"IAspectDefinition lockSelection, " +
					"IAspectDefinition entryExitSelection)", new Object[] {heapAllocationSelection, lockSelection, entryExitSelection} );
		}
		
		listOfMethodSelections = buildMethodSelectionList( entryExitSelection );
		listOfHeapSelections = buildHeapAllocationSelectionList( heapAllocationSelection );
		listOfLockSelections = buildLockSelectionList( lockSelection );
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, "LegacyAppClassSelection(IAspectDefinition heapAllocationSelection, " +
					"IAspectDefinition lockSelection, " +
					"IAspectDefinition entryExitSelection)" );
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppClassSelection#shouldIgnoreTrivial(java.lang.String, java.lang.String)
	 */
	public boolean shouldIgnoreTrivial(String className, String methodName) {
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "shouldIgnoreTrivial(String className, String methodName)", className, methodName );
		}
		boolean bReturn = false;
		
		// If the first matching entry is an exclusion, its trivial flag is still used. With no
		// match the result stays false, so trivial methods are not ignored.
		MethodSelection methodSel = getMethodSelection( className, methodName );
		if ( methodSel != null )
		{
			// Inverts the configured includeTrivialMethods: a selection that includes trivial
			// methods gives false here.
			bReturn = !methodSel.shouldModifyTrivial;
		}
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "shouldIgnoreTrivial(String className, String methodName)", bReturn );
		}
		
		return bReturn;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppClassSelection#enableLockAnalysis(java.lang.String)
	 */
	public boolean enableLockAnalysis(String className) {
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "enableLockAnalysis(String className)", className  );
		}
		
		boolean bReturn = false;
		// Exclusions sit first in the list. If the configuration holds both "!X" and "X", the
		// exclusion built from "!X" is found first and the result is false.
		LockSelection lockSelection = getLockSelection( className );
		if ( lockSelection != null )
		{
			bReturn = !lockSelection.exclusionMatch;
		}
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "enableLockAnalysis(String className)", bReturn );
		}
		return bReturn;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppClassSelection#measureAllocationTimes()
	 */
	public boolean measureAllocationTimes() {
		// Fixed answer: allocation times are never measured, whatever the configuration.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppClassSelection#getMethodAliasName(java.lang.String)
	 */
	public String getMethodAliasName(String originalMethodName) {
		// Fixed answer: methods never get an alias name.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppClassSelection#shouldInstrumentMethodEntryExit(java.lang.String, java.lang.String, java.lang.String)
	 */
	public boolean shouldInstrumentMethodEntryExit(String className,
			String methodName, String methodSignature) {
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "shouldInstrumentMethodEntryExit(String className, String methodName, String methodSignature)", new Object[] { className, methodName, methodSignature }  );
		}
		boolean bReturn = false;
		
		// Only the class and method names take part in the match, so all overloads of a method
		// name get the same answer.
		MethodSelection methodSel = getMethodSelection( className, methodName );
		if ( methodSel != null )
		{
			// With no match the result stays false, so a method gets probes only when its first
			// matching entry is an inclusion.
			bReturn = !methodSel.exclusionMatch;
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "shouldInstrumentMethodEntryExit(String className, String methodName, String methodSignature)", bReturn );
		}
		
		return bReturn;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppClassSelection#modifyClassForMethodEntryExit(java.lang.String)
	 */
	public boolean modifyClassForMethodEntryExit(String className) {
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "modifyClassForMethodEntryExit(String className)", className  );
		}
		
		boolean bReturn = false;
		
		// The answer does not depend on className; it is true whenever at least one entry/exit
		// entry exists, even if every entry is an exclusion. The constructor always stores a list,
		// so in practice only the size decides.
		bReturn = listOfMethodSelections != null && listOfMethodSelections.size() > 0;
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "modifyClassForMethodEntryExit(String className)", bReturn );
		}
		
		return bReturn;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppClassSelection#modifyClassForCatchPoints(java.lang.String)
	 */
	public boolean modifyClassForCatchPoints(String className) {
		// Fixed answer: classes are never modified for catch points.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppClassSelection#shouldInstrumentCatchPoint(java.lang.String, java.lang.String)
	 */
	public boolean shouldInstrumentCatchPoint(String className,
			String exceptionClassName) {
		// Fixed answer: no catch point is ever instrumented.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppClassSelection#modifyClassForHeapAllocations(java.lang.String)
	 */
	public boolean modifyClassForHeapAllocations(String className) {
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "modifyClassForMethodEntryExit(String className)", className  );
		}
		
		boolean bReturn = false;
		
		// As with entry/exit, the answer is true for any class whenever at least one heap entry
		// exists; the precise choice per allocation site is left to
		// shouldInstrumentHeapAllocation.
		bReturn = listOfHeapSelections != null && listOfHeapSelections.size() > 0;
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "modifyClassForMethodEntryExit(String className)", bReturn );
		}
		
		return bReturn;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppClassSelection#shouldInstrumentHeapAllocation(java.lang.String, java.lang.String)
	 */
	public boolean shouldInstrumentHeapAllocation(String allocatingClassName, String allocatedClassName) {
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "shouldInstrumentHeapAllocation(String allocatingClassName, String allocatedClassName)", allocatingClassName, allocatedClassName );
		}
		// Both class names are needed because each heap entry must match the allocating and the
		// allocated class.
		HeapAllocationSelection heapSelection = getHeapSelection( allocatingClassName, allocatedClassName );
		boolean bReturn = false;
		if ( heapSelection != null )
		{
			bReturn = !heapSelection.exclusionMatch;
		}
		if(traceLogger.isLogging(LogLevel.DEBUG_MAX))
		{
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "shouldInstrumentHeapAllocation(String allocatingClassName, String allocatedClassName)", bReturn );
		}
		
		return bReturn;
	}
	
	/**
	 * Builds one LockSelection per mask string. A leading "!" marks an exclusion and is dropped.
	 * For masks [a, !b, c, !d], the result is [b (excluded), d (excluded), a, c]: exclusions keep
	 * their order, followed by inclusions in their order.
	 */
	private static List buildLockSelectionList( IAspectDefinition lockSelection )
	{
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, LegacyAppClassSelection.class, "buildLockSelectionList(IAspectDefinition lockSelection)", lockSelection  );
		}
		List returnList = new ArrayList();
		// Inclusions are collected apart from the exclusions so they can be appended after all of
		// them.
		List positiveList = new ArrayList();
		if ( lockSelection != null )
		{
			List lockSelectionList = lockSelection.getLockingClassMasks();
			Iterator iter = lockSelectionList.iterator();
			while ( iter.hasNext() )
			{
				String nextClassMask = (String) iter.next();
				boolean exclusion = false;
				if ( nextClassMask.startsWith( "!" )) {
					exclusion = true;
					nextClassMask = nextClassMask.substring( 1 );
				}
				
				LockSelection nextLockSelection = new LockSelection( nextClassMask, exclusion );
				if ( exclusion )
				{
					returnList.add( nextLockSelection );
				} else {
					positiveList.add( nextLockSelection );
				}

			}
			
			// We add the positive selections to the end because we're going to check
			// the exclusions first
			returnList.addAll( positiveList );
		
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, LegacyAppClassSelection.class, "buildLockSelectionList(IAspectDefinition lockSelection)", returnList  );
		}
		
		return returnList;
	}
	
	/**
	 * Builds one HeapAllocationSelection per allocated-class mask, each paired with the allocating
	 * mask of its target. A target with allocating mask A and allocated masks [!B, C] gives (A, B,
	 * excluded) and (A, C). Exclusions from every target come before all inclusions, so an
	 * exclusion from a later target still beats an inclusion from an earlier one.
	 */
	private static List buildHeapAllocationSelectionList( IAspectDefinition heapSelection )
	{
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, LegacyAppClassSelection.class, "buildHeapAllocationSelectionList(IAspectDefinition lockSelection)", heapSelection  );
		}
		List returnList = new ArrayList();
		List positiveList = new ArrayList();
		if ( heapSelection != null ) {
			List heapSelectionList = heapSelection.getHeapAllocationTargets();
			// A null target list leaves the result empty, just like a null definition.
			if ( heapSelectionList != null ) {
				Iterator iter = heapSelectionList.iterator();
				while ( iter.hasNext() ) {
					IAbstractAspectHeapAllocationSelection nextHeapSelection = (IAbstractAspectHeapAllocationSelection ) iter.next();
					String allocatingClassMask = nextHeapSelection.getAllocatingClassNameMask();
					
					// Each allocated mask gets its own entry; the allocating mask is shared and
					// not checked for "!".
					Iterator allocatedClassIterator = nextHeapSelection.getAllocatedClassNameMasks().iterator();
					while ( allocatedClassIterator.hasNext() )
					{
						String nextAllocatedClassMask = (String) allocatedClassIterator.next();
						boolean exclusion = false;
						if ( nextAllocatedClassMask.startsWith( "!")) {
							exclusion = true;
							nextAllocatedClassMask = nextAllocatedClassMask.substring( 1 );
						}
						HeapAllocationSelection nextHeapAllocationSelection = new HeapAllocationSelection( allocatingClassMask, nextAllocatedClassMask, exclusion );
						if ( exclusion ) {
							returnList.add( nextHeapAllocationSelection );
						} else {
							positiveList.add( nextHeapAllocationSelection );
						}
					}
				}
				
				// We add the positive selections to the end because we're going to check
				// the exclusions first
				returnList.addAll( positiveList );
			}
		}
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, LegacyAppClassSelection.class, "buildHeapAllocationSelectionList(IAspectDefinition lockSelection)", returnList  );
		}
		
		return returnList;
	}
	
	/**
	 * Builds one MethodSelection per method-name mask of each configured class selection. The
	 * class mask and the trivial flag are copied into every entry from that selection. A "!" on
	 * the method mask marks an exclusion, and exclusions from all selections are placed ahead of
	 * all inclusions.
	 */
	private static List buildMethodSelectionList( IAspectDefinition entryExitSelection )
	{
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, LegacyAppClassSelection.class, "buildMethodSelectionList(IAspectDefinition entryExitSelection)", entryExitSelection  );
		}
		List returnList = new ArrayList();
		List positiveList = new ArrayList();
		if ( entryExitSelection != null )
		{
			List methodSelectionList = entryExitSelection.getSelectedClassesAndMethods();
			if ( methodSelectionList != null )
			{
				Iterator iter = methodSelectionList.iterator();
				while ( iter.hasNext() )
				{
					IAbstractAspectMethodSelection nextMethodSelect = (IAbstractAspectMethodSelection) iter.next();
					 
					String classNameMask = nextMethodSelect.getClassNameMask();
					// Read once per configured selection and shared by every method mask below it.
					boolean includeTrivial = nextMethodSelect.includeTrivialMethods(); 
					List methodNameList = nextMethodSelect.getMethodNameMasks();
					Iterator methodIterator = methodNameList.iterator();
					while ( methodIterator.hasNext() )
					{
						String methodNameMask = (String ) methodIterator.next();
						boolean exclusion = false;
						// Only the method mask is checked for "!"; the class mask is used as
						// given.
						if ( methodNameMask.startsWith( "!")) {
							exclusion = true;
							methodNameMask = methodNameMask.substring( 1 );
						}
						MethodSelection methodSelection = new MethodSelection( classNameMask, methodNameMask, includeTrivial, exclusion );
						
						// Add the exclusions to the beginning of the list
						
						if ( exclusion )
						{
							returnList.add( methodSelection );
						} else {
							positiveList.add( methodSelection );
						}
					}
				}

				// We add the positive selections to the end because we're going to check
				// the exclusions first
				returnList.addAll( positiveList );
			}
		} 
		
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, LegacyAppClassSelection.class, "buildMethodSelectionList(IAspectDefinition entryExitSelection)", returnList  );
		}
		
		return returnList;
	}
	
	/**
	 * Returns the first entry whose class mask and method mask both match, or null. Because
	 * exclusions come first, a non-null exclusion result means the method is excluded even if a
	 * later inclusion would also match. It relies on the constructor having set the list.
	 */
	private MethodSelection getMethodSelection( String className, String methodName )
	{
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getMethodSelection(String className, String methodName)", className, methodName );
		}
		
		Iterator iter = listOfMethodSelections.iterator();
		MethodSelection returnObject = null;
		// The class name is parsed once, before the loop, and reused for every entry.
		String[] parsedClassName = LegacyClassNameMask.parseName( className );
		// The loop ends at the first match, so list order decides the result.
		while ( returnObject == null && iter.hasNext() )
		{
			MethodSelection next = (MethodSelection ) iter.next();
			if ( next.classNameMask.matches( parsedClassName))
			{
				if ( next.methodNameMask.matches( methodName ))
				{
					returnObject = next;
				}
			}
		}
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, "getMethodSelection(String className, String methodName)", returnObject );
		}
		return returnObject;
	}
	
	/**
	 * Same first-match search as getMethodSelection, but over allocating and allocated class
	 * masks. Null means no entry applies, which the caller treats as "do not instrument".
	 */
	private HeapAllocationSelection getHeapSelection( String allocatingClassName, String allocatedClassName )
	{
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getHeapSelection(String allocatingClassName, String allocatedClassName)", allocatingClassName, allocatedClassName );
		}
		
		Iterator iter = listOfHeapSelections.iterator();
		HeapAllocationSelection returnObject = null;
		// Both names are parsed once, up front, so the loop only compares.
		String[] parsedAllocatingClassName = LegacyClassNameMask.parseName( allocatingClassName );
		String[] parsedAllocatedClassName = LegacyClassNameMask.parseName( allocatedClassName );
		while ( returnObject == null && iter.hasNext() )
		{
			HeapAllocationSelection next = (HeapAllocationSelection) iter.next();
			if ( next.classNameMask.matches( parsedAllocatingClassName ))
			{
				if ( next.allocatedClass.matches( parsedAllocatedClassName ))
				{
					returnObject = next;
				}
			}
		}
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, "getHeapSelection(String allocatingClassName, String allocatedClassName)", returnObject );
		}
		return returnObject;
	}
	
	/**
	 * First-match search over lock entries using the class mask alone; null when no entry matches.
	 */
	private LockSelection getLockSelection( String className )
	{
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getLockSelection(String className)", className  );
		}
		
		Iterator iter = listOfLockSelections.iterator();
		LockSelection returnObject = null;
		String[] parsedClassName = LegacyClassNameMask.parseName( className );
		while ( returnObject == null && iter.hasNext() )
		{
			LockSelection next = (LockSelection ) iter.next();
			if ( next.classNameMask.matches( parsedClassName ))
			{
				returnObject = next;
			}
		}
		if(traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, "getLockSelection(String className)", returnObject );
		}
		return returnObject;
	}

}
