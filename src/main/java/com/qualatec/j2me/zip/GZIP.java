/*
 * Decompresses a byte range in memory. A leading gzip magic pair selects GZIPInputStream, and
 * anything else is read as zlib-wrapped deflate through InflaterInputStream. The whole output is
 * collected into a new array.
 */
package com.qualatec.j2me.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Inflates gzip data (starting with 1F 8B) or, failing that header, zlib data.
 */
public final class GZIP
{
	public static byte[] inflate(byte[] data, int off, int len) throws IOException
	{
		InputStream in = new ByteArrayInputStream(data, off, len);
		if (len >= 2 && (data[off] & 0xff) == 0x1f && (data[off + 1] & 0xff) == 0x8b)
		{
			in = new GZIPInputStream(in);
		}
		else
		{
			in = new InflaterInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try
		{
			// Reading stops at end of stream. The stream is closed in the finally block even when
			// corrupt data makes read throw.
			while ((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
		}
		finally
		{
			in.close();
		}
		return out.toByteArray();
	}
}
