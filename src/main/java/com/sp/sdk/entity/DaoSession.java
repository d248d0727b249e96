/*
 * Holds one DAO per table for a single database session. The constructor clones each registered
 * DaoConfig before giving it the requested identity scope. This keeps sessions from sharing scope
 * state through DaoMaster's map.
 */
package com.sp.sdk.entity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * 数据库会话, 持有各表的 DAO
 */
public class DaoSession extends AbstractDaoSession {

    private final AccountDao accountDao;
    private final AntiAddictionDao antiAddictionDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // get returns null, and clone then throws, if DaoMaster never registered AccountDao.
        DaoConfig accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);
        DaoConfig antiAddictionDaoConfig = daoConfigMap.get(AntiAddictionDao.class).clone();
        antiAddictionDaoConfig.initIdentityScope(type);
        accountDao = new AccountDao(accountDaoConfig, this);
        antiAddictionDao = new AntiAddictionDao(antiAddictionDaoConfig, this);
        // Registering by entity class lets generic session methods find the right DAO for an
        // object.
        registerDao(Account.class, accountDao);
        registerDao(AntiAddiction.class, antiAddictionDao);
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    public AntiAddictionDao getAntiAddictionDao() {
        return antiAddictionDao;
    }
}
