/*
 * Keeps record lines that wait for upload in one SQLite table, where each row's _id is the
 * record's id and sets the upload order. insert gives back the new row id, or -1 on failure. query
 * reads every row in _id order. delete removes the given ids in a single transaction.
 */
package com.tencent.hlyyb.common.report.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.hlyyb.common.SdkContext;
import com.tencent.hlyyb.common.report.BaseRecordStore;
import com.tencent.hlyyb.common.utils.HalleyLog;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Record lines kept in the SQLite table "records" of the app's database halley_action.db.
 */
public final class RecordStore extends BaseRecordStore
{
    private static final String TABLE = "records";

    private final SQLiteOpenHelper helper;

    public RecordStore()
    {
        // The context is read from SdkContext here, when the store is built, so setAppContext has
        // to have run before this constructor.
        this.helper = new SQLiteOpenHelper(SdkContext.getAppContext(), "halley_action.db", null, 1)
        {
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so a later line
                // always gets a larger id and ordering by _id stays oldest first.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
            }
        };
    }

    @Override
    public long insert(String content)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("content", content);
            // SQLiteDatabase.insert itself returns -1 when the row cannot be written, so a failure
            // returns -1 whether or not an exception is thrown.
            return this.helper.getWritableDatabase().insert(TABLE, null, values);
        }
        catch (Exception e)
        {
            HalleyLog.w("halley-cloud-HalleyAction", "insert: " + e);
            return -1L;
        }
    }

    @Override
    public Map<Long, String> query()
    {
        // A LinkedHashMap keeps the cursor's _id order, so a caller walking values() and keySet()
        // sees both in the same oldest-first order.
        Map<Long, String> records = new LinkedHashMap<Long, String>();
        // Unlike insert, this method does not catch errors from opening or reading the database,
        // so they reach the caller.
        Cursor cursor = this.helper.getReadableDatabase().query(TABLE, new String[] { "_id", "content" },
                null, null, null, null, "_id");
        try
        {
            while (cursor.moveToNext())
                records.put(cursor.getLong(0), cursor.getString(1));
        }
        finally
        {
            cursor.close();
        }
        return records;
    }

    @Override
    public void delete(Collection<Long> ids)
    {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        // If any single delete throws, setTransactionSuccessful is skipped and endTransaction
        // rolls back every removal made in this call.
        db.beginTransaction();
        try
        {
            for (Long id : ids)
                db.delete(TABLE, "_id=?", new String[] { String.valueOf(id) });
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }
}
