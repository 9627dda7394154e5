/*
 * Loads an FSX file through native code, cuts the decoded bytes after the closing FSX tag and
 * parses the result with FsxHandler into an FsxEntry. parseFsxEntry delegates to parseXml, which
 * leaves its result in the fsxEntry field for the caller to read.
 */
package com.milavia.common;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class FsxParser {
	/**
	 * Reset to null at the start of each parse, so any failed step returns null instead of an
	 * earlier entry.
	 */
	FsxEntry fsxEntry;

	public FsxEntry parseFsxEntry(String fsxFile) {
		FsxEntry fsxEntry = null;
		if ((fsxFile == null) || (fsxFile.length() == 0)) {
			return fsxEntry;
		}
		parseXml(fsxFile);
		fsxEntry = this.fsxEntry;
		return fsxEntry;
	}

	private void parseXml(String fsxPath) {
		byte[] byteDecode = null;
		fsxEntry = null;
		// Runs once; each break skips the remaining steps and leaves the field null.
		do {
			FuncoreHelper helper = new FuncoreHelper();
			byteDecode = helper.fsxLoad(fsxPath);
			if (byteDecode == null) {
				break;
			}
			byteDecode = FunVvHelper.cutFsxInvalidChar(byteDecode);
			if (byteDecode == null) {
				break;
			}
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			try {
				// External general and parameter entities are turned off; a factory that rejects
				// either feature still parses, without that setting.
				factory.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
				factory.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
			} catch (Exception e) {
				// parser does not support these features
			}
			try {
				SAXParser parser = factory.newSAXParser();
				FsxHandler handler = new FsxHandler();
				ByteArrayInputStream bArrayInputStream = new ByteArrayInputStream(
						byteDecode);
				parser.parse(bArrayInputStream, handler);
				fsxEntry = handler.getEntry();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (false);
	}

}
