/*
 * Caches news items in the NEWS table per local user (mid) and category (type), always read newest
 * first by newsTime. All reads funnel through query(), which takes an optional SQLite LIMIT clause
 * for paging. All deletes go through delete(). Each call locks on the static dbHelper, opens it,
 * works and closes it in finally, printing and swallowing exceptions.
 */
package com.dradalio.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dradalio.xiaoxin.db.DbHelper;
import com.dradalio.xiaoxin.model.News;

import java.util.ArrayList;

/**
 * 资讯表 NEWS, 按本机用户(mid)和类别(type: "2" 小新资讯, "3" 学校新闻)保存。
 */
public class NewsManager {
	private static DbHelper dbHelper = null;
	private static NewsManager newsManager = null;
	private String tableName = "NEWS";

	private NewsManager(Context context) {
		if (dbHelper == null) {
			dbHelper = DbHelper.getInstance(context);
		}
	}

	public static NewsManager getInstance(Context context) {
		if (newsManager == null) {
			newsManager = new NewsManager(context);
		}
		return newsManager;
	}

	/**
	 * 全部资讯, 最新的在前。
	 */
	public ArrayList<News> getAllXXNewsList(String mid, String type) {
		// A null limit adds no LIMIT clause, so every row for mid and type comes back.
		return query(mid, type, null);
	}

	/**
	 * 一页资讯, 最新的在前。pageIndex 从 1 开始; index 是刷新后新插到最前面的条数。
	 */
	public ArrayList<News> getPortionXxNewsList(String mid, int pageIndex, int rows,
			String type, int index) {
		// Builds SQLite's "offset,count" limit. Example: pageIndex 3, rows 10 and index 2 give
		// "22,10", which skips the 22 newest rows and returns the next 10; the index shift stops a
		// page from repeating rows that a refresh pushed down.
		return query(mid, type, String.valueOf(index + (pageIndex - 1) * rows) + ","
				+ String.valueOf(rows));
	}

	/**
	 * mid and type come from the arguments, not from each News; nothing checks newsCode, so saving
	 * the same item twice stores two rows.
	 */
	public void insertAllXXNews(ArrayList<News> list, String mid, String type) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				for (int i = 0; i < list.size(); i++) {
					News news = list.get(i);
					ContentValues values = new ContentValues();
					values.put("mid", mid);
					values.put("type", type);
					values.put("newsCode", news.newsCode);
					values.put("schoolName", news.schoolName);
					values.put("desc", news.desc);
					values.put("newsTime", news.newsTime);
					values.put("newsTitle", news.newsTitle);
					values.put("picUrl", news.picUrl);
					values.put("picUrl2", news.picUrl2);
					values.put("url", news.url);
					dbHelper.insert(tableName, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * 删除一天的资讯: day 为 newsTime 的前 10 位 yyyy-MM-dd。
	 */
	public void deleteXXNews(String day, String mid, String type) {
		// The appended "%" makes this a prefix match on newsTime.
		delete("newsTime like ? and mid = ? and type = ?", new String[] { day + "%", mid, type });
	}

	/**
	 * 服务器撤回的一条资讯。
	 */
	public void deleteIdXXNews(String newsCode, String mid, String type) {
		delete("newsCode = ? and mid = ? and type = ?", new String[] { newsCode, mid, type });
	}

	public void deleteAllXXNews(String mid) {
		// Clears every category for this user.
		delete("mid = ?", new String[] { mid });
	}

	private void delete(String where, String[] args) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				dbHelper.delete(tableName, where, args);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	private ArrayList<News> query(String mid, String type, String limit) {
		synchronized (dbHelper) {
			ArrayList<News> list = new ArrayList<News>();
			Cursor cursor = null;
			try {
				dbHelper.open();
				cursor = dbHelper.select(tableName, null, "mid = ? and type = ?", new String[] {
						mid, type }, null, null, "newsTime desc", limit);
				if (cursor != null) {
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						News news = new News();
						// Unlike the other managers, null columns stay null here instead of
						// becoming "".
						news.newsCode = cursor.getString(cursor.getColumnIndex("newsCode"));
						news.schoolName = cursor.getString(cursor.getColumnIndex("schoolName"));
						news.desc = cursor.getString(cursor.getColumnIndex("desc"));
						news.newsTime = cursor.getString(cursor.getColumnIndex("newsTime"));
						news.newsTitle = cursor.getString(cursor.getColumnIndex("newsTitle"));
						news.picUrl = cursor.getString(cursor.getColumnIndex("picUrl"));
						news.picUrl2 = cursor.getString(cursor.getColumnIndex("picUrl2"));
						news.url = cursor.getString(cursor.getColumnIndex("url"));
						list.add(news);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.close();
			}
			return list;
		}
	}
}
