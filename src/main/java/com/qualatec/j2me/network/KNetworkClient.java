/*
 * Gives the app one shared client that builds an HttpNetwork from runtime parameters and sends
 * requests through it. checkNetwork builds the network lazily when none exists and fills in
 * defaults, and changeNetWork stores new parameters and rebuilds it. The doPost overloads without
 * a callback block and return null on any failure. Those with a callback hand the work to the
 * thread pool as a ThreadNetworkTask and report a failure to start through callStartFail.
 */
package com.qualatec.j2me.network;

import com.qualatec.j2me.config.MtdpConfig;
import com.qualatec.j2me.core.Api;
import com.qualatec.j2me.core.CallBack;
import com.qualatec.j2me.ui.core.Ui;
import com.qualatec.j2me.worker.ThreadNetworkTask;
import com.qualatec.j2me.worker.ThreadPool;

/**
 *  对客户端网络请求的封装
 */
public class KNetworkClient {

	/**
	 * Default range length for ranged doPost calls: 30 * 1024 = 30720 bytes.
	 */
	public static final int RANGE_LEN = 30 * 1024; //30KB
	/**
	 * Base of the client-side response codes; HttpNetwork sets 10000 to 10003 for its failure
	 * cases.
	 */
	public static final int USER_RESPONSE_CODE = 10000;
	protected static final String POST = "POST";
	public static final KNetworkClient instance = new KNetworkClient();
	
	/**
	 * Route name the current network was built for; it is static, so every instance shares it.
	 */
	private static String networkway = null;

	/**
	 * Null until checkNetwork builds it, and again after close or while changeNetWork rebuilds it.
	 */
	private Network network = null;

	private KNetworkClient() {
		
	}
	
	public Network getNetwork() {
		return network;
	}
	/**
	 * @param networkName NETWORK_NAME
	 * @param networkTimeOut NETWORK_TIMEOUT
	 * @param proxyAddress PROXY_ADDRESS
	 * @param useProxy NETWORK_USEPROXY
	 * 切换网络 
	 */
	public void changeNetWork (String networkName, String networkTimeOut, String proxyAddress, String useProxy) throws Exception {
		
		// Any Exception is caught and only a message is printed, so callers never see a failed
		// rebuild. A null proxy address is stored as empty, which checkNetwork later replaces with
		// the gateway address.
		try {
			if(proxyAddress == null){
				proxyAddress = "";
			}
			
			//初始化网络属性
			Api.setRuntimeParameter("NETWORK_NAME", networkName);
			Api.setRuntimeParameter("NETWORK_TIMEOUT", networkTimeOut);
			Api.setRuntimeParameter("PROXY_ADDRESS", proxyAddress);
			Api.setRuntimeParameter("NETWORK_USEPROXY", useProxy);
			
			if (network != null) {
				// Locks the old network object while it is dropped and rebuilt.
				synchronized (network) {
					network = null;
					checkNetwork();
				}
			} else {
				checkNetwork();
			}
		}catch (Exception e) {
			System.err.println("网络参数有误");
		}
	}

	public void checkNetwork() throws Exception {
		System.out.println("1");
		if (network == null) {
			System.out.println("2");
			String networkName = Api.getRuntimeParameter("NETWORK_NAME");
			// A blank name defaults to "cmwap", and a blank proxy address to the built-in gateway.
			if (networkName == null || networkName.trim().length() <= 0) {
				networkName = "cmwap";
			}
			
			String proxyAddress = Api.getRuntimeParameter("PROXY_ADDRESS");
			if (proxyAddress == null || proxyAddress.trim().length() <= 0) {
				proxyAddress = Network.CMWAP_GW_ADDRESS;
			}
			String useProxy = Api.getRuntimeParameter("NETWORK_USEPROXY");
				
			String emulator_mode =MtdpConfig.getAttribute("EMULATOR_MODE");
			// With emulator mode "false", a brand name containing "android" and no class found
			// under that name, proxy use is forced on whatever NETWORK_USEPROXY says.
			if ("false".equals(emulator_mode) && Api.getBrandName().indexOf("android") >= 0 && Api.classForName("com.symbian.gcf.NativeInputStream") == null){
				useProxy = "true";
			}
			
			if (Api.getBrandName().indexOf("wtk") >= 0 || Api.getBrandName().indexOf("j2me") >= 0){
			}

			// 更新用户设置跳转网络方向，单这几种网络类型用户通过网络选取窗体选择的
			// 并不在此进行判断免的可以更新，不需要手动读取
			if (networkName == null || "auto".equalsIgnoreCase(networkName)) {
				// "auto" is replaced by the MIDlet's userAPN field before it is passed to
				// HttpNetwork as the route name.
				networkName = Ui.getCanvas().getInitializer().getMIDlet().userAPN;
			}
			if (networkway == null || !networkway.equals(networkName)||network == null) {
				networkway = networkName;
				network = HttpNetwork.getInstance(networkName, proxyAddress, "true".equals(useProxy));
			}
		}
		if (network == null) {
			throw new RuntimeException("创建网络访问对像出错.");
		}
	}

