/*
 * Sends one HTTP request at a time over a chosen mobile route, collects the reply body and reports
 * each stage to an optional callback. send stores the request in fields through setParameter, then
 * innerSend loops up to RETRY_TIMES times. On each pass connectNetwork picks Wi-Fi, a WAP gateway
 * or a direct connection and leaves an open HttpURLConnection in conn, and innerSend sets the
 * headers, checks the status and reads the body. Redirects, WML pages and empty bodies change
 * newHost or newPath and use up a further try. The public entry points are synchronized because
 * these methods share per-request fields, while cancel and callConnectFail only set flags that the
 * loop checks.
 */
package com.qualatec.j2me.network;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.util.Log;

import com.qualatec.j2me.config.MtdpConfig;
import com.qualatec.j2me.core.Api;
import com.qualatec.j2me.core.CallBack;
import com.qualatec.j2me.log.KLogger;
import com.qualatec.j2me.ui.core.MainMIDlet;
import com.qualatec.j2me.ui.core.Ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * HttpNetwork实现。
 */
public final class HttpNetwork implements Network {

	private static final KLogger _log = KLogger.getLogger();

	/**
	 * Route name given at creation; only "cmwap" and "cmnet" (any case) map to a network type in
	 * callbacks, and every other value is reported as type 3.
	 */
	private String networkName;
	/**
	 * Host and port used in place of the built-in gateway when useProxy is set and this value is
	 * not blank.
	 */
	private String proxyAddress;

	/**
	 * When set, the cmwap route sends to the gateway and names the real host in X-Online-Host; a
	 * ProtocolException flips it for the next try.
	 */
	private boolean useProxy = false;

    /**
     * Gateway URL prefix for the cmwap route when no proxy address is given; newPath is appended
     * to it.
     */
    private static final String CMWAP_GW_HTTP_ADDRESS = "http://" + CMWAP_GW_ADDRESS;

    /**请求回调的数据种类*/	
    //网络连接开始
	public static final int NETWORK_PARAM_TYPE_STATUS = 1;
	//返回Http状态吗【200,404,...】及说明【文件发送完毕】
	public static final int NETWORK_PARAM_TYPE_ERRCODE = 2;
	//文档大小和当前读取到的文档大小
	public static final int NETWORK_PARAM_TYPE_PROGRESS = 3;
	//网络连接结束
	public static final int NETWORK_PARAM_TYPE_END = 4;
	//连接超时
	public static final int NETWORK_PARAM_TYPE_TIMEOUT = 5;
	
	/**
	 * Request body; null means a GET with no output, otherwise the bytes are sent as a POST.
	 */
	byte[] data = null;
	
	private HttpNetwork(){
	}
	
	/**
	 * Each call builds a new instance; nothing is cached here.
	 */
	public static final Network getInstance(String networkName, String proxyAddress, boolean useProxy){
		HttpNetwork network = new HttpNetwork();
		network.networkName = networkName;
		network.proxyAddress = proxyAddress;
		network.useProxy = useProxy;
		return network;
	}
	
	/**
	 * Sent as the Cookie header on each request, and replaced by the Set-Cookie of any non-WML
	 * reply.
	 */
	private String cookie;

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
	
	/**
	 * Declared length of the last reply, narrowed to int; when a callback is set it is replaced by
	 * the total after '/' in Content-Range.
	 */
	private int contentLen;
	
	public long getContentLen(){
		return contentLen;
	}
	
	/**
	 * Updated only while reading a body of known length, and not reset between requests.
	 */
	private long readCount;
	
	public long getReadCount(){
		return readCount;
	}
	
	//访问路径
	String reqUrl = null;
	//访问路径中的参数
	int rangeStart;
	/**
	 * A negative rangeStart means no Range header is sent and a 200 reply is expected.
	 */
	int rangeLen;
	//回调对象
	CallBack callback = null;
	
