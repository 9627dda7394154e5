/*
 * Builds small bytecode functions with PackageBuilder, loads them into KVM, runs one and checks
 * what it returns. runLong parks a long result in locals and boxes it through the bridge to new
 * Long, so it comes back as an Object; runInt appends ireturn. The cases cover long arrays and
 * fields, narrowing casts, lcmp, wide jumps and subroutines, monitor opcodes, wide local indices,
 * instanceof, long values through the java.lang bridge, and SysUtils helpers called by name.
 */
package com.qualatec.j2me.kvm;

import static com.qualatec.j2me.kvm.PackageBuilder.*;
import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opcodes and host-bridge branches that carry longs, wide indices, jumps and subroutines, plus the java.lang/java.util and SysUtils bridge. */
@RunWith(RobolectricTestRunner.class)
public class InterpreterTest {
	/**
	 * Both words are non-zero and bit 31 of the low word is set, so a long split or joined wrongly
	 * will not compare equal.
	 */
	static final long L = 0x1234567880000001L;

	/** Runs code returning a long on the stack; the result is boxed through new Long(long). */
	static long runLong(PackageBuilder p, PackageBuilder.Code c) {
		// The long is parked in locals 1 and 2 so the new Long reference can sit below it on the
		// stack, since invokespecial wants the object before the argument.
		c.op(63 + 1).newHost().op(30 + 1).invokespecial(p.api("java_lang_Long_init__J_V")).op(ARETURN); // lstore_1, lload_1
		p.function("f", "()Ljava/lang/Object;", 4, 8, c);
		p.load();
		return (Long) KVM.executeObjectMethod("f", null);
	}

	static int runInt(PackageBuilder p, PackageBuilder.Code c) {
		p.function("i", "()I", 4, 8, c.op(IRETURN));
		p.load();
		return KVM.executeIntMethod("i", null);
	}

	@Test
	public void longArrayElementKeepsBothWords() {
		// newarray type 11 is T_LONG. The long is stored into element 0 and read back, so both of
		// its words must survive the array.
		PackageBuilder p = new PackageBuilder();
		// long[] a = new long[1]; a[0] = L; return a[0];  (188 newarray, 80 lastore, 47 laload)
		assertEquals(L, runLong(p, p.code().op(ICONST_1).op(188, 11).op(DUP).op(ICONST_0).ldc2(p.longConst(L)).op(80)
				.op(ICONST_0).op(47)));
	}

	@Test
	public void longInstanceFieldKeepsHighWord() {
		PackageBuilder p = new PackageBuilder();
		// Field ref 10000 is used by both putfield and getfield on the new object, and the high
		// word 0x12345678 must come back with the low one.
		int cls = p.clazz(2);
		assertEquals(L, runLong(p, p.code().op(187).u2(cls).op(DUP).ldc2(p.longConst(L)).op(181).u2(10000) // putfield long
				.op(180).u2(10000))); // getfield long
	}

	@Test
	public void narrowingSignExtends() {
		PackageBuilder p = new PackageBuilder();
		// i2b keeps 0xC8 from 200 and sign-extends it to -56. From 0x18000, i2s keeps 0x8000 and
		// sign-extends it to -32768, while i2c zero-extends it to 32768.
		assertEquals(-56, runInt(p, p.code().iconst(200).op(I2B)));
		assertEquals(-32768, runInt(p, p.code().ldc(p.integer(0x18000)).op(I2S)));
		assertEquals(0x8000, runInt(p, p.code().ldc(p.integer(0x18000)).op(I2C)));
	}

	@Test
	public void lcmpComparesWithoutOverflow() {
		PackageBuilder p = new PackageBuilder();
		// lcmp (148) of 5 against Long.MIN_VALUE must give 1; working it out as 5 - MIN_VALUE
		// would overflow to a negative number.
		assertEquals(1, runInt(p, p.code().ldc2(p.longConst(5)).ldc2(p.longConst(Long.MIN_VALUE)).op(148)));
	}

