/*
 * Keeps every binding in one static map that all contexts share, so a name bound through the
 * static bind or through any context's bind or rebind is visible to every context that
 * getInitialContext returns. Each context holds only its own environment table, and lookups and
 * binds go to the shared map under that map's lock. Names are flat strings: a Name is turned into
 * a string with toString, and nothing is parsed into subcontexts, so "jdbc/orders" is a single
 * key. Binding a name again replaces the earlier object instead of raising an error.
 */
package example.requests;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * The application's naming service: one flat in-memory name space.
 */
public class MemoryContextFactory implements InitialContextFactory {
	/**
	 * Every access synchronizes on this map. A null object can be bound, and looking it up then
	 * returns null, because find tests containsKey rather than the value.
	 */
	private static final Map names = new HashMap();

	public static void bind(String name, Object obj) {
		synchronized (names) {
			names.put(name, obj);
		}
	}

	/**
	 * The environment is not used to choose bindings; each call returns a new context over the
	 * same shared map.
	 */
	public Context getInitialContext(Hashtable environment) {
		return new MemoryContext(environment);
	}

	/** A context on the in-memory names; only lookup and bind (by string or Name) are offered */
	public static class MemoryContext implements Context {
		private final Hashtable env;

		MemoryContext(Hashtable env) {
			// A null environment is replaced by an empty table, so addToEnvironment,
			// removeFromEnvironment and getEnvironment never see null.
			this.env = (env == null) ? new Hashtable() : env;
		}

		public Object lookup(String name) throws NamingException {
			return find(name);
		}

		/** The object bound to name (a lookup by Name finds it here too, not through lookup(String)) */
		private Object find(String name) throws NamingException {
			// The containsKey check and the get happen under one lock, so they see the same state
			// of the map.
			synchronized (names) {
				if (!names.containsKey(name)) {
					// An unbound name raises NameNotFoundException with the name as its message
					// instead of returning null.
					throw new NameNotFoundException(name);
				}
				return names.get(name);
			}
		}

		public void bind(String name, Object obj) {
			MemoryContextFactory.bind(name, obj);
		}

		/**
		 * A CompositeName built from "jdbc/orders" prints as "jdbc/orders", so a lookup by Name
		 * hits the same key as a lookup by string.
		 */
		public Object lookup(Name name) throws NamingException { return find(name.toString()); }
		public void bind(Name name, Object obj) { bind(name.toString(), obj); }
		public void rebind(Name name, Object obj) { bind(name.toString(), obj); }
		/**
		 * rebind is the same as bind, because bind already overwrites.
		 */
		public void rebind(String name, Object obj) { bind(name, obj); }
		public void unbind(Name name) throws NamingException { throw new OperationNotSupportedException(); }
		public void unbind(String name) throws NamingException { throw new OperationNotSupportedException(); }
		public void rename(Name oldName, Name newName) throws NamingException { throw new OperationNotSupportedException(); }
		public void rename(String oldName, String newName) throws NamingException { throw new OperationNotSupportedException(); }
		public NamingEnumeration list(Name name) throws NamingException { throw new OperationNotSupportedException(); }
		public NamingEnumeration list(String name) throws NamingException { throw new OperationNotSupportedException(); }
		public NamingEnumeration listBindings(Name name) throws NamingException { throw new OperationNotSupportedException(); }
		public NamingEnumeration listBindings(String name) throws NamingException { throw new OperationNotSupportedException(); }
		public void destroySubcontext(Name name) throws NamingException { throw new OperationNotSupportedException(); }
		public void destroySubcontext(String name) throws NamingException { throw new OperationNotSupportedException(); }
		public Context createSubcontext(Name name) throws NamingException { throw new OperationNotSupportedException(); }
		public Context createSubcontext(String name) throws NamingException { throw new OperationNotSupportedException(); }
		/**
		 * No links are stored, so lookupLink is a plain lookup.
		 */
		public Object lookupLink(Name name) throws NamingException { return lookup(name); }
		public Object lookupLink(String name) throws NamingException { return lookup(name); }
		public NameParser getNameParser(Name name) throws NamingException { throw new OperationNotSupportedException(); }
		public NameParser getNameParser(String name) throws NamingException { throw new OperationNotSupportedException(); }
		public Name composeName(Name name, Name prefix) throws NamingException { throw new OperationNotSupportedException(); }
		/**
		 * Joins the prefix and the name with a slash: name "orders" and prefix "jdbc" give
		 * "jdbc/orders".
		 */
		public String composeName(String name, String prefix) { return prefix + "/" + name; }
		public Object addToEnvironment(String propName, Object propVal) { return env.put(propName, propVal); }
		public Object removeFromEnvironment(String propName) { return env.remove(propName); }
		/**
		 * Returns the context's own table, so a caller's changes to it change this context's
		 * environment.
		 */
		public Hashtable getEnvironment() { return env; }
		public void close() {}
		public String getNameInNamespace() { return ""; }
	}
}
