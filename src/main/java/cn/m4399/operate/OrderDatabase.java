/*
 * Keeps recharge orders in a local SQLite file under the app's private databases directory, one
 * row per order, keyed by porder. The constructor resolves the file, then initTable either creates
 * the table or purges rows older than the configured lifetime; its result becomes the ready flag
 * that isUsable checks before every insert, update, delete or query. Each operation opens its own
 * connection and closes it afterwards, and writes run inside a transaction. Queries cover only the
 * current user's uid and return rows newest first as PayRequest objects.
 */
package cn.m4399.operate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.recharge.model.PayRequest;
import cn.m4399.operate.recharge.model.PayState;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Local database of recharge orders. Supports add, query, update and delete.
 */

public class OrderDatabase {
    private final String createTableSql;
    private final String insertSql;
    private final String selectAllSql;
    private final boolean ready;
    private final File dbFile;
    /**
     * A fair lock that guards only the openOrCreateDatabase calls, not the statements run on the
     * returned connection.
     */
    private ReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    private Lock readLock = rwLock.readLock();
    private Lock writeLock = rwLock.writeLock();
    /**
     * The lifetime is configured in hours and converted to milliseconds in int arithmetic, e.g. 24
     * hours gives 86,400,000; values up to 596 hours fit in an int.
     */
    private final int expireTime =
            PayConfig.getInstance().getPayOrderLifetime() * 60 * 60 * 1000;

    public OrderDatabase(String filename) {
        String table = RechargeRecordColumns.TABLE_NAME;
        createTableSql = "CREATE TABLE " + table
                + " (uid VARCHAR(32), uname VARCHAR(64), gname VARCHAR, gunion VARCHAR(16), "
                + "server VARCHAR(8), ctype VARCHAR(8), mark VARCHAR(32), pmoney VARCHAR(8), "
                + "subject VARCHAR, ptime VARCHAR(64), porder VARCHAR(32) PRIMARY KEY, state INTEGER)";
        // Twelve placeholders, one for each column in the order the table declares them, filled
        // from payRequest.toBindArgs().
        String rows = "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
        // OR IGNORE turns a second insert with an existing porder into a silent no-op, so the
        // first stored row is kept.
        insertSql = "INSERT OR IGNORE INTO " + table + " VALUES (" + rows + ")";
        selectAllSql = "SELECT * FROM " + table;

        this.dbFile = resolveDbFile(filename);
        // Without a file there is nothing to open, so construction fails; a table setup failure
        // only leaves ready false.
        if (dbFile == null) {
            throw new SQLException("Create order database failed!");
        }

        // A SQLException from initTable is logged and leaves ready false instead of failing the
        // constructor.
        boolean oks = false;
        try {
            oks = initTable();
        } catch (SQLException e) {
            Logger.debug("Init database error: " + e.getMessage());
        }
        ready = oks;

    }

    /**
     * Returns null on SQLException, which isUsable treats as unusable; callers close the database
     * they get.
     */
    private SQLiteDatabase openForWrite() {
        SQLiteDatabase db = null;
        writeLock.lock();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.debug("Open database error: %s", e.getMessage());
        } finally {
            writeLock.unlock();
        }

