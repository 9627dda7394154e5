package com.qualatec.j2me.network;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

/**
 * 来自网络的回应相应类
 * 提供从其它网络请求获得到的
 * <pre>
 * setParamType:
 * 		1.设置执行网络请求过程中的各个阶段. 
 * 			STATUS = 1;  网络连接开始
 * 			ERRCODE = 2; Http状态码及文档大小
 * 			PROGRESS = 3; 当前读取到的文档大小
 *          END = 4;   网络连接结束
 * 		2.一共由4个阶段，上面的顺序就是这4个阶段的顺序。
 * 		3.只有在调用过一个阶段之后才可以读取改阶段返回的内容。
 * 		4.可以重复调用回调接口获取数据。
 * getParam：
 * 参数0：网络类型CMWAP=0,CMNET=1,其它=3
 * 参数1：连接开始=1,连接失败结束=0
 * 参数2：全部文档大小
 * 参数3：当前读取到的文档大小
 * </pre>
 */
public final class NetworkResponse {

	/**
	 * 基本参数
	 */
	public static final int NETWORK_PARAM_STATUS = 0x00;//网络类型
	/**
	 * Index 3 is progress and index 2 is the total, as HttpNetwork sets them.
	 */
	public static final int NETWORK_PARAM_FLAG = 0x01;//连接标志
	public static final int NETWORK_PARAM_PROGRESS = 0x03;//当前读取到的文档大小
	public static final int NETWORK_PARAM_TOTAL = 0x02;//文档大小

	/**
	 * 回调结束类型
	 */
	//参数为0
	public static final int NETWORK_PARAM_TYPE_NONE = 0;
	//网络连接开始
	public static final int NETWORK_PARAM_TYPE_STATUS = 1;
	//返回Http状态吗：200,404,。。。
	public static final int NETWORK_PARAM_TYPE_ERRCODE = 2;
	//文档当前大小和当前读取到的文档大小
	public static final int NETWORK_PARAM_TYPE_PROGRESS = 3;
	//网络连接结束
	public static final int NETWORK_PARAM_TYPE_END = 4;

	//每读取多少B回调一次外部接口
	public static final int NETWORK_PROGRESS_LEN = 10 * 1024;
	
	/**
	 * 回调参数，默认为0
	 */
	private int[] args = new int[4];
	/**
	 * Stays NONE until the first stage is reported.
	 */
	private int paramType = NETWORK_PARAM_TYPE_NONE;
	
	NetworkResponse() {
		
	}
	
	/**
	 * 设置入参类型
	 * @param type
	 */
	public void setParamType(int type) {
		this.paramType = type;
	}
	
	/**
	 * 获取入参类型
	 */
	public int getParamType() {
		return this.paramType;
	}
	
	/**
	 * 获取入参
	 * @param paramIndex
	 * @return 索引无效时为-1
	 */
	public int getParam(int paramIndex) {
		// An index outside 0..3 returns -1 instead of throwing.
		return (paramIndex < 0 || paramIndex > 3) ? -1 : this.args[paramIndex];
	}
	
	/**
	 * 设置入参
	 * @param paramIndex
	 */
	public void setParam(int paramIndex, int paramValue) {
		// An index outside 0..3 is ignored.
		if (paramIndex >= 0 && paramIndex <= 3) {
			args[paramIndex] = paramValue;
		}
	}
	
	/**
	 * 响应码
	 */
	private int code;
	private String cookie;
	/**
	 * Headers of the HTTP reply; a name matches in any case, as HTTP names do.
	 */
	private Map headers = new TreeMap(String.CASE_INSENSITIVE_ORDER);

	/**
	 * 0 until a code is set; 10000 and above are client-side codes.
	 */
	public int getResponseCode(){
		return code;
	}

	/**
	 * Always null in this class; the header getters below give the HTTP reply's headers.
	 */
	public String convertResponseCode(int code) {
		return null;
	}

	public String getHeaderField(String key) {
		return (String) headers.get(key);
	}

	
	public Enumeration getHeaderFieldEnumeration(){
		return Collections.enumeration(headers.keySet());
	}
	
	/**
	 * Takes the headers of the reply that conn holds; field 0 may be the status line, with no name.
	 */
	void setHeaders(HttpURLConnection conn) {
		headers.clear();
		String value;
		for (int i = 0; (value = conn.getHeaderField(i)) != null; i++) {
			String key = conn.getHeaderFieldKey(i);
			if (key != null) headers.put(key, value);
		}
	}
	
	/**
	 * 下载当前获取的整个数据
	 **/
	private byte[] content;
	/**
	 * Null until END with a body; a 416 reply gives an empty array.
	 */
	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public void setResponseCode(int code){
		this.code = code;
	}
	
	public String getCookie(){
		return this.cookie;
	}
	
	public void setCookie(String cookie){
		this.cookie = cookie;
	}
	
}
