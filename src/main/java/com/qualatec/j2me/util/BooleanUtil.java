/*
 * A static helper. For example, "TRUE" and "True" give true, while "yes", "1" and " true" with a
 * leading space give false.
 */
package com.qualatec.j2me.util;

/**
 * CLDC has no Boolean.parseBoolean: "true" in any case gives true, anything else (null too) false.
 */
public final class BooleanUtil
{
	public static boolean parseBoolean(String s)
	{
		return s != null && s.equalsIgnoreCase("true");
	}
}
