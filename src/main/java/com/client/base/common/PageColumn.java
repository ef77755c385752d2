/*
 * Plain record naming a page column, with its index, display name and formula.
 */
package com.client.base.common;

public final class PageColumn {
	public String pageName;
	public String columnName;
	public int columnIndex;
	public String displayName;
	public String formula;
	
	public final String toString() {
		return "pagename=" + pageName + "colname=" + columnName;
	}
}
