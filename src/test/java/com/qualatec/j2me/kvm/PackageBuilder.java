/*
 * Assembles a complete code.bin image in memory for tests. api(), the constant builders, clazz(),
 * function() and method() fill ordered maps and lists, and build() writes them out section by
 * section in one fixed order: API bindings, event functions, constant pool, static count, classes,
 * methods, native table. Code collects one method body's bytes and catch triples, and method()
 * wraps them in a header with slot counts. API ids live in a static map shared by every builder in
 * the run, so a name bound once keeps its id across packages. call() builds, loads and runs a
 * throwaway package for a single host call.
 */
package com.qualatec.j2me.kvm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: assembles a code.bin in memory (API table, event functions, constant pool, statics,
 * classes, methods, native table) so tests run scripts through KVM and ApiInvoker as the app does.
 *
 * <pre>
 * PackageBuilder p = new PackageBuilder();
 * int fwd = p.api("com_qualatec_j2me_ui_core_UiApi_forward_String_V");   // ids never 0; the shipped code.bin's keep theirs
 * p.function("main", "()V", 0, 1, p.code().ldc(p.str("home")).invokestatic(fwd).op(PackageBuilder.RETURN));
 * p.load();         // KVM.initKVM(stream of build())
 * KVM.start();      // or KVM.executeVoidMethod("main", null)
 * </pre>
 * Event functions are keyed "Functions|name|descriptor"; argument slots come from the descriptor.
 * Host calls are operand id+10000; script methods (method()) are called by their index.
 * call(apiName, args...) runs a single host call through the interpreter in one line.
 */
public final class PackageBuilder {
	/**
	 * Opcode values for the instructions tests emit by name; any other opcode is passed to op() as
	 * a plain number.
	 */
	public static final int NOP = 0, ACONST_NULL = 1, ICONST_0 = 3, ICONST_1 = 4, ICONST_2 = 5, LCONST_0 = 9, LCONST_1 = 10,
			ILOAD_0 = 26, ALOAD_0 = 42, ALOAD_1 = 43, ISTORE_0 = 59, ASTORE_0 = 75, ASTORE_1 = 76, POP = 87, POP2 = 88, DUP = 89,
			IADD = 96, I2L = 133, L2I = 136, I2B = 145, I2C = 146, I2S = 147, IRETURN = 172, LRETURN = 173, ARETURN = 176,
			RETURN = 177, ARRAYLENGTH = 190, ATHROW = 191, MONITORENTER = 194, MONITOREXIT = 195;

	/** Ids are kept per name for the whole run: ApiInvoker keeps old bindings, so a name never changes id. */
	private static final Map<String, Integer> IDS = new LinkedHashMap<String, Integer>();
	static {
		// the shipped assets/code/code.bin binds these two; every package keeps their ids
		IDS.put("com_qualatec_j2me_ui_core_UiApi_forward_String_V", 1);
		IDS.put("com_qualatec_j2me_ui_core_UiApi_loadCss_String_V", 2);
	}
	/**
	 * Host names bound by this package, in binding order; build() writes them in this order with
	 * their ids.
	 */
	private final Map<String, Integer> apis = new LinkedHashMap<String, Integer>();
	/**
	 * Event functions by their "Functions|name|descriptor" key; a second function() with the same
	 * name and descriptor replaces the first.
	 */
	private final Map<String, byte[]> events = new LinkedHashMap<String, byte[]>();
	/**
	 * Entries are String or Integer, and an index is a position in this list; a long takes two
	 * consecutive Integer entries.
	 */
	private final List<Object> pool = new ArrayList<Object>();
	private final List<byte[]> classes = new ArrayList<byte[]>();
	private final List<byte[]> methods = new ArrayList<byte[]>();
	/**
	 * Written as a two-byte count; it stays zero unless statics() is called.
	 */
	private int statics;

	/** Binds a host method name (ApiInvoker field name) to its id (never 0; a name keeps its id). */
	public int api(String name) {
		// The lock matters because IDS is static and shared by every builder, including the ones
		// call() makes.
		synchronized (IDS) {
			Integer id = IDS.get(name);
			if (id == null) {
				// Entries are never removed, so a new id follows the highest so far: with the two
				// preset names, the first new name gets 3. This is why no id is ever 0.
				id = IDS.size() + 1;
				IDS.put(name, id);
			}
			// The binding is recorded even for a preset name, so exactly the names bound on this
			// builder appear in its API table.
			apis.put(name, id);
			return id;
		}
	}

