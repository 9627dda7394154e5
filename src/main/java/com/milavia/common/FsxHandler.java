/*
 * SAX callback handler that turns one FSX XML document into a play or download entry.
 * startDocument creates the text buffer, characters appends to it, startElement on an Entry
 * element reads its Action attribute and creates the matching entry object, and endElement copies
 * the buffered text into that entry's title, url or report. Read getEntry after parsing: it
 * returns the entry for the last Action seen, or null otherwise.
 */
package com.milavia.common;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.milavia.common.FsxEntry.ActionType;

public class FsxHandler extends DefaultHandler {
	/**
	 * Text collected since the last end tag handled under a play or download action; it is created
	 * in startDocument, so characters relies on that call coming first.
	 */
	private StringBuilder builder;
	private FsxPlayEntry fsxPlayEntry;
	private FsxDownloadEntry fsxDownloadEntry;
	/**
	 * Action of the most recent Entry element; it selects which entry object endElement fills and
	 * getEntry returns.
	 */
	private ActionType actionType = FsxEntry.ActionType.ACT_UNKNOW;

	public FsxEntry getEntry() {
		FsxEntry fsxEntry = null;
		if (actionType == FsxEntry.ActionType.ACT_PLAY) {
			fsxEntry = fsxPlayEntry;
		} else if (actionType == FsxEntry.ActionType.ACT_DOWNLOAD) {
			fsxEntry = fsxDownloadEntry;
		}
		return fsxEntry;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		builder = new StringBuilder();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// localName is filled because FsxParser makes the factory namespace aware; each Entry
		// element replaces the previous entry object, so only the last one survives.
		if (localName.equalsIgnoreCase("Entry")) {
			actionType = getActionType(attributes.getValue("Action"));
			if (actionType == FsxEntry.ActionType.ACT_PLAY) {
				fsxPlayEntry = new FsxPlayEntry();
				fsxPlayEntry.setActionType(actionType);
			} else if (actionType == FsxEntry.ActionType.ACT_DOWNLOAD) {
				fsxDownloadEntry = new FsxDownloadEntry();
				fsxDownloadEntry.setActionType(ActionType.ACT_DOWNLOAD);
			}
		} else if (localName.equalsIgnoreCase("Group")) {
			// The download entry is not null here, since actionType only becomes download after an
			// Entry element created it.
			if (actionType == ActionType.ACT_DOWNLOAD) {
				fsxDownloadEntry.setGroup(attributes.getValue("Name"));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (actionType == ActionType.ACT_PLAY) {
			if (localName.equalsIgnoreCase("Title")) {
				fsxPlayEntry.setTitle(builder.toString().trim());
			} else if (localName.equalsIgnoreCase("Url")) {
				fsxPlayEntry.setUrl(builder.toString().trim());
			}
			// Clearing at each end tag means the buffer at Title or Url holds only text since the
			// previous end tag, and trim drops whitespace between elements; under fee or unknown
			// actions it is never cleared.
			builder.setLength(0);
		} else if (actionType == ActionType.ACT_DOWNLOAD) {
			if (localName.equalsIgnoreCase("Title")) {
				fsxDownloadEntry.setTitle(builder.toString().trim());
			} else if (localName.equalsIgnoreCase("Url")) {
				fsxDownloadEntry.setUrl(builder.toString().trim());
			} else if (localName.equalsIgnoreCase("Report")) {
				fsxDownloadEntry.setReport(builder.toString().trim());
			}
			builder.setLength(0);
		}
	}

	/**
	 * Matches case-insensitively, so "PLAY" and "down" also work; a missing attribute gives
	 * unknown.
	 */
	private ActionType getActionType(String actionName) {
		if (actionName == null) {
			return ActionType.ACT_UNKNOW;
		} else if (actionName.equalsIgnoreCase("play")) {
			return ActionType.ACT_PLAY;
		} else if (actionName.equalsIgnoreCase("Down")) {
			return ActionType.ACT_DOWNLOAD;
		} else if (actionName.equalsIgnoreCase("fee")) {
			return ActionType.ACT_FEE;
		} else {
			return ActionType.ACT_UNKNOW;
		}
	}
}
