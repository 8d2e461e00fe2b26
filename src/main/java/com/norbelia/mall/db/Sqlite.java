/*
 * Stores plain Java objects in SQLite tables by reflection and reads them back as objects. Each
 * public method fetches the writable database and hands off to a private helper. The helpers check
 * sqlite_master for the table and collect the declared fields of the class and its direct
 * superclass. They then build SQL text from those fields and run it through the instrumentation
 * wrapper. Table names default to the class's simple name, and every table gets an _id
 * autoincrement key in addition to one column per supported field. Reads create one instance per
 * row and fill its fields by matching column names.
 */
package com.norbelia.mall.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.norbelia.mall.bean.HotKeyInfo;
import com.norbelia.mall.bean.MyHistoryInfo;
import com.norbelia.mall.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Sqlite extends SQLiteOpenHelper {

    public Sqlite(Context context, String name) {
        // Passes a null cursor factory and schema version 1; because onUpgrade is empty, raising
        // the version would leave existing tables and columns exactly as they are.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. HotKeyInfo gets a table named after
        // its class, but MyHistoryInfo goes into "HistoryInfo". History callers must therefore
        // pass that table name explicitly, since tableName would give "MyHistoryInfo".
        createTable(db, HotKeyInfo.class, "HotKeyInfo");
        createTable(db, MyHistoryInfo.class, "HistoryInfo");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(Object obj) {
        // insertData closes this handle in its finally block, so the next call to
        // getWritableDatabase opens a fresh one.
        SQLiteDatabase db = this.getWritableDatabase();
        Class clazz = obj.getClass();
        // Example: a MyHistoryInfo object lands in table "MyHistoryInfo", not the "HistoryInfo"
        // table made in onCreate; use insert(obj, tabName) to reach that one.
        String tabName = this.tableName(clazz);
        // 判断表不存在就创建
        if (!this.tabIsExist(db, tabName)) {
            createTable(db, clazz, tabName);
        }
        // 向表中插入数据
        insertData(db, clazz, obj, tabName);
    }

    /**
     * Removes every row but keeps the table and its schema; a missing table is a silent no-op.
     */
    public void drop(String tabName) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!this.tabIsExist(db, tabName)) {
            return;
        }
        StringBuilder sqliteCommand = new StringBuilder();
        // "where 1=1" matches every row, so this is the same as an unconditional DELETE.
        sqliteCommand.append("delete from " + tabName + "  where 1=1");
        String sql = sqliteCommand.toString();
        // db is declared as SQLiteDatabase, so any non-null handle passes instanceof and the
        // statement goes through the instrumentation wrapper; the same pattern recurs at every
        // execSQL, query and rawQuery below.
        if(!(db instanceof SQLiteDatabase)){
            db.execSQL(sql);
        }else{
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** 以用户设定的表名为“表名”，向表中插入数据 **/
    public void insert(Object obj, String tabName) {
        SQLiteDatabase db = this.getWritableDatabase();
        Class clazz = obj.getClass();
        // 判断表不存在就创建
        if (!this.tabIsExist(db, tabName)) {
            createTable(db, clazz, tabName);
        }
        // 向表中插入数据
        insertData(db, clazz, obj, tabName);
    }

    public void upDate(Class classz, String selection, String set) {
        SQLiteDatabase db = this.getWritableDatabase();
        // With obj null, update takes its raw branch. set and selection are appended verbatim, so
        // set must carry a leading space and "SET", and selection its own " WHERE ". Example: set
        // " SET a=1", selection " WHERE _id=3" gives "UPDATE T SET a=1 WHERE _id=3".
        update(db, classz, set, selection, null, null);
    }

    public void upDate(Class classz, String selection, String set, Object obj) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The object-driven path runs only when set is null. Then selection is a bare condition,
        // e.g. "_id=3", because buildUpdataString adds " WHERE " itself.
        update(db, classz, set, selection, obj, null);
    }

    public void upDate(Class classz, String selection, String set, String tabName) {
        SQLiteDatabase db = this.getWritableDatabase();
        update(db, classz, set, selection, null, tabName);
    }

    public void upDate(Class classz, String selection, String set, Object obj, String tabName) {
        SQLiteDatabase db = this.getWritableDatabase();
        update(db, classz, set, selection, obj, tabName);
    }

    public void open() {
        // getWritableDatabase creates the file and runs onCreate on first use, so both default
        // tables exist once this returns.
        SQLiteDatabase db = this.getWritableDatabase();
        this.onOpen(db);
    }

    /** 根据类 删除数据 **/
    public void delete(Class classz, String selection) {
        SQLiteDatabase db = this.getWritableDatabase();
        delete(db, classz, selection, null);
    }

    /** 根据 表名 删除数据 **/
    public void delete(Class classz, String selection, String tabName) {
        SQLiteDatabase db = this.getWritableDatabase();
        delete(db, classz, selection, tabName);
    }

    private void delete(SQLiteDatabase db, Class classz, String selection, String tabName) {
        // A null table name falls back to the class-derived name; the class is used only for that.
        if (tabName == null) {
            tabName = this.tableName(classz);
        }
        this.showMsg("删除数据的表名称为：" + tabName);
        if (!this.tabIsExist(db, tabName)) {
            this.showMsg("所要删除的数据表，不存在!");
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("DELETE FROM " + tabName);
        // A null or empty selection leaves no WHERE clause, so every row of the table is deleted.
        // Unlike the raw update path, the WHERE keyword is added here.
        if (selection == null || "".equals(selection)) {
        } else {
            sb.append(" WHERE " + selection);
        }
        this.showMsg("删除命令：" + sb);
        String sql = sb.toString();
        if(!(db instanceof SQLiteDatabase)){
            db.execSQL(sql);
        }else{
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }

    }

    /**
     * Returns quietly when the table is missing or the class has no fields. Any exception,
     * including SQL errors, is printed and swallowed, so callers cannot tell whether the update
     * happened.
     */
    private void update(SQLiteDatabase db, Class classz, String set, String selection, Object obj, String tabName) {
        try {
            if (tabName == null) {
                tabName = this.tableName(classz);
            }
            this.showMsg("更新数据的表名称为：" + tabName);
            if (!this.tabIsExist(db, tabName)) {
                this.showMsg("所要更新的数据表，不存在!");
                return;
            }
            // 获得父类和现在类的字段名称；
            Field[] field = this.getField(classz);
            if (field.length == 0) {
                this.showMsg("更新数据时，没有可用的“公共字段”：" + tabName);
                return;
            }
            // A non-null set always wins over obj; only set==null with a real object builds the
            // SET list from the object's fields.
            if (set == null && obj != null) {
                String sql = this.buildUpdataString(field, obj, tabName, selection);
                if(!(db instanceof SQLiteDatabase)){
                    db.execSQL(sql);
                }else{
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                }
            } else {
                StringBuffer sb = new StringBuffer();
                sb.append("UPDATE " + tabName + set);
                if (selection == null || "".equals(selection)) {
                } else {
                    // selection is appended with no space or keyword, so it must begin with "
                    // WHERE ".
                    sb.append(selection);
                }
                this.showMsg("更新数据 : " + sb.toString());
                String sql = sb.toString();
                if(!(db instanceof SQLiteDatabase)){
                    db.execSQL(sql);
                }else{
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 获得本类和父类中声明的所有字段 **/
    private Field[] getField(Class classz) {
        // 本类字段
        Field[] intimateField = classz.getDeclaredFields();
        // 父类字段
        Field[] parentField = classz.getSuperclass().getDeclaredFields();

        // 所有字段
        Field[] field = new Field[intimateField.length + parentField.length];
        System.arraycopy(intimateField, 0, field, 0, intimateField.length);
        System.arraycopy(parentField, 0, field, intimateField.length, parentField.length);
        return field;
    }

    /** 建立更新字符串 **/
    private String buildUpdataString(Field[] field, Object obj, String tabName, String selection)
            throws IllegalArgumentException, IllegalAccessException {
        StringBuilder sb = new StringBuilder();
        // Writes one assignment per field of a supported type; fields of any other type are left
        // out of the SET list.
        sb.append("UPDATE " + tabName + " SET ");
        for (Field fd : field) {
            fd.setAccessible(true);
            String fieldName = fd.getName();
            // Primitive fields are boxed by get and never null, so only String fields can yield
            // null here.
            String str_value = fd.get(obj) == null ? null : fd.get(obj).toString();
            String type = fd.getType().getSimpleName();
            // Booleans are written as the text 'true' or 'false', which is what rawQuery compares
            // against when reading them back.
            if (!("String".equals(type)) && !("boolean".equals(type)) && !("char".equals(type))) {
                if ("byte".equals(type) || "short".equals(type) || "int".equals(type) || "long".equals(type)
                        || "float".equals(type) || "double".equals(type)) {
                    sb.append(fieldName + "=");
                    sb.append(str_value + ',');
                }
            } else {
                sb.append(fieldName + "=");
                // 单引号转义，避免破坏 SQL 语句；null 存为 SQL NULL
                sb.append(str_value == null ? "null," : "'" + str_value.replace("'", "''") + "',");
            }
        }
        // Drops the trailing comma left by the last assignment.
        sb.deleteCharAt(sb.length() - 1);
        if (selection != null && !"".equals(selection)) {
            sb.append(" WHERE " + selection);
        }
        LogUtil.i("buildUpdataString==" + sb.toString());
        return sb.toString();
    }

    /** 根据类 查询数据 **/
    public List<?> query(Class classz, String selection, String[] selectionArgs, String orderby) {
        // Returns null, not an empty list, when the table is missing, the class has no fields, or
        // no row matches, so callers must null-check.
        SQLiteDatabase db = this.getWritableDatabase();
        return queryData(db, classz, selection, selectionArgs, orderby, null);
    }

    /** 根据 表名 查询数据 **/
    public List<?> query(Class classz, String selection, String[] selectionArgs, String orderby, String tabName) {
        SQLiteDatabase db = this.getWritableDatabase();
        return queryData(db, classz, selection, selectionArgs, orderby, tabName);
    }

    /** 根据类 查询数据，返回游标 **/
    public Cursor queryCursor(Class classz, String selection) {
        SQLiteDatabase db = this.getWritableDatabase();
        return queryDataCursor(db, classz, selection);
    }

    // 按条件查询表中的数据
    private List<Object> queryData(SQLiteDatabase db, Class classz, String selection, String[] selectionArgs, String orderby,
            String tabName) {
        if (tabName == null) {
            tabName = this.tableName(classz);
        }
        this.showMsg("查询数据的表名称为：" + tabName);
        if (!this.tabIsExist(db, tabName)) {
            this.showMsg("所要查询的数据表，不存在!");
            return null;
        }
        // 获得父类和现在类的字段名称；
        Field[] field = this.getField(classz);
        if (field.length == 0) {
            this.showMsg("查询数据时，没有可用的“公共字段”：" + tabName);
            return null;
        }
        Cursor cursor = null;
        if(!(db instanceof SQLiteDatabase)){
            // selection may use ? placeholders bound from selectionArgs, and orderby is the ORDER
            // BY clause without the keyword, e.g. "_id desc".
            cursor = db.query(tabName, null, selection, selectionArgs, null, null, orderby);
        }else{
            cursor = NBSSQLiteInstrumentation.query(db, tabName, null, selection, selectionArgs, null, null, orderby);
        }
        if (cursor.getCount() == 0) {
            this.showMsg("没有查到数据!");
            return null;
        }
        // rawQuery closes the cursor after reading it, so the caller receives only objects.
        return this.rawQuery(classz, cursor);
    }

    // 按条件查询表中的数据，返回游标
    private Cursor queryDataCursor(SQLiteDatabase db, Class classz, String selection) {
        // Always uses the class-derived table name; there is no table-name overload for cursors.
        String tabName = this.tableName(classz);
        this.showMsg("查询数据的表名称为：" + tabName);
        if (!this.tabIsExist(db, tabName)) {
            this.showMsg("所要查询的数据表，不存在!");
            return null;
        }
        // 获得父类和现在类的字段名称；
        Field[] field = this.getField(classz);
        if (field.length == 0) {
            this.showMsg("查询数据时，没有可用的“公共字段”：" + tabName);
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM " + tabName);
        if (selection != null && !"".equals(selection)) {
            // Example: "order by _id desc" gives "SELECT * FROM T order by _id desc", while
            // "name='a'" gives "SELECT * FROM T WHERE name='a'". The prefix check is
            // case-sensitive, so "ORDER BY x" gets a WHERE prefix.
            if (selection.startsWith("order by")) {
                sb.append(" " + selection);
            } else {
                sb.append(" WHERE " + selection);
            }
        }
        String sql = sb.toString();
        this.showMsg("查询命令：" + sql);

        Cursor cursor = null;
        if(!(db instanceof SQLiteDatabase)){
            cursor = db.rawQuery(sql, null);
        }else{
            cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
        }

        if (cursor.getCount() == 0) {
            this.showMsg("没有查到数据!");
            return null;
        }
        // The caller owns this cursor and must close it; null means no table, no fields or no
        // rows.
        return cursor;
    }

    /** 将游标中的数据转换为对象列表 **/
    private List<Object> rawQuery(Class classz, Cursor cursor) {
        List<Object> resultObj = new ArrayList<Object>();
        // 获得父类和现在类的字段名称；
        Field[] field = this.getField(classz);
        if (field.length == 0) {
            return null;
        }
        Object obj = null;
        // Each row gets a fresh instance made with the class's no-argument constructor.
        while (cursor.moveToNext()) {
            int column_num = field.length;
            try {
                obj = classz.newInstance();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (InstantiationException e1) {
                e1.printStackTrace();
            }

            try {
                // 对所有域进行迭代
                for (int i = 0; i < column_num; i++) {
                    field[i].setAccessible(true);
                    // 取得 第i个字段的名称和数据类型
                    String fieldName = field[i].getName();
                    // Values are matched to fields by column name, so the _id column is read only
                    // if the class declares an _id field.
                    int colId = cursor.getColumnIndex(fieldName);// 字段id
                    String str_type = field[i].getType().getSimpleName();
                    // The type is chosen by simple name. Fields of other types keep their
                    // constructor defaults, and char takes only the first character of the stored
                    // text.
                    if ("byte".equals(str_type)) {
                        field[i].setByte(obj, (byte) cursor.getInt(colId));
                    } else if ("String".equals(str_type)) {
                        field[i].set(obj, cursor.getString(colId));
                    } else if ("int".equals(str_type)) {
                        field[i].setInt(obj, cursor.getInt(colId));
                    } else if ("boolean".equals(str_type)) {
                        // Only the exact text "true" becomes true; NULL, "1" or any other value
                        // becomes false.
                        if ("true".equals(cursor.getString(colId))) {
                            field[i].setBoolean(obj, true);
                        } else {
                            field[i].setBoolean(obj, false);
                        }
                    } else if ("long".equals(str_type)) {
                        field[i].setLong(obj, cursor.getLong(colId));
                    } else if ("float".equals(str_type)) {
                        field[i].setFloat(obj, cursor.getFloat(colId));
                    } else if ("double".equals(str_type)) {
                        field[i].setDouble(obj, cursor.getDouble(colId));
                    } else if ("short".equals(str_type)) {
                        field[i].setShort(obj, cursor.getShort(colId));
                    } else if ("char".equals(str_type)) {
                        field[i].setChar(obj, cursor.getString(colId).charAt(0));
                    }
                }
                // A row is added only if every field was set without a reflection exception; a row
                // that fails is left out of the list.
                resultObj.add(obj);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return resultObj;
    }

    /** 判断表是否存在 **/
    private boolean tabIsExist(SQLiteDatabase db, String tabName) {
        // Counts sqlite_master entries of type table with the trimmed name. A null name returns
        // false without querying, and any exception leaves the result false.
        boolean result = false;
        if (tabName == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("select count(*) as c from sqlite_master ");
            sql.append("where type ='table' and name ='");
            sql.append(tabName.trim());
            sql.append("' ");
            String sqlquery = sql.toString();
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.rawQuery(sqlquery, null);
            }else{
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sqlquery, null);
            }
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
        }
        cursor.close();
        return result;
    }

    /** 以某个类为 创建表 **/
    private void createTable(SQLiteDatabase db, Class classz, String tabName) {
        // Example: fields String name, int age and float price give "CREATE TABLE IF NOT EXISTS
        // T(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT ,age INTEGER ,price REAL )".
        this.showMsg("新创建数据表的名称为：" + tabName);
        // 获得父类和现在类的字段名称；
        Field[] field = this.getField(classz);
        if (field.length == 0) {
            this.showMsg("新创建数据表，没有可用的“公共字段”：" + tabName);
            return;
        }
        String fieledString = this.createFieldsString(field);
        StringBuilder sqliteCommand = new StringBuilder();
        // IF NOT EXISTS makes repeated calls harmless, so insert can call this whenever the
        // existence check fails.
        sqliteCommand.append("CREATE TABLE IF NOT EXISTS " + tabName);
        sqliteCommand.append(fieledString);
        this.showMsg("创建数据表的命令字符串为”：" + sqliteCommand.toString());
        try {
            String sql = sqliteCommand.toString();
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL(sql);
            }else{
                NBSSQLiteInstrumentation.execSQL(db, sql);
            }
        } catch (SQLException e) {
            this.showMsg("创建数据表失败！！");
            e.printStackTrace();
            return;
        }
    }

    /** 插入数据 **/
    private void insertData(SQLiteDatabase db, Class classz, Object obj, String tabName) {
        this.showMsg("插入数据的表名称为：" + tabName);
        if (!this.tabIsExist(db, tabName)) {
            this.showMsg("所要操作的数据表，不存在!");
            return;
        }
        // 获得父类和现在类的字段名称；
        Field[] field = this.getField(classz);
        if (field.length == 0) {
            this.showMsg("新创建数据表，没有可用的“公共字段”：" + tabName);
            return;
        }
        // Reflection and SQLite failures are printed and swallowed. The finally block closes the
        // database whether or not the insert succeeded.
        try {
            /** 向表中插入数据 **/
            String insertString = this.buildInsertString(field, obj, tabName);
            this.showMsg("插入命令：" + "______________________" + insertString);
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL(insertString);
            }else{
                NBSSQLiteInstrumentation.execSQL(db, insertString);
            }
            this.showMsg("插入数据成功！");
        } catch (IllegalArgumentException e) {
            this.showMsg("插入数据失败！");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            this.showMsg("插入数据失败！");
            e.printStackTrace();
        } catch (SQLiteException e) {
            this.showMsg("插入数据失败！");
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /** 使用类 创建表字段的拼接字符串 **/
    private String createFieldsString(Field[] field) {
        StringBuilder sb = new StringBuilder();
        /** 自增长的主键 **/
        sb.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        for (Field fd : field) {
            String type = fd.getType().getSimpleName();
            // Same mapping used when writing: text for String, char and boolean, INTEGER for whole
            // numbers, REAL for float and double; fields of other types get no column.
            if ("String".equals(type) || "char".equals(type) || "boolean".equals(type)) {
                sb.append(fd.getName());
                sb.append(" TEXT ,");
            } else if ("byte".equals(type) || "short".equals(type) || "int".equals(type) || "long".equals(type)) {
                sb.append(fd.getName());
                sb.append(" INTEGER ,");
            } else if ("float".equals(type) || "double".equals(type)) {
                sb.append(fd.getName());
                sb.append(" REAL ,");
            }
        }
        // Removes the comma after the last column definition before closing the parenthesis.
        sb.deleteCharAt(sb.length() - 1); // 删除最后一个字符，
        sb.append(')');
        return sb.toString();
    }

    /** 返回 以类的名称为表的名称 如果该类名称中含有“.” 将其转化为 “_”符号 **/
    private String tableName(Class classz) {
        // getSimpleName drops any outer class, e.g. a nested Outer.Inner maps to table "Inner", so
        // two nested classes with the same simple name share one table.
        return this.getSplipTableName(classz.getSimpleName());
    }

    /**
     * The body is empty, so every showMsg call is discarded; only the LogUtil call and
     * printStackTrace produce output.
     */
    private void showMsg(String msg) {
    }

    /** 将字符串中的“.” 替换为 “_” **/
    private String getSplipTableName(String str) {
        return str.replace('.', '_');
    }

    /** 建立插入字符串 **/
    private String buildInsertString(Field[] field, Object obj, String tabName)
            throws IllegalArgumentException, IllegalAccessException {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO " + tabName);
        sb.append("(");
        // The column pass and the value pass below use the same field order and the same type
        // filter, so the i-th column always lines up with the i-th value.
        for (Field fd : field) {
            String commandString = fd.getName();
            String type = fd.getType().getSimpleName();
            if (!("String".equals(type)) && !("boolean".equals(type)) && !("char".equals(type))) {
                if ("byte".equals(type) || "short".equals(type) || "int".equals(type) || "long".equals(type)
                        || "float".equals(type) || "double".equals(type)) {
                    sb.append(commandString + " ,");
                }
            } else {
                sb.append(commandString + " ,");
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(") values (");
        for (Field fd : field) {
            fd.setAccessible(true);
            String str_value;
            if (fd.get(obj) == null) {
                // A null String becomes "" here; the text branch checks fd.get(obj) again, so it
                // still writes SQL NULL rather than ''.
                str_value = "";
            } else {
                str_value = fd.get(obj).toString();
            }
            String type = fd.getType().getSimpleName();
            if (!("String".equals(type)) && !("boolean".equals(type)) && !("char".equals(type))) {
                if ("byte".equals(type) || "short".equals(type) || "int".equals(type) || "long".equals(type) || "float".equals(type)
                        || "double".equals(type)) {
                    if (str_value == null) {
                        str_value = "-1";
                    }
                    // Numeric values come from primitive toString and are never empty; the -1
                    // fallback only applies if one were.
                    if (str_value != null && str_value.length() == 0 || "".equals(str_value)) {
                        str_value = "-1";
                    }
                    sb.append(str_value + ',');
                }
            } else {
                // 单引号转义，避免破坏 SQL 语句；null 存为 SQL NULL
                sb.append(fd.get(obj) == null ? "null," : "'" + str_value.replace("'", "''") + "',");
            }
        }
        // Drops the trailing comma after the last value; the closing ");" ends the statement,
        // which execSQL accepts.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(");");
        return sb.toString();
    }
}
