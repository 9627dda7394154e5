package com.qualatec.j2me.network;

import com.qualatec.j2me.core.CallBack;

/**
 * 表现层网络访问Wap方式的接口。
 */
public interface Network {

	/**
	 * Attempts per send. Redirects, WML pages and empty bodies each use up one.
	 */
	public static final int RETRY_TIMES = 2;

	/**
	 * 中国移动WAP网关。
	 */
	public static final String CMWAP_GW_ADDRESS = "10.0.0.172:80";
	
	/**
	 * 发送请求。
	 */
	public NetworkResponse send(String url, byte[] data, int rangeStart, int rangeLen) throws Throwable;
	
	/**
	 * 发送请求，带回调方法。
	 * @param url
	 * @param data
	 * @param rangeStart
	 * @param rangeLen
	 * @param callBack 回调对象
	 * @throws Throwable
	 */
	public NetworkResponse send(String url, byte[] data, int rangeStart, int rangeLen, CallBack callBack) throws Throwable;
		
	/**
	 * HttpNetwork does nothing here; it closes its connection after each attempt inside send.
	 */
	public void close();

	/**
	 * 取消请求操作。
	 */
	public void cancel();

	/**
	 * 判断请求操作是否已被取消。
	 */
	public boolean isCancel();

	/**
	 * 网络处于链接中；不包含网络无返回。
	 * */
	public boolean isConnected();
	
	/**
	 * 设置cookie
	 * @param cookie
	 */
	public void setCookie(String cookie);
	
	/**
	 * 获取cookie
	 */
	public String getCookie();

	/**
	 * 获取文件的总大小
	 */
	public long getContentLen();
	
	/**
	 * 获取文件当前下载到的大小
	 */
	public long getReadCount();
	
	/**
	 * 接口调用失败。
	 * 外部给出的网络回调对像调用，由于各种原因，请求失败。
	 * */ 
	public void callConnectFail();
	/**
	 * 网络下载失败
	 * 此接口只表示HttpResponse=200（分块请求为206）判断.
	 * 出错上浮到更新层自己判断接口是否回调.
	 */
	public boolean hasError();
}
