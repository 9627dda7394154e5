package com.qualatec.j2me.core;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Host helpers for scripts, standing in for the Character/Math/Class calls that have no binding.
 */
public class SysUtils
{
	public SysUtils(int value)
	{
	}

	public static String getStringName(Object o)
	{
		return o == null ? null : o.getClass().getName();
	}

	public static int min(int a, int b)
	{
		return Math.min(a, b);
	}

	public static char toUpperCase(char c)
	{
		return Character.toUpperCase(c);
	}

	public static char toLowerCase(char c)
	{
		return Character.toLowerCase(c);
	}

	public static boolean isDigit(char c)
	{
		return Character.isDigit(c);
	}

	public static int digit(char c, int radix)
	{
		return Character.digit(c, radix);
	}

	public static Vector createVector(Object[] items)
	{
		Vector v = new Vector();
		for (int i = 0; items != null && i < items.length; i++)
		{
			v.addElement(items[i]);
		}
		return v;
	}

	public static Hashtable createHashtable(Object[] keys, Object[] values)
	{
		Hashtable h = new Hashtable();
		for (int i = 0; keys != null && i < keys.length; i++)
		{
			h.put(keys[i], values[i]);
		}
		return h;
	}

	public static Exception createException(String msg)
	{
		return new Exception(msg);
	}
}