        return db;
    }

    private boolean initTable() throws SQLException {
        boolean initialized = true;
        SQLiteDatabase db = openForWrite();
        if (db != null && db.isOpen() && !db.isReadOnly()) {
            String table = RechargeRecordColumns.TABLE_NAME;
            // Looks the table up in sqlite_master; if it exists, expired rows are purged,
            // otherwise the table is created.
            Cursor cursor = db.rawQuery(
                    "SELECT DISTINCT tbl_name from sqlite_master WHERE tbl_name = '" + table
                            + "'", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // The cutoff is bound as a string of now minus the lifetime, e.g. a 24-hour
                    // lifetime at now 1,000,000,000 gives "913600000".
                    int row = db.delete(table, "ptime<?",
                            new String[]{String.valueOf(System.currentTimeMillis() - expireTime)});
                    Logger.debug("Remove" + row + " expired order");
                } else {
                    db.execSQL(createTableSql);
                }
                cursor.close();
            } else {
                db.execSQL(createTableSql);
            }
            db.close();
        } else {
            // A null, closed or read-only database leaves initialized false, so ready is false and
            // every later operation is skipped.
            initialized = false;
        }
        Logger.debug("m4399SDK.db is ready?: " + initialized);
        return initialized;
    }

    public void insertOrder(PayRequest payRequest) {
        // porder is the primary key, so an order without one is logged and not stored.
        if (TextUtils.isEmpty(payRequest.getOrderId())) {
            Logger.error("No porder, ignore insert operation");
            return;
        }
        SQLiteDatabase db = openForWrite();
        if (isUsable(db)) {
            db.beginTransaction();
            try {
                // On SQLException the transaction ends without being marked successful, so the
                // insert is rolled back.
                db.execSQL(insertSql, payRequest.toBindArgs());
                Logger.verbose("Add a new order in record: " + payRequest);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            db.close();
        }
    }

    public void updateOrderState(PayRequest payRequest) {
        // payRequest.getState() must be non-null; only the state column of the matching row
        // changes.
        updateState(payRequest.getOrderId(), payRequest.getState().getCode());
    }

    /**
     * Query the current user's orders in state 2 or 3.
     *
     * @return Array of matching orders or null if the database is not usable.
     */
    public PayRequest[] queryPendingOrders() {
        // uidFilter ends with a space, so this reads e.g. "WHERE uid=123 AND (state=3 OR
        // state=2)".
        String where = "WHERE " + uidFilter() + "AND (state=3 OR state=2)";
        return queryOrders(where, null);
    }

    public PayRequest[] queryAllOrders() {
        String where = "WHERE " + uidFilter();
        return queryOrders(where, null);
    }

    /**
     * Returns null if the private databases directory or the empty file cannot be created; an
     * existing file is reused as it is.
     */
    private File resolveDbFile(String filename) {
        File dbDir = SdkContext.getContext()
                .getDir("databases", Context.MODE_PRIVATE);
        if (!(dbDir.exists() || dbDir.mkdirs())) {
            return null;
        }

        File file = new File(dbDir.getAbsoluteFile() + File.separator + filename);
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    return null;
                }
            } catch (IOException e) {
                Logger.debug(e.getMessage());
                return null;
            }
        }
        return file;
    }

    /**
     * Same as openForWrite but under the read lock, so several readers may open at once while a
     * writer opening waits for them.
     */
    private SQLiteDatabase openForRead() {
        SQLiteDatabase db = null;
        readLock.lock();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.debug("Open database error: %s", e.getMessage());
        } finally {
            readLock.unlock();
        }

        return db;
    }

    public void deleteOrder(String porder) {
        // Deleting a porder that is not stored removes nothing and reports nothing.
        SQLiteDatabase db = openForWrite();
        if (isUsable(db)) {
            db.beginTransaction();
            try {
                Logger.debug("Delete an order: " + porder);
                db.delete(RechargeRecordColumns.TABLE_NAME, "porder=?",
                        new String[]{porder});
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            db.close();
        }
    }

    private String uidFilter() {
        // The uid is concatenated unquoted, and the trailing space is what separates it from the
        // text callers append, e.g. uid 123 gives "uid=123 ".
        return "uid=" + Order.getInstance().getUid() + " ";
    }

    /**
     * Returns null when the database is unusable or the cursor is null, and an empty array when no
     * row matches; each row is read by column name into a PayRequest, newest ptime first.
     */
    private PayRequest[] queryOrders(String whereClause, String[] whereArgs) {
        Logger.debug(whereClause);
        PayRequest[] payRequests = null;
        SQLiteDatabase db = openForRead();
        if (isUsable(db)) {
            Cursor cursor = db.rawQuery(selectAllSql + " " + whereClause + " ORDER BY ptime DESC", whereArgs);
            if (cursor != null) {
                // The array is sized from the cursor's count, so the loop fills exactly one slot
                // per row.
                payRequests = new PayRequest[cursor.getCount()];
                for (int i = 0; cursor.moveToNext(); i++) {
                    payRequests[i] = new PayRequest(
                            cursor.getString(cursor.getColumnIndex("uid")),
                            cursor.getString(cursor.getColumnIndex("uname")),
                            cursor.getString(cursor.getColumnIndex("gname")),
                            cursor.getString(cursor.getColumnIndex("gunion")),
                            cursor.getString(cursor.getColumnIndex("server")),
                            cursor.getString(cursor.getColumnIndex("ctype")),
                            cursor.getString(cursor.getColumnIndex("mark")),
                            cursor.getString(cursor.getColumnIndex("pmoney")),
                            cursor.getString(cursor.getColumnIndex("subject")),
                            cursor.getString(cursor.getColumnIndex("ptime")),
                            cursor.getString(cursor.getColumnIndex("porder")),
                            cursor.getInt(cursor.getColumnIndex("state")));
                }
                cursor.close();
            }
            db.close();
        }

        return payRequests;
    }

    public PayRequest[] queryOrdersByStatus(PayState state) {
        // Builds e.g. "WHERE state=2 AND uid=123 " for the current user.
        String where = "WHERE state=" + String.valueOf(state.getCode())
                + " AND " + uidFilter();
        return queryOrders(where, null);
    }

    public void updateState(String porder, int newState) {
        SQLiteDatabase db = openForWrite();
        if (isUsable(db)) {
            ContentValues state = new ContentValues();
            state.put("state", Integer.valueOf(newState));
            db.beginTransaction();
            try {
                // An unknown porder updates no rows, and the transaction still commits.
                db.update(RechargeRecordColumns.TABLE_NAME, state, "porder=?", new String[]{porder});
                Logger.debug("Update order: " + porder + ", " + newState);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            db.close();
        }
    }

    /**
     * ready is fixed in the constructor, so a failed initTable disables every operation for the
     * life of this instance.
     */
    private boolean isUsable(SQLiteDatabase database) {
        return ready && database != null && database.isOpen();
    }

}
