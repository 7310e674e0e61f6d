package com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp.impl;

import com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp.IRE;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp.IREFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expressions factory on java.util.regex.
 */
public class REFactory implements IREFactory
{
	public IRE createRE(String pattern)
	{
		return new RE(Pattern.compile(pattern));
	}

	/**
	 * match() searches the input; getParenCount() is 1 + the highest group that took part in
	 * the last match, which MultiRE uses to tell which alternative matched.
	 */
	static class RE implements IRE
	{
		private final Pattern pattern;
		private Matcher matcher;
		private int parenCount;

		RE(Pattern pattern)
		{
			this.pattern = pattern;
		}

		public boolean match(String s)
		{
			matcher = pattern.matcher(s);
			parenCount = 0;
			if (!matcher.find()) {
				return false;
			}
			parenCount = 1;
			for (int i = matcher.groupCount(); i > 0; i--) {
				if (matcher.start(i) != -1) {
					parenCount = i + 1;
					break;
				}
			}
			return true;
		}

		public int getParenCount()
		{
			return parenCount;
		}

		public String getParen(int n)
		{
			return (n < parenCount) ? matcher.group(n) : null;
		}
	}
}
