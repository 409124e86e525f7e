/*
 * Serializable base for stored records that holds a database id plus delete, default, updated and
 * order values. Identity rests on the id alone: equals and hashCode both use only id, so they
 * agree in hash collections.
 */
package lorridor.dancing.hzshupin.file;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class Base implements Serializable {
		
	public static final String FILED_ID = "id";
	
	public static final String FILED_IS_DELETE = "is_delete";
	
	/**
	 * -1 marks a record that has no row yet; see isNewData.
	 */
	protected long id = -1;
	
	protected int isDefault;
	
	protected int isDelete;
	
	protected boolean isUpdated;
	
	protected int listOrder;
	
	public Base(){
		
	}
	
	public Base(int id){
	}
		
	public void save() {
	}
	
	/**
	 * 判断是否是新的数据
	 */
	public boolean isNewData() {
		// Any id of zero or below counts as new, so both the default -1 and 0 return true.
		return id <= 0;
	}

	/**
	 * 判断是否已经存在于表中
	 */
	public boolean isItemExist(String tableName) {
		if (isNewData()) {
		}
		return false;
	}

	/**
	 * Get DB ID
	 * @param tableName 查询的表名
	 * @return 当前总是返回 -1
	 */
	public static long GetRowID(String tableName) {
		long nResult = -1;
		try {
			if (null == tableName || tableName.length() <= 0) {
				return nResult;
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return nResult;
	}
	
	public static String safeSQLString(String strSrcString){
		if (null != strSrcString && strSrcString.length() > 0) {
			// Doubling single quotes lets the value sit inside a quoted SQL literal, e.g. it's
			// becomes it''s. Null and empty input both give an empty string.
			return strSrcString.replace("'", "''");
		} else {
			return "";
		}
	}
	
	public JSONObject genJSON(){
		return null;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isUpdated() {
		return isUpdated;
	}

	public void setUpdated(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public int getListOrder() {
		return listOrder;
	}

	public void setListOrder(int listOrder) {
		this.listOrder = listOrder;
	}

	@Override
	public String toString() {
		return "Base [id=" + id + ", isDelete=" + isDelete + ", isDefault="
				+ isDefault + ", isUpdated=" + isUpdated + ", listOrder="
				+ listOrder + ", toString()=" + super.toString() + "]";
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof Base){
			Base src = (Base) o;
			// Two unsaved records, both with id -1, compare equal even when their other fields
			// differ.
			return id == src.id;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Hashing the decimal string of id gives equal ids equal hashes.
		return String.valueOf(id).hashCode();
	}

}
