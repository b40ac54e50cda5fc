/*
 * Owns the SQLite file radio.db at schema version 1, with one radio_sources table. Generic helpers
 * work on any DbRecord through its table, id column and id. loadRecord, update and delete each
 * match rows by that id, and insertAll writes a batch and stores each generated id back into its
 * record. query returns every matching row as a map of column name to string value.
 */
package com.cylerex.skradio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import radio.DbRecord;

/**
 * The app's SQLite database. Rows are read as column-name to text maps, the form RadioSource
 * parses.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "radio.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE radio_sources (id_radio_source INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT NOT NULL, url_lq TEXT, url_hq TEXT, website TEXT, info TEXT,"
                + " favourite INTEGER NOT NULL, recommended INTEGER NOT NULL,"
                + " recommended_position INTEGER NOT NULL, is_own INTEGER NOT NULL,"
                + " favourite_order INTEGER NOT NULL)");
    }

    /**
     * With version 1 as the only version, SQLiteOpenHelper never calls this.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<HashMap<String, String>> query(String table, String selection, String[] selectionArgs,
                                               String orderBy) {
        List<HashMap<String, String>> rows = new ArrayList<>();
        // A null column list selects all columns, and try-with-resources closes the cursor even if
        // reading throws.
        try (Cursor cursor = getReadableDatabase().query(table, null, selection, selectionArgs,
                null, null, orderBy)) {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString returns every column as text, so integers arrive as decimal
                    // strings and SQL NULLs as null values.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The row of the record's id, or null when there is none.
     */
    public HashMap<String, String> loadRecord(DbRecord record) {
        List<HashMap<String, String>> rows = query(record.getTableName(),
                record.getIdColumn() + " = ?", idArgs(record), null);
        // Returns the first row; for radio_sources the id is the primary key, so at most one row
        // matches.
        return rows.isEmpty() ? null : rows.get(0);
    }

    public void update(DbRecord record) {
        getWritableDatabase().update(record.getTableName(), record.toContentValues(),
                record.getIdColumn() + " = ?", idArgs(record));
    }

    public void delete(DbRecord record) {
        getWritableDatabase().delete(record.getTableName(), record.getIdColumn() + " = ?",
                idArgs(record));
    }

    /**
     * Inserts every record in one transaction and gives each its new id.
     */
    public <T extends DbRecord> List<T> insertAll(List<T> records) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (T record : records) {
                // If insertOrThrow throws, the transaction is never marked successful and
                // endTransaction rolls back the whole batch. The long row id is narrowed to int.
                record.setId((int) db.insertOrThrow(record.getTableName(), null,
                        record.toContentValues()));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return records;
    }

    private static String[] idArgs(DbRecord record) {
        // The id is bound as a string to the ? placeholder.
        return new String[]{String.valueOf(record.getId())};
    }
}
