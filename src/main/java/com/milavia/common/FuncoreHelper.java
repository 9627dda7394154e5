/*
 * Native methods returning byte arrays; fsxLoad serves FsxParser and funEncode serves
 * FunVvHelper.getFdata.
 */
package com.milavia.common;

public class FuncoreHelper {
	public FuncoreHelper() {

	}

	public native byte[] fsxLoad(String strFileName);

	public native byte[] funDecode(String strUrl);

	public native byte[] funEncode(String strDevInfo);
}