	/**
	 * 取消请求。
	 */
	public void cancel() {
		if (network != null) network.cancel();
	}

	/**
	 * 关闭请求。
	 */
	public void close(){
		// Dropping the network makes the next request build a fresh one.
		if (network != null){
			network.close();
			network = null;
		}		
	}

	/**
	 * 请求。阻塞式方法。
	 * @param url
	 * @return 出错时为null
	 */
	public NetworkResponse doPost(String url){
		return this.doPost(url, null, -1);
	}

	public NetworkResponse doPost(String url, byte[] data){
		return this.doPost(url, data, -1);
	}
	
	public NetworkResponse doPost(String url, byte[] data, int rangeStart){
		return this.doPost(url, data, rangeStart, RANGE_LEN);
	}
	
	/**
	 * Blocks on the caller's thread; any Throwable, including those that send rethrows, is printed
	 * and gives null.
	 */
	public NetworkResponse doPost(String url, byte[] data, int rangeStart, int rangeLen){
		NetworkResponse result = null;
		try {
			checkNetwork();
			result = network.send(url, data, rangeStart, rangeLen);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	public long getCurrentLength(){
		// 0 before any network exists.
		return this.network == null ? 0 : this.network.getContentLen();
	}

	public long getCurrentReadCount(){
		return this.network == null ? 0 : this.network.getReadCount();
	}

	/**
	 * 请求。通过线程池异步执行，结果经回调返回。
	 * @param url
	 * @param callBack
	 */
	public void doPost(String url, CallBack callBack){
		this.doPost(url, null, callBack);
	}

	public void doPost(String url, byte[] data, CallBack callBack){
		this.doPost(url, data, -1, callBack);
	}
	
	public void doPost(String url, byte[] data, int rangeStart, CallBack callBack){
		this.doPost(url, data, rangeStart, RANGE_LEN, callBack);
	}
	
	/**
	 * Runs on the thread pool. If checkNetwork() fails, the error is printed and told to the
	 * callback through callStartFail.
	 */
	public void doPost(String url, byte[] data, int rangeStart, int rangeLen, CallBack callBack){
		// The task gets the network that exists at this moment, so a later changeNetWork does not
		// affect a queued request.
		try {
			checkNetwork();
			ThreadPool.instance.processTask(new ThreadNetworkTask(url, 
					network, url, data, rangeStart, rangeLen, 0, callBack));
		} catch (Exception e) {
			e.printStackTrace();
			callStartFail(callBack);
		}
	}

	/**
	 * Tells the callback that a request never started, as HttpNetwork reports a connection that
	 * failed: stage END, connection flag 0, network type other (3) and the client-side error code.
	 */
	public static void callStartFail(CallBack callBack) {
		if (callBack != null) {
			NetworkResponse r = new NetworkResponse();
			r.setParamType(NetworkResponse.NETWORK_PARAM_TYPE_END);
			r.setParam(NetworkResponse.NETWORK_PARAM_STATUS, 3);
			r.setResponseCode(USER_RESPONSE_CODE);
			callBack.call(new Object[] { r });
		}
	}
}
