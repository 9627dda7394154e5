/*
 * Reads one class record from the package stream and runs its static initializer at most once.
 */
package com.qualatec.j2me.kvm;

import java.io.DataInputStream;

final class SClass {

	int id;
	int superClassID;
	int fieldCount;
	private SMethod cinit;
	private boolean inited;

	public SClass(int classID, DataInputStream is) throws Exception {
		this.id = classID;

		// 父类ID
		this.superClassID = is.readShort();

		// 动态字段数
		this.fieldCount = is.readShort();

		// 静态字段
		int staticFieldCount = is.readShort();
		// Static field entries are read and discarded, only to keep the stream position aligned
		// for what follows.
		for (int i = 0; i < staticFieldCount; i++) {
			is.readShort();
		}

		// 是否存在cinit
		if (is.readBoolean()) {
			// 跳过一个short值
			is.readShort();
			cinit = new SMethod(-1, this, is);
		}
	}

	public void clinit() throws Throwable {
		if (!inited) {
			// Set before the call, so a re-entrant or failing initializer is never run again.
			inited = true;
			if (cinit != null) {
				cinit.call(null, 0, 0);
			}
		}
	}

}
