/*
 * Stores and reads local records through the Sqlite helper: area rows, search keywords and product
 * browsing history. Writable data lives in tiantian.db under the root path, while area lookups
 * open their own helper on adr.db in the same folder. Each operation opens the helper, runs one
 * query, insert or delete, and closes it again. The insert methods therefore run isHave, which
 * opens and closes on its own, and then reopen for the insert. Keyword and history rows are
 * stamped with the app's current token, which decides what counts as a duplicate and what is
 * listed or deleted.
 */
package com.norbelia.mall.db;

import android.content.Context;

import com.norbelia.mall.IApp;
import com.norbelia.mall.bean.AreaInfo;
import com.norbelia.mall.bean.HotKeyInfo;
import com.norbelia.mall.bean.MyHistoryInfo;
import com.norbelia.mall.utils.FileUtil;

import java.io.File;
import java.util.List;

public class DBManager {

	private Context context;
	private Sqlite sqlite;

	/**
	 * When getRootPath returns null, no folder or helper is created and context and sqlite stay
	 * null; otherwise the db folder is created if absent before the helper is pointed at
	 * tiantian.db.
	 */
	public DBManager(Context context) {
		String rootPath = FileUtil.getRootPath();
		if (rootPath != null) {
			File dir = new File(rootPath + "/tiantian/db/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			this.context = context;
			this.sqlite = new Sqlite(context, FileUtil.getRootPath()
					+ "/tiantian/db/" + "tiantian.db");
		}
	}

	public void dropTable(String tableName) {
		sqlite.drop(tableName);
	}

	public void close() {
		sqlite.close();
	}

	public void open() {
		sqlite.open();
	}

	/** 保存地区信息 **/
	public void insertAreaInfo(AreaInfo info) {
		// A row counts as present only when both the city id and the parent id match, so the same
		// city id under another parent is stored again.
		boolean isHave = isHave("CityId=? and ParentId=?",
				new String[] { String.valueOf(info.getCityId()),
						String.valueOf(info.getParentId()), }, null,
				AreaInfo.class, null);
		if (!isHave) {
			open();
			sqlite.insert(info);
			close();
		}
	}

	/** 保存搜索记录 **/
	public void insertSearchInfo(HotKeyInfo info) {
		boolean isHave = false;
		// With a token, duplicates are looked for only among that token's rows; without one, among
		// all rows. For example, a keyword saved under token A blocks saving the same keyword
		// later while no token is set.
		if (IApp.getInstance().getToken() != null) {
			isHave = isHave("HotKey=? and token=?", new String[] {
					info.getHotKey(), IApp.getInstance().getToken(), }, null,
					HotKeyInfo.class, null);
		} else {
			isHave = isHave("HotKey=?", new String[] { info.getHotKey(), },
					null, HotKeyInfo.class, null);
		}
		// The token is stamped after the check and may be null, which is how rows saved without a
		// token get a null token.
		info.setToken(IApp.getInstance().getToken());
		if (!isHave) {
			open();
			sqlite.insert(info);
			close();
		}
	}

	/** 保存浏览记录 **/
	public void insertHistory(MyHistoryInfo info) {
		boolean isHave = false;
		if (IApp.getInstance().getToken() != null) {
			isHave = isHave("Product_Code=? and token=?", new String[] {
					info.getProduct_Code(), IApp.getInstance().getToken(), },
					null, MyHistoryInfo.class, null);
		} else {
			isHave = isHave("Product_Code=?",
					new String[] { info.getProduct_Code(), }, null,
					MyHistoryInfo.class, null);
		}
		info.setToken(IApp.getInstance().getToken());
		if (!isHave) {
			open();
			sqlite.insert(info);
			close();
		}
	}

	/** 获得省层 **/
	public List<AreaInfo> getProviceList() {
		// A separate local helper on adr.db shadows the field; rows whose ParentId is -1 form the
		// top level.
		Sqlite sqlite = new Sqlite(context, FileUtil.getRootPath() + "/tiantian/db/"
				+ "adr.db");
		sqlite.open();
		List<AreaInfo> list = (List<AreaInfo>) sqlite.query(AreaInfo.class,
				"ParentId=?", new String[] { "-1", }, null);
		sqlite.close();
		return list;
	}

	/** 浏览历史记录 **/
	public List<MyHistoryInfo> getHistoryList() {
		open();
		List<MyHistoryInfo> list = (List<MyHistoryInfo>) sqlite.query(
				MyHistoryInfo.class, null, null, null);
		close();
		return list;
	}

	/** 搜索历史记录 **/
	public List<HotKeyInfo> getSearchHisList() {
		open();
		List<HotKeyInfo> list = null;
		if (IApp.getInstance().getToken() != null) {
			list = (List<HotKeyInfo>) sqlite.query(HotKeyInfo.class,
					"token=?", new String[] { IApp.getInstance().getToken(), },
					null);
		} else {
			// Without a token, every keyword row is listed, including rows saved under any token,
			// whereas delSearchHisList then removes only the null-token rows.
			list = (List<HotKeyInfo>) sqlite.query(HotKeyInfo.class, null,
					null, null);
		}
		close();
		return list;
	}

	/** 删除浏览记录 **/
	public void delHistoryList() {
		open();
		sqlite.delete(MyHistoryInfo.class, null);
		close();
	}

	/** 删除搜索记录 **/
	public void delSearchHisList() {
		open();
		// quotes in the token are doubled so it stays a single SQL literal; without a token the rows
		// stored with none are deleted
		sqlite.delete(HotKeyInfo.class, IApp.getInstance().getToken() == null ? "token is null" : "token='"
				+ IApp.getInstance().getToken().replace("'", "''")
				+ "'");
		close();
	}

	/** 获得地区信息 **/
	public List<AreaInfo> getAreasList(AreaInfo info) {
		Sqlite sqlite = new Sqlite(context, FileUtil.getRootPath() + "/tiantian/db/"
				+ "adr.db");
		sqlite.open();
		// Returns the children of the given area, meaning rows whose ParentId equals its CityId;
		// getCityList runs the same query.
		List<AreaInfo> list = (List<AreaInfo>) sqlite.query(AreaInfo.class,
				"ParentId=?", new String[] { String.valueOf(info.getCityId()) },
				null);
		sqlite.close();
		return list;
	}

	/** 获得市层 **/
	public List<AreaInfo> getCityList(AreaInfo info) {
		Sqlite sqlite = new Sqlite(context, FileUtil.getRootPath() + "/tiantian/db/"
				+ "adr.db");
		sqlite.open();
		List<AreaInfo> list = (List<AreaInfo>) sqlite.query(AreaInfo.class,
				"ParentId=?", new String[] { String.valueOf(info.getCityId()) },
				null);
		sqlite.close();
		return list;
	}

	/**
	 * Whether the query returns any result; only a null result counts as
	 * missing, the first row is read but not checked.
	 */
	public boolean isHave(String selection, String[] selectionArgs,
			String orderBy, Class mClass) {
		open();
		List list = (List) sqlite.query(mClass, selection, selectionArgs,
				orderBy);
		close();
		if (list == null) {
			return false;
		}
		list.get(0);
		return true;
	}

	/**
	 * Whether the query on the given table returns a non-null first row.
	 */
	public boolean isHave(String selection, String[] selectionArgs,
			String orderBy, Class mClass, String tableName) {
		open();
		List list = (List) sqlite.query(mClass, selection, selectionArgs,
				orderBy, tableName);
		close();
		// Short-circuit && means get(0) runs only on a non-null list.
		return list != null && list.get(0) != null;
	}
}
