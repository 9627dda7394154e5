/*
 * Front end for a small bytecode interpreter: a caller loads a code package once through initKVM,
 * then start runs static initializers and the package's main, and the execute methods call further
 * named package functions. Every lookup goes through SPackage.eventMethod, keyed as
 * Functions|name|descriptor, trying a no-argument descriptor first and then one taking a single
 * Object array. Loaded package data lives in SPackage statics, so start and the execute methods
 * only find something after a successful initKVM, and a new initKVM clears whatever an earlier
 * load left.
 */
package com.qualatec.j2me.kvm;

import com.qualatec.j2me.resource.AnyResource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class KVM {

	private KVM() {
	}

	/**
	 * 初始化KVM解释器
	 * 
	 * @param resourceURL
	 */
	public synchronized final static void initKVM(String resourceURL) {
		// The stream comes from AnyResource under the type "code"; a null stream fails inside
		// initPackage, which then returns false and ends in a RuntimeException.
		InputStream is = AnyResource.instance.getResource(resourceURL, "code");
		initKVM(is);
	}

	/**
	 * Both streams are closed here, because initPackage is called with closeStream=false. initPackage
	 * logs its own load failures and returns false, which is thrown here as a RuntimeException.
	 */
	public synchronized final static void initKVM(InputStream is) {
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(is);
			if (!SPackage.initPackage(dis, false))
				throw new RuntimeException("code package not loaded");
		} catch (Exception ex) {
			// Every failure, including the not-loaded case just above, is rethrown as a new
			// RuntimeException that keeps only the message, not the original cause.
			throw new RuntimeException(ex.getMessage());
		} finally {
			try {
				if (dis != null)
					dis.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
	}

	private final static SMethod findVoidMethod(String method) {
		// For method "score" this looks up Functions|score|()V, then
		// Functions|score|([Ljava/lang/Object;)V; null means neither is registered.
		String m = "Functions|" + method + "|()V";
		SMethod mi = (SMethod) SPackage.eventMethod.get(m);
		if (mi == null) {
			m = "Functions|" + method + "|([Ljava/lang/Object;)V";
			mi = (SMethod) SPackage.eventMethod.get(m);
		}
		return mi;
	}

	private final static SMethod findIntMethod(String method) {
		// Same two-step lookup as findVoidMethod, with an int (I) return descriptor.
		String m = "Functions|" + method + "|()I";
		SMethod mi = (SMethod) SPackage.eventMethod.get(m);
		if (mi == null) {
			m = "Functions|" + method + "|([Ljava/lang/Object;)I";
			mi = (SMethod) SPackage.eventMethod.get(m);
		}
		return mi;
	}

	private final static SMethod findBooleanMethod(String method) {
		// Same two-step lookup, with a boolean (Z) return descriptor.
		String m = "Functions|" + method + "|()Z";
		SMethod mi = (SMethod) SPackage.eventMethod.get(m);
		if (mi == null) {
			m = "Functions|" + method + "|([Ljava/lang/Object;)Z";
			mi = (SMethod) SPackage.eventMethod.get(m);
		}
		return mi;
	}

	private final static SMethod findObjectMethod(String method) {
		// Same two-step lookup, with an Object return descriptor.
		String m = "Functions|" + method + "|()Ljava/lang/Object;";
		SMethod mi = (SMethod) SPackage.eventMethod.get(m);
		if (mi == null) {
			m = "Functions|" + method + "|([Ljava/lang/Object;)Ljava/lang/Object;";
			mi = (SMethod) SPackage.eventMethod.get(m);
		}
		return mi;
	}

	/**
	 * 启动KVM解释器
	 */
	public final static void start() {
		// Class static initializers run first, then an optional package-level <clinit>, and only
		// then main; failures inside these calls are logged by SPackage, not thrown, and only a
		// missing main raises an exception here.
		SPackage.clinit();
		SMethod cli = findVoidMethod("<clinit>");
		if (null != cli)
			SPackage.getVoid(cli);
		SMethod mainMethod = findVoidMethod("main");
		if (mainMethod == null)
			throw new RuntimeException("no define main,KVM not start.");
		SPackage.getVoid(mainMethod);
	}

	/**
	 * 执行无返回值方法
	 * 
	 * @param method
	 * @param param
	 * @return
	 */
	public final static boolean executeVoidMethod(Object method, Object[] param) {
		boolean result = false;
		// A null or empty name skips the call and returns false; true means the method was found
		// and invoked, even if it failed, because getVoid logs and swallows errors.
		if (method != null && method.toString().length() > 0) {
			SMethod mi = findVoidMethod(method.toString());
			if (mi == null)
				throw new RuntimeException("no define method:" + method);
			SPackage.getVoid(mi, param);
			result = true;
		}
		return result;
	}

	/**
	 * 执行返回整型结果的方法
	 * 
	 * @param method
	 * @param param
	 * @return
	 */
	public final static int executeIntMethod(Object method, Object[] param) {
		int result = 0;
		if (method != null && method.toString().length() > 0) {
			SMethod mi = findIntMethod(method.toString());
			if (mi == null)
				throw new RuntimeException("no define method:" + method);
			try {
				result = SPackage.getInt(mi, param);
			} catch (Throwable t) {
				// Wraps any interpreter error, keeping only its message; a null or empty name
				// yields 0 without a call.
				throw new RuntimeException(t.getMessage());
			}
		}
		return result;
	}

	/**
	 * 执行返回布尔型结果的方法
	 * 
	 * @param method
	 * @param param
	 * @return
	 */
	public final static boolean executeBooleanMethod(Object method, Object[] param) {
		boolean result = false;
		if (method != null && method.toString().length() > 0) {
			SMethod mi = findBooleanMethod(method.toString());
			if (mi == null)
				throw new RuntimeException("no define method:" + method);
			try {
				// Booleans come back as ints, and only exactly 1 counts as true, so a result of 2
				// gives false.
				result = 1 == SPackage.getInt(mi, param);
			} catch (Throwable t) {
				throw new RuntimeException(t.getMessage());
			}
		}
		return result;
	}

	/**
	 * 执行返回Object结果的方法
	 * 
	 * @param method
	 * @param param
	 * @return
	 */
	public final static Object executeObjectMethod(Object method, Object[] param) {
		Object result = null;
		// A null or empty name yields null without a call.
		if (method != null && method.toString().length() > 0) {
			SMethod mi = findObjectMethod(method.toString());
			if (mi == null)
				throw new RuntimeException("no define method:" + method);
			try {
				result = SPackage.getObject(mi, param);
			} catch (Throwable t) {
				throw new RuntimeException(t.getMessage());
			}
		}
		return result;
	}
}
