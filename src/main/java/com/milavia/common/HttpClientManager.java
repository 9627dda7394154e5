/*
 * Fetches a URL over HTTP GET, either as text or streamed into a file, on the calling thread or on
 * a new thread, and records progress and result in fields that other threads poll. Each request
 * calls reset first and builds its own DefaultHttpClient. It routes that client through the proxy
 * in MyEnvironment when the network type is NET_PROXY, and records any redirect target through
 * MyRedirectHandler. While a request runs, callers read getContentLength and getRevDataSize for
 * progress, and requestStop sets a flag that ends the read loop. One instance holds the state of
 * one request, so overlapping requests on the same instance overwrite each other's fields.
 */
package com.milavia.common;

import com.milavia.config.Define;
import com.milavia.config.MyEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

public class HttpClientManager {
	
	//error
	public final static int ERR_SPACE = 1;
	/**
	 * reset stores this value, so getErr reports it unless the download set ERR_SPACE.
	 */
	public final static int ERR_UNKNOW = 2;
	
	Header m_headerContentType;
	
	/**
	 * These flags are written by a worker thread or by requestStop and read from other threads;
	 * only asyncDownload's thread sets m_bOkComplete.
	 */
	volatile boolean m_bOkComplete;
	volatile boolean m_bRequestStop;
	long m_lContentLen;
	long m_lRecevLen;
	int m_nErr;
	/**
	 * MyRedirectHandler sets this on each followed redirect, so after a chain it holds the last
	 * location; reset clears it to null.
	 */
	URI m_uriRedirect;
	volatile boolean m_bActive;
	
	/**
	 * Leaves both redirect decisions to the stock DefaultRedirectHandler and only records the
	 * resolved location.
	 */
	private class MyRedirectHandler implements RedirectHandler {
		
		DefaultRedirectHandler handler = new DefaultRedirectHandler();
		