	@Test
	public void wideJumpsAndSubroutinesLandOnTargets() {
		PackageBuilder p = new PackageBuilder();
		// 0 goto_w +7 | 5 iconst_0 | 6 ireturn | 7 iconst_1
		assertEquals(1, runInt(p, p.code().op(200).u4(7).op(ICONST_0, IRETURN, ICONST_1)));
		// 0 nop | 1 jsr +7 | 4 iload_2 | 5 ireturn | 6 iconst_0 | 7 ireturn | 8 istore_1 | 9 bipush 42 | 11 istore_2 | 12 ret 1
		int[] sub = { 59 + 1, 16, 42, 59 + 2, 169, 1 };
		// jsr at offset 1 branches +7 to offset 8, and the return address it pushes is 4, the
		// iload_2 after the 3-byte jsr.
		assertEquals(42, runInt(p, p.code().op(NOP).branch(168, 7).op(ILOAD_0 + 2, IRETURN, ICONST_0, IRETURN).op(sub)));
		// 0 jsr_w +8 | 5 iload_2 | 6 ireturn | 7 nop | 8 istore_1 ...
		assertEquals(42, runInt(p, p.code().op(201).u4(8).op(ILOAD_0 + 2, IRETURN, NOP).op(sub)));
	}

	@Test
	public void monitorOpcodesPopTheirObject() {
		PackageBuilder p = new PackageBuilder();
		int s = p.str("lock");
		// monitorenter and monitorexit must each pop their reference, leaving only the 1 pushed
		// first for ireturn.
		assertEquals(1, runInt(p, p.code().op(ICONST_1).ldc(s).op(MONITORENTER).ldc(s).op(MONITOREXIT)));
	}

	@Test
	public void wideAndHighLocalIndicesReachTheirSlots() {
		PackageBuilder p = new PackageBuilder();
		// x300 = 300; x300 += 1000; x298..299 = 1L; x200 = 7; return x300 + (int) x298 + x200  (196 wide, 132 iinc)
		p.function("i", "()I", 301, 4, p.code().iconst(300).op(196, 54).u2(300).op(196, 132).u2(300).u2(1000)
				.op(LCONST_1).op(196, 55).u2(298).iconst(7).istore(200).op(196, 21).u2(300).op(196, 22).u2(298)
				.op(L2I, IADD).iload(200).op(IADD, IRETURN));
		p.load();
		// 300 + 1000 = 1300, plus (int) 1L = 1, plus 7 = 1308. The wide forms give two-byte
		// indices for 300 and 298, and index 200 fits the one-byte istore.
		assertEquals(1308, KVM.executeIntMethod("i", null));
	}

	@Test
	public void instanceofPushesAnIntResult() {
		PackageBuilder p = new PackageBuilder();
		// null instanceof anything pushes the int 0, ready for ireturn; the string constant
		// matches type 10000 and gives 1.
		assertEquals(0, runInt(p, p.code().op(ICONST_1, POP, ACONST_NULL).op(193).u2(10000)));
		p = new PackageBuilder();
		assertEquals(1, runInt(p, p.code().ldc(p.str("s")).op(193).u2(10000)));
	}

	@Test
	public void longArgumentsWithLowBit31KeepTheirValue() {
		PackageBuilder p = new PackageBuilder();
		// 0x80000000 has bit 31 of its low word set; read as an int it would be -2147483648.
		long v = 0x80000000L;
		p.function("f", "()Ljava/lang/Object;", 1, 6, p.code().newHost().invokespecial(p.api("java_lang_StringBuffer_init__V"))
				.ldc2(p.longConst(v)).invokevirtual(p.api("java_lang_StringBuffer_append_J_StringBuffer"))
				.op(ICONST_0).ldc2(p.longConst(-v)).invokevirtual(p.api("java_lang_StringBuffer_insert_IJ_StringBuffer"))
				.ldc2(p.longConst(v)).invokestatic(p.api("java_lang_Long_toString_J_String"))
				.invokevirtual(p.api("java_lang_StringBuffer_append_String_StringBuffer"))
				.invokevirtual(p.api("java_lang_StringBuffer_toString_String")).op(ARETURN));
		p.load();
		// append gives "2147483648", insert at 0 puts "-2147483648" in front, and Long.toString
		// adds "2147483648" again, so wrong sign handling would show in any of the three parts.
		assertEquals("-214748364821474836482147483648", KVM.executeObjectMethod("f", null));
	}

