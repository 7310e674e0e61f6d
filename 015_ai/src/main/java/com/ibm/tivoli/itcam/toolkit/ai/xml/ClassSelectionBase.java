package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.LoadedClassMapManager;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

import java.util.Vector;

/**
 * Base Class ClassSelectionBase contains common information about classes
 * that should be modified
 */
public abstract class ClassSelectionBase extends EnableableXMLTag {

	public static final String
		COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public static final  String
		ID = "@(#)16 1.8.1.4 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/ClassSelectionBase.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:41:09";

	public static final  String
		MAINT = "@(#) 150689,160307,163180,157956,180473,PK66964OLD,F188444,189922";

	public static final String
		TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.ClassSelectionBase"; //$NON-NLS-1$
	
	private static final  ITraceLogger traceLogger =
		ProxyLogger.getTraceLogger(TRACE_LOGGER);
	
	/**
	 * Each test returns FoundNegativeMatch, FoundPositiveMatch or NoMatchFound. The combining
	 * logic below treats any other value like NoMatchFound.
	 */
	public interface ClassSelectionTest
	{
		public byte testClass(IClassInfo loadedClass, boolean bDirectOnly);
	}

	public Vector Implements = new Vector();

	public Vector Extends = new Vector();

	public Vector Matches = new Vector();
	
	public Vector annotationExtends = new Vector();
	
	public Vector annotationImplements = new Vector();

	public Vector annotationMatches = new Vector();

	public String selectionId;

	public String type;
	
	public String directOnly;
	
	/**
	 * Set only by prepare from directOnly and passed unchanged to every test. prepare only ever
	 * sets it to true, so "false" and a missing attribute both leave it false.
	 */
	protected boolean bDirectOnly;

	/**
	 * Gets the name of the class that should be used to parse 
	 * the sub-objects in Implements vector
	 * 
	 * @return the name of the class that should be used to parse 
	 * 			the sub-objects in Implements vector
	 */
	public String getImplementsClassName()
	{				
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.SelectByInterface"; //$NON-NLS-1$
	}

	/**
	 * Gets the name of the class that should be used to parse 
	 * the sub-objects in Extends vector
	 * 
	 * @return the name of the class that should be used to parse 
	 * 			the sub-objects in Extends vector
	 */
	public String getExtendsClassName()
	{				
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.SelectBySuperClass"; //$NON-NLS-1$
	}

	/**
	 * Gets the name of the class that should be used to parse 
	 * the sub-objects in Matches vector
	 * 
	 * @return the name of the class that should be used to parse 
	 * 			the sub-objects in Matches vector
	 */
	public String getMatchesClassName()
	{				
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.SelectByNameMatch"; //$NON-NLS-1$
	}
	
	/**
	 * Gets the name of the class that should be used to parse 
	 * the sub-objects in annotationExtends vector
	 * 
	 * @return the name of the class that should be used to parse 
	 * 			the sub-objects in annotationExtends vector
	 */
	public String getannotationExtendsClassName()
	{				
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.SelectByAnnotationExtends"; //$NON-NLS-1$
	}

	/**
	 * Gets the name of the class that should be used to parse 
	 * the sub-objects in annotationImplements vector
	 * 
	 * @return the name of the class that should be used to parse 
	 * 			the sub-objects in annotationImplements vector
	 */
	public String getannotationImplementsClassName()
	{				
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.SelectByAnnotationImplements"; //$NON-NLS-1$
	}

	/**
	 * Gets the name of the class that should be used to parse 
	 * the sub-objects in annotationMatches vector
	 * 
	 * @return the name of the class that should be used to parse 
	 * 			the sub-objects in annotationMatches vector
	 */
	public String getannotationMatchesClassName()
	{				
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.SelectByAnnotationMatches"; //$NON-NLS-1$
	}

	protected ClassSelectionBase()
	{
	}

	public void prepare() throws Exception {
		super.prepare();
		
		for (int i=0; i<Implements.size(); i++)
		{
			XMLParser.ParsableObject next = (XMLParser.ParsableObject) Implements.get(i);
			next.prepare();
		}
		for (int i=0; i<Extends.size(); i++)
		{
			XMLParser.ParsableObject next = (XMLParser.ParsableObject) Extends.get(i);
			next.prepare();
		}
		for (int i=0; i<Matches.size(); i++)
		{
			XMLParser.ParsableObject next = (XMLParser.ParsableObject) Matches.get(i);
			next.prepare();
		}
		for (int i=0; i<annotationExtends.size(); i++)
		{
			XMLParser.ParsableObject next = (XMLParser.ParsableObject) annotationExtends.get(i);
			next.prepare();
		}
		for (int i=0; i<annotationImplements.size(); i++)
		{
			XMLParser.ParsableObject next = (XMLParser.ParsableObject) annotationImplements.get(i);
			next.prepare();
		}
		for (int i=0; i<annotationMatches.size(); i++)
		{
			XMLParser.ParsableObject next = (XMLParser.ParsableObject) annotationMatches.get(i);
			next.prepare();
		}
		
		// Only "true" or "false", in any letter case, is accepted. Any other text fails the tag.
		// Null is allowed.
		if (directOnly != null && !directOnly.equalsIgnoreCase("true") && !directOnly.equalsIgnoreCase("false")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			throw new XML2ObjectException("Invalid directOnly value: "+directOnly); //$NON-NLS-1$
		}
		if (directOnly != null && directOnly.equalsIgnoreCase("true") ) //$NON-NLS-1$
		{
			bDirectOnly = true;
		}
	}
	
