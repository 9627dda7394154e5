/*
 * Constants shared across the app: the 320x480 template size used for scaling, device tags,
 * network carrier and type codes, and a session media type.
 */
package com.milavia.config;

public class Define {
	
	public static final int TEMPLATE_DEVICE_X = 320;
	public static final int TEMPLATE_DEVICE_Y = 480;
	
	//OEM
	public static final String FDATA_OEM = "FunVv";
	public static final String FDATA_DEV = "Android1.5";
	
	//NETWORK CARRIER
	public static final int NET_CARRIER_WIFI = 0;
	public static final int NET_CARRIER_MOBILE = 1;
	
	//NETWORK TYPE
	public static final int NET_INTERNET = 0;
	public static final int NET_PROXY = 1;
	
	
	//TYPE
	public static final String FUN_SESSION_SUFFIX = "fsx";
	public static final String FUN_SESSION_TYPE = "video/" + FUN_SESSION_SUFFIX;
}
