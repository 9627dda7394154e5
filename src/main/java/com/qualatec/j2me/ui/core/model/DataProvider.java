/*
 * DefaultDataProvider backs this lookup with a table.
 */
package com.qualatec.j2me.ui.core.model;

/**
 * Values a loaded XML file binds by name ("@{name}" in an attribute or text).
 */
public interface DataProvider {

	public Object getValue(String name);
}
