/*
 * Holds the loaded code package as static state and offers the calls that run its methods.
 * initPackage reads one stream in a fixed order, API invoker names, named event methods, then
 * constant pool, static field slots, classes, methods and the native method table, so reader order
 * must match the package layout exactly. The get helpers run an SMethod, passing either nothing or
 * the caller's whole Object array as one argument, and return the int or object part of its
 * SValue.
 */
package com.qualatec.j2me.kvm;

import com.qualatec.j2me.log.KLogger;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

final class SPackage {

	private final static int MAX_PARAMETER = 128;

	static SValues pool;

	static SValues staticFields;

	static SClass[] classes;

	static SMethod[] methods;

	/**
	 * 本地方法子方法表，每项由成对的short值组成
	 */
	static short[][] nativeSubMethodTable;

	/**
	 * 本地方法所在的类ID
	 */
	static short[] nativeMethodClassID;

	/**
	 * 参数的个数
	 */
	static byte[] nativeMethodArgLen;

	/**
	 * 返回值的个数
	 */
	static byte[] nativeMethodReturnLen;

	static Hashtable eventMethod = new Hashtable();// key=方法名（含签名）;value=方法信息

	static boolean initPackage(InputStream is, boolean closeStream) {
		DataInputStream dis;
		if (is instanceof DataInputStream) {
			dis = (DataInputStream) is;
		} else {
			dis = new DataInputStream(is);
		}
		try {
			// Cleared first so no table from an earlier package survives; the readers below must
			// run in this order because each continues where the last stopped.
			clear();
			initApiInvoke(dis);
			initEventCode(dis);
			initCode(dis);
			return true;
		} catch (final Throwable e) {
			KLogger.getLogger().printStackTrace(e);
			return false;
		} finally {
			// The stream is closed here only when closeStream is true.
			if (closeStream) {
				try {
					is.close();
				} catch (final Throwable e) {
					KLogger.getLogger().printStackTrace(e);
				}
			}
		}
	}

	private static void initApiInvoke(DataInputStream dis) throws Exception {
		// Layout: an int count, then that many pairs of a UTF name and an int id, each handed to
		// ApiInvoker.init.
		int n = dis.readInt();
		for (int i = 0; i < n; i++) {
			String s = dis.readUTF();
			int id = dis.readInt();
			ApiInvoker.init(s, id);
		}
	}

	private static void initEventCode(DataInputStream dis) throws Exception {

		int n = dis.readInt();
		for (int i = 0; i < n; i++) {
			// Each UTF key is followed directly by its method body; a duplicate key replaces the
			// earlier method.
			String methodName = dis.readUTF();
			eventMethod.put(methodName, new SMethod(dis));
		}
	}

	public static void clear() {
		pool = null; // 常量池
		classes = null; // 类
		methods = null;

		staticFields = null;

		nativeSubMethodTable = null;
		nativeMethodClassID = null;
		nativeMethodArgLen = null;
		nativeMethodReturnLen = null;
		eventMethod.clear();
	}

	static void initCode(DataInputStream dis) throws Throwable {

		/***** 常量池 *****/
		pool = new SValues(dis);

		/***** 静态字段 *****/
		int len = dis.readShort();
		staticFields = new SValues(len);

		/***** 类 *****/
		len = dis.readShort();
		classes = new SClass[len];
		for (int i = 0; i < len; i++) {
			classes[i] = new SClass(i, dis);
		}

		/***** 方法 *****/
		len = dis.readShort();
		methods = new SMethod[len];
		for (int i = 0; i < len; i++) {
			int iClass = dis.readShort();
			SClass sc = null;
			// A negative class index leaves the method without an owning class.
			if (iClass >= 0) {
				sc = classes[iClass];
			}
			methods[i] = new SMethod(i, sc, dis);
		}

		/**** 初始化本地方法table ****/
		len = dis.readShort();
		nativeSubMethodTable = new short[len][];
		nativeMethodClassID = new short[len];
		nativeMethodArgLen = new byte[len];
		nativeMethodReturnLen = new byte[len];
		// One shared empty array stands in for every entry with no sub-methods, so each table
		// entry is non-null.
		short[] es = new short[0];
		for (int i = 0; i < len; i++) {
			nativeMethodClassID[i] = dis.readShort();
			nativeMethodArgLen[i] = dis.readByte();
			nativeMethodReturnLen[i] = dis.readByte();
			int n = dis.readShort();
			if (n != 0) {
				// n counts pairs, so n = 3 gives a six-element array filled as three short pairs.
				short[] ts = new short[n << 1];
				for (int m = 0; m < ts.length; m += 2) {
					ts[m] = dis.readShort();
					ts[m + 1] = dis.readShort();
				}
				nativeSubMethodTable[i] = ts;
			} else {
				nativeSubMethodTable[i] = es;
			}
		}
	}

