package radio;

import android.content.ContentValues;

/**
 * A row of one table, stored and loaded by DatabaseHelper through its id column.
 */
public abstract class DbRecord {
    public abstract int getId();

    public abstract void setId(int id);

    public abstract ContentValues toContentValues();

    public abstract String getTableName();

    public abstract String getIdColumn();
}
