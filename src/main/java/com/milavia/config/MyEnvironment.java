/*
 * Holds process-wide static state: the application Context, a player reference, screen size and
 * scale factors, and the network carrier and proxy settings that HttpClientManager reads. context
 * must be assigned before initEnvironment, checkNetWork or the Prefers constructor run, since each
 * of them dereferences it.
 */
package com.milavia.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.view.Display;
import android.view.WindowManager;

import com.milavia.common.Helper;
import com.milavia.player.IPlayer;

public class MyEnvironment{
	
	static {
		
		// Runs once, when the class is first initialized; a missing library throws
		// UnsatisfiedLinkError before any field can be used.
		System.loadLibrary("fun_funcore");
	}
	
	public static Context context;
	public static IPlayer mPlayer;
	
	public static int mNetCarrier = Define.NET_CARRIER_WIFI;
	public static int mNetType = Define.NET_INTERNET;
	public static int mProxyPort = 80;
	public static String mProxyHost = "10.0.0.172";
	
	public static int ScreenW = 240;
	public static int ScreenH = 320;
	public static float DefaultScaleW = 1.0f;
	public static float DefaultScaleH = 1.0f;
	public static float DefaultScale = 1.0f;

	
	public static void initEnvironment() {
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		ScreenH = display.getHeight();
		ScreenW = display.getWidth();
		// The swap makes ScreenW the shorter side in either orientation, so the scales are always
		// computed for portrait.
		if(ScreenH < ScreenW) {
			
			int temp = ScreenH;
			ScreenH = ScreenW;
			ScreenW = temp;
		}
		DefaultScaleW = ScreenW * 1.0f / Define.TEMPLATE_DEVICE_X;
		DefaultScaleH = ScreenH * 1.0f / Define.TEMPLATE_DEVICE_Y;
		// The smaller ratio makes a 320x480 layout fit both axes; a 480x800 screen gives 1.5 and
		// about 1.667, so DefaultScale is 1.5.
		DefaultScale = DefaultScaleW < DefaultScaleH ? DefaultScaleW : DefaultScaleH;
	}
	
	
	public static boolean checkNetWork() {
		
	   ConnectivityManager cwjManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	   NetworkInfo info = cwjManager.getActiveNetworkInfo();
	   
	   // Returns true only for a connected mobile or Wi-Fi network; with any other type or no
	   // active network it returns false and leaves the fields unchanged.
	   if(info != null && info.isConnected() && info.isAvailable()) {
		   
		   int nType = info.getType();
		   if(nType == ConnectivityManager.TYPE_MOBILE) {
			   
			   mNetCarrier = Define.NET_CARRIER_MOBILE;
			   String strName = info.getExtraInfo();
			   
			   // A mobile network uses the system proxy only when its extra info contains "wap"
			   // and a non-blank proxy host is set; null extra info leaves mNetType as it was.
			   if(strName != null) {
				   if (strName.toLowerCase().indexOf("wap") != -1) {
						String proxyHost = Proxy.getHost(context);
						if (proxyHost != null && proxyHost.trim().length() > 0) {
							mNetType = Define.NET_PROXY;
							mProxyHost = Helper.formatHost(proxyHost);
							mProxyPort = Proxy.getPort(context);
						}
						else {
							mNetType = Define.NET_INTERNET;
						}
					}
					else {
						mNetType = Define.NET_INTERNET;
					}
			   }
		   }
		   else if(nType == ConnectivityManager.TYPE_WIFI) {
			   
			   mNetCarrier = Define.NET_CARRIER_WIFI;
	    	   mNetType = Define.NET_INTERNET;
		   }
		   else {
			   return false;
		   }
		   return true;
	   }
	   
	   return false;
	}
}
