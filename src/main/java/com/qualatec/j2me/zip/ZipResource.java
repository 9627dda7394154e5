/*
 * At construction, reads every file entry of a zip stream into a map from entry name to bytes, so
 * later get calls need no stream. Directory entries are skipped, and get returns null for an
 * unknown name.
 */
package com.qualatec.j2me.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A zip archive held in memory, read by entry name (no leading "/").
 */
public class ZipResource
{
	private Hashtable entries = new Hashtable();

	public ZipResource(byte[] data) throws IOException
	{
		this(new ByteArrayInputStream(data));
	}

	public ZipResource(InputStream is) throws IOException
	{
		// The stream is read to its last entry but is not closed here.
		ZipInputStream zin = new ZipInputStream(is);
		byte[] buf = new byte[4096];
		ZipEntry e;
		while ((e = zin.getNextEntry()) != null)
		{
			if (!e.isDirectory())
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int n;
				while ((n = zin.read(buf)) > 0)
				{
					out.write(buf, 0, n);
				}
				// When an entry name repeats, the last entry's bytes are kept.
				entries.put(e.getName(), out.toByteArray());
			}
		}
	}

	public byte[] get(String name)
	{
		return (byte[]) entries.get(name);
	}
}
