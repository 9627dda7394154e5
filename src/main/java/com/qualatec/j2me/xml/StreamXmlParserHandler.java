/*
 * Builds the tree with a stack of Hashtables. startDocument puts the root table on the stack, and
 * each start tag pushes an empty table. Each end tag pops that table and stores either it or the
 * collected text under the tag name in the parent table. Attributes are ignored, and all elements
 * share one text buffer.
 */
package com.qualatec.j2me.xml;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The PayXML form of web-service data: an element holding elements is a Hashtable of child name
 * to value, an element holding text is that String, and children repeating a name become a
 * Vector. getXMLMap() is the map of the root element's name to its value; RevertToPayXML writes
 * such a tree back as UTF-8 XML.
 */
public class StreamXmlParserHandler implements LightXmlParserHandler
{
	private Hashtable root;

	private Vector stack = new Vector();

	private StringBuffer text = new StringBuffer();

	public StreamXmlParserHandler()
	{
	}

	public Hashtable getXMLMap()
	{
		return root;
	}

	public void startDocument()
	{
		// Each document gets a new root, so a map returned by getXMLMap for an earlier parse keeps
		// its own tree.
		root = new Hashtable();
		stack.removeAllElements();
		stack.addElement(root);
	}

	public void endDocument()
	{
	}

	public void startElement(String name, Hashtable attributes)
	{
		stack.addElement(new Hashtable());
		// Clearing at every start tag discards any text that came before a child element.
		text.setLength(0);
	}

	public void endElement(String name)
	{
		Hashtable h = (Hashtable) stack.lastElement();
		stack.removeElementAt(stack.size() - 1);
		// An element with no children yields its text, so an empty element gives "". An element
		// with both text and children keeps only the children.
		Object value = h.isEmpty() ? (Object) text.toString() : h;
		text.setLength(0);
		Hashtable parent = (Hashtable) stack.lastElement();
		Object old = parent.get(name);
		if (old == null)
		{
			parent.put(name, value);
		}
		else
		{
			// The second occurrence of a name turns the value into a Vector holding both values,
			// and later ones are appended. For example, <a><b>1</b><b>2</b></a> gives a -> {b ->
			// [1, 2]}.
			if (!(old instanceof Vector))
			{
				Vector v = new Vector();
				v.addElement(old);
				parent.put(name, v);
				old = v;
			}
			((Vector) old).addElement(value);
		}
	}

	public void characters(String charactersArg, boolean isCDATA)
	{
		text.append(charactersArg);
	}

	public static byte[] RevertToPayXML(Object data)
	{
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		revert(data, sb);
		try
		{
			return sb.toString().getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// Falls back to the platform's default charset.
			return sb.toString().getBytes();
		}
	}

	private static void revert(Object data, StringBuffer sb)
	{
		if (data instanceof Hashtable)
		{
			Hashtable h = (Hashtable) data;
			// Hashtable key order is not document order, so siblings with different names may come
			// out in any order. A Vector writes one element per entry, in its own order.
			for (Enumeration e = h.keys(); e.hasMoreElements();)
			{
				String name = e.nextElement().toString();
				Object value = h.get(name);
				Vector v = value instanceof Vector ? (Vector) value : null;
				for (int i = 0; i < (v == null ? 1 : v.size()); i++)
				{
					sb.append('<').append(name).append('>');
					revert(v == null ? value : v.elementAt(i), sb);
					sb.append("</").append(name).append('>');
				}
			}
		}
		else if (data != null)
		{
			String s = data.toString();
			for (int i = 0; i < s.length(); i++)
			{
				char c = s.charAt(i);
				// Only <, > and & are escaped, because no attributes are written.
				if (c == '<')
					sb.append("&lt;");
				else if (c == '>')
					sb.append("&gt;");
				else if (c == '&')
					sb.append("&amp;");
				else
					sb.append(c);
			}
		}
	}
}
