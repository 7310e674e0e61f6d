package com.ibm.wsam.update.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * specify a file name pattern, find all the files that match that pattern
 * you specify a file pattern where:
 *    *       matches any number of characters  (.*)
 *    ?       matches exactly one character  (.)
 *    **\     matches any number of directories  (())
 *    ** at end matches anything
 *    other characters match themselves
 * path separator defaults to \ or /
 * 
 * NOTE: nothing except * and ? is treated specially,  even . and : and ~
 */ 
public class FilePattern
{

    /* exmaples
        **\	 ** at the end matches all files in the current directory and all sub directories
        dir\**\	 matches all files in dir an all subdirectories 
        **\foo.java	 matches foo.java anywhere
        **\*.java	 matches all .java files in the current directory and sub directories
        dir\?x\ab?.java	
    */
	private static class MatchPathItem implements Nfa.Condition
	{
		/**
		 * Matches a whole path element literally.
		 */
		private String pathItem;
		MatchPathItem(String pathItem)
		{
			this.pathItem = pathItem;
		}

                @Override
		public boolean matches(Object input)
		{
			return pathItem.equals(input);
		}
	}

	/**
	 * A reusable holder so that one character can be passed as an Object input.
	 */
	private static class OneChar
	{
		char ch;

	}

	private static class MatchChar implements Nfa.Condition
	{
		private char ch;
		MatchChar(char ch)
		{
			this.ch = ch;
		}

                @Override
		public boolean matches(Object input)
		{
			return ch == ((OneChar) input).ch;
		}
	}

	/**
	 * Runs a pattern inside one path element as a character NFA. '*' loops on any character and
	 * '?' takes exactly one. For example, "ab?.java" gives a chain of 8 states.
	 */
	private static class MatchNfaPathItem implements Nfa.Condition
	{
		private Nfa.State stateTable;
		MatchNfaPathItem(String pathItem)
		{
			Nfa.State state = stateTable = new Nfa.State();
			for (char ch : pathItem.toCharArray())
			{
				switch (ch)
				{
					case '*':
						state.transitions.add(new Nfa.Transition(Nfa.ANY_CONDITION, state));
						break;
					case '?':
					default:
						Nfa.State newState = new Nfa.State();
						Nfa.Condition cond = ch == '?' ? Nfa.ANY_CONDITION : new MatchChar(ch);
						state.transitions.add(new Nfa.Transition(cond, newState));
						state = newState;
						break;
				}
			}
			state.isFinal = true;
		}

                @Override
		public boolean matches(Object input)
		{
			Nfa nfa = new Nfa(stateTable);
			OneChar oneChar = new OneChar();
			for (char ch : ((String) input).toCharArray())
			{
				oneChar.ch = ch;
				if (!nfa.doTransition(oneChar))
					return false;
			}
			return nfa.isInFinalState();
		}
	}


	private static class MatchFiles
	{
		private Nfa nfa;
		private ArrayList matchedFiles = new ArrayList();

		private MatchFiles(Nfa.State stateTable)
		{
			nfa = new Nfa(stateTable);
		}

		/**
		 * Clones the NFA before each entry and restores it afterwards, so that siblings each start
		 * from the state of the directory. A directory is only descended into, never added itself.
		 * A missing or unreadable dir (listFiles gives null) matches nothing.
		 */
		private void matchDir(File dir, String prefix)
		{
			File[] files = dir.listFiles();
			if (files == null)
				return;
			for (int i = 0; i < files.length; i++)
			{
				Nfa saveNfa = (Nfa) nfa.clone();
				File file = files[i];
				if (nfa.doTransition(file.getName()))
				{
					String name = prefix + file.getName();
					if (file.isDirectory())
						matchDir(file, name + File.separator);
					else if (nfa.isInFinalState())
						matchedFiles.add(name);
				}
				nfa = saveNfa;
			}
		}

		static ArrayList findMatchingFiles(Nfa.State stateTable, File dir)
		{
			MatchFiles matchFiles =
				new MatchFiles(stateTable);
			matchFiles.matchDir(dir, "");
			return matchFiles.matchedFiles;
		}
	} // MatchFiles

	// prints whether args[1] matches the pattern args[0]
	public static void main(String[] args)
	{
		boolean matches = new FilePattern(args[0]).matches(args[1]);
		System.out.println("Matches:" + matches);
	}

    private Nfa.State stateTable;
	private boolean isPattern;

	public FilePattern(String pattern)
	{
		Nfa.State state = stateTable = new Nfa.State();
		// Splits on both \ and /. Empty elements such as those from "//" disappear.
		for (StringTokenizer st = new StringTokenizer(pattern, "\\/"); st.hasMoreTokens();)
		{
			String token = st.nextToken();
			state = createNextState(token.trim(), state);
        }
        state.isFinal = true;
	}

	public boolean isPattern()
	{
		return isPattern;
	}

	private Nfa.State createNextState(String pathItem, Nfa.State state)
	{
		Nfa.Condition cond;
		Nfa.State newState;
		// "**" loops on the current state, matching zero or more path elements without adding a
		// state.
		if (pathItem.equals("**"))
		{
			isPattern = true;
			state.transitions.add(new Nfa.Transition(Nfa.ANY_CONDITION, state));
			return state;
		}
		else if (pathItem.equals("*"))
		{
			isPattern = true;
			cond = Nfa.ANY_CONDITION;
		}
		else if (pathItem.indexOf('*') == -1 && pathItem.indexOf('?') == -1)
		{
			cond = new MatchPathItem(pathItem);
		}
		else
		{
			isPattern = true;
			cond = new MatchNfaPathItem(pathItem);
		}
		newState = new Nfa.State();
		state.transitions.add(new Nfa.Transition(cond, newState));
		return newState;
	}

	/**
	 * Case-sensitive, element by element. Returns false as soon as the NFA has no live state left.
	 */
	public boolean matches(String fileName)
	{
		Nfa nfa = new Nfa(stateTable);
		for (StringTokenizer st = new StringTokenizer(fileName, "\\/"); st.hasMoreTokens();)
		{
			String token = st.nextToken();
			if (!nfa.doTransition(token))
				return false;
		}
		return nfa.isInFinalState();
	}

	public ArrayList findMatchingFies(String dir)
	{
		return MatchFiles.findMatchingFiles(stateTable, new File(dir));
	}
}