	@Test
	public void longResultsLandInTheirSlots() {
		PackageBuilder p = new PackageBuilder();
		// longValue returns a two-word long, which runLong then stores into locals 1 and 2.
		assertEquals(L, runLong(p, p.code().newHost().ldc2(p.longConst(L)).invokespecial(p.api("java_lang_Long_init__J_V"))
				.invokevirtual(p.api("java_lang_Long_longValue_J"))));
		p = new PackageBuilder();
		// parseLong("ff", 16) is 255.
		assertEquals(255, runLong(p, p.code().ldc(p.str("ff")).iconst(16).invokestatic(p.api("java_lang_Long_parseLong_StringI_J"))));
		p = new PackageBuilder();
		// Random seeded with L must give the same first nextLong as the host's Random, so the
		// bridge has to pass the full 64-bit seed.
		assertEquals(new Random(L).nextLong(), runLong(p, p.code().newHost().ldc2(p.longConst(L))
				.invokespecial(p.api("java_util_Random_init__J_V")).invokevirtual(p.api("java_util_Random_nextLong_J"))));
	}

	@Test
	public void javaBridgeAndSysUtils() {
		// Each SysUtils bridge name is this prefix followed by the method and its type signature.
		String S = "com_qualatec_j2me_core_SysUtils_";
		PackageBuilder p = new PackageBuilder();
		// Hashtable h = SysUtils.createHashtable(keys, values); return ((String) h.get("k")).toUpperCase().concat(...)
		p.function("f", "([Ljava/lang/Object;)Ljava/lang/Object;", 1, 6, p.code()
				.op(ALOAD_0).op(ICONST_0).op(50).op(ALOAD_0).op(ICONST_1).op(50)
				.invokestatic(p.api(S + "createHashtable_AObjectAObject_Hashtable"))
				.ldc(p.str("k")).invokevirtual(p.api("java_util_Hashtable_get_Object_Object"))
				.invokevirtual(p.api("java_lang_String_toUpperCase_String"))
				.iconst(12).invokestatic(p.api("java_lang_Integer_toString_I_String"))
				.invokevirtual(p.api("java_lang_String_concat_String_String")).op(ARETURN));
		p.load();
		// Argument 0 holds two arrays, and aaload (50) picks the keys at index 0 and the values at
		// index 1. The map gives "ab" for "k", which is upper-cased to "AB" and joined with
		// Integer.toString(12).
		assertEquals("AB12", KVM.executeObjectMethod("f", new Object[] { new Object[] { "k" }, new Object[] { "ab" } }));
		// digit of 'f' in radix 16 is 15; the other helpers give the results of their java.lang
		// and java.util counterparts.
		assertEquals(15, call(S + "digit_CI_I", 'f', 16));
		assertEquals('Q', call(S + "toUpperCase_C_C", 'q'));
		assertEquals(true, call(S + "isDigit_C_Z", '7'));
		assertEquals(2, call(S + "min_II_I", 2, 3));
		assertEquals(new java.util.Vector<>(java.util.Arrays.asList("a")), call(S + "createVector_AObject_Vector", (Object) new Object[] { "a" }));
		assertEquals("m", ((Exception) call(S + "createException_String_Exception", "m")).getMessage());
		assertEquals(Hashtable.class.getName(), call(S + "getStringName_Object_String", new Hashtable<>()));
	}
}
