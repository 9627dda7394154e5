/*
 * Collects log messages in an in-memory buffer held by one lazily created shared instance, with
 * switches read from configuration when that instance is built. If logging is enabled then, the
 * constructor hands the thread pool a task that writes the buffer to a file once it grows past the
 * size threshold. The level methods append accepted messages and may echo them to the console, and
 * forceSaveLog writes out and empties the buffer. The switches are static, so getLogger must run
 * once before they reflect configuration.
 */
package com.qualatec.j2me.log;

import com.qualatec.j2me.config.MtdpConfig;
import com.qualatec.j2me.core.Api;
import com.qualatec.j2me.worker.ThreadPool;
import com.qualatec.j2me.worker.ThreadTask;

public final class KLogger {

	public static final int INFO = 1;
	public static final int DEBUG = 2;
	public static final int ERROR = 3;
	private static KLogger instance = null;
	private static boolean enableLog = false;
	/**
	 * Threshold in buffered characters, since getLogSize returns the buffer length; replaced only
	 * by a positive LOGSIZE value.
	 */
	private static int logSize = 32768; // 写日志到文件的大小
	private static int logLevel = INFO;

	private static boolean errorConsole = false;
	private static boolean outConsole = false;

	private StringBuffer logBuf = new StringBuffer();
	private String id = null;

	private KLogger() {
		// Configuration is read first because enableLog decides whether the flush task is
		// registered at all.
		init();
		if (enableLog) { // 开启日志功能
			ThreadPool.instance.processTask(new ThreadTask() {
				public int run() {
					if (enableLog) {
						if (instance == null) {
							instance = KLogger.getLogger();
						}
						// With the default threshold, a flush happens on the first run after the
						// buffer reaches 32768 characters.
						if (instance.getLogSize() >= logSize) {
							instance.forceSaveLog();
						}
					}
					return 200;
				}

				public String getId() {
					return KLogger.this.id;
				}
			});
		}
	}

	private void init() {
		// Only the exact lowercase string "true" turns logging on; any other value leaves the
		// earlier state.
		if ("true".equals(MtdpConfig.getAttribute("ENABLELOG"))) {
			enableLog = true;
		}
		try {
			// A missing or non-numeric value throws and is swallowed, and zero or negative values
			// are ignored, so the default stays.
			int t = Integer.parseInt(MtdpConfig.getAttribute("LOGSIZE"));
			if (t > 0) {
				logSize = t;
			}
		} catch (Throwable t) {
		}
		try {
			String s = MtdpConfig.getAttribute("LOGLEVEL");
			if (s == null) {
				s = "";
			} else {
				s = s.toUpperCase();
			}
			// Matching ignores case because of toUpperCase, so "debug" selects DEBUG; a missing or
			// unknown value keeps the current level.
			if ("INFO".equals(s)) {
				logLevel = INFO;
			} else if ("DEBUG".equals(s)) {
				logLevel = DEBUG;
			}

			if ("true".equals(MtdpConfig.getAttribute("ERRORCONSOLE"))) {
				errorConsole = true;
			}

			if ("true".equals(MtdpConfig.getAttribute("OUTCONSOLE"))) {
				outConsole = true;
			}
		} catch (Throwable t) {
		}
		id = "SysLog";
	}
	
	/**
	 * The first call builds the instance and reads configuration; later calls return that same
	 * instance.
	 */
	public static KLogger getLogger() {
		if (instance == null) {
			instance = new KLogger();
		}
		return instance;
	}
	
	public void setConsole(boolean on){
		outConsole = on;
	}

	public void setErrorConsole(boolean on) {
		errorConsole = on;
	}

	public void debug(String msg) {
		// Debug messages are kept only when the level is DEBUG.
		if (enableLog && logLevel == DEBUG) {
			logBuf.append(msg).append("\n");
			if(outConsole)
				System.out.println(msg);
		}
	}

	public boolean isDebug() {
		return logLevel == DEBUG;
	}

	public void info(String msg) {
		// Info messages are kept at both INFO and DEBUG levels.
		if (enableLog && (logLevel == INFO || logLevel == DEBUG)) {
			logBuf.append(msg).append("\n");
			if(outConsole)
				System.out.println(msg);
		}
	}

	public boolean isInfo() {
		// Returns false at DEBUG even though info messages are still recorded there.
		return logLevel == INFO;
	}

	public void error(String msg) {
		// Errors are kept at every level whenever logging is enabled.
		if (enableLog) {
			logBuf.append(msg).append("\n");
			if(errorConsole)
			    System.err.println(msg);
		}
	}

	public void error(String msg, Throwable throwable) {
		if (enableLog) {
			logBuf.append(msg).append("\n");
			if(errorConsole)
			    System.err.println(msg);
		}
		// Always throws, even with logging disabled, carrying only the throwable's message.
		throw new RuntimeException(throwable.getMessage());
	}

	public void clear() {
		logBuf.setLength(0);
	}

	public String getLog() {
		return logBuf.toString();
	}

	public long getLogSize() {
		return logBuf.length();
	}

	public void printStackTrace(Throwable tr) {
		tr.printStackTrace();
	}

	public void forceSaveLog() {
		if (enableLog) {
			try {
				Api.saveFile("/app/MtdpJ2me.log", instance.getLog(), true);
			} catch (Throwable t) {
				printStackTrace(t);
			}
		}
		// The buffer is emptied even when logging is off or the save failed, so unsaved text is
		// dropped.
		instance.clear();
	}

	public boolean isEnableLog() {
		return enableLog;
	}
}
