/*
 * Builds a HexDumpData from fixed values: a list of 100 identical ClassHexDumpInfo entries, all
 * sharing one two-element string array, plus a constant date string and number. Any exception is
 * printed, and null is returned.
 */
package com.welnomex.command;

import com.welnomex.model.hexdump.ClassHexDumpInfo;
import com.welnomex.model.hexdump.HexDumpData;

import java.util.ArrayList;

public class HexDumpUtil
{

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example\n\n\n" +
		"(C) Copyright Example Corp. 2005 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	public HexDumpUtil() {
	}

	public static HexDumpData getHexDump()
	{
		HexDumpData result = null;

		try
		{
			// allocate memory in the JVM 
			ArrayList classObjList = new ArrayList(1000);
			
			String[] tmp = { "12345", "12345" };
			// The list was sized for 1000, so it never has to grow while these 100 entries are
			// added.
			for (int i = 0; i < 100; i++)
			{
				ClassHexDumpInfo obj = new ClassHexDumpInfo("000111", "000111",
					tmp, "textvalue");
				classObjList.add(obj);
			}

			result = new HexDumpData("July 31,2002", 123456L, classObjList);
			return result;
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}

		return result;
	}
}
