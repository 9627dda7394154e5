package com.qualatec.j2me.dataset;

import com.qualatec.j2me.core.SysApi;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A JDBC-like in-memory table with one shared row cursor; rows and columns are 1-based.
 * Stream form: int column count, each ColumnMeta, int row count, then every cell of every row as
 * one SysApi object.
 */
public final class Table {
	private static final String[] TYPE_NAMES = { "int", "long", "String", "Date", "byte", "byte[]" };

	private Vector columns = new Vector();

	private Vector rows = new Vector();

	private int cursor = 0;

	public Table() {
		super();
	}

	public Table(DataInputStream in) {
		try {
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				columns.addElement(new ColumnMeta(in));
			}
			int r = in.readInt();
			for (int i = 0; i < r; i++) {
				Object[] row = new Object[n];
				for (int j = 0; j < n; j++) {
					row[j] = SysApi.readFromStream(in);
				}
				rows.addElement(row);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex.getMessage());
		}
	}

	public void write2Stream(DataOutputStream out) {
		try {
			out.writeInt(columns.size());
			for (int i = 0; i < columns.size(); i++) {
				((ColumnMeta) columns.elementAt(i)).write2Stream(out);
			}
			out.writeInt(rows.size());
			for (int i = 0; i < rows.size(); i++) {
				Object[] row = (Object[]) rows.elementAt(i);
				for (int j = 0; j < row.length; j++) {
					SysApi.write2Stream(row[j], out);
				}
			}
		} catch (IOException ex) {
			throw new RuntimeException(ex.getMessage());
		}
	}

	public TableMetaData getTableMetaData() {
		return new TableMetaData(columns);
	}

	/**
	 * Moves the cursor to the row and returns true; with no such row it returns false and leaves
	 * the cursor on no row, where reads give null and writes and deletes change nothing.
	 */
	public boolean absolute(int row) {
		if (row < 1 || row > rows.size()) {
			cursor = 0;
			return false;
		}
		cursor = row;
		return true;
	}

	public int getRowCount() {
		return rows.size();
	}

	/**
	 * Appends an empty row and moves the cursor to it; returns its row number.
	 */
	public int addRow() {
		rows.addElement(new Object[columns.size()]);
		cursor = rows.size();
		return cursor;
	}

	public void deleteRow() {
		if (cursor < 1)
			return;
		rows.removeElementAt(cursor - 1);
		if (cursor > rows.size())
			cursor = rows.size();
	}

	public void addTableColumn(String schema, String name, String label, int type, int size) {
		ColumnMeta c = new ColumnMeta();
		c.setSchemaName(schema);
		c.setColumnName(name);
		c.setColumnLabel(label);
		c.setColumnType(type);
		c.setColumnSize(size);
		columns.addElement(c);
		for (int i = 0; i < rows.size(); i++) {
			Object[] row = (Object[]) rows.elementAt(i);
			Object[] nrow = new Object[row.length + 1];
			System.arraycopy(row, 0, nrow, 0, row.length);
			rows.setElementAt(nrow, i);
		}
	}

	public void removeTableColumn(String name) {
		int c = findColumn(name);
		if (c < 1)
			return;
		columns.removeElementAt(c - 1);
		for (int i = 0; i < rows.size(); i++) {
			Object[] row = (Object[]) rows.elementAt(i);
			Object[] nrow = new Object[row.length - 1];
			System.arraycopy(row, 0, nrow, 0, c - 1);
			System.arraycopy(row, c, nrow, c - 1, row.length - c);
			rows.setElementAt(nrow, i);
		}
	}

	/**
	 * Returns the 1-based index of the named column, or 0 when there is none.
	 */
	public int findColumn(String name) {
		for (int i = 0; i < columns.size(); i++) {
			if (((ColumnMeta) columns.elementAt(i)).getColumnName().equals(name))
				return i + 1;
		}
		return 0;
	}

	public Object getObject(int col) {
		if (cursor < 1)
			return null;
		return ((Object[]) rows.elementAt(cursor - 1))[col - 1];
	}

	public Object getObject(String col) {
		return getObject(findColumn(col));
	}

	public String getString(int col) {
		Object o = getObject(col);
		return o == null ? null : o.toString();
	}

	public void updateObject(String col, Object v) {
		if (cursor > 0)
			((Object[]) rows.elementAt(cursor - 1))[findColumn(col) - 1] = v;
	}

	public String type2Name(int type) {
		return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : null;
	}
}