	/** Constant-pool index of a String constant (for ldc). */
	public int str(String s) {
		pool.add(s);
		return pool.size() - 1;
	}

	/** Constant-pool index of an int constant (for ldc). */
	public int integer(int v) {
		pool.add(v);
		return pool.size() - 1;
	}

	/** Constant-pool index of a long constant (two int entries, low word first; for ldc2_w). */
	public int longConst(long v) {
		// Low word first: longConst(20) appends 20 then 0 and returns the index of the 20.
		pool.add((int) v);
		pool.add((int) (v >> 32));
		return pool.size() - 2;
	}

	/** Number of global static slots (getstatic/putstatic operands; +10000 for a long). */
	public PackageBuilder statics(int n) {
		statics = n;
		return this;
	}

	/** Adds a script class with that many instance field slots; returns its class id (for new). */
	public int clazz(int fieldSlots) {
		// Seven bytes: two zero bytes, the field-slot count as a big-endian two-byte value, then
		// three zero bytes. Counts above 65535 lose their high bits.
		classes.add(new byte[] { 0, 0, (byte) (fieldSlots >> 8), (byte) fieldSlots, 0, 0, 0 });
		return classes.size() - 1;
	}

	/** An event function "Functions|name|descriptor", e.g. ("main", "()V") or ("f", "([Ljava/lang/Object;)I"). */
	public PackageBuilder function(String name, String descriptor, int maxLocals, int maxStack, Code code) {
		// Argument and return slot counts come from the descriptor: "([Ljava/lang/Object;)V" gives
		// 1 and 0.
		events.put("Functions|" + name + "|" + descriptor,
				method(maxLocals, maxStack, argSlots(descriptor), retSlots(descriptor), code));
		return this;
	}

	/** A script method (classIndex -1 for none), callable by invokestatic/invokevirtual &lt;index&gt;; returns the index. */
	public int method(int classIndex, String descriptor, int maxLocals, int maxStack, Code code) {
		// A method bound to a class gets one extra argument slot for the receiver. classIndex -1
		// adds no slot and is written below as the bytes 0xFF 0xFF.
		byte[] m = method(maxLocals, maxStack, argSlots(descriptor) + (classIndex >= 0 ? 1 : 0), retSlots(descriptor), code);
		byte[] r = new byte[m.length + 2];
		r[0] = (byte) (classIndex >> 8);
		r[1] = (byte) classIndex;
		System.arraycopy(m, 0, r, 2, m.length);
		methods.add(r);
		return methods.size() - 1;
	}

	public Code code() {
		return new Code();
	}

