package de.jalnenor.bayerintouch.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import de.jalnenor.bayerintouch.db.table.FavoritesTable;

/**
 * Opens the app database and creates or upgrades the favorites table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "favorites.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        execStatements(db, FavoritesTable.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        execStatements(db, FavoritesTable.getUpgradeSql());
    }

    /**
     * execSQL runs a single statement, so the script is split on ';' and the blank rest after the
     * last ';' is skipped.
     */
    private static void execStatements(SQLiteDatabase db, String sql) {
        for (String statement : sql.split(";")) {
            if (!TextUtils.isEmpty(statement.trim())) {
                db.execSQL(statement);
            }
        }
    }
}
