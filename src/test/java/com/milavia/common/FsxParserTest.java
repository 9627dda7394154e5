/*
 * Tests FsxParser.parseFsxEntry on small .fsx documents written to temporary files. The tests
 * check which entry and action type come out, how title and URL text is cleaned, and which inputs
 * give null.
 */
package com.milavia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.milavia.config.MyEnvironment;
import com.milavia.player.PlayItemInfo;

/** .fsx rules, through the stand-in native loader (plain-text files). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // fun_funcore loads in one sandbox only
public class FsxParserTest {
	private final FsxParser parser = new FsxParser();

	/**
	 * Each call writes the text as UTF-8 to a new temp file, deleted at JVM exit, and parses that
	 * path.
	 */
	private FsxEntry parse(String text) throws Exception {
		MyEnvironment.mPlayer = null; // loads fun_funcore, as the app's first use of MyEnvironment does
		File f = File.createTempFile("tmp", ".fsx");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return parser.parseFsxEntry(f.getPath());
	}

	@Test
	public void playEntryLastWinsCaseIgnoredTextTrimmedTailCut() throws Exception {
		// Two entries: the later Play entry is expected to win. Tag and action names differ in
		// case, the title and URL have surrounding whitespace and a newline, and stray characters
		// follow the closing root tag.
		FsxEntry e = parse("<FSX><Entry Action=\"Down\"><Url>http://127.0.0.1/d</Url></Entry>"
				+ "<ENTRY Action=\"PLAY\"><title> 片名 </title><URL>\n rtsp://127.0.0.1/v.3gp </URL></ENTRY></FSX>garbage<<");
		assertEquals(FsxEntry.ActionType.ACT_PLAY, e.getActionType());
		PlayItemInfo info = ((FsxPlayEntry) e).getPlayItemInfo();
		assertEquals("片名", info.getTitle());
		assertEquals("rtsp://127.0.0.1/v.3gp", info.getUrl());
		// A play entry with both a title and a URL is expected to report itself valid.
		assertTrue(info.isValid());
	}

	@Test
	public void otherActionsAndBadFilesGiveNoPlayEntry() throws Exception {
		FsxEntry down = parse("<FSX><Entry Action=\"down\"><Group Name=\"g\"/><Title>t</Title>"
				+ "<Url>http://127.0.0.1/x</Url><Report>r</Report></Entry></FSX>");
		assertTrue(down instanceof FsxDownloadEntry);
		assertEquals(FsxEntry.ActionType.ACT_DOWNLOAD, down.getActionType());
		assertNull(parser.parseFsxEntry("/nonexistent/a.fsx")); // nothing left from the file before
		// An unknown action, a missing Action attribute and a missing closing root tag are each
		// expected to give null.
		assertNull(parse("<FSX><Entry Action=\"Fee\"><Url>http://127.0.0.1/x</Url></Entry></FSX>"));
		assertNull(parse("<FSX><Entry><Url>http://127.0.0.1/x</Url></Entry></FSX>"));
		assertNull(parse("<FSX><Entry Action=\"Play\"><Url>http://127.0.0.1/x</Url></Entry>")); // no </FSX>
	}
}
