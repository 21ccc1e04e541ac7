/*
 * Opens funny.db at schema version 1. When the file is first created, it makes the base-article
 * and web-article tables through SimpleTable.
 */
package cn.galbelor.funny.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String kDBName = "funny.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, and onUpgrade
     * leaves their tables as they are.
     */
    private static final int kDBVersion = 1;

    public DBHelper(Context context) {
        super(context, kDBName, null, kDBVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SimpleTable.create(db, SimpleTable.kTableBaseArticle);
        SimpleTable.create(db, SimpleTable.kTableWebArticle);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
