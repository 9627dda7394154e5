/*
 * Downloads one section of a packed data file, read from a bundled asset or fetched over HTTP in
 * byte ranges, on a background thread that polls every 40 ms. A caller posts a job with reqDL, the
 * thread's loader runs fileDL up to three times, and the caller reads m_nDLResult and m_pbDLBuf,
 * then calls resetDL before the next job. The first read takes a table of section lengths from the
 * file's start. Later reads use setPageSite to turn a page number into a byte range. Each chunk
 * gets a synthetic "APDATA:" header in m_pbDLCash, readSessionHeader parses it, and the body is
 * appended to m_pbDLBuf until the section is complete.
 */
package com.qualatec.j2me.ebook;

import android.util.Log;

import com.qualatec.j2me.network.HttpNetwork;
import com.qualatec.j2me.ui.core.MainMIDlet;
import com.qualatec.j2me.ui.core.Ui;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class CSDL implements Runnable, CSDef {

	private Thread m_runner = null;

	private HttpURLConnection conn = null;

	private InputStream in = null;

	/** 受信セッションバッファ */
	public byte[] m_pbDLBuf = null;

	/**
	 * Holds one chunk at a time: the synthetic header followed by the body. A chunk plus its
	 * header larger than DLCASH_SIZE is rejected with -18.
	 */
	public byte[] m_pbDLCash = new byte[DLCASH_SIZE];

	public String m_strErrDL = null;

	/**
	 * Only ever set to false, so the length table is read once per instance and later jobs go
	 * straight to setPageSite.
	 */
	private boolean m_fReadFirst = true;

	/* thread control */
	/** ダウンロードスレッドコントロールフラグ
	 * <br>複数スレッドからの同時アクセスに注意！	*/
	public volatile boolean m_fDL = false;

	/**
	 * 0 means idle or not yet collected, 1 means success, and negative values are fileDL error
	 * codes. reqDL refuses new work until resetDL puts this back to 0.
	 */
	public int m_nDLResult = 0;

	private boolean m_fDLDirect;

	/**
	 * Length table from the file start. Entry i is the byte length of section i, and the sections
	 * follow a header of (count + 1) * 4 bytes.
	 */
	private int[] m_nAllDataLen;
	
	/**
	 * 是否是离线版本
	 */
	private boolean isLocal = false;

	/**
	 * Number of body bytes of the current section already copied into m_pbDLBuf. It is both the
	 * append offset and the resume offset that setPageSite uses.
	 */
	public int m_nReadPos;

	/**
	 * Inclusive byte range of the next request, sent as "bytes=start-end".
	 */
	private int m_nReqStart, m_nReqEnd;

	/**	今回受信セッションサイズ	*/
	public int m_nSecSize;

	private String m_strUrl, m_strPage;

	private int m_nViewerMode, m_nCurrentIndex;

	/**
	 * m_fDLBreak makes fileDL return 1 after the current chunk even if the section is incomplete.
	 * m_fStopDownload makes stopDL close the stream only once per transfer.
	 */
	public boolean m_fDLBreak,m_fStopDownload;

	/**
	 * The polling thread starts immediately and runs until exit().
	 */
	public CSDL(boolean isLocal) {
		this.isLocal = isLocal;
		m_runner = new Thread(this);
		m_runner.start();
	}

	/**
	 * スレッド実行
	 */
	public void run() {
		long nWait = 40L;
		try {
			// exit() nulls m_runner to end this loop, and its interrupt ends any pending sleep.
			while (m_runner != null) {
				/* ダウンロード進行 */
				loader();
				/* サスペンド */
				Thread.sleep(nWait);
			}
		} catch (InterruptedException ie) {
		}
	}

	/**
	 * ダウンロード要求（ファイル単位）
	 * @param strUrl ダウンロードURL
	 * @param fDirect スレッドオンリーダウンロード
	 * @return true=正常／false=ダウンロード中
	 */
	public synchronized boolean reqDL(String strUrl, boolean fDirect,
			int nmode, String strPage) {
		// A new job is refused while one runs or while a previous result has not been cleared by
		// resetDL.
		boolean ret = true;

		/* Check ready ? */
		if (m_fDL == true || m_nDLResult != 0) {
			ret = false;
		} else {
			m_nViewerMode = nmode;
			m_nReadPos = 0;
			m_nSecSize = -1;
			m_pbDLBuf = null;

			m_fDL = true;
			m_strUrl = strUrl;
			m_fDLDirect = fDirect;
			m_fDLBreak = false;
			m_strPage = strPage;
		}
		return ret;
	}

	/**
	 * ダウンロードリセット（STOP）
	 */
	public void resetDL() {
		m_fDL = false;
		m_nDLResult = 0;
		m_strUrl = null;
		m_fDLDirect = false;
		m_pbDLBuf = null;
		m_fDLBreak = false;
		m_fStopDownload = false;
	}

	/**
	 * Downloader
	 * 
	 * @return true=実行済み／false=要求なし
	 */
	private boolean loader() {
		boolean fRet = false;

		if (m_fDL == true) {
			if (m_fDLDirect == false) {
				int nRet = 0;

				// Up to three attempts, stopping at the first success. Because m_nReadPos is not
				// reset between attempts, a retry resumes where the failed one stopped.
				for (int i = 0; i < 3; i++) {
					nRet = fileDL();
					m_nDLResult = nRet;
					if (m_nDLResult == 1) {
						break;
					}
				}
			}

			// A direct request (m_fDLDirect) does no transfer here and only clears the busy flag,
			// leaving m_nDLResult at 0.
			m_fDL = false;
			fRet = true;
		}
		return fRet;
	}

	/**
	 * セッション単位ダウンロード
	 * 
	 * @return 1=正常／負値：セッション受信エラー
	 */
	private int fileDL() {
		int nRet = -4;
		int nBufPos = 0;
		int nInputSize = 0;
		int nLen;
		int nHeadPos;
		String strErr = DLHEAD_ERRSTR;
		int nErrlen = strErr.length();

		// A stream or connection still held from an earlier transfer makes this attempt fail at
		// once with -4.
		if (in != null || conn != null) {
			return nRet;
		}

		m_fStopDownload = false;

		String[] strValue = new String[DLSES_KEYWORD.length];

		try {
			/* 継続データがある間は次の範囲を受信する */
			while (true) {
				conn = null;
				in = null;
				nInputSize = 0;

				if (isLocal) {
					if (m_fReadFirst) {
						m_nReqStart = 0;
						// The first request reads bytes 0 to 3072, so readDataLengths has 3073
						// bytes in which to find the table.
						m_nReqEnd = 3072;
					} else {
						setPageSite();
					}
				} else {
					// 开始下载
					String url = m_strUrl;
					if (m_fReadFirst) {
						m_nReqStart = 0;
						m_nReqEnd = 3072;
					} else {
						setPageSite();
					}

					try {
						String userApn = Ui.getCanvas().getInitializer().getMIDlet().userAPN;

						URL Url;	
						if (userApn !=null && "cmwap".equals(userApn)) {
							String url1[] = HttpNetwork.splitURL(url);
							// When the APN is "cmwap", the request goes to a fixed host and port
							// with the path taken from the URL. setHttpHead then sends the real
							// host in X-Online-Host.
							Url = new URL("http://" + "10.0.0.172:80".concat(url1[1]));
						} else {
							Url = new URL(url);
						}
						
						conn = (HttpURLConnection) Url.openConnection();
						conn.setRequestMethod("GET");
						conn.setDoOutput(true);
						conn.setDoInput(true);
						conn.setUseCaches(false);
						setHttpHead(m_strUrl);
						int rc = conn.getResponseCode();
						// Only 206 Partial Content is accepted, because every request carries a
						// Range header.
						if (rc != HttpURLConnection.HTTP_PARTIAL) {
							throw new IOException("HTTP response code: " + rc);
						}
					} catch (IOException ioe) {
						try {
							if (conn != null)
								conn.disconnect();
						} catch (Exception e) {
						}
						conn = null;
						Log.d("huanghe", "fileDL:IOException = "
								+ ioe.toString());
						return -4;
					} catch (Exception e) {
						Log.d("huanghe", "fileDL:Exception = " + e.toString());
						try {
							if (conn != null)
								conn.disconnect();
						} catch (Exception ee) {
						}
						conn = null;
						return -13;
					}

					nLen = conn.getContentLength();
					in = conn.getInputStream();
					if (m_fReadFirst) {
						if (m_nAllDataLen == null) {
							DataInputStream dis = new DataInputStream(in);
							m_nAllDataLen = readDataLengths(dis);
						}
						m_fReadFirst = false;
						// After the table, the first section is read from the same response. Its
						// length comes from the table, not from Content-Length.
						nLen = m_nAllDataLen[0];
					}

					// 受信セッションの生成
					byte[] bTemp = (new String("APDATA:"
							+ (m_nAllDataLen[m_nCurrentIndex] - m_nReadPos) + "\r\n\r\n\r\n"))
							.getBytes();
					if (nLen > 0) {
						int nODat = 0;
						int offset = 0;
						byte[] bData = m_pbDLCash;
						System.arraycopy(bTemp, 0 , bData, 0, bTemp.length);// ."APDATA"
						nODat = nInputSize = bTemp.length;
						nLen = nLen + bTemp.length;

						if (nLen > DLCASH_SIZE) {
							try {
								in.close();
								conn.disconnect();
							} catch (Exception e2) {
							}
							in = null;
							conn = null;

							return -18;
						}

						while ((nODat < nLen) && (offset != -1)) {
							offset = in.read(bData, nODat, (nLen - nODat));
							if (offset != -1) {
								if (offset > 0) {
									nODat += offset;
									nInputSize += offset;
								} else {
									throw new Exception();
								}
							}
						}
					} else {
						// With no usable Content-Length, bytes are read one at a time until end of
						// stream.
						int ch = in.read();
						while (ch != -1) {
							m_pbDLCash[nInputSize] = (byte) ch;
							nInputSize += 1;
							ch = in.read();
						}
					}
					conn.disconnect();
					conn = null;
				}

				if (isLocal) {
					// 开始下载
					String strPath = m_strUrl;
					if (!strPath.startsWith("file://")) {
						if (strPath.startsWith("/")) {
							strPath = strPath.substring(1);
						}
						in = MainMIDlet.getDefault().getAssets().open(strPath);
						in.available();
					}

					if (m_fReadFirst) {
						if (m_nAllDataLen == null) {
							DataInputStream dis = new DataInputStream(in);
							m_nAllDataLen = readDataLengths(dis);
						}
						m_fReadFirst = false;
						nLen = m_nAllDataLen[0];
					} else {
						// Local reads have no Content-Length, so the chunk length is taken from
						// the inclusive range: for example, 116..315 gives 200 bytes.
						nLen = m_nReqEnd - m_nReqStart + 1;
					}

					/* セッション先頭から本バイトを受信 */
					in.skip(m_nReqStart);
					// 受信セッションの生成
					byte[] bTemp = (new String("APDATA:"
							+ (m_nAllDataLen[m_nCurrentIndex] - m_nReadPos) + "\r\n\r\n\r\n"))
							.getBytes();
					if (nLen > 0) {
						int nODat = 0;
						int offset = 0;
						byte[] bData = m_pbDLCash;
						System.arraycopy(bTemp, 0, bData, 0, bTemp.length);// ."APDATA"
						nODat = nInputSize = bTemp.length;
						nLen = nLen + bTemp.length;

						if (nLen > DLCASH_SIZE) {
							try {
								in.close();
							} catch (Exception e2) {
							}
							in = null;

							return -18;
						}

						while ((nODat < nLen) && (offset != -1)) {
							offset = in.read(bData, nODat, (nLen - nODat));
							if (offset != -1) {
								if (offset > 0) {
									nODat += offset;
									nInputSize += offset;
								} else {
									throw new Exception();
								}
							}
						}
					} else {
						// the catch below closes the asset, which would otherwise refuse every later download
						throw new Exception();
					}
				}

				if (in != null) {
					in.close();
				}
				in = null;
				/* 受信セッションデータチェック */
				if (nInputSize <= 0)
					return -2;

				/* エラーチェック */

				String strHead = null;
				try {
					// An error reply starting with DLHEAD_ERRSTR is kept, with the text after the
					// marker stored in m_strErrDL.
					strHead = new String(m_pbDLCash, nBufPos, nErrlen);
				} catch (Exception e) {
				}

				if ((strHead != null) && (strHead.equals(strErr) == true)) {
					try {
						m_strErrDL = new String(m_pbDLCash, nBufPos + nErrlen,
								nInputSize - nErrlen);
					} catch (Exception e) {
						m_strErrDL = null;
					}
					return -11;
				} else {

					/* セッションヘッダーの受信 */
					if (m_nSecSize < 0) {
						/* 初回受信 */

						nHeadPos = readSessionHeader(m_pbDLCash, nInputSize,strValue);
						if (nHeadPos != 0) {
							// Only the first chunk of a section fixes the total size. The value
							// matched for the first keyword is the remaining length written into
							// the synthetic header.
							int nSecSize = Integer.parseInt(strValue[0]);
							if (nSecSize < 0) {
								return -19;
							}
							m_nSecSize = nSecSize;
							m_pbDLBuf = new byte[m_nSecSize];
						}
					} else {
						/* ２回目以降 */

						nHeadPos = readSessionHeader(m_pbDLCash, nInputSize,strValue);
					}

					/* セッションリードエラー */
					if (nHeadPos <= 0) {
						return -19;
					}

					/* セッションモード判定 : UpDateView */
					nInputSize -= nHeadPos;
					// A chunk that holds only a header makes no progress and is treated as an
					// error.
					if (nInputSize <= 0)
						return -19;

					/* バッファコピー */
					System.arraycopy(m_pbDLCash, nHeadPos, m_pbDLBuf,
							m_nReadPos, nInputSize);

					/* 追加位置を調整 */
					m_nReadPos += nInputSize;
					/* 受信済みサイズを比較 */
					if (m_nReadPos < m_nSecSize) {
						// The section is still incomplete, so the loop requests the next range
						// unless m_fDLBreak asks it to stop early.
						if(!m_fDLBreak) {
							/* 継続データあり */
							continue;
						} else {
							m_fDLBreak = false;
							return 1;
						}
					} else {
						/* 正常終了 */
						return 1;
					}
				}
			}

		} catch (Exception exe0) {
			/* URLクローズ */

			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			in = null;

			try {
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e1) {
			}
			conn = null;
			Log.d("huanghe", "fileDL:Exception = " + exe0.toString());
			nRet = -4;
		}
		return nRet;
	}

	/**
	 * データ長テーブルの読み取り（先頭要求範囲内に収まること）
	 */
	private int[] readDataLengths(DataInputStream dis) throws IOException {
		int count = dis.readInt();
		// The table is count + 1 ints, so it must fit in the first request's range. For 0..3072
		// this is 3073 / 4 - 1 = 767 entries, which is 768 * 4 = 3072 bytes.
		int nMaxCount = (m_nReqEnd - m_nReqStart + 1) / 4 - 1;
		if (count <= 0 || count > nMaxCount) {
			throw new IOException("invalid data count: " + count);
		}
		int[] lens = new int[count];
		for (int i = 0; i < count; i++) {
			lens[i] = dis.readInt();
			if (lens[i] < 0) {
				throw new IOException("invalid data length: " + lens[i]);
			}
		}
		return lens;
	}

	/**
	 * セッションヘッダーの読み取り
	 * @param pbBuf 受信セッションバッファ
	 * @param nBufSize 受信ｓ足全セッションサイズ
	 * @param strValue セッションヘッダー
	 */
	private int readSessionHeader(byte[] pbBuf, int nBufSize, String[] strValue) {
		// Returns the offset of the body, or 0 if a line has no CRLF, is longer than 256 bytes, or
		// the header ends with no body after it. For "APDATA:500\r\n\r\n\r\n" followed by data,
		// the first line ends at 10, the triple CRLF sits at 10..15, and 16 is returned.
		int nP1, nP2, i;
		int nLen;
		String strSeshead;

		/* ヘッダー領域初期化 */
		for (i = 0; i < strValue.length; i++)
			strValue[i] = null;

		/* セッションヘッダー解析 */
		nP1 = 0;
		nLen = 0;
		strSeshead = null;

		while (nP1 < nBufSize) {
			nP2 = skipCR(pbBuf, nP1, nBufSize);
			if (nP2 == -1)
				return 0;

			nLen = nP2 - nP1;
			if (nLen <= 256) {
				/* ヘッダー行 */
				if (nLen > 0) {
					strSeshead = null;
					try {
						strSeshead = new String(pbBuf, nP1, nLen);
					} catch (Exception e) {
					}
					if (strSeshead == null)
						return 0;
					for (i = 0; i < DLSES_KEYWORD.length; i++) {
						if (strSeshead.startsWith(DLSES_KEYWORD[i])) {
							/* ヘッダー情報保存 */
							strValue[i] = strSeshead.substring(DLSES_KEYWORD[i]
									.length());
							break;
						}
					}
					// nP1 stays on the CRLF, so the next pass sees an empty line and checks
					// whether it is the terminator.
					nP1 = nP2;
				} else {
					/* ヘッダーエンド判定 */
					if (chkSesHeadEnd(pbBuf, nP1, nBufSize) == true) {
						/* ヘッダー終端 */
						nP1 += 6;
						break;
					}
					// A single CRLF that is not part of the triple terminator is just skipped.
					nP1 += 2;
				}
			} else {
				/* セッションヘッダーラインオーバー */
				return 0;
			}
		}

		/* セッションヘッダーリード不正 */
		if (nP1 >= nBufSize)
			return 0;

		return nP1;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// // ※ 個別ロジック層※
	// ///////////////////////////////////////////////////////////////////////////////////////////
	//
	// ダウンロードの中断要求
	//
	public synchronized void stopDL() {
		// Closing the stream and connection ends the transfer running on the loader thread. fileDL
		// clears m_fStopDownload at the start of each attempt.
		if (m_fDL == false)
			return;
		if(m_fStopDownload == false){
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
		}

		try {
			if (conn != null) {
				conn.disconnect();
			}
		} catch (Exception e) {
		}

		m_fStopDownload = true;
		}
	}

	//
	// ダウンロード中断から復帰
	//
	public void restartDL() {
		// Restarts the same URL and page from the start of the section. The cached length table is
		// kept.
		m_fDL = true;
		m_nDLResult = 0;
		m_nReadPos = 0;
		m_nSecSize = -1;
		m_pbDLBuf = null;
	}

	/*
	 * スリープする。 @param nWait スリープ時間
	 */
	public void runnerWait(long nWait) {
		try {
			Thread.sleep(nWait);
		} catch (InterruptedException ie) {
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// 改行確認・スキップまたは二重改行確認
	// リターン：改行コード開始位置
	// //////////////////////////////////////////////////////////////////////////////
	private int skipCR(byte[] pbBuf, int nOff, int nLen) {
		int i;

		// 改行コード開始位置検索
		for (i = nOff; i < nLen; i++) {
			// Returns the index of the CR in the first CRLF pair. A lone CR in the last byte does
			// not count.
			if (i < (nLen - 1) && pbBuf[i] == 0x0d && pbBuf[i + 1] == 0x0a) {
				return (i);
			}
		}

		return (-1);
	}

	private boolean chkSesHeadEnd(byte[] pbBuf, int nOff, int nLen) {
		boolean fRet = false;
		if (nLen < 6)
			return fRet;
		// The header ends at exactly three CRLF pairs, matching the "\r\n\r\n\r\n" written after
		// the APDATA value.
		if (pbBuf[nOff] == 0x0d && pbBuf[nOff + 1] == 0x0a
				&& pbBuf[nOff + 2] == 0x0d && pbBuf[nOff + 3] == 0x0a
				&& pbBuf[nOff + 4] == 0x0d && pbBuf[nOff + 5] == 0x0a)
			fRet = true;
		return fRet;
	}

	/**
	 * 終了処理
	 */
	public void exit() {
		// The interrupt wakes the thread from its sleep, so run() returns without waiting for the
		// next poll.
		m_runner.interrupt();
		if (m_fDL) {
			stopDL();
		}
		resetDL();

		m_runner = null;

	}

	/**
	 * 设置断点下载header头
	 */
	private void setHttpHead(String httpurl) throws Exception {
		String newHost = "";
		if (httpurl.startsWith("http://")) {
			newHost = httpurl.substring(7);
		}
		int index;
		index = newHost.indexOf('/');

		if (0 > index) {
			conn.setRequestProperty("X-Online-Host", "" + newHost);
		} else {
			newHost = newHost.substring(0, index);
			conn.setRequestProperty("X-Online-Host", "" + newHost);
		}
		String strRstart = "bytes=" + m_nReqStart + "-" + m_nReqEnd;
		conn.setRequestProperty("RANGE", strRstart);
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		conn.setRequestProperty("Accept", "*/*");
		conn.setRequestProperty("Accept-Charset", "utf-8");
		conn.setRequestProperty("Connection", "Keep-Alive");
	}

	private void setPageSite() {
		switch (m_nViewerMode) {
		case MODE_RSCRL:
			// The page number is offset by one table entry, so page "0" reads section 1. With
			// lengths [100, 200, 300], headLen is (3 + 1) * 4 = 16, the start is 16 + 100 = 116
			// and the end is 116 + 200 - 1 = 315.
			int index = Integer.parseInt(m_strPage) + 1;
			int headLen = (m_nAllDataLen.length + 1) * 4;
			m_nReqStart = headLen;
			for (int i = 0; i < index; i++) {
				m_nReqStart += m_nAllDataLen[i];
			}
			m_nCurrentIndex = index;
			m_nReqEnd = m_nReqStart + m_nAllDataLen[index] - 1;
			m_nReqStart = m_nReqStart + m_nReadPos;
			// Adding m_nReadPos resumes after the bytes already received, and each request is
			// capped at DL_SIZE_ONCE beyond its start.
			if (m_nReqEnd - m_nReqStart > DL_SIZE_ONCE) {
				m_nReqEnd = m_nReqStart + DL_SIZE_ONCE;
			}
			break;
		// 当前页
		case MODE_JPEG:
			// In this mode pages start at section 2, and a page naming "prog.bin" maps to section
			// 1.
			if (m_strPage.indexOf("prog.bin") != -1) {
				index = 1;
			} else {
				index = (Integer.parseInt(m_strPage)) + 2;
			}
			headLen = (m_nAllDataLen.length + 1) * 4;
			m_nReqStart = headLen;
			for (int i = 0; i < index; i++) {
				m_nReqStart += m_nAllDataLen[i];
			}
			m_nCurrentIndex = index;
			m_nReqEnd = m_nReqStart + m_nAllDataLen[index] - 1;
			m_nReqStart = m_nReqStart + m_nReadPos;
			if (m_nReqEnd - m_nReqStart > DL_SIZE_ONCE) {
				m_nReqEnd = m_nReqStart + DL_SIZE_ONCE;
			}
			break;
		}
	}

};
