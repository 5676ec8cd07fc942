/*
 * Generic base for table-backed records. Subclasses name their table and key column, turn their
 * fields into ContentValues, and build an instance from a cursor row, and this class runs the
 * SQLite queries around those hooks. The list and load methods walk a cursor from the first row to
 * the last, calling create and then fetch for each row, and return the list built so far if the
 * query throws. save chooses between update and insert using the in-memory id and, when that is 0,
 * the subclass's getOtherUpdateCondition, which delete also falls back on. Errors inside the
 * queries are caught and printed, so callers get an empty result, false or zero.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.bugfender.MyBugfender;

import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SqLiteModel<T>
{
    /**
     * A value of 0 means the row id is unknown, which makes save and delete fall back to
     * getOtherUpdateCondition.
     */
    protected long id;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public List<T> list(Context context)
    {
        return list(context, 0);
    }

    /**
     * A limit of 0 means no limit, because strLimit becomes null and the query gets no LIMIT
     * clause; a limit of 10 becomes the string "10".
     */
    public List<T> list(Context context, int limit)
    {
        List<T> list = new ArrayList<T>();

        SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
        String tableName = getTableName();
        String strLimit = (limit == 0) ? null : Integer.toString(limit);

        try
        {
            // All columns are selected with no ordering, so subclasses whose fetch reads by
            // position depend on the table's column order.
            Cursor c = db.query(tableName, null, null, null, null, null, null, strLimit);
            if (c.moveToFirst())
            {
                while (!c.isAfterLast())
                {
                    T item = create();
                    fetch(item, c);

                    list.add(item);
                    c.moveToNext();
                }
            }

            c.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return list;
    }

    public List<T> list(Context context, int limit, String where, String[] params)
    {
        List<T> list = new ArrayList<T>();

        SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
        String tableName = getTableName();
        String strLimit = (limit == 0) ? null : Integer.toString(limit);

        try
        {
            // Same walk as the unfiltered list, with each ? in where filled from params in order.
            Cursor c = db.query(tableName, null, where, params, null, null, null, strLimit);
            if (c.moveToFirst())
            {
                while (!c.isAfterLast())
                {
                    T item = create();
                    fetch(item, c);

                    list.add(item);
                    c.moveToNext();
                }
            }

            c.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Runs any SQL and returns each row as a JSON object keyed by column name, with every value
     * read as a string and SQL NULL written as "". On an empty result the cursor is already after
     * the last row, so the array stays empty.
     */
    protected JSONArray list(Context context, String sql)
    {
        SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);

        JSONArray rows = new JSONArray();

        try
        {
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                int n = cursor.getColumnCount();
                JSONObject jo = new JSONObject();

                for (int i = 0; i < n; i++)
                {
                    if (cursor.getColumnName(i) != null)
                    {
                        try
                        {
                            if ( cursor.getString(i) != null )
                            {
                                jo.put(cursor.getColumnName(i), cursor.getString(i));
                            }
                            else
                            {
                                jo.put(cursor.getColumnName(i), "");
                            }
                        }
                        catch ( Exception e )
                        {
                            // A failure on one column is logged and skips only that column; the
                            // row is still added.
                            MyBugfender.Log.e( "SqLiteModel", e );
                        }
                    }
                }

                rows.put(jo);

                cursor.moveToNext();
            }

            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * create and fetch together rebuild an object from the cursor's current row; fetch must not
     * move the cursor, because the calling loop advances it.
     */
    protected abstract T create();
    protected abstract void fetch(T item, Cursor c);

    protected abstract String getTableName();
    protected abstract String getKeyColumn();

    /**
     * These values serve both the update and the insert in save; none of the subclasses here put
     * an Id column, so an update never changes a row's id.
     */
    protected abstract ContentValues GetColumnValues();

    /**
     * Variant that writes to a database passed in by the caller and does nothing when db is null.
     * synchronized locks only this instance, so it orders concurrent saves of the same object, not
     * of different ones.
     */
    public synchronized void save(Context context, SQLiteDatabase db)
    {
        try
        {
            ContentValues cv = GetColumnValues();
            Boolean doInsert = false;

            String tableName = getTableName();
            String keyColumn = getKeyColumn();
            long myId = getId();

            if (db != null)
            {
                try
                {
                    // Updates by key first; id 42 with key column Id gives the clause "Id = 42",
                    // and if no row matches, the values are inserted instead.
                    if (myId != 0)
                    {
                        int rows = db.update(tableName, cv, keyColumn + " = " + myId, null);
                        if (rows == 0) doInsert = true;
                    }
                    else
                    {
                        // With no id, a subclass condition such as a MAC match picks the row; when
                        // the condition is null or matches nothing, a new row is inserted.
                        String otherCondition = getOtherUpdateCondition();

                        if (otherCondition != null)
                        {
                            int rows = db.update(tableName, cv, otherCondition, null);
                            if (rows == 0) doInsert = true;
                        }
                        else
                        {
                            doInsert = true;
                        }
                    }

                    if (doInsert)
                    {
                        // insert returns the new row id, or -1 on failure, and that value becomes
                        // the object's id, so a later save targets this row by key.
                        long id = db.insert(tableName, null, cv);
                        setId(id);
                    }
                }
                catch (OutOfMemoryError e)
                {
                    // OutOfMemoryError is an Error, not an Exception, so it needs this separate
                    // catch to be swallowed here.
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Makes the same update-or-insert choice on SQLiteHelper's shared writable database, without
     * synchronization.
     */
    public void save(Context context)
    {
        ContentValues cv = GetColumnValues();
        Boolean doInsert = false;

        String tableName = getTableName();
        String keyColumn = getKeyColumn();
        long myId = getId();
        SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(context);

        try
        {
            if (myId != 0)
            {
                int rows = db.update(tableName, cv, keyColumn + " = " + myId, null);
                if (rows == 0) doInsert = true;
            }
            else
            {
                String otherCondition = getOtherUpdateCondition();

                if (otherCondition != null)
                {
                    int rows = db.update(tableName, cv, otherCondition, null);
                    if (rows == 0) doInsert = true;
                }
                else
                {
                    doInsert = true;
                }
            }

            if (doInsert)
            {
                long id = db.insert(tableName, null, cv);
                setId(id);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Default for subclasses with no natural key: null makes save insert whenever id is 0.
     */
    protected String getOtherUpdateCondition()
    {
        return null;
    }

    public Boolean delete(Context context)
    {
        String keyColumn = getKeyColumn();
        long myId = getId();
        // When id is 0 and the subclass gives no condition, cond is null, and a null where clause
        // makes SQLiteDatabase.delete remove every row in the table.
        String cond = (myId != 0) ? keyColumn + " = " + myId : getOtherUpdateCondition();
        return delete(context, cond);
    }

    public Boolean delete(Context context, String cond)
    {
        String tableName = getTableName();
        SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
        Boolean wasDeleted = false;

        try
        {
            // The result is true only when at least one row was removed; an exception also gives
            // false.
            wasDeleted = db.delete(tableName, cond, null) > 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return wasDeleted;
    }

    public Boolean delete(Context context, String cond, String[] params)
    {
        String tableName = getTableName();
        SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(context);
        Boolean wasDeleted = false;

        try
        {
            wasDeleted = db.delete(tableName, cond, params) > 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return wasDeleted;
    }

    /**
     * The int id is concatenated straight into the clause, which needs no quoting for a number;
     * the result is empty when nothing matches.
     */
    public List<T> load(Context context, int id)
    {
        List<T> list = new ArrayList<T>();

        SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
        String tableName = getTableName();
        String keyColumn = getKeyColumn();

        try
        {
            Cursor c = db.query(tableName, null, keyColumn + " = " + id, null, null, null, null, null);
            if (c.moveToFirst())
            {
                while (!c.isAfterLast())
                {
                    T item = create();
                    fetch(item, c);

                    list.add(item);
                    c.moveToNext();
                }
            }

            c.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * where is used as raw SQL with no arguments, so any values in it must already be quoted, as
     * getOtherUpdateCondition does with sqlEscapeString.
     */
    public List<T> load(Context context, String where)
    {
        List<T> list = new ArrayList<T>();

        SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
        String tableName = getTableName();

        try
        {
            Cursor c = db.query(tableName, null, where, null, null, null, null, null);
            if (c.moveToFirst())
            {
                while (!c.isAfterLast())
                {
                    T item = create();
                    fetch(item, c);

                    list.add(item);
                    c.moveToNext();
                }
            }

            c.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Filter entities to load using where clause and where args
     * @param context Application or activity context
     * @param where A filter declaring which rows to return, formatted as an SQL WHERE clause
     * @param params You may include ?s in where clause, which will be replaced by the values from params
     * @return A List containing the entities matching the where clause
     */
    public List<T> load(Context context, String where, String[] params)
    {
        List<T> list = new ArrayList<T>();

        SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
        String tableName = getTableName();

        try
        {
            Cursor c = db.query(tableName, null, where, params, null, null, null, null);
            if (c.moveToFirst())
            {
                while (!c.isAfterLast())
                {
                    T item = create();
                    fetch(item, c);

                    list.add(item);
                    c.moveToNext();
                }
            }

            c.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Counts every row in the table; the result is 0 when the query fails, which callers cannot
     * tell apart from an empty table.
     */
    public synchronized long count(Context context)
    {
        long count = 0;

        try
        {
            SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
            String tableName = getTableName();

            try
            {
                count = DatabaseUtils.queryNumEntries(db, tableName);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return count;
    }

    public synchronized long count(Context context, String where)
    {
        long count = 0;

        try
        {
            SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
            String tableName = getTableName();

            try
            {
                // where is passed without the WHERE keyword, which queryNumEntries adds itself; a
                // null where counts all rows.
                count = DatabaseUtils.queryNumEntries(db, tableName, where);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return count;
    }

    public synchronized long count(Context context, String where, String[] params)
    {
        long count = 0;

        try
        {
            SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
            String tableName = getTableName();

            try
            {
                // Each ? in where takes the next value of params, so values need no quoting here.
                count = DatabaseUtils.queryNumEntries(db, tableName, where, params);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return count;
    }
}