	private String getNewPath(HttpURLConnection conn, InputStream in, OutputStream out, String host) throws IOException{
		try {
			long len = conn.getContentLength();
			if (len == 0 ) return null;
			// An unknown length (-1) only sizes the buffer; reading still runs to the end of the
			// stream.
			if (len < 0) len = 1024;
			StringBuffer sb = new StringBuffer((int)Math.min(len, 1024));
			for (;;) {
				int o = in.read();
				if (o < 0) break;
				if (o >= 32 && o <= 127){
					sb.append((char)o);
				}
			}
			String s = sb.toString();
			int i = s.indexOf(host);
			if (i > 0){
				i += host.length();
				int i2 = s.indexOf("\"", i);
				if (i2 > 0){
					return s.substring(i, i2);
				}
			}
			return null;
		} finally {
			this.closeHttp(conn, in, out);
		}
	}

	/**
	 * Closes output, then input, then disconnects; an IOException on either stream is logged and
	 * rethrown, which skips the steps after it.
	 */
	private void closeHttp(HttpURLConnection httpConn, InputStream httpInput, OutputStream httpOutput) throws IOException{
		if (httpOutput != null) {
			try {
				httpOutput.close();
			} catch (IOException e) {
				Api.info("close httpOutput error:" + e.getMessage());
				throw e;
			}
		}
		if (httpInput != null) {
			try {
				httpInput.close();
			} catch (IOException e) {
				Api.info("close httpInput error:" + e.getMessage());
				throw e;
			}
		}
		if (httpConn != null) {
			httpConn.disconnect();
		}

	}
	
	/*********************************************************************************************/
	
	public synchronized NetworkResponse send(String url, byte[] data, int rangeStart, int rangeLen) throws Throwable{
		// The request goes into fields first, because innerSend and the connect methods read it
		// from there.
		setParameter(url,data,rangeStart,rangeLen,null);
		return innerSend();
	}

	public synchronized NetworkResponse send(String url, byte[] data, int rangeStart, int rangeLen, CallBack callback) throws Throwable{
		setParameter(url,data,rangeStart,rangeLen,callback);
		return innerSend();
	}
	
	/**
	 * Per-request state, reset by setParameter and shared by innerSend, connectNetwork and the
	 * connect methods.
	 */
	NetworkResponse response = new NetworkResponse();
	HttpURLConnection conn = null;
	InputStream in = null;
	OutputStream out = null;
	String newurl;
	String[] urlParts;
	String newHost;
	String newPath;
	
	/**
	 * Splits url into host and path and clears newPath, so innerSend starts from the url's own
	 * path; a null url throws at trim. innerSend fills the returned object, and callConnectFail
	 * reports it.
	 */
	public synchronized NetworkResponse setParameter(String url, byte[] data, int rangeStart, int rangeLen, CallBack callback) throws Throwable{
		response = new NetworkResponse();
		conn = null;
		in = null;
		out = null;
		reqUrl = url;
		this.data = data;
		this.rangeStart = rangeStart;
		this.rangeLen = rangeLen;
		
		newurl = url.trim();
		urlParts = splitURL(newurl);
		newHost = urlParts[0];
		newPath = null;
		this.callback = callback;
		// Clears a timeout that callConnectFail set for an earlier request.
		timeOut = false;
		return response;
	}
	
