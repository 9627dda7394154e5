/*
 * Static utilities: host and URL string parsing, simple tag extraction, readable sizes, storage
 * space queries, file copy, move and read, and thread polling. Checked I/O and interrupt
 * exceptions are caught and printed, with failure shown as a null or false result where the method
 * returns a value. closeInputStream and closeOutputStream serve the finally blocks of the file
 * methods and skip a stream that never opened.
 */
package com.milavia.common;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class Helper {

	public static String formatHost(String strHost) {
		String ans = strHost;

		if (ans == null) {
			return ans;
		}

		String string = ans.replaceAll(" ", "");
		String[] item = string.split("\\.");
		int nLen = item.length;

		do {
			if (nLen != 4) {
				break;
			}

			try {
				StringBuilder sBuffer = new StringBuilder();
				for (int i = 0; i < nLen; ++i) {
					sBuffer.append(Integer.parseInt(item[i])).append(".");
				}
				sBuffer.setLength(sBuffer.length() - 1);
				string = sBuffer.toString();

			} catch (NumberFormatException e) {
				break;
			}
		} while (false);

		return string;
	}

	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Both factors are long, so the product is computed in long range: 4096-byte blocks
			// times 1,000,000 blocks is 4,096,000,000, beyond int.
			return availableBlocks * blockSize;
		} else {
			return 0;
		}
	}

	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	public static boolean isNetFile(String strFile) {
		if (strFile.length() < "rtsp:".length()) {
			return false;
		}

		String string = strFile.substring(0, "rtsp:".length());

		if ((string.equalsIgnoreCase("rtsp:"))
				|| (string.equalsIgnoreCase("http:"))) {
			return true;
		}
		return false;
	}

	public static boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		// Case-sensitive suffix test; an empty array gives false.
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd))// 如果以列表中的一个结尾就返回真
				return true;
		}
		return false;
	}

	public static String getUrlTitle(String url) {
		String ans = null;

		if (url == null) {
			return ans;
		}

		int end = url.indexOf("?");

		if (end == -1) {
			end = url.length();
		}
		// The last slash before the query, which may hold slashes of its own.
		int start = url.lastIndexOf("/", end);

		ans = url.substring(start + 1, end);

		start = ans.lastIndexOf(".");

		if (start != -1) {
			ans = ans.substring(0, start);
		}

		return ans;
	}

	public static String getUrlSuffix(String url) {
		String ans = null;

		if (url == null) {
			return ans;
		}

		int end = url.indexOf("?");

		if (end == -1) {
			end = url.length();
		}
		int start = url.lastIndexOf("/", end);

		ans = url.substring(start + 1, end);

		start = ans.lastIndexOf(".");

		do {
			if (start == -1) {
				// A name without a dot has no suffix and gives null; otherwise the text after the
				// last dot is returned with its case kept.
				return ans = null;
			}
			ans = ans.substring(start + 1);
		} while (false);

		return ans;
	}

	public static String getXmlContent(String xml, String tag) {
		String ans = null;

		do {
			if ((xml == null) || (tag == null)) {
				return ans;
			}
			StringBuilder sBuild1 = new StringBuilder();
			StringBuilder sBuilder2 = new StringBuilder();

			sBuild1.append("<").append(tag).append(">");
			sBuilder2.append("</").append(tag).append(">");

			// Plain text search for the first opening and first closing tag, so a tag with
			// attributes is not found; for "<b>x</b>" with tag b the result is "x", and a closing
			// tag before the opening one gives null.
			int start = xml.indexOf(sBuild1.toString());
			int end = xml.indexOf(sBuilder2.toString());

			if ((start > -1) && (end > start)) {
				ans = xml.substring(start + sBuild1.length(), end);
			}
		} while (false);

		return ans;
	}

	/**
	 * Thresholds are strict: 1024 gives "1024B", 1025 gives "1KB" by integer division, and exactly
	 * 1048576 gives "1024KB".
	 */
	public static String getSize(long nSize) {
		String strSize = null;

		do {
			long nFactor = 1024;
			if (nSize > nFactor * nFactor) {
				// Rounds to one decimal: 1,600,000 * 10 / 1,048,576 = 15.26, rounded to 15,
				// divided by 10 gives "1.5MB".
				strSize = String.valueOf((double) Math
						.round(((double) nSize) * 10 / (nFactor * nFactor))
						/ 10)
						+ "MB";
				break;
			}

			if (nSize > nFactor) {
				strSize = String.valueOf(nSize / nFactor) + "KB";
				break;
			}

			strSize = String.valueOf(nSize) + "B";
		} while (false);

		return strSize;
	}

	public static boolean copyFile(File fileSrc, File fileDest) {
		boolean flag = false;

		do {
			// An existing destination is not overwritten; the method then returns false.
			if (!fileSrc.exists() || fileDest.exists()) {
				break;
			}

			FileInputStream fIn = null;
			FileOutputStream fOut = null;

			try {
				fIn = new FileInputStream(fileSrc);
				fOut = new FileOutputStream(fileDest);
				int nLen = 0;
				byte[] ans = new byte[1024 * 4];

				while ((nLen = fIn.read(ans)) != -1) {
					fOut.write(ans, 0, nLen);
				}

				flag = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeInputStream(fIn);
				closeOutputStream(fOut);
			}
		} while (false);

		return flag;
	}

	public static boolean cutFile(File fileSrc, File fileDest) {
		boolean flag = false;

		do {
			if (!copyFile(fileSrc, fileDest)) {
				break;
			}
			// The result is false when the source cannot be deleted, even though the copy already
			// exists.
			flag = fileSrc.delete();
		} while (false);

		return flag;
	}

	public static byte[] read(File fileSrc) {
		byte[] ans = null;
		int nLen = 0;
		int nReadLen = 0;
		do {
			if ((fileSrc == null) || (!fileSrc.exists())) {
				break;
			}
			nLen = (int) fileSrc.length();

			// An empty file gives null rather than a zero-length array.
			if (nLen <= 0) {
				break;
			}

			ans = new byte[nLen];
			FileInputStream fis = null;

			try {
				fis = new FileInputStream(fileSrc);
				int nRet = 0;
				// read may return fewer bytes than asked, so it loops until nLen bytes are in; if
				// the stream ends first, the rest of the array stays zero.
				while ((nRet = fis.read(ans, nReadLen, nLen - nReadLen)) > -1) {
					nReadLen += nRet;
					if (nReadLen >= nLen) {
						break;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ans = null;
			} catch (IOException e) {
				e.printStackTrace();
				ans = null;
			} finally {
				closeInputStream(fis);
			}
		} while (false);

		return ans;
	}

	public static String read(File fileSrc, String codeName) {
		String ret = null;

		do {
			if ((fileSrc == null) || (!fileSrc.exists())) {
				break;
			}

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(fileSrc);
				BufferedReader bReader = new BufferedReader(
						new InputStreamReader(fis, codeName));
				String line = null;
				StringBuilder sBuilder = new StringBuilder();

				// readLine drops line breaks, so "a\nb" comes back as "ab".
				while ((line = bReader.readLine()) != null) {
					sBuilder.append(line);
				}
				bReader.close();
				ret = sBuilder.toString();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ret = null;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = null;
			} catch (IOException mE) {
				mE.printStackTrace();
				ret = null;
			} finally {
				closeInputStream(fis);
			}
		} while (false);

		return ret;
	}

	public static void waitThread(Thread thread) {
		do {
			if (thread == null) {
				break;
			}

			// A thread that was never started would never reach TERMINATED, so waiting on it is
			// skipped.
			if (thread.getState() == Thread.State.NEW) {
				break;
			}

			try {
				while (true) {
					if (thread.getState() == Thread.State.TERMINATED) {
						break;
					}
					// Polls every 50 ms; an interrupt ends the wait early with only a printed
					// stack trace.
					Thread.sleep(50);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (false);
	}

	public static void threadSleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static boolean isActive(Thread thread) {
		boolean flag = false;

		do {
			if (thread == null) {
				break;
			}

			// A NEW, not yet started thread also counts as active.
			if (thread.getState() != Thread.State.TERMINATED) {
				flag = true;
			}
		} while (false);
		return flag;
	}

	public static void closeInputStream(InputStream iStream) {
		do {
			if (iStream == null) {
				break;
			}

			try {
				iStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} while (false);
	}

	public static void closeOutputStream(OutputStream oStream) {
		do {
			if (oStream == null) {
				break;
			}

			try {
				oStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} while (false);
	}

	public static void closeReader(Reader reader) {
		do {
			if (reader == null) {
				break;
			}
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} while (false);
	}
}
