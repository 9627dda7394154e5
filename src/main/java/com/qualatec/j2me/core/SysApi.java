/*
 * Provides two services: a table of Integer handles that stand for objects, and a tagged binary
 * format for nulls, numbers, strings, booleans, primitive arrays, Vectors, Hashtables and Object
 * arrays. Each value is written as a one-byte tag followed by its payload, and containers recurse
 * element by element. readFromStream must therefore see tags in exactly the order write2Stream
 * produced them. The handle table is static and shared by all callers: mallocHandle fills it,
 * getHandleObject looks objects up, and freeHandle or removeAllHandle empties it.
 */
package com.qualatec.j2me.core;

import com.qualatec.j2me.log.KLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 给引擎的功能扩展提供的系统支持API。
 */
public final class SysApi {
  private SysApi() {
  }

  /**
   * Maps an Integer handle, the object's hashCode or a number just after it (see mallocHandle), to
   * the object.
   */
  private static final Hashtable handle = new Hashtable();// <Integer,Object>

  /**
   * <p>
   * 清空Handle列表
   * </p>
   */
  public static final void removeAllHandle() {
    handle.clear();
  }

  /**
   * Get the size of handle
   */
  public static final int handleSize() {
    return handle.size();
  }

  /**
   * Returns the table's own key enumeration, not a snapshot of the keys.
   */
  public static final Enumeration enumerationHandle() {
    return handle.keys();
  }

  /**
   * 释放Handle对象
   */
  public static final void freeHandle(Integer ihandle) {
    if (ihandle != null) {
      handle.remove(ihandle);
    }
  }

  /**
   * 分配Handle对象
   */
  public static final synchronized Integer mallocHandle(Object object) {
    Integer result = null;
    if (object != null) {
      // A handle is the object's hashCode or, when another object holds that number, the next
      // number that is free or holds this object, so objects with equal hashCodes get their own.
      int key = object.hashCode();
      Object held;
      // Example: object A with hashCode 7 gets 7. Object B with hashCode 7 then finds A at 7 and
      // gets 8. Calling mallocHandle(A) again returns 7.
      while ((held = handle.get(new Integer(key))) != null && held != object) {
        key++;
      }
      result = new Integer(key);
      handle.put(result, object);
    }
    return result;
  }

  /**
   * 获取Handle对象
   */
  public static final Object getHandleObject(Integer object) {
    // A null handle, or one that was freed or never allocated, returns null.
    return object == null ? null : handle.get(object);
  }

  /**
   * 从流读出对象
   */
  public static final Object readFromStream(DataInputStream dis) throws Exception {
    // Tags 0 to 12 match the ones write2Stream writes; any other tag falls through to the
    // exception at the end.
    int tag = dis.readByte();
    Api.debug("readFromStream data type:" + tag);
    switch (tag) {
      case 0:
        return null;
      case 1:
        return new Integer(dis.readInt());
      case 2:
        return new Long(dis.readLong());
      case 3:
        return dis.readUTF();
      case 4: {
        // The length is read as a signed int and used directly as the array size.
        int len = dis.readInt();
        byte[] r = new byte[len];
        dis.readFully(r);
        return r;
      }
      case 5: {
        int len = dis.readInt();
        short[] r = new short[len];
        for (int i = 0; i < len; i++) {
          r[i] = dis.readShort();
        }
        return r;
      }
      case 6: {
        int len = dis.readInt();
        int[] r = new int[len];
        for (int i = 0; i < len; i++) {
          r[i] = dis.readInt();
        }
        return r;
      }
      case 7: {
        int len = dis.readInt();
        long[] r = new long[len];
        for (int i = 0; i < len; i++) {
          r[i] = dis.readLong();
        }
        return r;
      }
      case 8: {
        int len = dis.readInt();
        // Vector and Hashtable are created with the stored count as their initial capacity.
        Vector r = new Vector(len);
        for (int i = 0; i < len; i++) {
          r.addElement(readFromStream(dis));
        }
        return r;
      }
      case 9: {
        int len = dis.readInt();
        Hashtable r = new Hashtable(len);
        for (int i = 0; i < len; i++) {
          // Java evaluates the key argument before the value, which matches the key-then-value
          // order of write2Stream.
          r.put(readFromStream(dis), readFromStream(dis));
        }
        return r;
      }
      case 10: {
        int len = dis.readInt();
        Object[] r = new Object[len];
        for (int i = 0; i < len; i++) {
          r[i] = readFromStream(dis);
        }
        return r;
      }
      case 11: {
        return new Boolean(dis.readBoolean());
      }
      case 12: {
        int len = dis.readInt();
        boolean[] rs = new boolean[len];
        for (int i = 0; i < len; i++) {
          rs[i] = dis.readBoolean();
        }
        return rs;
      }
    }
    throw new RuntimeException("未知的数据类型:" + tag);
  }

