package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class organizes references to objects in a Map using a WeakRef so that GC will reuse
 * entries that aren't being used by anyone else.
 * The problem with putting things in a HashMap is that they never go away even if the key isn't used
 * by the original owner.
 */
public class WeakRefHashMap implements Map
{
	public final static String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
	public final static String ID = "@(#)68 1.7 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/utility/WeakRefHashMap.java, gpe, camkit61fp5if11, 2010611_FP5IF11 5/7/08 19:20:26";
	public final static String MAINT = "@(#) 150689,159759,160441,165187,180936,185130";
	public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.bcm.utility.WeakRefHashMap";

	//Grab the trace logging service
	static private ITraceLogger TraceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);

	//	Speed up logic
	static boolean minLogEnabled = TraceLogger.isLogging(LogLevel.DEBUG_MIN);
	static boolean midLogEnabled = TraceLogger.isLogging(LogLevel.DEBUG_MID);
	static boolean maxLogEnabled = TraceLogger.isLogging(LogLevel.DEBUG_MAX);

	private ReferenceQueue TheReferenceQueue;
	private HashMap TheHashMap;
	private HashMap Listeners;		// HashMap that enables Listeners to be notified when keys are garbage collected
	private boolean autoDelete; // true if we automatically delete entries as part of calls.

	// Register this class with the bootstrap
	static
	{
		BcmBootstrap.registerProductClass(WeakRefHashMap.class);
	}

	/**
	 * Weak reference to a key, carrying a token and data object passed through to listeners.
	 */
	public static class ReferenceObject extends WeakReference
	{
		int Token;
		Object DataObject;
		long UniqueValue;
		/**
		 * Constructor requires a key object to be referenced.
		 * @param _key Object - the Key we are giving status on.
		 * @param _TheReferenceQueue ReferenceQueue - the queue to use when the object is garbage-collected
		 * @param _Token int - a token to pass through to listeners
		 * @param _DataObject Object - object to pass through to listeners
		 */
		public ReferenceObject(Object _key, ReferenceQueue _TheReferenceQueue, int _Token, Object _DataObject)
		{
			// Registering with the queue makes the collector enqueue this reference once the key
			// is only weakly reachable, which is how clearDeletedEntries finds entries to drop and
			// listeners to notify.
			super(_key, _TheReferenceQueue);
			if (maxLogEnabled)
			{
				TraceLogger.entry(LogLevel.DEBUG_MAX, this, "ReferenceObject(Object _key, ReferenceQueue _TheReferenceQueue, int _Token, Object _DataObject)", new Object[] {_key, _TheReferenceQueue, new Integer(_Token), _DataObject});
			}
			Token = _Token;
			DataObject = _DataObject;
			// The identity hash is captured now because get() returns null after collection.
			// Keeping it fixed lets the map still locate and remove the entry once the key is
			// gone. A null key gives 0.
			UniqueValue = System.identityHashCode(_key);
			if (maxLogEnabled)
			{
				TraceLogger.log(LogLevel.DEBUG_MAX, this, "ReferenceObject(Object _key, ReferenceQueue _TheReferenceQueue, int _Token, Object _DataObject)","UniqueValue = "+UniqueValue);
				TraceLogger.exit(LogLevel.DEBUG_MAX, this, "ReferenceObject(Object _key, ReferenceQueue _TheReferenceQueue, int _Token, Object _DataObject)");
			}
		}
		/**
		 * Accessor for DataObject value
		 * @param _DataObject - object to associate to this reference
		 */
		public void setDataObject(Object _DataObject)
		{
			DataObject = _DataObject;
		}

		/**
		 * Constructor requires a key object to be referenced.
		 * @param _key Object
		 */
		public ReferenceObject(Object _key)
		{
			// Lookup-only form: no queue, token 0 and no data object. It is used to probe the map,
			// so it is never enqueued.
			super(_key);
			if (maxLogEnabled)
			{
				TraceLogger.entry(LogLevel.DEBUG_MAX, this, "ReferenceObject(Object _key)", _key);
			}
			UniqueValue = System.identityHashCode(_key);
			if (maxLogEnabled)
			{
				TraceLogger.log(LogLevel.DEBUG_MAX, this, "ReferenceObject(Object _key)","UniqueValue = "+UniqueValue);
				TraceLogger.exit(LogLevel.DEBUG_MAX, this, "ReferenceObject(Object _key)");
			}
		}
		/**
		 * Override of method to be consistent with equals comparator
		 * @return int the identity hash code of the key
		 */
		public int hashCode()
		{
			// Always the identity hash of the original key, so the bucket stays the same before
			// and after collection. The cast back to int is exact because the value came from an
			// int.
			return (int) UniqueValue;
		}
		/**
		 * Override of overall equals comparator
		 * Validation is based on the original key Object, NOT on the DataObject.
		 * If both keys have been garbage collected, their identity hash codes are compared.
		 * @param _Other Object to compare
		 * @return boolean true if the Key objects pointed-to by the two WeakReference objects are
		 * actually the same Key object.
		 */
		public boolean equals(Object _Other)
		{
			if (maxLogEnabled)
			{
				TraceLogger.entry(LogLevel.DEBUG_MAX,this, "equals(Object _Other)", _Other);
			}

			boolean bReturn = false;
			if (_Other instanceof ReferenceObject)
			{
				ReferenceObject OtherReferenceObject = (ReferenceObject) _Other;

				Object Key = get();
				Object OtherKey = OtherReferenceObject.get();
				// Once both referents are cleared, only the captured identity hashes are left to
				// compare. This lets a reference polled from the queue match its own map entry.
				if ((Key == null) && (OtherKey == null))
				{
					bReturn = (UniqueValue == OtherReferenceObject.UniqueValue);
				}
				else bReturn = (Key == OtherKey);
			}

			if (maxLogEnabled)
			{
				TraceLogger.exit(LogLevel.DEBUG_MAX,this, "equals(Object _Other)", bReturn);
			}

			return bReturn;
		}

	}
	/**
	 * This inner class implements the mapping from actual Object (Key) to Actual Data being stored
	 */
	private class MapEntry implements Map.Entry
	{
		// The data the key is mapped to
		private Object data;
		private Object actualKeyObject;
		private int HashValue;
		/**
		 * Constructor builds Entry
		 * @param _key Object - the Key we are giving status on.
		 * @param _data value of the object contained in the DataMap
		 */
		MapEntry(ReferenceObject _key, Object _data)
		{
			if (maxLogEnabled)
			{
				TraceLogger.entry(LogLevel.DEBUG_MAX, this, "MapEntry(ReferenceObject _key, Object _data)", _key, _data);
			}
			data = _data;
			// Holds the key strongly, so while a caller holds this entry the key cannot be
			// collected. This is null if the key was already collected and auto-delete is off.
			actualKeyObject = _key.get();
			HashValue = _key.hashCode();
			if (maxLogEnabled)
			{
				TraceLogger.log(LogLevel.DEBUG_MAX, this, "MapEntry(ReferenceObject _key, Object _data)","HashValue = "+HashValue);
				TraceLogger.exit(LogLevel.DEBUG_MAX, this, "MapEntry(ReferenceObject _key, Object _data)");
			}
		}

		/**
		 * Accessor to get the key being used
		 * @return Object the actual Key object
		 */
		public Object getKey()
		{
			return actualKeyObject;
		}

		/**
		 * Accessor to get the actual data contained in the map
		 * @return Object
		 */
		public Object getValue()
		{
			return data;
		}

		/**
		 * Where we go for the Hashcode to tell if the key matches
		 * @return int equal to the hash code of the key reference
		 */
		public int hashCode()
		{
			return HashValue;
		}

		/**
		 * This should never be used
		 * @param _value Object
		 * @return never returns
		 * @throws UnsupportedOperationException always
		 */
		public Object setValue(Object _value)
		throws UnsupportedOperationException
		{
			throw new UnsupportedOperationException();
		}

		/**
		 * Override of toString, used in the MapEntry
		 * @return String the value of the mapentry key and value.
		 */
		public String toString()
		{
			StringBuffer SB = new StringBuffer();
			try
			{
				if (actualKeyObject != null) SB.append("Key = <"+actualKeyObject.toString()+"> ");
				else SB.append("Key = <null> ");

				// A null value throws here; the catch replaces the whole text.
				SB.append("Value = <"+data.toString()+">");
			}
			catch (Throwable _Ex)
			{
				SB = new StringBuffer("Key, Value unknown because of exception "+_Ex.toString());
			}

			return SB.toString();
		}
	}
	/**
	 * Constructor
	 */
	public WeakRefHashMap()
	{
		if (minLogEnabled)
		{
			TraceLogger.entry(LogLevel.DEBUG_MIN, this, "WeakRefHashMap()");
		}
		TheReferenceQueue = new ReferenceQueue();
		TheHashMap = new HashMap();
		Listeners = new HashMap();
		// Auto-delete defaults to on, so every query drains the reference queue first.
		autoDelete = true;
		if (minLogEnabled)
		{
			TraceLogger.exit(LogLevel.DEBUG_MIN, this, "WeakRefHashMap()");
		}
	}
	/**
	 * Constructor
	 * @param InitialCapacity int
	 */
	public WeakRefHashMap(int InitialCapacity)
	{
		if (minLogEnabled)
		{
			TraceLogger.entry(LogLevel.DEBUG_MIN, this, "WeakRefHashMap(int InitialCapacity)", new Integer(InitialCapacity));
		}
		TheReferenceQueue = new ReferenceQueue();
		TheHashMap = new HashMap(InitialCapacity);
		Listeners = new HashMap();
		autoDelete = true;
		if (minLogEnabled)
		{
			TraceLogger.exit(LogLevel.DEBUG_MIN, this, "WeakRefHashMap(int InitialCapacity)");
		}
	}
	/**
	 * Orphaned entries become part of the DeletedEntries queue.  We drain this
	 * queue prior to performing queries against the HashTable.
	 */
	protected void clearDeletedEntries()
	{
		if (minLogEnabled)
		{
			TraceLogger.entry(LogLevel.DEBUG_MIN, this, "clearDeletedEntries()");
		}
		ReferenceObject WeakReferenceRemoved = null;
		// poll() does not block; the loop ends as soon as nothing more has been enqueued.
		while ((WeakReferenceRemoved = (ReferenceObject) TheReferenceQueue.poll()) != null)
		{
			TheHashMap.remove(WeakReferenceRemoved);
			// Notify all previously-registered WeakReferenceDeleteListeners that the key has been removed
			Iterator ListenerIterator = Listeners.values().iterator();
			while (ListenerIterator.hasNext())
			{
				WeakReferenceDeleteListener NextListener = (WeakReferenceDeleteListener) ListenerIterator.next();
				// The int token is widened to the listener's long parameter. Every listener is
				// called once for each collected key. An exception from a listener stops the
				// drain, and the remaining queued references stay for the next call.
				NextListener.notifyKeyDeleted(WeakReferenceRemoved.Token, WeakReferenceRemoved.DataObject);
			}
		}
		if (minLogEnabled)
		{
			TraceLogger.exit(LogLevel.DEBUG_MIN, this, "clearDeletedEntries()");
		}
	}

	/**
	 * Returns the number of key-value mappings in this map.  If the map contains more than {@link Integer#MAX_VALUE} elements, returns
	 * {@link Integer#MAX_VALUE}.
	 * @return the number of key-value mappings in this map
	 */
	public int size()
	{
		if (maxLogEnabled)
		{
			TraceLogger.entry(LogLevel.DEBUG_MAX, this, "size()");
		}
		if (autoDelete) clearDeletedEntries();
		int iReturn = TheHashMap.size();
		if (maxLogEnabled)
		{
			TraceLogger.exit(LogLevel.DEBUG_MAX, this, "size()", iReturn);
		}
		return iReturn;
	}
	/**
	 * Returns <tt>true</tt> if this map contains no key-value mappings.
	 * @return <tt>true</tt> if the Map is empty
	 */
	public boolean isEmpty()
	{
		if (maxLogEnabled)
		{
			TraceLogger.entry(LogLevel.DEBUG_MAX, this, "isEmpty()");
		}
		if (autoDelete) clearDeletedEntries();
		boolean bReturn = TheHashMap.isEmpty();
		if (maxLogEnabled)
		{
			TraceLogger.exit(LogLevel.DEBUG_MAX, this, "isEmpty()", bReturn);
		}
		return bReturn;
	}
	/**
	 * Returns <tt>true</tt> if this map contains a mapping for the specified key.
	 * @param key Object the key to check for
	 * @return <tt>true</tt> if this map contains a mapping for the specified key
	 */
	public boolean containsKey(Object key)
	{
		if (maxLogEnabled)
		{
			TraceLogger.entry(LogLevel.DEBUG_MAX, this, "containsKey(Object key)", key);
		}
		if (autoDelete) clearDeletedEntries();
		// A probe reference built from the caller's key; matching is by identity, as described on
		// ReferenceObject.equals.
		boolean bReturn = TheHashMap.containsKey(new ReferenceObject(key));
		if (maxLogEnabled)
		{
			TraceLogger.exit(LogLevel.DEBUG_MAX, this, "containsKey(Object key)", bReturn);
		}
		return bReturn;
	}

	/**
	 * This method should never be used.
	 * @param value Object ignored.
	 * @return boolean
	 * @throws UnsupportedOperationException
	 */
	public boolean containsValue(Object value)
	throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the value to which this map maps the specified key.  Returns <tt>null</tt> if the map contains no mapping for this key.  A return
	 * value of <tt>null</tt> does not <i>necessarily</i> indicate that the map contains no mapping for the key; it's also possible
	 * that the map explicitly maps the key to <tt>null</tt>.  The {@link #containsKey(Object)} operation may be used to distinguish these two cases.
	 * @param key Object the key to check for
	 * @return Object the value to which this map maps the specified key, or <tt>null</tt> if the map contains no mapping for this key
	 */
	public Object get(Object key)
	{
		if (maxLogEnabled)
		{
			TraceLogger.entry(LogLevel.DEBUG_MAX, this, "get(Object key)", key);
		}
		if (autoDelete) clearDeletedEntries();
		Object returnObject = TheHashMap.get(new ReferenceObject(key));
		if (maxLogEnabled)
		{
			TraceLogger.exit(LogLevel.DEBUG_MAX, this, "get(Object key)", returnObject);
		}
		return returnObject;
	}

	/**
	 * Associates the specified value with the specified key in this map.  If the map previously contained a mapping for this key, the old value is replaced.
     * @param key Object key with which the specified value is to be associated
     * @param value Object value to be associated with the specified key
	 * @return Object previous value associated with specified key, or <tt>null</tt> if there was no mapping for key.  (A <tt>null</tt> return can also indicate
	 * that the map previously associated <tt>null</tt> with key.)
	 */
	public Object put(Object key, Object value)
	{
		if (maxLogEnabled)
		{
			TraceLogger.entry(LogLevel.DEBUG_MAX, this, "put(Object key, Object value)", key, value);
		}
		if (autoDelete) clearDeletedEntries();
		// The value is also stored as the reference's data object, so the reference holds it
		// strongly and listeners receive it. The token is always 0 on this path.
		ReferenceObject NewReference = new ReferenceObject(key,TheReferenceQueue,0,value);
		Object returnObject = TheHashMap.remove(NewReference);
		TheHashMap.put(NewReference, value);
		if (maxLogEnabled)
		{
			TraceLogger.exit(LogLevel.DEBUG_MAX, this, "put(Object key, Object value)", returnObject);
		}
		return returnObject;
	}
	/**
	 * Associates the specified value with the specified key in this map.  If the map previously contained a mapping for this key, the old value is replaced.
     * @param _RefObj ReferenceObject which contains the key to be associated with the passed value
     * @param _value Object value to be associated with the specified key
	 * @return Object previous value associated with specified key, or <tt>null</tt> if there was no mapping for key.  (A <tt>null</tt> return can also indicate
	 * that the map previously associated <tt>null</tt> with key.)
	 */
	public Object put(ReferenceObject _RefObj, Object _value)
	{
		if (maxLogEnabled)
		{
			TraceLogger.entry(LogLevel.DEBUG_MAX, this, "put(ReferenceObject _RefObj, Object value)", _RefObj, _value);
		}
		if (autoDelete) clearDeletedEntries();
		// The caller supplies the reference, so queue, token and data object are whatever it was
		// built with. A reference made without a queue is never auto-deleted or reported to
		// listeners.
		Object returnObject = TheHashMap.put(_RefObj, _value);
		if (maxLogEnabled)
		{
			TraceLogger.exit(LogLevel.DEBUG_MAX, this, "put(ReferenceObject _RefObj, Object value)", returnObject);
		}
		return returnObject;
	}
	/**
	 * Associates the specified value with the specified key in this map.  If the map previously contained a mapping for this key, the old value is replaced.
     * @param key Object key with which the specified value is to be associated
     * @param value Object value to be associated with the specified key
     * @param _Token int value to pass through to Listeners
	 */
	public void putWithToken(Object key, Object value, int _Token)
	{
		if (maxLogEnabled)
		{
			TraceLogger.entry(LogLevel.DEBUG_MAX, this, "putWithToken(Object key, Object value, int _Token)", new Object[] {key, value, new Integer(_Token)});
		}
		if (autoDelete) clearDeletedEntries();
		// Unlike put, the previous value is not returned.
		ReferenceObject NewReference = new ReferenceObject(key,TheReferenceQueue,_Token,value);
		TheHashMap.remove(NewReference);
		TheHashMap.put(NewReference, value);
		if (maxLogEnabled)
		{
			TraceLogger.exit(LogLevel.DEBUG_MAX, this, "putWithToken(Object key, Object value, int _Token)");
		}
	}
	/**
	 * Registers a listener with this WeakRefHashMap.  When a key is removed due to garbage collection, this listener will
	 * be called back so that it can take action (e.g. Add objects to be garbage-collected to a list)
	 * and clean up
	 * @param _NewListener WeakReferenceDeleteListener Listener to register
	 */
	public void registerListener(WeakReferenceDeleteListener _NewListener)
	{
		if (maxLogEnabled)
		{
			TraceLogger.entry(LogLevel.DEBUG_MAX, this, "registerListener(WeakReferenceDeleteListener _NewListener)", _NewListener);
		}
		// Keyed by the listener itself, so registering the same listener twice leaves one
		// registration. This relies on the listener's equals and hashCode.
		Listeners.put(_NewListener, _NewListener);
		if (maxLogEnabled)
		{
			TraceLogger.exit(LogLevel.DEBUG_MAX, this, "registerListener(WeakReferenceDeleteListener _NewListener)");
		}
	}
	/**
	 * Back out a registered listener with this WeakRefHashMap, so that it is no longer called back
	 * when a key is removed due to garbage collection.
	 * @param _NewListener WeakReferenceDeleteListener Listener to remove
	 */
	public void removeListener(WeakReferenceDeleteListener _NewListener)
	{
		if (maxLogEnabled)
		{
			TraceLogger.entry(LogLevel.DEBUG_MAX, this, "removeListener(WeakReferenceDeleteListener _NewListener)", _NewListener);
		}
		Listeners.remove(_NewListener);
		if (maxLogEnabled)
		{
			TraceLogger.exit(LogLevel.DEBUG_MAX, this, "removeListener(WeakReferenceDeleteListener _NewListener)");
		}
	}
	/**
	 * Removes the mapping for this key from this map if present.
     * @param key Object key whose mapping is to be removed from the map
	 * @return Object previous value associated with specified key, or <tt>null</tt> if there was no mapping for key.  (A <tt>null</tt> return can also indicate
	 * that the map previously associated <tt>null</tt> with key.)
	 */
	public Object remove(Object key)
	{
		if (maxLogEnabled)
		{
			TraceLogger.entry(LogLevel.DEBUG_MAX, this, "remove(Object key)", key);
		}
		if (autoDelete) clearDeletedEntries();
		Object returnObject = TheHashMap.remove(new ReferenceObject(key));
		if (maxLogEnabled)
		{
			TraceLogger.exit(LogLevel.DEBUG_MAX, this, "remove(Object key)", returnObject);
		}
		return returnObject;
	}
	/**
	 * This method is explicitly not allowed
	 * @param t Map
	 * @throws UnsupportedOperationException
	 */
	public void putAll(Map t)
	throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException();
	}
	/**
	 * This removes all traces of keys and values from the reference map.
	 */
	public void clear()
	{
		if (maxLogEnabled)
		{
			TraceLogger.entry(LogLevel.DEBUG_MAX, this, "clear()");
		}
		// Only the map is emptied. References of cleared keys already in the queue remain, so
		// listeners can still be notified for them later.
		TheHashMap.clear();
		if (maxLogEnabled)
		{
			TraceLogger.exit(LogLevel.DEBUG_MAX, this, "clear()");
		}
	}
	/**
	 * This method is explicitly not allowed
	 * @return Set
	 * @throws UnsupportedOperationException
	 */
	public Set keySet()
	throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException();
	}
	/**
	 * This method is explicitly not allowed
	 * @return Collection
	 * @throws UnsupportedOperationException
	 */
	public Collection values()
	throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException();
	}
	/**
	 * Returns a new {@link java.util.Set Set} holding a snapshot of the mappings contained in this map.  Each element in the returned set is a
	 * {@link java.util.Map.Entry Map.Entry} that does not support <tt>setValue</tt>.  The returned set is not backed by the map.
	 * Entries whose keys have been garbage collected are removed from the map when auto-delete is on.
	 * @return Set set containing Map.Entry elements
	 */
	public synchronized Set entrySet()
	{
		if (maxLogEnabled)
		{
			TraceLogger.entry(LogLevel.DEBUG_MAX, this, "entrySet()");
		}
		if (autoDelete) clearDeletedEntries();
		HashSet ReturnSet = new HashSet();
		Set HashTableSet = TheHashMap.entrySet();
		if (HashTableSet != null)
		{
			Iterator Iter = HashTableSet.iterator();
			while (Iter.hasNext())
			{
				Map.Entry NextMapEntry = (Map.Entry) Iter.next();
				try
				{
					ReferenceObject KeyReference = (ReferenceObject) NextMapEntry.getKey();
					//  verify that the key hasn't been garbage collected
					if ((KeyReference.get() == null) && autoDelete)
					{
						Iter.remove();
					}
					else
					{
						// Each returned entry is a snapshot: setValue throws, and later map
						// changes are not reflected.
						MapEntry NewMapEntry = new MapEntry(KeyReference, NextMapEntry.getValue());
						ReturnSet.add(NewMapEntry);
					}
				}
				catch (IllegalArgumentException _Ex)
				{
					// This means the data is corrupted ... skip the entry
					BcmBootstrap.exceptionOccurred(this.getClass(), "entrySet()", _Ex);
					if (TraceLogger.isLogging(LogLevel.ERROR))
					{
						TraceLogger.exception(LogLevel.ERROR, this, "entrySet()", _Ex);
					}
				}
			}
		}
		if (maxLogEnabled)
		{
			TraceLogger.exit(LogLevel.DEBUG_MAX, this, "entrySet()", ReturnSet);
		}
		return ReturnSet;
	}
	public ReferenceQueue getReferenceQueue(){
		return TheReferenceQueue;
	}
	/**
	 * With auto-delete off, queued references are not drained, so collected entries stay, size
	 * counts them, and listeners are not called.
	 */
	protected void setAutoDelete(boolean _autoDelete){
		autoDelete = _autoDelete;
	}
}
