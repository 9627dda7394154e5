/*
 * Holds the UTF-8 charset name and two configuration and resource keys.
 */
package com.qualatec.j2me;

public interface Constants {
	public static final String DEFAULT_CHARSET_NAME = "UTF-8";
	public static final String ZIP_APP_LIB="ZIP_APP_LIB";
	public static final String APP_LAUNCHER_CLASS="APP_LAUNCHER_CLASS";
}
