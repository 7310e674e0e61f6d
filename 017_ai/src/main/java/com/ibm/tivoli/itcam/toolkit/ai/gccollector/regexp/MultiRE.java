package com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Multiple Regular Expressions.
 */
public class MultiRE implements INamedRE
{
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. All Rights Reserved.\n\n";

	private IRE re;
	private boolean isMatched;
	private int matched;
	private int[] mapIds;
	private int[] startIndexes;
	int[] numParensArr;
	ArrayList linkedObjects = new ArrayList();
	ArrayList namedREs = new ArrayList();
	private boolean isCompleted;
	Map map = new HashMap();
	private Substitutes subs;

	/**
	 * Creates an empty MultiRE; patterns are added with addPattern.
	 */
	public MultiRE()
	{	
		map.put("number", new Integer(1));
		map.put("moved", new Integer(2));
		map.put("freed", new Integer(3));
		map.put("initAvailable", new Integer(4));
		map.put("initTotal", new Integer(5));
		map.put("time", new Integer(6));
		for (int i = 0; i < 100; i++) {
			map.put(Integer.toString(i), new Integer(i));
		}
	}

	/**
	 * Add pattern in the REs array.
	 * 
	 * @param pattern a regular expression pattern
	 * @param linkedObject any object that should be associated with this pattern (and which is returned by @see getLinkedObject ).
	 */
	public void addPattern(String pattern, Object linkedObject)
	{
		linkedObjects.add(linkedObject);
		// The NamedRE gets this MultiRE as its IRE, so a named lookup calls back into
		// getParen(int) and gets the group offset applied.
		namedREs.add(new NamedRE(pattern, this));
		// Adding a pattern forces the next match to rebuild the combined RE.
		isCompleted = false;
	}

	/**
	 * Compile all passed REs into a combined RE.
	 */
	public void complete()
	{
		if (!isCompleted) {
			// Join all passed regular expressions into one RE.
			int numParens = 0;
			numParensArr = new int[namedREs.size()];
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < namedREs.size(); i++) {
				NamedRE nre = (NamedRE) namedREs.get(i);
				numParensArr[i] = nre.getNumParens();
				numParens += nre.getNumParens();
				// Each pattern is wrapped in a non-capturing group, so joining adds no groups and
				// each pattern's groups keep their order in the combined RE.
				sb.append("(?:");
				sb.append(nre.getUnnamedPattern());
				sb.append((i + 1 < namedREs.size())? ")|": ")");
			}
			String pattern = sb.toString();

			// Create RE.
			if (subs != null) {
				// Group counts were taken before substitution, so substituted text must not add
				// capturing groups or every offset shifts.
				pattern = subs.resolve(pattern);
			}
			re = REFactoryLoader.load().createRE(pattern);
	
			// Initialize indexes to map resulting paren index to passed RE index.
			startIndexes = new int[namedREs.size()];
			// mapIds maps a combined group index to its pattern index. Patterns with 2 and 3
			// groups give groups 1..5, mapIds [0,0,0,1,1,1] and startIndexes [0,2].
			mapIds = new int[numParens + 1];
			mapIds[0] = 0;
			int startIndex = 1;
			for (int i = 0; i < namedREs.size(); i++) {
				startIndexes[i] = startIndex - 1;
				int nextStartIndex = startIndex + numParensArr[i];
				for (int j = startIndex; j < nextStartIndex; j++) {
					mapIds[j] = i;
				}
				startIndex = nextStartIndex;
			}
	
			isCompleted = true;
		}
	}

	/**
	 * Check whether any of the passed REs matches.
	 * @param s string to match against
	 * @return boolean indicating whether any of the passed REs match.
	 */
	public boolean match(String s)
	{
		complete();
		boolean isMatched = re.match(s);
		// re.getParenCount() - 1 is taken as the last group of the alternative that matched;
		// mapIds turns it into that pattern's index. A failed match stores -1.
		matched = isMatched? mapIds[re.getParenCount() - 1]: -1;
		return isMatched;
	}

	/**
	 * Return LinkedObject associated with the last successful match.
	 * @return LinkedObject associated with the last successful match.
	 */
	public Object getLinkedObject()
	{
		return  isMatched()? linkedObjects.get(matched): null;
	}

	/**
	 * Return whether the last match operation succeeded.
	 * @return true if one of the passed REs matched.
	 */
	public final boolean isMatched()
	{
		return  (matched != -1);
	}

	/**
	 * Return the count of matching parens.
	 * @return count of matching parens.
	 */
	public int getParenCount()
	{
		// Only valid after a successful match, since matched indexes startIndexes. The count is
		// made relative to the matched pattern.
		return re.getParenCount() - startIndexes[matched];
	}

	/**
	 * Return the ith matching value, from the last successful match, where i=[0..getParenCount()].
	 * The 0th matching value is the whole match; other indexes are relative to the matched RE.
	 * @return the ith matching value, from the last successful match.
	 */
	public String getParen(int i)
	{
		// Group 0 is the whole match and passes through. Other indexes are shifted, e.g. group 1
		// of the second pattern above becomes combined group 3.
		return re.getParen((i == 0)? 0: i + startIndexes[matched]);
	}

	/**
	 * @param groupName to extract from the previous match operation.
	 * @return the matching value, from the last successful match, for the group whose name is given.
	 */
	public String getParen(String groupName)
	{
		// Resolves the name through the matched pattern's NamedRE, which calls back into
		// getParen(int).
		return ((NamedRE) namedREs.get(matched)).getParen(groupName);
	}

	public int getIntParen(int i)
	{
		return ParseUtils.parseInt(getParen(i));
	}

	public int getIntParen(String name)
	{
		return ParseUtils.parseInt(getParen(name));
	}

	public long getLongParen(String name)
	{
		return ParseUtils.parseLong(getParen(name));
	}

	/**
	 * coef scales the decimal before rounding; see ParseUtils.parseDecimal.
	 */
	public long getDecimalParen(String name, int coef)
	{
		return ParseUtils.parseDecimal(getParen(name), coef);
	}

	/**
	 * Used only when the combined RE is next built; set it before the first match or before adding
	 * a pattern.
	 */
	public void setSubstitutes(Substitutes subs)
	{
		this.subs = subs;
	}
}
