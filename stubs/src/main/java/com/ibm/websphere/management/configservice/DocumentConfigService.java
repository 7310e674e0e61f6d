/*
 * Stand-in for the configuration service of a WebSphere server: reads the XML configuration
 * documents (cell.xml, node.xml, server.xml, serverindex.xml, resources.xml, ...) under a config
 * directory laid out as WebSphere's (cells/<cell>/nodes/<node>/servers/<server>/...). The root
 * element of each document and every element with an xmi:id is a config object: its type is the
 * xmi:type (or element) name without prefix, its id "<directory>|<document>#<xmi:id>", its display
 * name the name attribute (an element without xmi:type whose feature names a known type, e.g.
 * threadPools or serverEntries, gets that type: ThreadPool, ServerEntry). Attributes read as Boolean, Integer, ObjectName (a reference to
 * another object's xmi:id in the same document) or String; child elements as an AttributeList,
 * or an ArrayList of them for a repeated or plural-named child. Subtypes are matched as in
 * WebSphere's schema for the types callers ask for (HTTPTransport is a Transport).
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DocumentConfigService implements ConfigService {
	private static final Map SUPERTYPES = new HashMap();
	private static final Map FEATURE_TYPES = new HashMap();
	static {
		SUPERTYPES.put("HTTPTransport", "Transport");
		FEATURE_TYPES.put("threadPools", "ThreadPool");
		FEATURE_TYPES.put("serverEntries", "ServerEntry");
		FEATURE_TYPES.put("specialEndpoints", "NamedEndPoint");
		FEATURE_TYPES.put("endPoint", "EndPoint");
		FEATURE_TYPES.put("address", "EndPoint");
	}

	private final File configDir;
	private List objects;

	private static class ConfigObject {
		String type;
		String id;
		String context;
		String name;
		Element element;
		Map idsInDocument;
		ObjectName objectName;
	}

	public DocumentConfigService(File configDir) {
		this.configDir = configDir;
	}

	private synchronized List objects() throws Exception {
		if (objects == null) {
			objects = new ArrayList();
			load(configDir, "");
		}
		return objects;
	}

	private void load(File dir, String context) throws Exception {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				load(files[i], context.length() == 0 ? files[i].getName() : context + "/" + files[i].getName());
			} else if (files[i].getName().endsWith(".xml")) {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(files[i]).getDocumentElement();
				Map ids = new HashMap();
				List found = new ArrayList();
				collect(root, true, context, files[i].getName(), ids, found);
				objects.addAll(found);
			}
		}
	}

	private void collect(Element e, boolean root, String context, String document, Map ids, List found) throws Exception {
		String xmiId = e.getAttribute("xmi:id");
		if (root || xmiId.length() > 0) {
			ConfigObject o = new ConfigObject();
			String type = e.getAttribute("xmi:type").length() > 0 ? e.getAttribute("xmi:type") : e.getTagName();
			if (FEATURE_TYPES.containsKey(type)) {
				type = (String) FEATURE_TYPES.get(type);
			}
			o.type = type.substring(type.indexOf(':') + 1);
			if (xmiId.length() == 0) {
				xmiId = o.type + "_1";
			}
			o.id = context + "|" + document + "#" + xmiId;
			o.context = context;
			o.name = e.getAttribute("name").length() > 0 ? e.getAttribute("name") : null;
			o.element = e;
			o.idsInDocument = ids;
			o.objectName = new ObjectName("WebSphere:"
					+ (o.name != null ? "_Websphere_Config_Data_Display_Name=" + value(o.name) + "," : "")
					+ "_Websphere_Config_Data_Id=" + value(o.id) + ",_Websphere_Config_Data_Type=" + o.type);
			ids.put(xmiId, o);
			found.add(o);
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				collect((Element) n, false, context, document, ids, found);
			}
		}
	}

	private static String value(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (",=:\"*?\n\\".indexOf(s.charAt(i)) >= 0) {
				return ObjectName.quote(s);
			}
		}
		return s;
	}

	private ConfigObject find(ObjectName on) throws Exception {
		String id = on.getKeyProperty("_Websphere_Config_Data_Id");
		for (Iterator it = objects().iterator(); it.hasNext();) {
			ConfigObject o = (ConfigObject) it.next();
			if (o.id.equals(id) || o.objectName.getKeyProperty("_Websphere_Config_Data_Id").equals(id)) {
				return o;
			}
		}
		throw new IllegalArgumentException("No such config object: " + on);
	}

	private static boolean isType(ConfigObject o, String type) {
		return type == null || type.equals(o.type) || type.equals(SUPERTYPES.get(o.type));
	}

	public ObjectName[] resolve(Session session, String containmentPath) throws Exception {
		String[] pairs = containmentPath.split(":");
		StringBuffer prefix = new StringBuffer();
		String type = null;
		String name = null;
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			type = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
			name = eq < 0 || eq == pairs[i].length() - 1 ? null : pairs[i].substring(eq + 1);
			if (name != null && i < pairs.length - 1) {
				prefix.append(prefix.length() == 0 ? "" : "/").append(type.toLowerCase()).append("s/").append(name);
			}
		}
		List result = new ArrayList();
		for (Iterator it = objects().iterator(); it.hasNext();) {
			ConfigObject o = (ConfigObject) it.next();
			if (isType(o, type) && (name == null || name.equals(o.name)) && o.context.startsWith(prefix.toString())) {
				result.add(o.objectName);
			}
		}
		return (ObjectName[]) result.toArray(new ObjectName[result.size()]);
	}

	public ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query) throws Exception {
		if (pattern != null && pattern.getKeyProperty("_Websphere_Config_Data_Id") != null) {
			return new ObjectName[] { find(pattern).objectName };
		}
		String type = pattern == null ? null : pattern.getKeyProperty("_Websphere_Config_Data_Type");
		String scopeContext = scope == null ? "" : find(scope).context;
		List result = new ArrayList();
		for (Iterator it = objects().iterator(); it.hasNext();) {
			ConfigObject o = (ConfigObject) it.next();
			if (isType(o, type) && o.context.startsWith(scopeContext)) {
				result.add(o.objectName);
			}
		}
		return (ObjectName[]) result.toArray(new ObjectName[result.size()]);
	}

	public Object getAttribute(Session session, ObjectName configObject, String attribute) throws Exception {
		AttributeList list = getAttributes(session, configObject, new String[] { attribute }, true);
		return list.isEmpty() ? null : ((Attribute) list.get(0)).getValue();
	}

	public AttributeList getAttributes(Session session, ObjectName configObject, String[] attributes, boolean all) throws Exception {
		ConfigObject o = find(configObject);
		AttributeList list = attributesOf(o.element, o.idsInDocument);
		if (attributes == null) {
			return list;
		}
		List wanted = Arrays.asList(attributes);
		AttributeList result = new AttributeList();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Attribute a = (Attribute) it.next();
			if (wanted.contains(a.getName())) {
				result.add(a);
			}
		}
		return result;
	}

	private AttributeList attributesOf(Element e, Map ids) {
		AttributeList list = new AttributeList();
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			String name = attrs.item(i).getNodeName();
			if (name.startsWith("xmi:") || name.startsWith("xmlns")) {
				continue;
			}
			String text = attrs.item(i).getNodeValue();
			Object value = text;
			if (text.equals("true") || text.equals("false")) {
				value = Boolean.valueOf(text);
			} else if (text.matches("-?[0-9]{1,9}")) {
				value = Integer.valueOf(text);
			} else if (ids.containsKey(text)) {
				value = ((ConfigObject) ids.get(text)).objectName;
			}
			list.add(new Attribute(name, value));
		}
		Map children = new java.util.LinkedHashMap();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				String name = ((Element) n).getTagName();
				List l = (List) children.get(name);
				if (l == null) {
					children.put(name, l = new ArrayList());
				}
				l.add(attributesOf((Element) n, ids));
			}
		}
		for (Iterator it = children.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String name = (String) entry.getKey();
			List l = (List) entry.getValue();
			boolean plural = name.endsWith("s") && !name.endsWith("ss");
			list.add(new Attribute(name, l.size() > 1 || plural ? (Object) new ArrayList(l) : l.get(0)));
		}
		return list;
	}

	public void discard(Session session) {
	}
}
