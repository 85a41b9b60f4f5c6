/*
 * Builds the SQL that creates and drops the download table from the table and column name
 * constants below, for use by the app database helper.
 */
package com.selravan.kids.db;

public class DownloadSchema {

	public static String createDownloadTableSql() {
		StringBuffer sql = new StringBuffer(512);
		// Yields "create table download (_id integer primary key autoincrement,url
		// varchar,savePath varchar,totalSize long,breakpoint long)".
		sql.append("create table ").append(DownloadSchema.Tables.DOWNLOAD).append(" (").append("_id").append(" ").append("integer primary key autoincrement").append(",").append(DownloadSchema.Columns.URL).append(" ").append("varchar").append(",").append(DownloadSchema.Columns.SAVEPATH).append(" ").append("varchar").append(",").append(DownloadSchema.Columns.TOTALSIZE).append(" ").append("long").append(",").append(DownloadSchema.Columns.BREAKPOINT).append(" ").append("long").append(")");
		return sql.toString();
	}

	public static String dropDownloadTableSql() {
		StringBuffer sql = new StringBuffer(64);
		// IF EXISTS lets the upgrade path run even when the table was never created.
		sql.append("DROP TABLE IF EXISTS ").append(DownloadSchema.Tables.DOWNLOAD);
		return sql.toString();
	}

	/**
	 * 下载表
	 */
	public static class Tables{

		public static final String DOWNLOAD = "download";

	}

	public static class Columns{

		public static final String URL = "url";

		public static final String SAVEPATH = "savePath";

		public static final String TOTALSIZE = "totalSize";

		public static final String BREAKPOINT = "breakpoint";


	}

}
