/*
 * Maps AntiAddiction objects onto the ANTI_ADDICTION table for greenDAO, keyed by username.
 * Booleans are stored as INTEGER 1 or 0 and read back as nonzero meaning true. Only ONLINE_DATE
 * may be NULL. Column order must match across Properties, createTable, bindValues and readEntity.
 */
package com.sp.sdk.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 表 ANTI_ADDICTION 的 DAO, 主键为账号名
 */
public class AntiAddictionDao extends AbstractDao<AntiAddiction, String> {

    public static final String TABLENAME = "ANTI_ADDICTION";

    /**
     * Ordinals 0 to 4 must equal both the CREATE TABLE column order and the cursor offsets used in
     * readEntity.
     */
    public static class Properties {
        public final static Property Username = new Property(0, String.class, "username", true, "USERNAME");
        public final static Property Online_date = new Property(1, String.class, "online_date", false, "ONLINE_DATE");
        public final static Property Online_time = new Property(2, long.class, "online_time", false, "ONLINE_TIME");
        public final static Property Is_upoffline = new Property(3, boolean.class, "is_upoffline", false, "IS_UPOFFLINE");
        public final static Property Is_tip = new Property(4, boolean.class, "is_tip", false, "IS_TIP");
    }

    public AntiAddictionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists lets the same statement rerun during upgrade without failing on an existing
        // table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ANTI_ADDICTION\" (" +
                "\"USERNAME\" TEXT PRIMARY KEY NOT NULL ," +
                "\"ONLINE_DATE\" TEXT," +
                "\"ONLINE_TIME\" INTEGER NOT NULL ," +
                "\"IS_UPOFFLINE\" INTEGER NOT NULL ," +
                "\"IS_TIP\" INTEGER NOT NULL );");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, AntiAddiction entity) {
        // Resets bindings so a skipped online_date binds as NULL rather than a value left from a
        // previous entity.
        stmt.clearBindings();
        stmt.bindString(1, entity.getUsername());
        if (entity.getOnline_date() != null) {
            stmt.bindString(2, entity.getOnline_date());
        }
        stmt.bindLong(3, entity.getOnline_time());
        // Booleans become 1 or 0; for example, is_upoffline true stores 1 in IS_UPOFFLINE.
        stmt.bindLong(4, entity.getIs_upoffline() ? 1L : 0L);
        stmt.bindLong(5, entity.isIs_tip() ? 1L : 0L);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AntiAddiction entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    public AntiAddiction readEntity(Cursor cursor, int offset) {
        AntiAddiction entity = new AntiAddiction();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AntiAddiction entity, int offset) {
        entity.setUsername(cursor.getString(offset));
        entity.setOnline_date(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOnline_time(cursor.getLong(offset + 2));
        // Any nonzero stored value reads back as true, so 1 gives true and 0 gives false.
        entity.setIs_upoffline(cursor.getShort(offset + 3) != 0);
        entity.setIs_tip(cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(AntiAddiction entity, long rowId) {
        // Keeps the username key as it is and ignores the SQLite rowId.
        return entity.getUsername();
    }

    @Override
    public String getKey(AntiAddiction entity) {
        return entity == null ? null : entity.getUsername();
    }

    @Override
    public boolean hasKey(AntiAddiction entity) {
        // Only checks that a username is set, not that a row exists.
        return entity.getUsername() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
