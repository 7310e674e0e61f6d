package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Fills configuration tag objects from XML, with the mapping rule of the JMX engine's
 * common.XML2Object/XML2ObjectUtil: each attribute and each child element names a public field of
 * the object; a String field takes the attribute value or the element text; a Vector field X
 * receives a new element of the class named by get&lt;X&gt;ClassName(); an array field grows by
 * one element; any other field holds one nested object. The tag classes are mostly package
 * private, so the objects are built here through their (accessible) no-argument constructors.
 * After filling, prepare() of the root checks the whole tree.
 */
public class XMLParser {

	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.XMLParser"; //$NON-NLS-1$

	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	/**
	 * An object filled from a tag. prepare() is called once the tag and its children are filled,
	 * and reports a bad value by throwing.
	 */
	public interface ParsableObject extends Serializable {
		public void prepare() throws Exception;
	}

	private final String errorMessageId;

	private final ITraceLogger messageLogger;

	public XMLParser(String errorMessageId, ITraceLogger messageLogger) {
		this.errorMessageId = errorMessageId;
		this.messageLogger = messageLogger;
	}

	/**
	 * Fills o from a class-path resource, looked up next to this class (the package
	 * com/ibm/tivoli/itcam/toolkit/ai/xml), then next to o's class, then from the class path root.
	 */
	public Object parseFromResource(String resourceName, Object o) throws XML2ObjectException {
		InputStream is = XMLParser.class.getResourceAsStream(resourceName);
		if (is == null)
			is = o.getClass().getResourceAsStream(resourceName);
		if (is == null) {
			ClassLoader cl = o.getClass().getClassLoader();
			is = (cl != null) ? cl.getResourceAsStream(resourceName) : ClassLoader.getSystemResourceAsStream(resourceName);
		}
		if (is == null)
			throw report("Configuration resource not found", resourceName); //$NON-NLS-1$
		parse(is, resourceName, o);
		return o;
	}

	/**
	 * Fills o from a file.
	 */
	public void parseObjectFromFile(File file, Object o) throws XML2ObjectException {
		InputStream is;
		try {
			is = new FileInputStream(file);
		} catch (Exception e) {
			throw report("Cannot open: " + e.getMessage(), file.getPath()); //$NON-NLS-1$
		}
		parse(is, file.getPath(), o);
	}

	/**
	 * Merges into root every file in dirs whose name matches one of the masks (separated by
	 * commas or File.pathSeparator; '*' and '?' are wildcards). When propPrefix is not null,
	 * each system property named propPrefix followed by an integer adds its value as a further
	 * mask (a mask with a directory part is searched in that directory only). Files are taken in
	 * name order. A file that cannot be parsed or prepared is reported and skipped.
	 *
	 * @return root, with the secondary contents merged in
	 */
	public Object mergeSecondaryXMLFiles(Object root, String masks, String[] dirs, String propPrefix) throws XML2ObjectException {
		List maskList = new ArrayList();
		if (masks != null) {
			StringTokenizer st = new StringTokenizer(masks, "," + File.pathSeparator); //$NON-NLS-1$
			while (st.hasMoreTokens()) {
				String m = st.nextToken().trim();
				if (m.length() > 0)
					maskList.add(m);
			}
		}
		if (propPrefix != null) {
			Properties props = System.getProperties();
			List names = new ArrayList();
			for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				if (name.startsWith(propPrefix) && name.length() > propPrefix.length()) {
					try {
						Integer.parseInt(name.substring(propPrefix.length()));
						names.add(name);
					} catch (NumberFormatException nfe) {
						// not a numbered mask property
					}
				}
			}
			java.util.Collections.sort(names);
			for (int i = 0; i < names.size(); i++)
				maskList.add(props.getProperty((String) names.get(i)).trim());
		}

		List files = new ArrayList();
		for (int m = 0; m < maskList.size(); m++) {
			String mask = (String) maskList.get(m);
			File maskFile = new File(mask);
			if (maskFile.getParent() != null) {
				addMatchingFiles(files, maskFile.getParentFile(), maskFile.getName());
			} else if (dirs != null) {
				for (int d = 0; d < dirs.length; d++) {
					if (dirs[d] != null)
						addMatchingFiles(files, new File(dirs[d]), mask);
				}
			}
		}

