package com.qualatec.j2me.dataset;

import java.util.Vector;

/**
 * The columns of a Table, addressed 1-based as in JDBC.
 */
public final class TableMetaData {
	private Vector columns;

	TableMetaData(Vector columns) {
		this.columns = columns;
	}

	private ColumnMeta column(int col) {
		return (ColumnMeta) columns.elementAt(col - 1);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public String getColumnName(int col) {
		return column(col).getColumnName();
	}

	public String getColumnLabel(int col) {
		return column(col).getColumnLabel();
	}

	public int getColumnType(int col) {
		return column(col).getColumnType();
	}

	public int getColumnSize(int col) {
		return column(col).getColumnSize();
	}
}
