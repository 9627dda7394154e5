/*
 * Adapts the platform SAX parser to the LightXmlParserHandler callbacks. Character chunks are
 * buffered and handed over whole just before the next start or end tag and at document end.
 * Attributes arrive as a Hashtable of qualified name to value. Parser failures other than
 * IOException are rethrown as an IOException carrying only their message.
 */
package com.qualatec.j2me.xml;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.SAXParserFactory;

/**
 * Feeds a LightXmlParserHandler from the platform's SAX parser. Text comes in one call per run;
 * whitespace-only text is not reported.
 */
public final class LightXmlParser {

	public static void parse(InputStream in, String encoding, final LightXmlParserHandler h) throws IOException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			InputSource source = new InputSource(in);
			source.setEncoding(encoding);
			factory.newSAXParser().parse(source, new DefaultHandler() {
				private final StringBuffer text = new StringBuffer();

				private void flush() {
					// Whitespace-only runs are dropped and the buffer is cleared either way, so
					// indentation between tags disappears while real text keeps its surrounding
					// spaces. isCDATA is always passed as false.
					if (text.toString().trim().length() > 0) {
						h.characters(text.toString(), false);
					}
					text.setLength(0);
				}
				public void startDocument() {
					h.startDocument();
				}
				public void endDocument() {
					flush();
					h.endDocument();
				}
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					flush();
					Hashtable attrs = new Hashtable();
					for (int i = 0; i < attributes.getLength(); i++) {
						// Qualified names are used, so a prefixed attribute keeps its prefix.
						attrs.put(attributes.getQName(i), attributes.getValue(i));
					}
					h.startElement(qName, attrs);
				}
				public void endElement(String uri, String localName, String qName) {
					flush();
					h.endElement(qName);
				}
				public void characters(char[] ch, int start, int length) {
					text.append(ch, start, length);
				}
			});
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}
}
