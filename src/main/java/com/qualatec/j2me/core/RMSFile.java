/*
 * Keeps a simple file system in one record store named by Api.getUID(). Record HEAD_RECORD_ID
 * holds a serialized Hashtable mapping each uid to the id of the record holding its data. open
 * loads that table into memory, read, save and delete work on it and on the store, and close
 * writes it back to the head record. Changes to the uid mapping reach storage only when close
 * succeeds. While the system is not open, read returns null and save and delete return false.
 */
package com.qualatec.j2me.core;

import com.qualatec.j2me.core.RMS.InvalidRecordIDException;
import com.qualatec.j2me.core.RMS.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * RMSFile类用记录存储保存按uid索引的数据。
 *
 */

public final class RMSFile {

  private static final String RMS_NAME = Api.getUID();
  /**
   * The head record; data records use the ids that addRecord hands out for new uids.
   */
  private final static int HEAD_RECORD_ID = 1;
  private static Hashtable fileTable = null;
  private static RecordStore recordStore = null;

  private RMSFile() {
  }

  /**
   * 判断文件系统是否已经打开，如记录存储没有打开、则不可用
   */
  private final static boolean isOpen() {
    return recordStore != null && fileTable != null;
  }

  /**
   * 打开文件系统。
   */
  public final synchronized static void open() {
    try {
      recordStore = RecordStore.openRecordStore(RMS_NAME, true);
      byte[] bytes = null;
      try {
        bytes = recordStore.getRecord(HEAD_RECORD_ID);
      } catch (InvalidRecordIDException e) {
        // A store without a head gets an empty one here. bytes stays null, so an empty table is
        // built and written into it below.
        recordStore.addRecord(new byte[0], 0, 0);
      }
      if (bytes != null) {
        DataInputStream dis = null;
        try {
          dis = new DataInputStream(new ByteArrayInputStream(bytes));
          /**
           * 反系列化
           */
          fileTable = (Hashtable) SysApi.readFromStream(dis);
        } catch (Throwable t) {
        } finally {
          if (dis != null)
            try {
              dis.close();
            } catch (IOException e) {
            }
        }
      }
      if (fileTable == null) {
        fileTable = new Hashtable();
        // reinit table
        try {
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          SysApi.write2Stream(fileTable, out);
          bytes = out.toByteArray();
          recordStore.setRecord(HEAD_RECORD_ID, bytes, 0, bytes.length);
        } catch (Throwable e) {
          Api.error("RMSFile open :" + e.getMessage());
        }
      }
    } catch (Throwable t) {
      Api.error("RMSFile open:" + t.getMessage());
    }
  }

  /**
   * 关闭文件系统。
   */
  public static final synchronized boolean close() {
    boolean result = false;
    if (isOpen()) {
      ByteArrayOutputStream out = null;
      try {
        out = new ByteArrayOutputStream();
        SysApi.write2Stream(fileTable, out);
        byte[] bytes = out.toByteArray();
        recordStore.setRecord(HEAD_RECORD_ID, bytes, 0, bytes.length);
        // recordStore is not cleared, but fileTable becomes null, which on its own makes isOpen
        // false.
        recordStore.closeRecordStore();
        fileTable.clear();
        fileTable = null;
        result = true;
      } catch (Throwable e) {
        Api.error("RMSFile close :" + e.getMessage());
      } finally {
        if (out != null)
          try {
            out.close();
          } catch (Exception e) {
          }
      }
    } else {
      // Closing a system that is not open counts as success.
      result = true;
    }
    return result;
  }

  /**
   * 读取文件, 如果文件系统没有打开，则文件也不可操作
   *
   * @param uid 文件编号
   * @return byte[]
   */
  public final synchronized static byte[] read(String uid) {
    byte[] result = null;
    if (isOpen()) {
      try {

        // An unknown uid, a record id of zero or less, or a failed read yields null.
        if (fileTable.containsKey(uid)) {
          Integer index = (Integer) fileTable.get(uid);
          if (index != null && index.intValue() > 0) {
            result = recordStore.getRecord(index.intValue());
          }
        }

      } catch (Throwable e) {
        Api.error("RMSFile read:" + e.getMessage());
      }
    }
    return result;
  }

  /**
   * 保存String到文件
   *
   * @param uid 文件编号
   * @param data String 文件内容
   * @param append 是否追加到原有内容之后
   * @return boolean true：保存成功 false:保存失败
   */
  public final synchronized static boolean save(String uid, String data, boolean append) {
    boolean result = false;
    ByteArrayOutputStream out = null;
    if (isOpen()) {
      try {
        out = new ByteArrayOutputStream();
        // Encoded with the platform default charset; null data throws inside the try and the
        // method returns false.
        byte[] bytes = data.getBytes();
        out.write(bytes, 0, bytes.length);
        result = save(uid, out.toByteArray(), append);
      } catch (Throwable e) {
        // ignore
      } finally {
        if (out != null)
          try {
            out.close();
          } catch (IOException e) {
          }
      }
    }
    return result;
  }

  /**
   * 保存byte到文件，如果文件已经以前已经存在，则重写文件内容
   *
   * @param uid 文件编号
   * @param data byte[] 文件内容
   * @param append 是否追加到原有内容之后
   * @return boolean true：保存成功 false:保存失败
   */
  public final synchronized static boolean save(String uid, byte[] data, boolean append) {
    boolean result = false;
    if (isOpen()) {
      if (data != null) {
        try {
          Integer index = (Integer) fileTable.get(uid);

          // A new uid first gets an empty record, whose id is mapped before the contents are
          // written.
          if (index == null || index.intValue() <= 0) {
            // new
            index = new Integer(recordStore.addRecord(new byte[0], 0, 0));
            fileTable.put(uid, index);
          }
          if (index != null && index.intValue() > 0) {
            // existed
            if (append) {
              // With 3 stored bytes and 2 new ones, merged holds 5: the old bytes, then the new.
              byte[] rdata = read(uid);
              byte[] merged = new byte[rdata.length + data.length];
              System.arraycopy(rdata, 0, merged, 0, rdata.length);
              System.arraycopy(data, 0, merged, rdata.length, data.length);
              recordStore.setRecord(index.intValue(), merged, 0, merged.length);
              rdata = merged = null;
            } else {
              recordStore.setRecord(index.intValue(), data, 0, data.length);
            }
          }
        } catch (Throwable e) {
          Api.error("RMSFile save:" + e.getMessage());
          // When writing fails after a new uid was mapped, the mapping to its empty record
          // remains.
          return result;
        }
      }
      // Also reached when data is null, so saving null reports success and writes nothing.
      result = true;
    }
    return result;
  }

  /**
   * 删除文件
   *
   * @param uid 文件编号
   * @return boolean
   */
  public final synchronized static boolean delete(String uid) {
    boolean result = false;
    if (isOpen()) {
      try {
        if (fileTable.containsKey(uid)) {
          Integer index = (Integer) fileTable.get(uid);
          if (index != null && index.intValue() > 0) {
            recordStore.deleteRecord(index);
          }
        }
        // The uid is dropped from the table even when it had no record, and that still counts as
        // success.
        fileTable.remove(uid);
        result = true;
      } catch (Throwable e) {
        Api.error("RMSFile delete:" + e.getMessage());
      }
    }
    return result;
  }
}