	/**
	 * 运行static{}结构，静态初始化， kvm初始化app使用，内部调用
	 */
	public static void clinit() {
		try {
			// Classes run in index order; the first failure stops the loop and leaves later
			// classes uninitialized, since the error is logged rather than rethrown.
			for (int i = 0; i < classes.length; i++) {
				classes[i].clinit();
			}
		} catch (Throwable ex) {
			KLogger.getLogger().printStackTrace(ex);
			KLogger.getLogger().error("静态初始化失败");
		}
	}

	static int getInt(SMethod m) throws Throwable {
		SValue s = m.call(null, 0, 0);
		return s.intValue;
	}

	static String getString(SMethod m) {
		String s = null;
		try {
			// Any error during the call or the String cast is swallowed and yields null.
			SValue s1 = m.call(null, 0, 0);
			s = (String) s1.objValue;
		} catch (Throwable e) {
		}
		return s;
	}

	static String getString(SMethod m, String param) {
		SValues v = new SValues(1);
		v.objs[0] = param;
		String s = null;
		try {
			SValue s1 = m.call(v, 0, 1);
			s = (String) s1.objValue;
		} catch (Throwable e) {
		}
		return s;
	}

	static void getVoid(SMethod m) {
		try {
			m.call(null, 0, 0);
		} catch (Throwable t) {
			KLogger.getLogger().printStackTrace(t);
		}
	}

	static int getInt(SMethod m, Object[] parameter) throws Throwable {
		// The whole caller array travels as one argument in slot 0, matching descriptors that take
		// an Object array; a null or empty array, or a method reporting no arguments, is called
		// with nothing. Arrays over 128 elements are rejected.
		if (parameter != null && parameter.length > 0 && m.getArgsCount() > 0) {
			if (parameter.length > MAX_PARAMETER)
				throw new RuntimeException("getInt parameter size>" + MAX_PARAMETER);
			SValues v = new SValues(1);
			v.objs[0] = parameter;
			SValue s = m.call(v, 0, 1);
			return s.intValue;
		} else {
			SValue s = m.call(null, 0, 0);
			return s.intValue;
		}
	}

	static Object getObject(SMethod m) throws Throwable {
		SValue s = m.call(null, 0, 0);
		return s.objValue;
	}

	static Object getObject(SMethod m, Object[] parameter) throws Throwable {
		if (parameter != null && parameter.length > 0 && m.getArgsCount() > 0) {
			if (parameter.length > MAX_PARAMETER)
				throw new RuntimeException("getObject parameter size>" + MAX_PARAMETER);
			SValues v = new SValues(1);
			v.objs[0] = parameter;
			SValue s = m.call(v, 0, 1);
			return s.objValue;
		} else {
			SValue s = m.call(null, 0, 0);
			return s.objValue;
		}
	}

	static void getVoid(SMethod m, Object[] parameter) {
		try {
			if (parameter != null && parameter.length > 0 && m.getArgsCount() > 0) {
				// This exception is caught by the catch below and only logged, so callers never
				// see it.
				if (parameter.length > MAX_PARAMETER)
					throw new RuntimeException("getVoid parameter size>" + MAX_PARAMETER);
				SValues v = new SValues(1);
				v.objs[0] = parameter;
				m.call(v, 0, 1);
			} else {
				getVoid(m);
			}
		} catch (Throwable t) {
			KLogger.getLogger().printStackTrace(t);
		}
	}

	static String getEventMethodName(SMethod m) {
		// Scans every entry and returns the text between the first and last '|' of the matching
		// key, so Functions|main|()V gives main; null if no entry matches.
		Enumeration e = eventMethod.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			SMethod sm = (SMethod) eventMethod.get(key);
			if (sm.equals(m))
				return key.substring(key.indexOf('|') + 1, key.lastIndexOf('|'));
		}
		return null;
	}
}
