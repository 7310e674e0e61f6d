package com.ibm.tivoli.itcam.toolkit.ai.xml;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Vector;

/**
 * Writes the tag fields of a configuration object as XML that XMLParser reads back into an equal
 * object: each non-null String field becomes &lt;field&gt;text&lt;/field&gt;, each element of a
 * Vector or array field and each nested object becomes &lt;field&gt;...&lt;/field&gt; holding its
 * own fields. The enclosing root tag is written by the caller.
 */
public class XMLWriter {

	private static final String INDENT_STEP = "  "; //$NON-NLS-1$

	public void write(Object o, Writer w, String indent) throws IOException {
		Field[] fields = XMLParser.tagFields(o.getClass());
		for (int i = 0; i < fields.length; i++) {
			Object value;
			try {
				value = fields[i].get(o);
			} catch (IllegalAccessException e) {
				continue;
			}
			if (value == null)
				continue;
			String name = fields[i].getName();
			if (value instanceof String) {
				writeText(w, indent, name, (String) value);
			} else if (value instanceof Vector) {
				Vector v = (Vector) value;
				for (int j = 0; j < v.size(); j++)
					writeElement(w, indent, name, v.get(j));
			} else if (value.getClass().isArray()) {
				if (!value.getClass().getComponentType().isPrimitive())
					for (int j = 0; j < Array.getLength(value); j++)
						writeElement(w, indent, name, Array.get(value, j));
			} else if (!fields[i].getType().isPrimitive()) {
				writeElement(w, indent, name, value);
			}
		}
	}

	private void writeElement(Writer w, String indent, String name, Object element) throws IOException {
		if (element == null)
			return;
		if (element instanceof String) {
			writeText(w, indent, name, (String) element);
			return;
		}
		if (element instanceof ISingleStringFieldTag) {
			// <name>text</name> fills the element's own field of the same name when read back.
			try {
				Field f = element.getClass().getField(name);
				if (f.getType() == String.class && XMLParser.tagFields(element.getClass()).length == 1) {
					Object text = f.get(element);
					if (text != null)
						writeText(w, indent, name, (String) text);
					return;
				}
			} catch (NoSuchFieldException e) {
				// written as a nested tag below
			} catch (IllegalAccessException e) {
				// written as a nested tag below
			}
		}
		w.write(indent + "<" + name + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		write(element, w, indent + INDENT_STEP);
		w.write(indent + "</" + name + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void writeText(Writer w, String indent, String name, String text) throws IOException {
		w.write(indent + "<" + name + ">" + escape(text) + "</" + name + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	static String escape(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break; //$NON-NLS-1$
			case '<': sb.append("&lt;"); break; //$NON-NLS-1$
			case '>': sb.append("&gt;"); break; //$NON-NLS-1$
			case '"': sb.append("&quot;"); break; //$NON-NLS-1$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
