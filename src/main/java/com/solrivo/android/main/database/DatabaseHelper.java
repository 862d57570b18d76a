package com.solrivo.android.main.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one shared database of the app, holding picture_tbl. Every caller opens and closes it on its
 * own; the connection is closed only when the last open has been closed.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "pictures.db";
    /**
     * A higher version runs onUpgrade, which changes nothing, so a new schema needs code there.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * One helper per process, built on first call under the class lock.
     */
    private static DatabaseHelper instance;
    private SQLiteDatabase database;
    /**
     * Count of open() calls not yet matched by close(); database is set only while it is above
     * zero.
     */
    private int openCount;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Application context, so the process-wide helper keeps no activity alive.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * type 0 means path is an asset file name, 1 a file path. dynamic 1 puts the picture in the
     * live set, -1 leaves it out. A path is stored once.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table picture_tbl (_id integer primary key autoincrement, type integer,"
                + " path text unique, dynamic integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /**
     * Returns false when the database cannot be opened.
     */
    public synchronized boolean open() {
        try {
            if (openCount == 0) {
                // Only the first open fetches the connection; later opens share it.
                database = getWritableDatabase();
            }
            openCount++;
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Closes the connection at the last close, so other callers that still hold it open keep it.
     */
    @Override
    public synchronized void close() {
        // A close at zero does nothing, so the count never goes negative.
        if (openCount > 0 && --openCount == 0) {
            super.close();
            // Cleared so isAvailable() reports false once the last holder has closed.
            database = null;
        }
    }

    public synchronized boolean isAvailable() {
        return database != null && database.isOpen();
    }

    /**
     * These calls are not synchronized and use database directly; make them only between a
     * successful open() and its close().
     */
    public Cursor rawQuery(String sql) {
        return database.rawQuery(sql, null);
    }

    public Cursor query(String table, String[] columns, String selection) {
        return database.query(table, columns, selection, null, null, null, null);
    }

    /**
     * Returns the new row id, or -1 when the row is refused (a path already stored).
     */
    public long insert(String table, ContentValues values) {
        return database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    /**
     * Marks the transaction successful before ending it, so the work done since beginTransaction
     * is kept.
     */
    public void endTransaction() {
        database.setTransactionSuccessful();
        database.endTransaction();
    }
}
