/*
 * Maps Account objects to and from the ACCOUNT SQLite table for greenDAO. Column positions in
 * Properties, createTable, bindValues and readEntity must stay in the same order. bindValues uses
 * 1-based statement indexes, while readEntity uses cursor positions counted from the given offset.
 * The username string is the primary key, so the SQLite row id never serves as the key.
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
 * 表 ACCOUNT 的 DAO, 主键为账号名
 */
public class AccountDao extends AbstractDao<Account, String> {

    public static final String TABLENAME = "ACCOUNT";

    /**
     * Ordinals 0 to 5 must match the column order in createTable and the cursor offsets in
     * readEntity; only UserName is flagged as primary key.
     */
    public static class Properties {
        public final static Property UserName = new Property(0, String.class, "userName", true, "USER_NAME");
        public final static Property Password = new Property(1, String.class, "password", false, "PASSWORD");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Status = new Property(3, int.class, "status", false, "STATUS");
        public final static Property TimesTamp = new Property(4, long.class, "timesTamp", false, "TIMES_TAMP");
        public final static Property GameId = new Property(5, int.class, "gameId", false, "GAME_ID");
    }

    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement is skipped for an existing table, which lets the upgrade
     * path rerun it safely.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" +
                "\"USER_NAME\" TEXT PRIMARY KEY NOT NULL ," +
                "\"PASSWORD\" TEXT," +
                "\"TYPE\" TEXT," +
                "\"STATUS\" INTEGER NOT NULL ," +
                "\"TIMES_TAMP\" INTEGER NOT NULL ," +
                "\"GAME_ID\" INTEGER NOT NULL );");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Account entity) {
        // Clearing first stops values left from a previous entity on a reused statement; any slot
        // not bound afterwards stays NULL.
        stmt.clearBindings();
        // The key is bound directly, so an Account with a null userName cannot be written by this
        // DAO.
        stmt.bindString(1, entity.getUserName());
        // Nullable text columns go through bindText, which leaves the slot NULL when the value is
        // null.
        bindText(stmt, 2, entity.getPassword());
        bindText(stmt, 3, entity.getType());
        stmt.bindLong(4, entity.getStatus());
        stmt.bindLong(5, entity.getTimesTamp());
        stmt.bindLong(6, entity.getGameId());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Account entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    private static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column at offset, matching Properties.UserName at ordinal 0.
        return cursor.getString(offset);
    }

    @Override
    public Account readEntity(Cursor cursor, int offset) {
        Account entity = new Account();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        entity.setUserName(cursor.getString(offset));
        // isNull keeps SQL NULL as Java null for the two nullable text columns; the NOT NULL
        // integer columns are read directly.
        entity.setPassword(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setTimesTamp(cursor.getLong(offset + 4));
        entity.setGameId(cursor.getInt(offset + 5));
    }

    @Override
    protected final String updateKeyAfterInsert(Account entity, long rowId) {
        // Returns the existing username, because the String key never comes from the SQLite rowId.
        return entity.getUserName();
    }

    @Override
    public String getKey(Account entity) {
        return entity == null ? null : entity.getUserName();
    }

    @Override
    public boolean hasKey(Account entity) {
        // An entity counts as keyed whenever its username is set, whether or not a row exists.
        return entity.getUserName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
