/*
 * Stores bookmarked items as rows of the favorites table and reads them back as RSSItem objects.
 * The constructor compiles one insert statement, and every save call rebinds and runs it. Reads go
 * through SQLiteDatabase.query, and buildDataFromCursor turns each row into an item, undoing the
 * conversions that save applies (boolean to 1/0, language list to a comma-joined string). Lookups
 * and deletes match on the link column, not the item id, so the identifier given to get, delete
 * and isFavoriteExists is a URL.
 */
package de.jalnenor.bayerintouch.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.jalnenor.bayerintouch.data.BookmarkableItem;
import de.jalnenor.bayerintouch.data.RSSItem;
import de.jalnenor.bayerintouch.db.table.FavoritesTable;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class FavoritesDao implements Dao<BookmarkableItem> {

    /**
     * Placeholder order must match the bind positions in save: ITEM_ID is 1 and LANGUAGES is 10.
     * _ID is left out, so SQLite assigns it.
     */
    private static final String INSERT = String.format("insert into %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s) values (?, ?, ?, ?, ?, ?, ?, ?,?,?)",
            FavoritesTable.TABLE_NAME,
            FavoritesTable.Columns.ITEM_ID,
            FavoritesTable.Columns.TITLE,
            FavoritesTable.Columns.TOPLINE,
            FavoritesTable.Columns.DESCRIPTION,
            FavoritesTable.Columns.IMAGE,
            FavoritesTable.Columns.PUBDATE,
            FavoritesTable.Columns.LINKEXTERNAL,
            FavoritesTable.Columns.LINK,
            FavoritesTable.Columns.LASTMODIFIED,
            FavoritesTable.Columns.LANGUAGES);

    private SQLiteDatabase mDb;

    private SQLiteStatement mInsertStatement;

    public FavoritesDao(SQLiteDatabase db) {
        mDb = db;
        // The statement is compiled once against mDb and reused for every save.
        mInsertStatement = mDb.compileStatement(INSERT);
    }

    @Override
    public long save(BookmarkableItem data) {
        // Clears the previous call's values before binding. Android's bindString rejects null, so
        // every string getter used here must return a non-null value.
        mInsertStatement.clearBindings();

        mInsertStatement.bindString(1, data.getId());
        mInsertStatement.bindString(2, data.getTitle());
        mInsertStatement.bindString(3, data.getTopline());
        mInsertStatement.bindString(4, data.getDescription());
        mInsertStatement.bindString(5, data.getImage());
        mInsertStatement.bindString(6, data.getPubDate());
        mInsertStatement.bindLong(7, data.isLinkExternal() ? 1 : 0);
        mInsertStatement.bindString(8, data.getLink());
        mInsertStatement.bindLong(9, data.getLastModified());
        // Languages are stored as one string: [de, en] becomes de,en. buildDataFromCursor splits
        // it back on commas, so entries must not contain commas.
        mInsertStatement.bindString(10, StringUtils.join(data.getLanguages(), ","));

        // Returns the new row id, or -1 if the insert fails.
        return mInsertStatement.executeInsert();
    }

    @Override
    public int update(BookmarkableItem data) {
        return 0;
    }

    @Override
    public long delete(String url) {
        // Matches on link and returns the number of rows removed, which can be more than one if
        // the same link was saved twice.
        return mDb.delete(FavoritesTable.TABLE_NAME, FavoritesTable.getSelectionByUrl(url), null);
    }

    @Override
    public ArrayList<BookmarkableItem> getAll() {
        ArrayList<BookmarkableItem> items = new ArrayList<>();

        // No selection and no order, so every row comes back in the order SQLite returns them.
        Cursor c = mDb.query(FavoritesTable.TABLE_NAME, FavoritesTable.COLUMNS_ALL, null, null, null, null, null);

        if (c != null && c.moveToFirst()) {
            do {
                BookmarkableItem item = buildDataFromCursor(c);
                if (item != null) {
                    items.add(item);
                }
            }
            while (c.moveToNext());
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return items;
    }

    private BookmarkableItem buildDataFromCursor(Cursor c) {
        // Always builds an RSSItem, whatever concrete type was saved.
        BookmarkableItem item = new RSSItem();
        item.setId(c.getString(c.getColumnIndex(FavoritesTable.Columns.ITEM_ID)));
        item.setTitle(c.getString(c.getColumnIndex(FavoritesTable.Columns.TITLE)));
        item.setTopline(c.getString(c.getColumnIndex(FavoritesTable.Columns.TOPLINE)));
        item.setDescription(c.getString(c.getColumnIndex(FavoritesTable.Columns.DESCRIPTION)));
        item.setImage(c.getString(c.getColumnIndex(FavoritesTable.Columns.IMAGE)));
        item.setPubDate(c.getString(c.getColumnIndex(FavoritesTable.Columns.PUBDATE)));
        // Only 1 maps to true, which matches the 1/0 that save writes.
        item.setLinkExternal(c.getInt(c.getColumnIndex(FavoritesTable.Columns.LINKEXTERNAL)) == 1);
        item.setLink(c.getString(c.getColumnIndex(FavoritesTable.Columns.LINK)));
        item.setLastModified(c.getLong(c.getColumnIndex(FavoritesTable.Columns.LASTMODIFIED)));
        // An empty stored string gives a list with one empty entry, because splitting an empty
        // string returns one element.
        item.setLanguages(new ArrayList<>(Arrays.asList(c.getString(c.getColumnIndex(FavoritesTable.Columns.LANGUAGES)).split(","))));
        return item;
    }

    public boolean isFavoriteExists(String url) {
        // Runs the full query and builds a whole item just to test whether a row exists.
        return (get(url) != null);
    }

    @Override
    public BookmarkableItem get(String url) {
        BookmarkableItem result = null;

        // If several rows share the link, only the first row the cursor returns is used. Returns
        // null when no row matches.
        Cursor c = mDb.query(FavoritesTable.TABLE_NAME, FavoritesTable.COLUMNS_ALL, FavoritesTable.getSelectionByUrl(url), null, null, null, null);

        if (c != null && c.moveToFirst()) {
            result = buildDataFromCursor(c);
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        return result;
    }
}
