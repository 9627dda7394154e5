/*
 * Wraps java.util.StringTokenizer but exposes only nextToken, so callers must know how many tokens
 * to expect. Asking past the last token throws NoSuchElementException from the wrapped tokenizer.
 */
package com.qualatec.j2me.util;

/**
 * CLDC has no StringTokenizer: splits a string at any of the delimiter characters.
 */
public class StringTokenizer
{
	private java.util.StringTokenizer st;

	public StringTokenizer(String str, String delim)
	{
		st = new java.util.StringTokenizer(str, delim);
	}

	public String nextToken()
	{
		return st.nextToken();
	}
}
