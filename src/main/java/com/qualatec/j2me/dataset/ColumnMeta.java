package com.qualatec.j2me.dataset;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class ColumnMeta {
	private static final long serialVersionUID = 14234852082098L;

	private int columnSize = 0;
	private String columnLabel = null;
	private String columnName = null;
	private String schemaName = null;
	private int columnType = 0;

	public ColumnMeta() {
		super();
	}

	/**
	 * Reads fields in the exact order write2Stream writes them: schema, name, label, type, size.
	 * Any IOException is rethrown unchecked, keeping only its message.
	 */
	public ColumnMeta(DataInputStream in) {
		try {
			schemaName = in.readUTF();
			columnName = in.readUTF();
			columnLabel = in.readUTF();
			columnType = in.readInt();
			columnSize = in.readInt();
		} catch (IOException ioEx) {
			throw new RuntimeException(ioEx.getMessage());
		}
	}
	public void write2Stream(DataOutputStream out) {
		try {
			// Null strings are written as "" because writeUTF rejects null. They read back as "",
			// not null.
			out.writeUTF(schemaName == null ? "" : schemaName);
			out.writeUTF(columnName == null ? "" : columnName);
			out.writeUTF(columnLabel == null ? "" : columnLabel);
			// The two ints must follow the three strings, or the constructor misreads the stream.
			out.writeInt(columnType);
			out.writeInt(columnSize);
		} catch (IOException ioEx) {
			throw new RuntimeException(ioEx.getMessage());
		}
	}

	/**
	 * @return the columnSize
	 */
	public final int getColumnSize() {
		return columnSize;
	}
	/**
	 * @param columnSize the columnSize to set
	 */
	public final void setColumnSize(int columnSize) {
		this.columnSize = columnSize;
	}
	/**
	 * @return the columnLabel
	 */
	public final String getColumnLabel() {
		return columnLabel;
	}
	/**
	 * @param columnLabel the columnLabel to set
	 */
	public final void setColumnLabel(String columnLabel) {
		this.columnLabel = columnLabel;
	}
	/**
	 * @return the columnName
	 */
	public final String getColumnName() {
		return columnName;
	}
	/**
	 * @param columnName the columnName to set
	 */
	public final void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	/**
	 * @return the columnType
	 */
	public final int getColumnType() {
		return columnType;
	}
	/**
	 * @param columnType the columnType to set
	 */
	public final void setColumnType(int columnType) {
		this.columnType = columnType;
	}
	/**
	 * @return the schemaName
	 */
	public final String getSchemaName() {
		return schemaName;
	}
	/**
	 * @param schemaName the schemaName to set
	 */
	public final void setSchemaName(String schemaName) {
		this.schemaName = schemaName;

	}

}