	//根据用户设置跳转网络方向
	private final int NETWORK_TYPE_CMWAP = 0;
	/**
	 * Values reported to the callback as NETWORK_PARAM_STATUS, with CMWAP being 0.
	 */
	private final int NETWORK_TYPE_CMNET = 1;
	private final int NETWORK_TYPE_WIFI = 2;
	private final int NETWORK_TYPE_NONE = 3;
	private final int NETWORK_PROGRESS_LEN = 1024;
	/**
	 * <pre>
	 * 尝试连接网络
	 * 1.参数为wifi，强制连接wifi，断开apn
	 * 2.参数为auto，获取系统apn，连接apn，断开wifi
	 * 3.参数为具体apn，切换apn，(此处使用同步，未切换完成，网络连接始终为旧数据)
	 * 4.未切换成功，返回false
	 * @return 连接是否成功
	 * @throws IOException 
	 */
	private synchronized boolean connectNetwork() throws IOException{
		// The route follows the MIDlet's NetWorkType. "wifi" turns Wi-Fi on and connects directly.
		// "auto" follows the system APN: cmwap goes through the gateway, while cmnet or anything
		// else connects directly, the last after turning Wi-Fi on. Any other value switches the
		// APN first when it differs from the current one.
		String networktype = Ui.getCanvas().getInitializer().getMIDlet().NetWorkType;
		if ("wifi".equalsIgnoreCase(networktype)) {//参数为wifi,
			WifiManager wifi_manager = (WifiManager) Ui.getCanvas()
					.getInitializer().getMIDlet().getSystemService(Context.WIFI_SERVICE);//管理Wi-Fi连接
			if (!wifi_manager.isWifiEnabled()) {
				wifi_manager.setWifiEnabled(true);//开启Wifi
			}
			connectToCMNET();//连接cmnet
		} else {//非wifi参数
			APNOpera apnOpera = new APNOpera(Ui.getCanvas().getInitializer().getMIDlet());
			String userAPN = apnOpera.readCurrentAPN();
			if ("auto".equalsIgnoreCase(networktype)) {
				if ("cmwap".equalsIgnoreCase(userAPN)) {
					connectToCMWAP();
				} else if ("cmnet".equalsIgnoreCase(userAPN)) {
					connectToCMNET();
				} else {//out off wifi ... /3G is false enable wifi connect
					WifiManager wifi_manager = (WifiManager) Ui.getCanvas()
							.getInitializer().getMIDlet().getSystemService(Context.WIFI_SERVICE);//管理Wi-Fi连接
					if (!wifi_manager.isWifiEnabled()) {
						wifi_manager.setWifiEnabled(true);//开启Wifi
					}
					connectToCMNET();// cmnet
				}
			} else {//指定cmwap or cmnet
				if (!networktype.equalsIgnoreCase(userAPN)) {//当前选择的网络与系统网络不一致
					// A result of -1 means the switch failed, and this try ends without
					// connecting.
					if (apnOpera.switchAPN(networktype) == -1) {
						Log.e("NetworkLog", "APN切换失败");
						return false;
					}
				}
				if ("cmwap".equalsIgnoreCase(networktype)) {
					connectToCMWAP();
				} else if ("cmnet".equalsIgnoreCase(networktype)) {
					connectToCMNET();
				}
			}
		}
		//验证网络是否连接成功
        if (conn==null) {
            // Reached while conn is still null, e.g. on a first try with a named APN that is
            // neither cmwap nor cmnet; innerSend then moves on to its next try.
            conn = null;
            in = null;
            out = null;
            return false;
        }else{
        	return true;        	
        }
	}

