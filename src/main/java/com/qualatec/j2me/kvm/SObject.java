/*
 * Interpreted object: a class reference plus its field slots, compared by identity.
 */
package com.qualatec.j2me.kvm;

final class SObject {

	/**
	 * 类信息
	 */
	SClass sclass;

	/**
	 * 字段值
	 */
	SValues fields;

	public SObject(SClass s) {
		sclass = s;
		fields = new SValues(s.fieldCount);
	}

	public String toString() {
		return "class:" + sclass.id + ";hashcode:" + hashCode();
	}

	/**
	 * 两个对象引用的是同一个内存的对象才相等。
	 */
	public boolean equals(Object obj) {
		return this == obj;
	}

	public int hashCode() {
		return 0;
	}

	public SObject(String s) {
		// Requires SPackage.classes to be loaded; the string's characters go in object slot 0 and
		// their count in int slot 2 of an instance of class index 9.
		this(SPackage.classes[9]);
		char[] cs = s.toCharArray();
		fields.ints[2] = cs.length;
		fields.objs[0] = cs;
	}

}