		for (int i = 0; i < files.size(); i++) {
			File f = (File) files.get(i);
			try {
				Object secondary = newInstance(root.getClass());
				parseObjectFromFile(f, secondary);
				merge(root, secondary);
				if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
					traceLogger.log(LogLevel.DEBUG_MIN, this, "mergeSecondaryXMLFiles(Object, String, String[], String)", "Merged configuration file " + f); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} catch (XML2ObjectException e) {
				// already reported; the file is left out
			} catch (Exception e) {
				report("cannot be merged: " + e, f.getPath()); //$NON-NLS-1$
			}
		}
		return root;
	}

	/**
	 * Last step after all files are merged: the sortable lists of the tree are sorted again, so
	 * that tags added by secondary files take their place by priority.
	 */
	public static void finalPrep(Object o) {
		finalPrep(o, new java.util.IdentityHashMap());
	}

	private static void finalPrep(Object o, java.util.IdentityHashMap seen) {
		if (o == null || o instanceof String || seen.put(o, o) != null)
			return;
		if (o instanceof SortableList)
			((SortableList) o).sort();
		if (o instanceof Vector) {
			Vector v = (Vector) o;
			for (int i = 0; i < v.size(); i++)
				finalPrep(v.get(i), seen);
			return;
		}
		if (o.getClass().isArray()) {
			if (!o.getClass().getComponentType().isPrimitive())
				for (int i = 0; i < Array.getLength(o); i++)
					finalPrep(Array.get(o, i), seen);
			return;
		}
		Field[] fields = tagFields(o.getClass());
		for (int i = 0; i < fields.length; i++) {
			try {
				finalPrep(fields[i].get(o), seen);
			} catch (IllegalAccessException e) {
				// public fields only
			}
		}
	}

	/* ============================== parsing ============================== */

	private void parse(InputStream is, String sourceName, Object o) throws XML2ObjectException {
		try {
			Document document = XML2Object.getDocumentBuilder(null).parse(new InputSource(is));
			setNodeNameValue(document.getDocumentElement(), o);
			if (o instanceof ParsableObject)
				((ParsableObject) o).prepare();
		} catch (SAXParseException pe) {
			throw report("parsing error at line " + pe.getLineNumber() + ": " + pe.getMessage(), sourceName); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (XML2ObjectException e) {
			throw report(e.getMessage(), sourceName);
		} catch (Exception e) {
			throw report(e.toString(), sourceName);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}

	/**
	 * Logs the error message (its arguments: the reason, the file or resource name).
	 */
	private XML2ObjectException report(String reason, String sourceName) {
		XML2ObjectException e = new XML2ObjectException(sourceName + ": " + reason); //$NON-NLS-1$
		if (messageLogger != null && errorMessageId != null && messageLogger.isLogging(LogLevel.ERROR)) {
			messageLogger.message(LogLevel.ERROR, this, "parse", errorMessageId, new Object[] { reason, sourceName }); //$NON-NLS-1$
		}
		if (traceLogger.isLogging(LogLevel.ERROR)) {
			traceLogger.exception(LogLevel.ERROR, this, "parse", e); //$NON-NLS-1$
		}
		return e;
	}

	/**
	 * Applies the attributes and children of element e to o (the rule of
	 * jmxe.common.XML2Object.setNodeNameValue).
	 */
	private static void setNodeNameValue(Element e, Object o) throws Exception {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node attr = attrs.item(i);
			set(o, attr.getNodeName(), attr.getNodeValue());
		}
		StringBuffer text = null;
		for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				Object o1 = getObject(o, child.getNodeName());
				if (o1 != null)
					setNodeNameValue((Element) child, o1);
			} else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				if (text == null)
					text = new StringBuffer();
				text.append(child.getNodeValue());
			}
		}
		// Text sets the field named by the element itself: <name>x</name> sets "name" to x on
		// the current object (for a single-string tag, the object the element created).
		if (text != null && text.toString().trim().length() > 0)
			set(o, e.getNodeName(), text.toString().trim());
	}

	/**
	 * Sets the public String field called name. The text "null" is set as null.
	 */
	private static void set(Object o, String name, String value) throws XML2ObjectException {
		Field f = findField(o.getClass(), name);
		if (f == null || f.getType() != String.class) {
			if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
				traceLogger.log(LogLevel.DEBUG_MID, XMLParser.class, "set(Object, String, String)", "No String field " + name + " in " + o.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			return;
		}
		try {
			f.set(o, "null".equals(value) ? null : value); //$NON-NLS-1$
		} catch (IllegalAccessException e) {
			throw new XML2ObjectException("Cannot set field " + name + " in " + o.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Returns the object that receives the contents of child element name: o itself for a String
	 * field, a new element for a Vector or array field, the nested object otherwise, or null when o
	 * has no such field (the element is ignored).
	 */
	private static Object getObject(Object o, String name) throws Exception {
		Field f = findField(o.getClass(), name);
		if (f == null) {
			if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
				traceLogger.log(LogLevel.DEBUG_MID, XMLParser.class, "getObject(Object, String)", "No field " + name + " in " + o.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			return null;
		}
		Class fc = f.getType();
		if (fc.isPrimitive() || fc == String.class)
			return o;
		Object fo = f.get(o);
		if (fc.isArray()) {
			Class ec = fc.getComponentType();
			int length = (fo == null) ? 0 : Array.getLength(fo);
			Object newArray = Array.newInstance(ec, length + 1);
			if (fo != null)
				System.arraycopy(fo, 0, newArray, 0, length);
			Object element = newInstance(ec);
			Array.set(newArray, length, element);
			f.set(o, newArray);
			return element;
		}
		if (Vector.class.isAssignableFrom(fc)) {
			if (fo == null) {
				fo = newInstance(fc);
				f.set(o, fo);
			}
			Object element = newInstance(Class.forName(getElementClassName(o, name), true, o.getClass().getClassLoader()));
			((Vector) fo).addElement(element);
			return element;
		}
		if (fo == null) {
			fo = newInstance(fc);
			f.set(o, fo);
		}
		return fo;
	}

	private static String getElementClassName(Object o, String name) throws Exception {
		Method m;
		try {
			m = o.getClass().getMethod("get" + name + "ClassName", (Class[]) null); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (NoSuchMethodException e) {
			throw new XML2ObjectException("No get" + name + "ClassName() in " + o.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		m.setAccessible(true);
		try {
			return (String) m.invoke(o, (Object[]) null);
		} catch (java.lang.reflect.InvocationTargetException ite) {
			Throwable t = ite.getTargetException();
			throw (t instanceof Exception) ? (Exception) t : ite;
		}
	}

	static Object newInstance(Class c) throws Exception {
		Constructor ctor = c.getDeclaredConstructor((Class[]) null);
		ctor.setAccessible(true);
		return ctor.newInstance((Object[]) null);
	}

	private static Field findField(Class c, String name) {
		try {
			Field f = c.getField(name);
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()))
				return null;
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/**
	 * The public instance fields of c that carry tags: not static, final or transient.
	 */
	static Field[] tagFields(Class c) {
		Field[] all = c.getFields();
		List list = new ArrayList();
		for (int i = 0; i < all.length; i++) {
			int mod = all[i].getModifiers();
			if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !Modifier.isTransient(mod)) {
				all[i].setAccessible(true);
				list.add(all[i]);
			}
		}
		return (Field[]) list.toArray(new Field[list.size()]);
	}

	/* ============================== merging ============================== */

	/**
	 * Merges other (the same class, already prepared) into o: a String field is taken when o's is
	 * null; a list gets each element that equals none of its own, and an element equal to one of
	 * its own is merged into that one; a nested object is taken when o has none, else merged.
	 * Tags implementing ISpecialMergeRequired are told of the tag merged into them.
	 */
	static void merge(Object o, Object other) throws Exception {
		if (o instanceof ISpecialMergeRequired)
			((ISpecialMergeRequired) o).performSpecialMerge(other);
		Field[] fields = tagFields(o.getClass());
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			Object v1 = f.get(o);
			Object v2 = f.get(other);
			if (v2 == null)
				continue;
			if (v1 == null) {
				f.set(o, v2);
			} else if (v1 instanceof Vector) {
				Vector list = (Vector) v1;
				Vector add = (Vector) v2;
				for (int j = 0; j < add.size(); j++) {
					Object e2 = add.get(j);
					int index = list.indexOf(e2);
					if (index < 0)
						list.add(e2);
					else if (!(e2 instanceof String))
						merge(list.get(index), e2);
				}
			} else if (v1.getClass().isArray()) {
				List merged = new ArrayList(Arrays.asList((Object[]) v1));
				Object[] add = (Object[]) v2;
				for (int j = 0; j < add.length; j++)
					if (!merged.contains(add[j]))
						merged.add(add[j]);
				f.set(o, merged.toArray((Object[]) Array.newInstance(v1.getClass().getComponentType(), merged.size())));
			} else if (!(v1 instanceof String) && !f.getType().isPrimitive()) {
				merge(v1, v2);
			}
		}
	}

	private static void addMatchingFiles(List files, File dir, String mask) {
		File[] list = dir.listFiles();
		if (list == null)
			return;
		Arrays.sort(list);
		for (int i = 0; i < list.length; i++) {
			if (list[i].isFile() && wildcardMatch(mask, list[i].getName()) && !files.contains(list[i]))
				files.add(list[i]);
		}
	}

	private static boolean wildcardMatch(String mask, String name) {
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < mask.length(); i++) {
			char c = mask.charAt(i);
			if (c == '*')
				regex.append(".*"); //$NON-NLS-1$
			else if (c == '?')
				regex.append('.');
			else
				regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		return name.matches(regex.toString());
	}
}
