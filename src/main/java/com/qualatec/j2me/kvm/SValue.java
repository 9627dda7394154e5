/*
 * Result of one method call, holding an int, a long or an object.
 */
package com.qualatec.j2me.kvm;

final class SValue {

	int intValue;
	long longValue;
	Object objValue;

	public SValue() {

	}

	public SValue(Object o) {
		objValue = o;
	}

	public SValue(int i) {
		intValue = i;
	}

	public SValue(long l) {
		longValue = l;
	}
};