	public byte[] build() {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(bo);
			// Each section starts with its count: four-byte ints for the API and event tables,
			// two-byte shorts for all the rest.
			o.writeInt(apis.size());
			for (Map.Entry<String, Integer> e : apis.entrySet()) {
				o.writeUTF(e.getKey());
				o.writeInt(e.getValue());
			}
			o.writeInt(events.size());
			for (Map.Entry<String, byte[]> e : events.entrySet()) {
				o.writeUTF(e.getKey());
				// The event body is the header-plus-code block from method(), with no length
				// prefix of its own.
				o.write(e.getValue());
			}
			o.writeShort(pool.size());
			for (Object c : pool) {
				// Each entry is tagged: true before a UTF string, false before a four-byte int.
				o.writeBoolean(c instanceof String);
				if (c instanceof String)
					o.writeUTF((String) c);
				else
					o.writeInt((Integer) c);
			}
			o.writeShort(statics);
			o.writeShort(classes.size());
			for (byte[] c : classes)
				o.write(c);
			o.writeShort(methods.size());
			for (byte[] m : methods)
				o.write(m);
			// native table, indexed by API id: class 0, 1 arg slot (the receiver), 1 return slot, no overrides
			int n = 1;
			// The table must reach the highest bound id, so it has max(id)+1 entries and at least
			// one. Ids 1, 2 and 5 give 6 entries, ids without a binding included.
			for (int id : apis.values())
				n = Math.max(n, id + 1);
			o.writeShort(n);
			for (int i = 0; i < n; i++)
				o.write(new byte[] { 0, 0, 1, 1, 0, 0 });
			return bo.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Loads the package into the interpreter, as Main does with /code/code.bin. */
	public void load() {
		// Nothing is cached: each load() rebuilds the image, so a builder can still be changed
		// between loads.
		KVM.initKVM(new ByteArrayInputStream(build()));
	}

	/**
	 * Runs one static host call as a script does and returns its result (int/char results as
	 * Integer/Character, booleans as Boolean, longs as Long, void as null). Integer, Character,
	 * Boolean and Long arguments are pushed as constants, other arguments (and ref(x)) are loaded
	 * from the script's Object[] parameter; pass a single array as (Object) array. Example: call("com_qualatec_j2me_core_Api_getUID_String").
	 */
	public static Object call(String api, Object... args) {
		PackageBuilder p = new PackageBuilder();
		Code c = p.code();
		// The array is cloned so that unwrapping Ref values below never writes into the caller's
		// array.
		args = args.clone();
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			// The type tests below still look at the original a. A ref(7) is therefore not an
			// Integer here and falls through to the array load, where args[i] now holds the bare
			// 7.
			if (a instanceof Ref)
				args[i] = ((Ref) a).value;
			// Integer, Character, Boolean and Long values are pushed as constants. Every other
			// value is read at run time as args[i] from the function's Object[] parameter, so the
			// very object reaches the host.
			if (a instanceof Integer)
				c.ldc(p.integer((Integer) a));
			else if (a instanceof Character)
				c.ldc(p.integer((Character) a));
			else if (a instanceof Boolean)
				c.op((Boolean) a ? ICONST_1 : ICONST_0);
			else if (a instanceof Long)
				c.ldc2(p.longConst((Long) a));
			else
				c.op(ALOAD_0).iconst(i).op(50); // aaload
		}
		c.invokestatic(p.api(api));
		// The return code is the text after the last underscore. "getUID_String" gives "String",
		// whose value is returned as it is; V, J, I, Z and C are handled below.
		String ret = api.substring(api.lastIndexOf('_') + 1);
		// A void call pushes null. A J or I/Z/C result is stored in a local, a host Long or
		// Integer is constructed on a newHost() placeholder, and the value is reloaded as the
		// constructor argument. Either way one reference is left for ARETURN.
		if (ret.equals("V"))
			c.op(ACONST_NULL);
		else if (ret.equals("J"))
			c.op(55, 1).newHost().op(22, 1).invokespecial(p.api("java_lang_Long_init__J_V"));
		else if (ret.equals("I") || ret.equals("Z") || ret.equals("C"))
			c.istore(1).newHost().iload(1).invokespecial(p.api("java_lang_Integer_init__I_V"));
		c.op(ARETURN);
		// Slot 0 holds the Object[], and slots 1 and 2 hold the saved result (two slots for a
		// long). Each argument pushes at most two slots, and 4 more cover the boxing, so two
		// arguments give a max stack of 8.
		p.function("f", "([Ljava/lang/Object;)Ljava/lang/Object;", 3, 2 * args.length + 4, c);
		p.load();
		// With no arguments, null is passed instead of an empty array.
		Object r = KVM.executeObjectMethod("f", args.length == 0 ? null : args);
		// Z and C results come back as the Integer boxed above. Here they are turned into a
		// Boolean (non-zero is true) or a Character.
		if (ret.equals("Z"))
			return ((Integer) r).intValue() != 0;
		if (ret.equals("C"))
			return (char) ((Integer) r).intValue();
		return r;
	}

	/** Passes an Integer (or other boxed value) to call() as an object rather than a constant. */
	public static Object ref(Object value) {
		// The value is wrapped in a private type so that call() can tell it from a plain boxed
		// constant.
		Ref r = new Ref();
		r.value = value;
		return r;
	}

	private static final class Ref {
		Object value;
	}

