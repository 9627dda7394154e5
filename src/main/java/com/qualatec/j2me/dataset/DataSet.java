/*
 * Keeps named tables in a Hashtable and reads or writes them as one stream: a MAGIC long, a table
 * count, then each table's UTF name followed by the Table's own encoding. Loads refuse names
 * already present, and writes cover every table or a requested subset. writeTable2Stream and the
 * two-argument appendFromStream move one bare Table without the header or name.
 */
package com.qualatec.j2me.dataset;

import com.qualatec.j2me.log.KLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>
 * 数据集
 * <p>
 * 数据集合（持有多个Table）
 */
public final class DataSet {

	/**
	 * Must be the stream's first long; any other value rejects the stream before any table is
	 * read.
	 */
	private static final long MAGIC = -7435280257356472712L;
	
	/**
	 * 用于存储key=表名,value=Table对象
	 */
	private Hashtable table = new Hashtable();
	/**
	 * 
	 * 构造空的数据集合
	 * 
	 */
	public DataSet() {
		super();
	}
	/**
	 * 
	 * 从输入流初始化数据集合
	 * 
	 * @param in 输入流
	 */
	public DataSet(DataInputStream in) {
		super();
		appendDataSet(in);
	}
	/**
	 * 
	 * 从输入流中初始化数据集合
	 * 
	 * @param in 输入流
	 */
	public void appendFromStream(DataInputStream in) {		
		appendDataSet(in);
	}
	public void appendFromStream(String tableName, DataInputStream in) {
		// The caller supplies the name, and the stream holds one bare Table with no magic or
		// count.
		if(table.containsKey(tableName)) throw new RuntimeException("table "+ tableName + " exists.");
		Table t = new Table(in);
		table.put(tableName, t);
	}
	public void appendDataSet(DataInputStream in) {
		try {
			long magic = in.readLong();
			if (magic != MAGIC)
				throw new RuntimeException("no dataset stream.");

			int tableCount = in.readInt();
			for (int i = 0; i < tableCount; i++) {
				String name = in.readUTF();
				// Tables read before a duplicate stay in the set, so a failed load leaves it
				// partly filled.
				if (exists(name)) {
					throw new RuntimeException("数据集中已存在表：" + name);
				}

				setTable(name, new Table(in));

			}

		} catch (IOException ioEx) {
			throw new RuntimeException(ioEx.getMessage());
		}
	}

	/**
	 * 把数据集合序列化流输出到输出流中
	 * 
	 * @param out
	 *            输出流
	 */
	public void write2Stream(String[] saveTables, DataOutputStream out) {

		try {
			out.writeLong(MAGIC);
			if(saveTables == null || saveTables.length < 1){
				out.writeInt(getTableCount());
				// Follows Hashtable enumeration order, so the order of tables in the stream is
				// unspecified.
				Enumeration enutables = enumerationTable();
				while (enutables.hasMoreElements()) {
					String key = (String) enutables.nextElement();
					Table t = (Table) table.get(key);
					out.writeUTF(key);
					t.write2Stream(out);
				}
			}else{
				 // The count must precede the tables, so a first pass counts only requested names
				 // that exist; the second pass skips the same names, e.g. {a, x, b} with x absent
				 // writes a count of 2.
				 int count = 0;
				 int i = 0;
				 for(i = 0;i < saveTables.length;i++){
					 if(table.containsKey(saveTables[i])) count++;
				 }
				 out.writeInt(count);
				 for(i = 0;i < saveTables.length;i++){
					 Table t = (Table) table.get(saveTables[i]);
					 if(t != null){
						 out.writeUTF(saveTables[i]);
						 t.write2Stream(out);
					 }
				 }
			}
			
		} catch (Exception ioEx) {
			// Any failure is logged and rethrown unchecked; bytes already written stay in the
			// stream.
			KLogger.getLogger().printStackTrace(ioEx);
			throw new RuntimeException(ioEx.getMessage());
		}
	}
	public void writeTable2Stream(String tableName, DataOutputStream out){
		Table t = (Table) table.get(tableName);
		// A missing name writes nothing and raises no error.
		if(t != null)t.write2Stream(out);
	}
	/**
	 * 
	 * 根据表名获取表对象
	 * 
	 * @param name
	 *            表名
	 * @return 表对象
	 */
	public Table getTable(String name) {
		return (Table) table.get(name);
	}

	/**
	 * 
	 * 该表名是否存在
	 * 
	 * @param name
	 *            表名
	 * @return true:存在 false:不存在
	 */
	public boolean exists(String name) {
		return table.containsKey(name);
	}

	/**
	 * 
	 * 设置指定的表
	 * 
	 * @param name  表名
	 * @param table 要设置的表对象
	 * @return 原指定名称的表对象
	 */
	public Table setTable(String name, Table table) {
		// A null table is ignored and null returned, leaving any existing entry in place.
		if (table == null)
			return null;
		return (Table) this.table.put(name, table);
	}

	/**
	 * 
	 * 删除指定名字的表
	 * 
	 * @param name
	 *            以删除的表
	 * @return 被删除的表
	 */
	public Table removeTable(String name) {
		return (Table) table.remove(name);
	}

	/**
	 * 
	 * 枚举所有的表的名称
	 * 
	 * @return @see Enumeration
	 */
	public Enumeration enumerationTable() {
		return table.keys();
	}

	/**
	 * 
	 * 当前数据集合中表的个数
	 * 
	 * @return 表的个数
	 */
	public int getTableCount() {
		return table.size();
	}
	
	/**
	 * 清空当前数据集合
	 */
	public void clear() {
		table.clear();
	}
}
