/*
 * Stand-in for the portal's content model (com.ibm.wps.model.impl.ContentModelImpl): the tree of
 * the portal's pages, built from the page store (node to the list of its child nodes) when it is
 * first read: makeValid builds the model, loadSubTree loads a node's subtree into it.
 */
package com.ibm.wps.model.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentModelImpl {
	private final Object root;

	private final Map store;

	private final Map children = new HashMap();

	private boolean valid;

	public ContentModelImpl(Object root, Map store) {
		this.root = root;
		this.store = store;
	}

	public synchronized List getChildren(Object node) {
		makeValid();
		return (List) children.get(node);
	}

	public synchronized void makeValid() {
		if (!valid) {
			children.clear();
			loadSubTree(root);
			valid = true;
		}
	}

	public synchronized void loadSubTree(Object node) {
		load(node);
	}

	private void load(Object node) {
		List nodes = (List) store.get(node);
		if (nodes != null) {
			children.put(node, nodes);
			for (int i = 0; i < nodes.size(); i++) {
				load(nodes.get(i));
			}
		}
	}
}
