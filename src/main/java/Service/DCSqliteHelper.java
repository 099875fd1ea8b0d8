/*
 * Wraps Android's SQLiteOpenHelper with helpers that run a DDL statement, insert a row, read a
 * query's rows into maps, and delete a row by its fID key. Each helper works on a database handle
 * that the caller passes in. onCreate and onUpgrade do nothing, so tables exist only after a
 * caller runs createTable with its own SQL. Each helper catches SQLException, prints it, and
 * reports the outcome through its return value instead of throwing.
 */
package Service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 云零售SqLite数据库会用到的操作方法
 * 根据数据库表结构需求增加相应的sql操作方法
 * 
 * */
public class DCSqliteHelper extends SQLiteOpenHelper {
    /**
     * SQLite版本号 默认为1
     */
    private static final int VERSION = 1;

    /**
     * 当使用这个构造方法的时候，数据库的版本由参数指定 *
     * 
     * @param name
     *            数据库名字
     */
    public DCSqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    /**
     * 当使用这个构造方法的时候，，数据库的版本为1 *
     */
    public DCSqliteHelper(Context context, String name) {
        // Chains through the three-argument constructor with VERSION, so the database opens at
        // version 1.
        this(context, name, VERSION);
    }

    /**
     * 当使用这个构造方法的时候，，数据库的版本为自定义 *
     */
    public DCSqliteHelper(Context context, String name, int version) {
        // A null cursor factory makes SQLite use its default cursors.
        this(context, name, null, version);
    }

    /**
     * 创建数据表
     * @param db SQLiteDatabase变量
     * @param sql 建表Sql字符串
     */
    public void createTable(SQLiteDatabase db, String sql) {
        try {
            // execSQL runs a single statement. A failure is only printed, and the method returns
            // normally either way.
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 当数据库第一次被创建的时候调用
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * 表明了软件升级的时候，数据库版本如何变化
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 插入一条记录，插入失败或出现SQLException时返回false
     */
    public Boolean insert(SQLiteDatabase db, String tableName, ContentValues cv) {

        boolean blInsert = false;

        try {
            long rowId = db.insert(tableName, null, cv);
            // SQLiteDatabase.insert returns the new row ID, or -1 on failure, so any other value
            // maps to true.
            blInsert = rowId != -1;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return blInsert;
    }

    /**
     * 执行查询，每行结果以列名为键放入Map
     */
    public List<Map<String, Object>> getAllData(SQLiteDatabase db, String sql,
            String[] selectionArgs) {
        List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();

        try {
            // selectionArgs bind in order to the ? placeholders in sql. Pass null when there are
            // none.
            Cursor cursor = db.rawQuery(sql, selectionArgs);

            int cols_len = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                Map<String, Object> map = new HashMap<String, Object>();
                for (int i = 0; i < cols_len; i++) {
                    String cols_name = cursor.getColumnName(i);
                    // Every column is read with getString, so numbers come back as text and SQL
                    // NULL comes back as null. The map values are therefore String or null,
                    // despite the Object type.
                    String cols_values = cursor.getString(i);
                    // The HashMap is keyed by column name, so when two result columns share a
                    // name, the later one overwrites the earlier.
                    map.put(cols_name, cols_values);
                }
                lstResult.add(map);
            }
            cursor.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // If an error occurs partway through, the list holds the rows read before it, possibly
        // none.
        return lstResult;
    }

    /**
     * @param tableName 表名
     * @param keyValue 主键ID的值
     */
    public boolean delete(SQLiteDatabase db, String tableName, String keyValue) {
        boolean blResult = false;
        String[] delArgs = new String[] { keyValue };

        try {
            // Matches on the fID column, so the table must have one. The deleted-row count is
            // ignored, so true means the statement ran, even if no row matched.
            db.delete(tableName, "fID=?", delArgs);
            blResult = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return blResult;
    }

}
