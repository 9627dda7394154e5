/*
 * Stores named values in a Hashtable and exposes them through getValue and through invoke, which
 * chooses by method name. Every invoke call except getValue returns null, and an unknown name or a
 * wrong argument count does nothing.
 */
package com.qualatec.j2me.ui.core.model;

import java.util.Hashtable;

/**
 * A table of named values, filled by scripts through invoke("setValue", {name, value}).
 */
public class DefaultDataProvider implements DataProvider {

	private final Hashtable values = new Hashtable();

	public Object getValue(String name) {
		return values.get(name);
	}

	public Object invoke(String method, Object[] args) {
		if ("setValue".equals(method) && args != null && args.length == 2) {
			// Hashtable rejects null values, so setting null removes the name instead.
			if (args[1] == null) values.remove(args[0]); else values.put(args[0], args[1]);
		} else if ("getValue".equals(method) && args != null && args.length == 1) {
			return values.get(args[0]);
		} else if ("removeValue".equals(method) && args != null && args.length == 1) {
			values.remove(args[0]);
		} else if ("clear".equals(method)) {
			values.clear();
		}
		return null;
	}
}