	/**
	 * Header layout: max locals and max stack as shorts, argument and return slot counts as bytes,
	 * and the code length as an int. Then come the code, the catch table and a zero override
	 * count.
	 */
	private static byte[] method(int maxLocals, int maxStack, int args, int ret, Code code) {
		byte[] c = code.bytes();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		try {
			o.writeShort(maxLocals);
			o.writeShort(maxStack);
			o.writeByte(args);
			o.writeByte(ret);
			o.writeInt(c.length);
			o.write(c);
			// Each catch entry is the three shorts from handler() plus a zero type short, so the
			// count is the number of triples.
			o.writeByte(code.catches.size() / 3);
			for (int i = 0; i < code.catches.size(); i++) {
				o.writeShort(code.catches.get(i));
				if (i % 3 == 2)
					o.writeShort(0); // catch type: ignored, every entry catches everything
			}
			o.writeByte(0); // no overrides
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return bo.toByteArray();
	}

	private static int argSlots(String d) {
		int n = 0;
		// Walks the descriptor up to ')'. A J counts two slots and every other type one. An array
		// counts one whatever its element type, because c keeps the '[' seen first. Example:
		// "(J[Ljava/lang/String;I)V" gives 2 + 1 + 1 = 4.
		for (int i = 1; d.charAt(i) != ')'; i++) {
			char c = d.charAt(i);
			if (c == 'L') {
				// For an object type the index jumps to its ';', so the letters of the class name
				// are not counted as types.
				i = d.indexOf(';', i);
			} else if (c == '[') {
				while (d.charAt(i + 1) == '[')
					i++;
				// Skips any further '[' and then a class name, leaving i on the array type's last
				// character.
				if (d.charAt(++i) == 'L')
					i = d.indexOf(';', i);
			}
			n += (c == 'J') ? 2 : 1;
		}
		return n;
	}

	private static int retSlots(String d) {
		// Reads the one character after ')': V gives 0 slots, J gives 2, and any other type,
		// arrays and objects included, gives 1.
		char c = d.charAt(d.indexOf(')') + 1);
		return c == 'V' ? 0 : c == 'J' ? 2 : 1;
	}

	/** Bytecode assembler: JVM opcodes, host calls by API id, branches by relative offset. */
	public static final class Code {
		/**
		 * Code bytes in emission order; pc() is its size, so offsets count from the method's first
		 * byte.
		 */
		private final ByteArrayOutputStream b = new ByteArrayOutputStream();
		/**
		 * A flat list of start, end and handler offsets, three per entry.
		 */
		private final List<Integer> catches = new ArrayList<Integer>();

		/** Raw opcodes / bytes. */
		public Code op(int... ops) {
			// ByteArrayOutputStream.write keeps only the low 8 bits, so each int becomes one byte.
			for (int o : ops)
				b.write(o);
			return this;
		}

		public Code u2(int v) {
			// Big-endian two bytes: u2(10001) writes 0x27 0x11.
			return op(v >> 8, v);
		}

		public Code u4(int v) {
			return op(v >> 24, v >> 16, v >> 8, v);
		}

		/** Current offset (for branch targets). */
		public int pc() {
			return b.size();
		}

		public Code iconst(int v) {
			// Values -1 to 5 use the one-byte opcodes 3 + v, that is 2 to 8. Anything else takes a
			// two-byte operand, so values outside the short range lose their high bits.
			return v >= -1 && v <= 5 ? op(3 + v) : op(17).u2(v); // sipush
		}

		public Code ldc(int poolIndex) {
			// The index is written as one byte, so it must be below 256.
			return op(18, poolIndex);
		}

		public Code ldc2(int poolIndex) {
			// Takes the index of the low word that longConst() returns.
			return op(20).u2(poolIndex);
		}

		public Code aload(int i) {
			return op(25, i);
		}

		public Code astore(int i) {
			return op(58, i);
		}

		public Code iload(int i) {
			return op(21, i);
		}

		public Code istore(int i) {
			return op(54, i);
		}

		public Code invokestatic(int apiId) {
			// Host calls are told apart from script methods by the 10000 offset: id 1 becomes
			// operand 10001.
			return op(184).u2(apiId + 10000);
		}

		public Code invokevirtual(int apiId) {
			return op(182).u2(apiId + 10000);
		}

		/** Constructor call on a placeholder from newHost(). */
		public Code invokespecial(int apiId) {
			return op(183).u2(apiId + 10000);
		}

		/** Calls script method index (see method()). */
		public Code call(int methodIndex) {
			// No offset is added here: the operand is the index method() returned.
			return op(184).u2(methodIndex);
		}

		/** new &lt;host class&gt; placeholder followed by dup, as javac emits before a constructor call. */
		public Code newHost() {
			return op(187).u2(10000).op(DUP);
		}

		/** Branch opcode with offset relative to this opcode. */
		public Code branch(int opcode, int offset) {
			// For a backward branch, take the offset as the target minus pc() before calling this.
			// A loop start at 4 with the branch at 12 gives -8, written as 0xFF 0xF8.
			return op(opcode).u2(offset);
		}

		/** Catch-all entry for start &lt;= pc &lt; end jumping to handler (the exception is left on the stack). */
		public Code handler(int start, int end, int handler) {
			// Offsets are stored as given and are not checked against the code size.
			catches.add(start);
			catches.add(end);
			catches.add(handler);
			return this;
		}

		public byte[] bytes() {
			return b.toByteArray();
		}
	}
}
