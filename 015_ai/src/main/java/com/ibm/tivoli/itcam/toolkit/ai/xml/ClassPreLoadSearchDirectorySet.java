package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.config.IClassPreLoadSearchDirectorySet;

import java.util.Vector;

public class ClassPreLoadSearchDirectorySet implements XMLParser.ParsableObject, IClassPreLoadSearchDirectorySet {

	private static final long serialVersionUID = 1L;

	public static final String
		COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public static final  String
		ID = "@(#)34 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/ClassPreLoadSearchDirectorySet.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/30/08 11:56:41";

	public static final  String
		MAINT = "@(#) 190660";

	public Vector classPreLoadSearchDirectory = new Vector();

	/**
	 * Filled once, on the first getSearchDirs call, and never rebuilt. Because it is volatile, a
	 * thread that sees it non-null also sees every element added before it was assigned.
	 */
	private volatile Vector searchDirs;
	
	public void prepare() throws Exception {
		// Every element must be a ParsableObject, or a ClassCastException stops the prepare pass
		// at that element.
		for (int i=0; i<classPreLoadSearchDirectory.size(); i++)
		{
			XMLParser.ParsableObject next = 
				(XMLParser.ParsableObject) classPreLoadSearchDirectory.get(i);
			next.prepare();
		}
	}

	/**
	 * Returns the name of the class that should be used to parse 
	 * the sub-objects in classPreLoadSearchDirectory vector
	 * 
	 * @return the name of the class that should be used to parse 
	 * 			the sub-objects in classPreLoadSearchDirectory vector
	 */
	public String getclassPreLoadSearchDirectoryClassName()
	{				
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.ClassPreLoadSearchDirectory"; //$NON-NLS-1$
	}

	/* =========================== IClassPreLoadSearchDirectorySet Methods ========================== */
	
	/**
	 * This method returns an String array with the path names
	 * of directories to be searched during class pre-load searching.
	 * 
	 * @return String[] with the path names of directories to be searched during 
	 * 			class pre-load. 
	 */
	public String[] getSearchDirs()
	{
		// This check without the lock avoids synchronizing after the first build.
		// buildSearchDirsVector checks again under the lock, so only one thread fills the list.
		if (searchDirs == null)
			buildSearchDirsVector();
		
		// Each call returns a new array of the exact size, so callers may change it without
		// touching searchDirs.
		return (String[])searchDirs.toArray(new String[searchDirs.size()]);
	}

	/**
	 * Gets directory names from the classPreLoadSearchDirectory vector and collects
	 * them into the searchDirs vector.
	 */
	private synchronized void buildSearchDirsVector()
	{
		if (searchDirs == null)
		{
			// The list is filled in a local vector and published only when complete, so readers
			// never see a partial list. Directories added to classPreLoadSearchDirectory after
			// this point are not included.
			Vector newDirs = new Vector();
			for (int i = 0; i < classPreLoadSearchDirectory.size(); i++)
			{
				ClassPreLoadSearchDirectory nextDirName = 
					(ClassPreLoadSearchDirectory) classPreLoadSearchDirectory.get(i);
				newDirs.add(nextDirName.getDirectoryName());
			}
			searchDirs = newDirs;
		}
	}

}
