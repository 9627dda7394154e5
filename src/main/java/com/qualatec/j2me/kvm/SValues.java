/*
 * Pairs an int array and an object array by slot, serving as constant pool, field storage and
 * argument or operand storage. The stack methods take top as the first free slot and return the
 * new top; a long uses two int slots, low word below high.
 */
package com.qualatec.j2me.kvm;

import java.io.DataInputStream;

final class SValues {

	final int[] ints;

	final Object[] objs;

	public void str2SObject() {
		int i = objs.length;
		// Requires SPackage.classes to be loaded, since each String becomes an SObject.
		while (--i >= 0) {
			if (objs[i] instanceof String) {
				String s = (String) objs[i];
				objs[i] = new SObject(s);
			}
		}
	}

	SValues(DataInputStream dis) throws Exception {
		int len = dis.readShort();
		ints = new int[len];
		objs = new Object[len];
		for (int i = 0; i < len; i++) {
			// Per entry a flag picks a UTF string in objs or an int in ints; the other array keeps
			// 0 or null at that index.
			if (dis.readBoolean()) {
				objs[i] = dis.readUTF();
			} else {
				ints[i] = dis.readInt();
			}
		}
	}

	SValues(int size) {
		ints = new int[size];
		objs = new Object[size];
	}

	void copy(int index, SValues from, int fromIndex) {
		ints[index] = from.ints[fromIndex];
		objs[index] = from.objs[fromIndex];
	}

	void copyLong(int index, SValues from, int fromIndex) {
		ints[index] = from.ints[fromIndex];
		ints[index + 1] = from.ints[fromIndex + 1];
	}

	void replace(Object from, Object to) {
		int i = objs.length;
		while (--i >= 0) {
			// Matches by identity, not equals.
			if (objs[i] == from) {
				objs[i] = to;
			}
		}
	}

	void copyTo(int index, SValues to, int toIndex, int len) {
		for (int i = 0; i < len; i++) {
			to.ints[toIndex] = ints[index];
			to.objs[toIndex] = objs[index];
			index++;
			toIndex++;
		}
	}

	int dup(int top) {
		ints[top] = ints[top - 1];
		objs[top] = objs[top - 1];
		return top + 1;
	}

	int dup_x1(int top) {
		// With [a, b] at top 2 the result is [b, a, b] and top 3.
		ints[top] = ints[top - 1];
		objs[top] = objs[top - 1];

		ints[top - 1] = ints[top - 2];
		objs[top - 1] = objs[top - 2];

		ints[top - 2] = ints[top];
		objs[top - 2] = objs[top];

		return top + 1;
	}

	int dup_x2(int top) {

		// [a, b, c] becomes [c, a, b, c].
		ints[top] = ints[top - 1];
		ints[top - 1] = ints[top - 2];
		ints[top - 2] = ints[top - 3];
		ints[top - 3] = ints[top];

		objs[top] = objs[top - 1];
		objs[top - 1] = objs[top - 2];
		objs[top - 2] = objs[top - 3];
		objs[top - 3] = objs[top];

		return top + 1;
	}

	int dup2(int top) {
		// Writes up to top + 1, so the arrays need two free slots; [a, b] becomes [a, b, a, b].
		ints[top] = ints[top - 2];
		ints[top + 1] = ints[top - 1];

		objs[top] = objs[top - 2];
		objs[top + 1] = objs[top - 1];

		return top + 2;
	}

	int dup2_x1(int top) {
		// [a, b, c] becomes [b, c, a, b, c].
		ints[top + 1] = ints[top - 1];
		ints[top] = ints[top - 2];
		ints[top - 1] = ints[top - 3];
		ints[top - 2] = ints[top + 1];
		ints[top - 3] = ints[top];

		objs[top + 1] = objs[top - 1];
		objs[top] = objs[top - 2];
		objs[top - 1] = objs[top - 3];
		objs[top - 2] = objs[top + 1];
		objs[top - 3] = objs[top];

		return top + 2;
	}

	int dup2_x2(int top) {

		// [a, b, c, d] becomes [c, d, a, b, c, d].
		ints[top + 1] = ints[top - 1];
		ints[top] = ints[top - 2];
		ints[top - 1] = ints[top - 3];
		ints[top - 2] = ints[top - 4];
		ints[top - 3] = ints[top + 1];
		ints[top - 4] = ints[top];

		objs[top + 1] = objs[top - 1];
		objs[top] = objs[top - 2];
		objs[top - 1] = objs[top - 3];
		objs[top - 2] = objs[top - 4];
		objs[top - 3] = objs[top + 1];
		objs[top - 4] = objs[top];

		return top + 2;
	}

	void swap(int top) {

		int tmp = ints[top - 1];
		ints[top - 1] = ints[top - 2];
		ints[top - 2] = tmp;

		Object otmp = objs[top - 1];
		objs[top - 1] = objs[top - 2];
		objs[top - 2] = otmp;

	}

	long getLong(int top) {
		long l = ints[top - 1];
		l <<= 32;
		// The mask stops the low word's sign from spreading: low -1 and high 0 give 4294967295,
		// not -1.
		l |= ints[top - 2] & 0xFFFFFFFFL;
		return l;
	}

	void setLong(int top, long value) {
		ints[top - 2] = (int) value;
		ints[top - 1] = (int) (value >> 32);
	}

	public String getString(int id) {
		return (String) objs[id];
	}

}
