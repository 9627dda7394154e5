package com.qualatec.j2me.ui.core;

/**
 * An action attribute parsed by Ui.parseMethod: a method name and its arguments.
 */
public class ActionMethod {

	public final String name;
	public final Object[] arguments;

	public ActionMethod(String name, Object[] arguments) {
		this.name = name;
		this.arguments = arguments;
	}
}
