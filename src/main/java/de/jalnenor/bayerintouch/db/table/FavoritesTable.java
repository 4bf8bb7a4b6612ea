/*
 * Defines the favorites table's name and column names, plus its SQL: the create script, the
 * drop-and-recreate script, and the link-based WHERE clause that FavoritesDao uses for lookups and
 * deletes. COLUMNS_ALL is the projection for reads, and its names are the ones the DAO resolves
 * with getColumnIndex.
 */
package de.jalnenor.bayerintouch.db.table;

import android.provider.BaseColumns;

public final class FavoritesTable {
    public static final String TABLE_NAME = "favorites";
    public static final String SORT_ORDER = Columns.ITEM_ID;
    /**
     * Format template filled by getSelectionByUrl. The value is placed inside single quotes in the
     * SQL text rather than bound as an argument.
     */
    private static final String SELECTION_BY_URL = Columns.LINK + " ='%s' ";

    /**
     * Includes _ID, inherited from BaseColumns, as well as every column that save writes.
     */
    public static final String[] COLUMNS_ALL = new String[]{
            Columns._ID,
            Columns.ITEM_ID,
            Columns.TITLE,
            Columns.TOPLINE,
            Columns.DESCRIPTION,
            Columns.IMAGE,
            Columns.PUBDATE,
            Columns.LINKEXTERNAL,
            Columns.LINK,
            Columns.LASTMODIFIED,
            Columns.LANGUAGES};

    /**
     * Returns two statements in one string. The first creates the table, with _ID as INTEGER
     * PRIMARY KEY. The second creates an index on link named favorites_link_INDEX, which backs the
     * link lookups.
     */
    public static String getCreateSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        builder.append(Columns._ID).append(" INTEGER PRIMARY KEY, ");
        builder.append(Columns.ITEM_ID).append(" TEXT, ");
        builder.append(Columns.TITLE).append(" TEXT, ");
        builder.append(Columns.TOPLINE).append(" TEXT, ");
        builder.append(Columns.DESCRIPTION).append(" TEXT, ");
        builder.append(Columns.IMAGE).append(" TEXT, ");
        builder.append(Columns.PUBDATE).append(" TEXT, ");
        builder.append(Columns.LINKEXTERNAL).append(" INTEGER, ");
        builder.append(Columns.LINK).append(" TEXT, ");
        builder.append(Columns.LASTMODIFIED).append(" TEXT, ");
        builder.append(Columns.LANGUAGES).append(" TEXT");
        builder.append("); ");

        builder.append("CREATE INDEX IF NOT EXISTS ").append(TABLE_NAME).append("_").append(Columns.LINK).append("_").append("INDEX");
        builder.append(" ON ").append(TABLE_NAME).append(" (").append(Columns.LINK).append("); ");

        return builder.toString();
    }

    public static String getUpgradeSql() {
        StringBuilder builder = new StringBuilder();
        // Drops the table before recreating it, so every stored favorite is lost on upgrade.
        builder.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("; ");
        builder.append(getCreateSql());

        return builder.toString();
    }

    /**
     * Example: it's becomes link ='it''s'. A null url is formatted as the text null, giving link
     * ='null'.
     */
    public static String getSelectionByUrl(String url) {
        // single quotes are doubled so the url stays inside the SQL string literal
        return String.format(SELECTION_BY_URL, url == null ? null : url.replace("'", "''"));
    }

    public interface Columns extends BaseColumns {
        public static final String ITEM_ID = "item_id";
        public static final String TITLE = "title";
        public static final String TOPLINE = "topline";
        public static final String DESCRIPTION = "description";
        public static final String IMAGE = "image";
        public static final String PUBDATE = "pudate";
        public static final String LINKEXTERNAL = "linkexternal";
        public static final String LINK = "link";
        public static final String LASTMODIFIED = "lastmodified";
        public static final String LANGUAGES = "languages";
    }
}
