/*
 * Packs a horizontal and a vertical placement into one int of bit flags and turns them into the
 * offset of a box inside a space. The private constructor means the fixed constants are the only
 * instances, and alignX and alignY read the flags through the is* tests.
 */
package com.qualatec.j2me.ui.support;

/**
 * An alignment: bit flags for the horizontal and vertical sides.
 */
public class Alignment {

	private static final int L = 1, R = 2, HC = 4, T = 8, B = 16, VC = 32;

	public static final Alignment TOP_LEFT = new Alignment(T | L);
	public static final Alignment TOP = new Alignment(T | HC);
	public static final Alignment TOP_RIGHT = new Alignment(T | R);
	public static final Alignment LEFT = new Alignment(VC | L);
	public static final Alignment CENTER = new Alignment(VC | HC);
	public static final Alignment RIGHT = new Alignment(VC | R);
	public static final Alignment BOTTOM_LEFT = new Alignment(B | L);
	public static final Alignment BOTTOM = new Alignment(B | HC);
	public static final Alignment BOTTOM_RIGHT = new Alignment(B | R);
	public static final Alignment FILL = new Alignment(L | R | T | B);

	public final int value;

	private Alignment(int value) {
		this.value = value;
	}

	/**
	 * A side counts only when it is set alone, so FILL, with both L and R set, is neither left nor
	 * right, and its offset falls back to 0.
	 */
	public boolean isLeft() {
		return (value & (L | R)) == L;
	}

	public boolean isRight() {
		return (value & (L | R)) == R;
	}

	public boolean isTop() {
		return (value & (T | B)) == T;
	}

	public boolean isBottom() {
		return (value & (T | B)) == B;
	}

	public boolean isHorizontalCenter() {
		return (value & HC) != 0;
	}

	public boolean isVerticalCenter() {
		return (value & VC) != 0;
	}

	/** Offset of a box of the given size inside the given space. */
	public int alignX(int space, int size) {
		if (isRight()) return space - size;
		// Centring halves the spare room with integer division: space 100 and size 33 give 33. A
		// box bigger than the space gets a negative offset.
		if (isHorizontalCenter()) return (space - size) / 2;
		return 0;
	}

	public int alignY(int space, int size) {
		if (isBottom()) return space - size;
		if (isVerticalCenter()) return (space - size) / 2;
		return 0;
	}
}