	/**
	 * Turns Wi-Fi off so the mobile APN carries the request. With useProxy the URL is the proxy or
	 * the built-in gateway plus newPath; without it the URL is newHost plus newPath. Errors are
	 * logged and leave conn unchanged.
	 */
	private void connectToCMWAP(){
		//将wifi接口暂时屏闭，用户使用3G网络
		WifiManager wifi_manager = (WifiManager) Ui.getCanvas()
				.getInitializer().getMIDlet().getSystemService(Context.WIFI_SERVICE);
		if (wifi_manager.isWifiEnabled()) {
			wifi_manager.setWifiEnabled(false);
		}			
		java.net.URL url = null;
		try {
			if (this.useProxy) {
				if (proxyAddress == null || proxyAddress.trim().length() <= 0) {
					url = new java.net.URL(CMWAP_GW_HTTP_ADDRESS
							.concat(newPath));
				} else {
					url = new java.net.URL("http://"
							+ proxyAddress.concat(newPath));
				}
			} else {
				url = new java.net.URL("http://" + newHost + newPath);
			}
			conn = (HttpURLConnection) url.openConnection();
			// With DEBUG_MODE set to "true", the route and URL are posted to the MIDlet's handler
			// as APN_TEST_MSG.
			if ("true".equalsIgnoreCase(MtdpConfig.getAttribute("DEBUG_MODE"))) {
				Message msg = new Message();
				msg.what = MainMIDlet.APN_TEST_MSG;
				msg.obj = "联网类型： cmwap\n"+url;
				Ui.getCanvas().getInitializer().getMIDlet().mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			Log.d("NetworkLog", "connectToCMWAP:" + e.toString());
		}
	}

	/**
	 * Opens reqUrl exactly as given, so newHost and newPath play no part on this route; errors are
	 * logged and leave conn unchanged.
	 */
	private void connectToCMNET(){
		try {
			URL url = new URL(reqUrl);
			conn = (HttpURLConnection) url.openConnection();
			if ("true".equalsIgnoreCase(MtdpConfig.getAttribute("DEBUG_MODE"))) {
				Message msg = new Message();
				msg.what = MainMIDlet.APN_TEST_MSG;
				msg.obj = "联网类型： cmnet\n"+reqUrl;
				Ui.getCanvas().getInitializer().getMIDlet().mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			Log.d("NetworkLog", "connectToCMNET:" + e.toString());
		}
	}

	/**
	 * Each pass connects, sends and reads. A pass ends by returning the filled response, or it
	 * goes on to the next pass after a redirect, a WML page, an empty body, a failed connect or an
	 * IOException.
	 */
	private synchronized NetworkResponse innerSend() throws Throwable{
		isCancel = false;
		for (int tries = 0; tries < RETRY_TIMES && !isCancel; tries++) {
			// Set before connecting, because connectToCMWAP appends newPath; null here means start
			// again from the request's own path.
			if (newPath == null) newPath = urlParts[1];
			try {
				if (_log.isDebug()){
					_log.debug("HttpNetwork parameter network_name:" + networkName + ",useProxy:" + useProxy + ",proxyAddress:" + proxyAddress  + ",request url:" + reqUrl);
					_log.forceSaveLog();
		        }
				//连接超时时
			    if(timeOut){
			    	// callConnectFail has marked a timeout, and the response already carries END
			    	// and code 504.
			    	return response;
			    }
				
		    	if(!connectNetwork()){
		    		//连接失败，重连
		    		continue;
		    	}
                 //连接中标示
				isConnected = true;
			    //网络连接中停止条件判断
			    if(timeOut){
			    	return response;
			    }
			    //调数据开始回调
			    if (callback != null){
			    	// Type 0 or 1 for cmwap or cmnet according to networkName, otherwise 3; flag 1
			    	// tells the callback that the connection started.
			    	int networktype = NETWORK_TYPE_NONE; //默认网络类型
					String nt = this.networkName;
				    if ("cmwap".equalsIgnoreCase(nt)) {
				    	networktype = NETWORK_TYPE_CMWAP;
				    } else if ("cmnet".equalsIgnoreCase(nt)) {
				    	networktype = NETWORK_TYPE_CMNET;
				    }
				    response.setParamType(NETWORK_PARAM_TYPE_STATUS);
				    response.setParam(NetworkResponse.NETWORK_PARAM_STATUS, networktype);
				    response.setParam(NetworkResponse.NETWORK_PARAM_FLAG, 1);
				    callback.call(new Object[]{response});
			    }
			    
				// Output is enabled only when there is a body; without one the request stays a
				// GET.
				conn.setDoOutput(data != null);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				if (data != null) {
					conn.setRequestMethod("POST");
				}

				// The gateway URL holds only the path, so the real host travels in this header.
				if (this.useProxy) {//通过X-Online-Host功能访问Internet
					conn.setRequestProperty("X-Online-Host", newHost);
				}
				if (cookie != null){
					conn.setRequestProperty("Cookie", cookie);
				}
				conn.setRequestProperty("Accept", "*/*");
				conn.setRequestProperty("Accept-Charset", "utf-8");
				if (data != null) {
					conn.setRequestProperty("Content-Type",
							"application/octet-stream");
				}
				// The range is inclusive: rangeStart 0 with rangeLen 30720 gives "bytes=0-30719".
				if (rangeStart >= 0) {
					String ra = "bytes=" + rangeStart + "-"
							+ (rangeStart + rangeLen - 1);
					conn.setRequestProperty("RANGE", ra);
				}
				conn.setRequestProperty("Connection", "Keep-Alive");
				
				if (data != null) {
				    // The body must be written before the reply is read, which sends the request.
				    out = conn.getOutputStream();
				    out.write(data);
				}

				// Read before getResponseCode; it is -1 when the reply gives no length.
				long len = conn.getContentLength();
				contentLen = (int)len;
				int code = conn.getResponseCode();
				response.setResponseCode(code);
				response.setHeaders(conn);
				
				/**流已经开启,但是还没有读数据求得流的长度*/
				if (callback != null){
					response.setParamType(NETWORK_PARAM_TYPE_ERRCODE);
					// For example, "bytes 0-30719/102400" reports a total of 102400; a value that
					// does not parse keeps the Content-Length figure.
					String contentRange = conn.getHeaderField("Content-Range");
					if ( contentRange != null && contentRange.length() > 0){
						int i = contentRange.lastIndexOf('/');
						if (i > 0){
							try {
								contentLen = Integer.parseInt(contentRange.substring(i + 1).trim());
							} catch (Throwable e) {
									
							}
						}
					}
					response.setParam(NetworkResponse.NETWORK_PARAM_TOTAL, contentLen);
					callback.call(new Object[]{response});
				}
				// A ranged request ends here unless the reply is 206 with Content-Range; a 416
				// also sets empty content, while the other cases leave content null.
				if (rangeStart >= 0) {//分块下载
					if (code == 416) {//请求范围无效
						response.setContent(new byte[0]);
						response.setParamType(NETWORK_PARAM_TYPE_END);
						isConnected = false;
						return response;
					}
					
					if (code != 206) {
						response.setParamType(NETWORK_PARAM_TYPE_END);
						isConnected = false;
						return response;
					}
					
					if (conn.getHeaderField("Content-Range") == null) {
						response.setParamType(NETWORK_PARAM_TYPE_END);
						isConnected = false;
						return response;
					}
				}
				
				if (code == 404) {
					response.setParamType(NETWORK_PARAM_TYPE_END);
					isConnected = false;
					return response;
				}
				
				// The target comes from Location, and following it uses up a try. A Location
				// missing under both spellings makes splitURL throw, which ends the request
				// through the Throwable handler.
				if (code >= 300 && code < 400) {
					String newUrl = conn.getHeaderField("Location");
					if (newUrl == null) {
						newUrl = conn.getHeaderField("location");
					}
					String[] location = splitURL(newUrl);
					// A Location with a host moves the request to that host; a bare path keeps it.
					if (location[0].length() > 0) newHost = location[0];
					newPath = location[1];
					continue;
				}
				
				// Opened only past the status checks: it throws for 4xx and 5xx replies.
				in = conn.getInputStream();
				String mime = conn.getHeaderField("Content-Type");
				if (mime == null){
					mime = conn.getHeaderField("content-type");
				}
				// A WML reply is scanned for the next path after newHost; nothing is returned, and
				// the loop tries again with that path, or with the original path when none was
				// found.
				if (mime != null && mime.toLowerCase().indexOf("wml") >= 0) {
					newPath = getNewPath(conn, in, out, newHost);
				} else {
					String cookie = conn.getHeaderField("Set-Cookie");//存在cookie时更新cookie
					if (cookie != null) {
						this.cookie = cookie;
						response.setCookie(this.cookie);
					}					
					
					// A declared empty body clears newPath, so the next try repeats the original
					// path.
					if (len == 0) {// 文件长度为0,重试
						newPath = null;
						continue;
					} else if (len > 0) {//文件有效,通知回调
						
						// Reads in chunks of at most 10240 bytes and shrinks the last read to what
						// is left. For len 25000, after 20480 bytes the next read asks for 4520,
						// and reading stops at exactly 25000.
						int read = 0, c = NetworkResponse.NETWORK_PROGRESS_LEN, n = 0;
						c = (int)Math.min(len, c);
						byte[] buf = new byte[c];
						ByteArrayOutputStream bos = new ByteArrayOutputStream(c);
						while ((n = in.read(buf, 0, c)) > 0) {
							bos.write(buf, 0, n);
							read += n;
							c = (int)Math.min(len - read, c);
							// Progress is reported only when the running total lands exactly on a
							// multiple of 10240, so short reads from the stream can skip reports.
							if (read % NetworkResponse.NETWORK_PROGRESS_LEN == 0 && callback != null){
								//下载路径中一直在返回当前获取到的数据大小//and the max size//and http stautus
								response.setParamType(NETWORK_PARAM_TYPE_PROGRESS);
								response.setParam(NetworkResponse.NETWORK_PARAM_PROGRESS, read);
								callback.call(new Object[]{response});
							}
							readCount = read;
							if (read == len) break;
						}
						
						response.setContent(bos.toByteArray());
						response.setParamType(NETWORK_PARAM_TYPE_END);
						isConnected = false;
						return response;
					} else {
						// Unknown length: the body is read byte by byte to the end of the stream.
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						for (;;){
							int o = in.read();
							if (o < 0 ) break;
							bos.write(o);
						}
						response.setContent(bos.toByteArray());
						response.setParamType(NETWORK_PARAM_TYPE_END);
						isConnected = false;
						return response;
					}
				} 	
			} catch (ProtocolException pe) {
				//1.调用HttpUrlConnection时出错（上述所有动作的请求均为GET/POST）；
				if (tries >= RETRY_TIMES){
					//异常退出
					response.setResponseCode(KNetworkClient.USER_RESPONSE_CODE + 1);//错误
					this.isCancel = true;
					throw pe;
				}else{
					// Changes how the cmwap route builds its URL on the next try, and whether
					// X-Online-Host is sent.
					this.useProxy = !this.useProxy;
				}
			} catch (SecurityException se) {
				//2.安全异常退出
				response.setResponseCode(KNetworkClient.USER_RESPONSE_CODE + 2);//错误
				// Not retried: the code 10002 is set and the error goes to the caller.
				throw se;
			} catch(IOException e) {
				//3.下载过程中出现Http客户端错误
				//异常只是因为HttpClient访问失败，且这个异常是不确定性的；因此有试一次。
				response.setResponseCode(KNetworkClient.USER_RESPONSE_CODE + 3);//用户错误
			}catch(Throwable e){
				//4.未知错误
				//异常退出
				response.setResponseCode(KNetworkClient.USER_RESPONSE_CODE + 0);//错误
				newPath = null;
				throw e;
			}finally{
				// Runs after every pass, including those that return, so the connection is closed
				// before the caller reads the response, whose content has already been copied into
				// a byte array.
				closeHttp(conn, in, out);
			}
		}

		// Reached when no pass returned: the tries ran out, the request was cancelled, or the last
		// try ended in a continue; the response keeps its last code.
		if (callback != null){
			int networktype = NETWORK_TYPE_NONE; //无网络类型
			String nt = this.networkName;
		    if ("cmwap".equalsIgnoreCase(nt)) {
		    	networktype = NETWORK_TYPE_CMWAP;
		    } else if ("cmnet".equalsIgnoreCase(nt)) {
		    	networktype = NETWORK_TYPE_CMNET;
		    }
		    response.setParamType(NETWORK_PARAM_TYPE_END);
		    response.setParam(NetworkResponse.NETWORK_PARAM_STATUS, networktype);
		    response.setParam(NetworkResponse.NETWORK_PARAM_FLAG, 0);
		    isConnected = false;
		    callback.call(new Object[]{response});
		}	    
		return response;
	}
	
	
	public static final String[] splitURL(String url) {
		if (url.startsWith("http://")) {
			url = url.substring(7);
		}
		int i = url.indexOf('/');
		if (i < 0) {
			return new String[] { url, "/" };
		} else {
			return new String[] { url.substring(0, i), url.substring(i) };
		}
	}
	
	/**
	 * Holds nothing to release; each pass of innerSend already closes its connection.
	 */
	public void close(){
	}

	/**
	 * innerSend checks this only before each pass, so a pass already under way runs to its end.
	 */
	private boolean isCancel = false;
	
	/**
	 * True from a successful connect until a result is returned or a failure is reported.
	 */
	private boolean isConnected = false;
	
	//超时标示
	private boolean timeOut = false;
	
	/**
	 * Not synchronized, so another thread can call it while send holds the lock.
	 */
	public void cancel() {
		isCancel = true;
	}
	
	public boolean isCancel(){
		return isCancel;
	}

	/**
	 * 网络处于链接中；不包含网络无返回。
	 * */
	public boolean isConnected() {
		return isConnected;
	}
	
	/**
	 * Marks a timeout, and a running innerSend returns this response at its next check, before or
	 * after connecting. The callback is told at once with END and code 504. Not synchronized, so
	 * another thread can call it during send.
	 */
	public void callConnectFail(){
		timeOut = true;
		response.setParamType(NETWORK_PARAM_TYPE_END);
	    response.setResponseCode(504);
	    isConnected = false;
	    if (callback != null){
	    	callback.call(new Object[]{response});
	    }
	}

	/**
	 * A ranged request succeeds only with 206, any other request only with 200; every other code,
	 * the 10000+ client codes included, counts as an error.
	 */
	public boolean hasError() {
		return (rangeStart >= 0 ? 206 : 200) != response.getResponseCode();
	}
}