		public URI getLocationURI(HttpResponse response, HttpContext context)
				throws ProtocolException {
			
			m_uriRedirect = handler.getLocationURI(response, context);
			return m_uriRedirect;
		}
		public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
			return handler.isRedirectRequested(response, context);
		}
	}
	
	/**
	 * Returns true as soon as the thread starts and discards the response string, so callers see
	 * only side fields such as content type and redirect URL.
	 */
	public boolean asyncRequestUrl(final String url) {

		Thread thread = new Thread() {
			public void run() {
				requestUrl(url);
			};
		};
		thread.start();
		return true;
	}

	/**
	 * Returns the body decoded as UTF-8, or null on a status of 400 or above, a missing entity or
	 * stream, or a caught I/O error.
	 */
	public String requestUrl(String url) {
		
		reset();
		DefaultHttpClient httpclient = new DefaultHttpClient();
		checkNetwork(httpclient);
		httpclient.setRedirectHandler(new MyRedirectHandler());
		HttpGet httpGet = new HttpGet(url);

		String strRet = null;
		try {
			HttpResponse response = httpclient.execute(httpGet);
			
			if(response == null || response.getStatusLine().getStatusCode() >= 400){
				return null;
			}
			
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			
			m_headerContentType = entity.getContentType();
			
			InputStream iStream = entity.getContent();
			if (iStream == null) {
				return null;
			}

			m_lContentLen = entity.getContentLength();

			BufferedReader reader = new BufferedReader(new InputStreamReader(iStream, "UTF-8"));
			StringBuilder sBuilder = new StringBuilder();
			String sLine = null;
			// readLine strips line terminators, so the lines are joined without separators and
			// m_lRecevLen counts characters.
			while (((sLine = reader.readLine()) != null)) {
				sBuilder.append(sLine);
				m_lRecevLen += sLine.length();
				// A stop request ends reading early, but the text read so far is still returned.
				if(m_bRequestStop)break;
			}
			// Progress is set to the declared length once reading ends, so getRevDataSize equals
			// getContentLength whether or not the loop finished.
			m_lRecevLen = m_lContentLen;
			reader.close();
			if (entity != null) {
				entity.consumeContent();
			}
			strRet = sBuilder.toString();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the client's connections on every exit path, including the early null
			// returns.
			if (httpclient.getConnectionManager() != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return strRet;
	}

	public boolean asyncDownload(final String url, final String destPath, final boolean bBreakTransfer, final long lTotal) {

		// Set before the thread starts so that isActive reads true right after this returns; the
		// thread clears it after storing download's result in m_bOkComplete.
		m_bActive = true;
		Thread thread = new Thread() {
			public void run() {
				m_bOkComplete = download(url, destPath, bBreakTransfer, lTotal);
				m_bActive = false;
			};
		};
		thread.start();
		return true;
	}

	/**
	 * Returns true only when the whole body was written without a stop request; bBreakTransfer
	 * asks to resume from destPath's current size, and lTotal is the expected full size.
	 */
	public boolean download(String url, String destPath, boolean bBreakTransfer, final long lTotal) {

		reset();
		DefaultHttpClient httpclient = new DefaultHttpClient();
		checkNetwork(httpclient);
		httpclient.setRedirectHandler(new MyRedirectHandler());

		HttpGet httpGet = new HttpGet(url);
		long lFrom = 0;
		// Example: with a 3000-byte partial file and lTotal 10000, the request carries "Range:
		// bytes=3000-10000"; if the file already holds lTotal bytes or more, it is downloaded
		// again from zero.
		if (bBreakTransfer) {
			File file = new File(destPath);
			if (file.exists()) {
				lFrom = file.length();
			}
			if (lFrom > 0) {
				if(lTotal > lFrom) {
					StringBuilder sBuilder = new StringBuilder();
					sBuilder.append("bytes=").append(lFrom).append("-").append(lTotal);
					httpGet.addHeader("Range", sBuilder.toString());
				}
				else {
					//从新下载。
					lFrom = 0;
					bBreakTransfer = false;
				}
			}
		}
		byte[] data = new byte[1024 * 5];
		FileOutputStream fos = null;
		try {
			HttpResponse response = httpclient.execute(httpGet);
			
			if(response == null || response.getStatusLine().getStatusCode() >= 400){
				return false;
			}
			
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return false;
			}
			
			m_headerContentType = entity.getContentType();
			
			InputStream iStream = entity.getContent();
			if (iStream == null) {
				return false;
			}

			// A server that ignores Range answers 200 with the whole body, which replaces the file.
			if (response.getStatusLine().getStatusCode() != 206) {
				lFrom = 0;
				bBreakTransfer = false;
			}
			File destFile = new File(destPath);
			if (!destFile.exists()) {
				destFile.createNewFile();
			}
			// Append mode is used only when resuming, so a fresh download or a 200 answer
			// truncates the file.
			fos = new FileOutputStream(destFile, bBreakTransfer);
			
			// Only this response's length is checked, not the bytes already on disk; on failure
			// the stop flag keeps the loop from writing and the method returns false with
			// ERR_SPACE.
			if(!checkMemory(entity.getContentLength())) {
				m_bRequestStop = true;
				m_nErr = ERR_SPACE;
			}

			// Totals include the bytes already on disk; with lFrom 3000 and a 7000-byte body,
			// progress runs from 3000 to 10000.
			m_lContentLen = entity.getContentLength() + lFrom;
			m_lRecevLen = lFrom;
			if (fos != null) {
				int ncount = 0;
				// read runs before the stop flag is tested, so after a stop one more chunk may be
				// read but is not written.
				while (((ncount = iStream.read(data)) > -1)
						&& !m_bRequestStop) {

					fos.write(data, 0, ncount);
					m_lRecevLen += ncount;
				}
			}
			m_lRecevLen = m_lContentLen;
			if (entity != null) {
				entity.consumeContent();
			}
			iStream.close();

			// A stop from requestStop or from the space check makes the result false, and the
			// partial file stays on disk for a later resume.
			if(m_bRequestStop) {
				return false;
			}
			return true;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Helper.closeOutputStream(fos);
			if (httpclient.getConnectionManager() != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}

		return false;
	}

	
	public void requestStop() {
		m_bRequestStop = true;
	}
	
	public long getContentLength() {
		// An unknown length reported as -1 is stored back as 0.
		if(m_lContentLen < 0)m_lContentLen = 0;
		return m_lContentLen;
	}
	
	public long getRevDataSize() {
		return m_lRecevLen;
	}
	
	public boolean isActive(){
		return m_bActive;
	}
	public boolean isOkComplete() {
		return m_bOkComplete;
	}
	
	public int getErr() {
		return m_nErr;
	}
	
	public String getRedirectUrl(){
		return m_uriRedirect == null ? null : m_uriRedirect.toString();
	}
	
	public String getContentType() {
		
		String strRetType = null;
		if(m_headerContentType != null) {
			strRetType = m_headerContentType.getValue();
		}
		// Falls back to text/html when no request has run, the server sent no Content-Type, or its
		// value is null.
		if(strRetType == null) {
			strRetType = "text/html";
		}
		return strRetType;
	}
	
	private void reset() {
		m_bOkComplete = false;
		m_bRequestStop = false;
		m_lContentLen = 0;
		m_lRecevLen = 0;
		m_nErr = ERR_UNKNOW;
		m_uriRedirect = null;
		m_headerContentType = null;
	}
	
	private boolean checkMemory(long lRequest) {
		
		long lAvailable = 0;
		if(Helper.externalMemoryAvailable()) {
			lAvailable = Helper.getAvailableExternalMemorySize();
		}
		else {
			lAvailable = Helper.getAvailableInternalMemorySize();
		}
		
		// Requires one million bytes of headroom beyond the request; for example, a 5,000,000-byte
		// body needs more than 6,000,000 bytes free.
		if((lRequest + 1000000) > lAvailable) {
			return false;
		}
		return true;
	}
	
	private void checkNetwork(DefaultHttpClient httpclient) {
		
		// Uses the host and port that MyEnvironment.checkNetWork filled in; otherwise the client
		// connects directly.
		if(MyEnvironment.mNetType == Define.NET_PROXY) {
			HttpHost alternateProxy = new HttpHost(MyEnvironment.mProxyHost, MyEnvironment.mProxyPort);
			httpclient.getParams().setParameter("http.route.default-proxy", alternateProxy);
		}
	}
}
