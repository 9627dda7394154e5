/*
 * Static helpers: building the encoded device query string, warning the user when the network is
 * down, and cutting decoded FSX bytes before XML parsing.
 */
package com.milavia.common;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.milavia.config.Define;
import com.milavia.config.MyEnvironment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FunVvHelper {

	/**
	 * Builds uid, fid, dev and oem parameters, encodes them natively and returns the result
	 * URL-encoded, or null when encoding fails.
	 */
	public static String getFdata() {
		String ans = null;
		String oem = Define.FDATA_OEM;

		if (oem.length() < 3) {
			oem += "abc";
		}

		int mark = 0;
		for (int i = 0; i < 3; ++i) {
			// Weighted sum of the first three OEM characters; for a value starting "abc" it is
			// 97*1 + 98*2 + 99*3 = 590.
			mark += oem.charAt(i) * (i + 1);
		}

		TelephonyManager telephonyManager = (TelephonyManager) MyEnvironment.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		// When no device ID is available, the current time in milliseconds is used instead.
		if (imei == null) {
			imei = "" + System.currentTimeMillis();
		}

		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(mark).append(imei);

		// Appending the millisecond clock guarantees at least 16 characters, so the first and last
		// eight-character slices below exist and do not overlap.
		if (sBuilder.length() < 16) {
			sBuilder.append(System.currentTimeMillis());
		}

		int nFidHigh = Integer.parseInt(sBuilder.substring(0, 8));
		int nFidLow = Integer.parseInt(sBuilder.substring(sBuilder.length() - 8,
				sBuilder.length()));


		sBuilder.setLength(0);

		// uid
		sBuilder.append(String.format("uid=%1$d", 0));
		// fid
		sBuilder.append("&");
		// Each half prints as eight zero-padded hex digits, e.g. 12345678 becomes 00bc614e, giving
		// a 16-digit fid.
		sBuilder.append(String.format("fid=%1$08x%2$08x", nFidHigh, nFidLow));
		// dev
		sBuilder.append("&dev=").append(Define.FDATA_DEV);
		// oem
		sBuilder.append("&oem=").append(oem);

		FuncoreHelper helper = new FuncoreHelper();
		byte[] retBytes = helper.funEncode(sBuilder.toString());

		if (retBytes != null) {
			try {
				ans = new String(retBytes, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (ans != null) {
			ans = URLEncoder.encode(ans);
		}

		return ans;
	}

	public static boolean checkNetWork(Context context) {
		boolean b = true;

		if (!MyEnvironment.checkNetWork()) {
			// On failure an alert with one button and no click action is shown; the method returns
			// false without waiting for the user.
			new AlertDialog.Builder(context)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("网络错误:")
					.setMessage("网络不通,请检查无线局域网络或移动网络配置")
					.setPositiveButton("确定", null).show();

			b = false;
		}

		return b;
	}

	// 截取FSX解密后的字符串从开始到</FSX>，去除结尾乱码,err时返回null
	public static byte[] cutFsxInvalidChar(byte[] decodeData) {
		byte[] ans = null;

		if (decodeData == null) {
			return ans;
		}

		try {
			String xString = new String(decodeData, "UTF-8");
			// Only the first closing tag counts; the substring keeps that tag itself, so the XML
			// stays closed.
			int index = xString.indexOf("</FSX>");
			if (index == -1) {
				return ans;
			}

			xString = xString.substring(0, index + "</FSX>".length());
			ans = xString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return ans;
	}

}
