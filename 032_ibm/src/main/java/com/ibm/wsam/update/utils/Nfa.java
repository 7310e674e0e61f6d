package com.ibm.wsam.update.utils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps the set of current states. Duplicates are not removed, so a "**" loop can add the same
 * state more than once.
 */
public class Nfa implements Cloneable
{

	public static class Transition
	{
		// public of package Nfa is ok
		public Condition condition;
		public State nextState;
		public Transition(Condition condition, State nextState)
		{
			this.condition = condition;
			this.nextState = nextState;
		}
	}

	public static class State
	{
		public ArrayList transitions = new ArrayList();
		public boolean isFinal;
	}

	public static interface Condition
	{
		public boolean matches(Object input);
	}

	/**
	 * Null is the wildcard. doTransition treats a null condition as matching any input.
	 */
	public static final Condition ANY_CONDITION = null;

	private ArrayList states = new ArrayList();

	public Nfa(State initialState)
	{
		states.add(initialState);
	}

	/* assumes that if the input matches the condition for a transition, that
	 * a transition into the new states get done, so there is no need for
	 * epsilon transitions
	 */
	public boolean doTransition(Object input)
	{
		ArrayList newStates = new ArrayList();
		for (Iterator iter = states.iterator(); iter.hasNext();)
		{
			State state = (State) iter.next();
			for (Iterator trIter = state.transitions.iterator(); trIter.hasNext();)
			{
				Transition tr = (Transition) trIter.next();
				if (tr.condition == null || tr.condition.matches(input))
				{
					newStates.add(tr.nextState);
				}
			}
		}
		// States that have no matching transition drop out. Once the list is empty it stays empty.
		states = newStates;
		// return false if nowhere to go
		return states.size() != 0;
	}

	public boolean isInFinalState()
	{
		for (Iterator iter = states.iterator(); iter.hasNext();)
		{
			State state = (State) iter.next();
			if (state.isFinal)
				return true;
		}
		return false;
	}

	/**
	 * Shallow copy: the clone shares the states list until the next doTransition replaces it.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError();
		}
	}

}