	/**
	 * Convenience method which returns whether two ClassSelection
	 * object are the same.
	 * 
	 * The two objects are considered the same if they have the same selectionId
	 * 
	 * @param o - the object to compare with this one
	 * @return boolean - true if the object equals this one
	 */
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		
		boolean bReturn = false;

		// Equality depends on selectionId alone, not on the tests. A selection with a null
		// selectionId compares unequal to every object.
		if (o instanceof ClassSelectionBase)
		{
			ClassSelectionBase other = (ClassSelectionBase)o;
			bReturn = (selectionId != null) && (other.selectionId != null)
					&& selectionId.equals(other.selectionId);
		}
		
		return bReturn;
	}

	boolean isMatch(String className, byte[] classBytes, ClassLoader classLoader, String classType)
	{
		// The type filter is checked before defineNewClass, so class bytes are only turned into an
		// IClassInfo for a selection that could apply. Passing type onward is equivalent to
		// classType, because at this point type is null or equal to it.
		if (isEnabled() && (type==null || type.equals(classType)))
		{
			IClassInfo loadedClass = LoadedClassMapManager.getInstance()
					.defineNewClass(className, classBytes, classLoader);
			return isMatch(loadedClass, type);
		}
		return false;
	}
	
	public boolean isMatch(IClassInfo loadedClass, String classType) {
		boolean bReturn = false;
		
		if (isEnabled() && (type==null || type.equals(classType)))
		{
			byte returnValue = NoMatchFound;
			
			// The six test groups are bundled on first use. The field is transient, so it is
			// rebuilt after deserialization. The order is fixed: interfaces, superclasses, name
			// matches, then the three annotation groups.
			if (allSelectionTestVector == null)
			{
				Vector[] tests = new Vector[6];
				tests[0] = Implements;
				tests[1] = Extends;
				tests[2] = Matches;
				tests[3] = annotationExtends;
				tests[4] = annotationImplements;
				tests[5] = annotationMatches;
				allSelectionTestVector = tests;
			}
			
			// Groups combine the same way as tests within a group. The first negative result
			// rejects the class at once. Otherwise at least one positive is needed. For example,
			// Implements positive and Matches negative gives false. All groups empty, or all
			// NoMatchFound, also gives false.
			for (int i = 0; i < allSelectionTestVector.length; i++)
			{
				if (allSelectionTestVector[i] != null)
				{
					byte nextReturnValue =
						searchClassSelectionTests(allSelectionTestVector[i], loadedClass);
					//Need a nextReturnValue && the results to break 
					//out of the loop, otherwise we have an OR condition.
					//Assumes that only FoundNegativeMatch, 
					//FoundPositiveMatch and NoMatchFound can be returned
					if (nextReturnValue == FoundNegativeMatch) 
					{
						returnValue = nextReturnValue;
						break;
					}
					else if (nextReturnValue == FoundPositiveMatch)
					{
						returnValue = nextReturnValue;
					}					
				}
			}
			
			bReturn = (returnValue == FoundPositiveMatch);
		}
		return bReturn;
	}

	/**
	 * These are the only codes the combining logic distinguishes. Tests must return one of them.
	 */
	protected static final byte FoundNegativeMatch = 1;
	protected static final byte FoundPositiveMatch = 2;
	protected static final byte NoMatchFound = 3;
	private transient volatile Vector[] allSelectionTestVector;
	
	private byte  searchClassSelectionTests(Vector classSelectionTests, IClassInfo loadedClass)
	{
		byte returnValue = NoMatchFound;
		// Within a group, the first negative test ends the search and overrides any earlier
		// positive. A later NoMatchFound does not clear an earlier positive.
		for (int i = 0; i < classSelectionTests.size(); i++)
		{
			ClassSelectionTest nextTest = 
				(ClassSelectionTest)classSelectionTests.get(i);
			byte nextReturnValue = nextTest.testClass(loadedClass, bDirectOnly);
			//Need a nextReturnValue && the results to break 
			//out of the loop, otherwise we have an OR condition.
			//Assumes that only FoundNegativeMatch, 
			//FoundPositiveMatch and NoMatchFound can be returned
			if (nextReturnValue == FoundNegativeMatch) 
			{
				returnValue = nextReturnValue;
				break;
			}
			else if (nextReturnValue == FoundPositiveMatch)
			{
				returnValue = nextReturnValue;
			}
		}
		return returnValue;
	}
}