  /**
   * 把对象序列化到流中
   */
  public static final void write2Stream(Object object, Object out) {
    DataOutputStream dos = null;
    // An existing DataOutputStream is reused, so nested calls for container elements write to the
    // same stream. A plain OutputStream is wrapped instead, and since DataOutputStream adds no
    // buffering, a ByteArrayOutputStream receives every byte without a flush.
    if (out != null && out instanceof DataOutputStream) {
      dos = (DataOutputStream) out;
    } else if (out != null && out instanceof OutputStream) {
      dos = new DataOutputStream((OutputStream) out);
    }
    try {
      // If out is neither stream type, dos stays null and the resulting NullPointerException is
      // caught and logged below. Objects of any unlisted type write no bytes at all.
      if (object == null) {
        // null
        dos.writeByte(0);
      } else if (object instanceof Integer) {
        dos.writeByte(1);
        dos.writeInt(((Integer) object).intValue());
      } else if (object instanceof Long) {
        dos.writeByte(2);
        dos.writeLong(((Long) object).longValue());
      } else if (object instanceof String) {
        dos.writeByte(3);
        dos.writeUTF((String) object);
      } else if (object instanceof byte[]) {
        dos.writeByte(4);
        byte[] data = (byte[]) object;
        dos.writeInt(data.length);
        dos.write(data);
      } else if (object instanceof short[]) {
        dos.writeByte(5);
        short[] data = (short[]) object;
        int len = data.length;
        dos.writeInt(len);
        for (int i = 0; i < len; i++) {
          dos.writeShort(data[i]);
        }
      } else if (object instanceof int[]) {
        dos.writeByte(6);
        int[] data = (int[]) object;
        int len = data.length;
        dos.writeInt(len);
        for (int i = 0; i < len; i++) {
          dos.writeInt(data[i]);
        }
      } else if (object instanceof long[]) {
        dos.writeByte(7);
        long[] data = (long[]) object;
        int len = data.length;
        dos.writeInt(len);
        for (int i = 0; i < len; i++) {
          dos.writeLong(data[i]);
        }
      } else if (object instanceof Vector) {
        dos.writeByte(8);
        Vector data = (Vector) object;
        int len = data.size();
        dos.writeInt(len);
        for (int i = 0; i < len; i++) {
          write2Stream(data.elementAt(i), dos);
        }
      } else if (object instanceof Hashtable) {
        dos.writeByte(9);
        Hashtable data = (Hashtable) object;
        int len = data.size();
        dos.writeInt(len);
        // Entries come out in enumeration order, so equal tables may produce different bytes.
        for (Enumeration e = data.keys(); e.hasMoreElements();) {
          Object key = e.nextElement();
          write2Stream(key, dos);
          write2Stream(data.get(key), dos);
        }
      } else if (object instanceof Object[]) {
        dos.writeByte(10);
        Object[] data = (Object[]) object;
        int len = data.length;
        dos.writeInt(len);
        for (int i = 0; i < len; i++) {
          write2Stream(data[i], dos);
        }
      } else if (object instanceof Boolean) {
        dos.writeByte(11);
        dos.writeBoolean(((Boolean) object).booleanValue());
      } else if (object instanceof boolean[]) {
        dos.writeByte(12);
        boolean[] os = (boolean[]) object;
        int len = os.length;
        dos.writeInt(len);
        for (int i = 0; i < len; i++) {
          dos.writeBoolean(os[i]);
        }
      }
    } catch (Exception ex) {
      // Failures, such as a string whose UTF form is too long, are logged rather than thrown, so
      // the caller cannot tell and the stream may hold a partial value.
      KLogger.getLogger().printStackTrace(ex);
    }
  }
}
