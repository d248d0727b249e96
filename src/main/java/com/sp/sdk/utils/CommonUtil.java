package com.sp.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.AccountDao;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.entity.DaoMaster;
import com.sp.sdk.entity.DaoSession;
import com.sp.sdk.logic.Tips;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 通用工具: 本机账号与在线时长记录, 账号格式, 屏幕尺寸, 安装包
 */
public class CommonUtil {

    private static DaoSession daoSession;
    /**
     * 本游戏的 id (game_config.properties 的 game_id), 按游戏保存账号时使用
     */
    private static int gameId;

    public static void initDaoSession(Context context) {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context.getApplicationContext(), "sp_sdk.db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        java.util.Map<String, String> gameConfig = SDKManagerUtils.getAssetPropConfig(context, "game_config.properties");
        if (gameConfig != null && !TextUtils.isEmpty(gameConfig.get("game_id"))) {
            gameId = Integer.parseInt(gameConfig.get("game_id"));
        }
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    private static QueryBuilder<Account> accounts(WhereCondition... conditions) {
        QueryBuilder<Account> builder = daoSession.getAccountDao().queryBuilder();
        for (WhereCondition condition : conditions) {
            builder.where(condition);
        }
        return builder.orderDesc(AccountDao.Properties.TimesTamp);
    }

    private static Account first(QueryBuilder<Account> builder) {
        List<Account> list = builder.limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 按账号名取, 含已删除的
     */
    public static Account getLoginAccount(String username) {
        return daoSession.getAccountDao().load(username);
    }

    /**
     * 最近保存的未删除账号
     */
    public static Account getLastLoginAccount() {
        return first(accounts(AccountDao.Properties.Status.notEq(0)));
    }

    /**
     * 最近保存的、登录成功过的未删除账号
     */
    public static Account getLastEffectiveAccount() {
        return first(accounts(AccountDao.Properties.Status.notEq(0), AccountDao.Properties.Type.eq("1")));
    }

    public static List<Account> getNotDeleteAccounts() {
        return accounts(AccountDao.Properties.Status.notEq(0)).list();
    }

    public static List<Account> getEffectiveAccount(int gameId) {
        return accounts(AccountDao.Properties.Status.notEq(0), AccountDao.Properties.GameId.eq(gameId)).list();
    }

    public static List<Account> getDeletedAccount(int gameId) {
        return accounts(AccountDao.Properties.Status.eq(0), AccountDao.Properties.GameId.eq(gameId)).list();
    }

    public static List<Account> getGameAllAccount(int gameId) {
        return accounts(AccountDao.Properties.GameId.eq(gameId)).list();
    }

    /**
     * 标记为已删除 (仍可在"忘记账号"中找回), 返回该账号; 没有时返回 null
     */
    public static Account deleteLoginAccount(String username) {
        Account account = getLoginAccount(username);
        if (account != null) {
            account.setStatus(0);
            saveLoginAccount(account);
        }
        return account;
    }

    /**
     * 保存账号并设为最近使用
     *
     * @param tag "cslogin" 登录成功, "csregister" 注册, "" 登录失败
     */
    public static void saveLoginAccount(Context context, String username, String password, String tag) {
        saveLoginAccount(username, password, tag, gameId);
    }

    /**
     * 渠道登录成功后按游戏保存
     */
    public static void saveLoginAccount(Context context, String username, String password, int gameId) {
        saveLoginAccount(username, password, "cslogin", gameId);
    }

    private static void saveLoginAccount(String username, String password, String tag, int gameId) {
        Account account = getLoginAccount(username);
        if (account == null) {
            account = new Account();
            account.setUserName(username);
            account.setType("0");
        }
        account.setPassword(password);
        account.setStatus(1);
        account.setGameId(gameId);
        saveLoginAccount(account, tag);
    }

    public static void saveLoginAccount(Account account) {
        daoSession.getAccountDao().insertOrReplace(account);
    }

    /**
     * @param tag "cslogin" 时记为登录成功过的账号
     */
    public static void saveLoginAccount(Account account, String tag) {
        if ("cslogin".equals(tag)) {
            account.setType("1");
        }
        account.setTimesTamp(System.currentTimeMillis());
        saveLoginAccount(account);
    }

    public static AntiAddiction getAntiAddiction(String username) {
        return daoSession.getAntiAddictionDao().load(username);
    }

    public static void saveAntiAddiction(AntiAddiction antiAddiction) {
        daoSession.getAntiAddictionDao().insertOrReplace(antiAddiction);
    }

    /**
     * 账号 6-20 位字母、数字或下划线, 密码 6-20 位非空白字符; 不符合时提示并返回 false
     */
    public static boolean checkFormat(Context context, String username, String password) {
        if (TextUtils.isEmpty(username) || !username.matches("[A-Za-z0-9_]{6,20}")) {
            ToastUtils.clientToastShort(context, Tips.TIPS_ERR_NOT_USERNAME + "(6-20位字母、数字或下划线)");
            return false;
        }
        if (TextUtils.isEmpty(password) || !password.matches("\\S{6,20}")) {
            ToastUtils.clientToastShort(context, Tips.TIPS_ERR_NOT_PSD + "(6-20位)");
            return false;
        }
        return true;
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDip(Context context, int dpValue) {
        return dip2px(context, dpValue);
    }

    public static int getWidthMetrics(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightMetrics(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕实际宽度 (含导航栏)
     */
    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * @return Configuration.ORIENTATION_PORTRAIT 或 ORIENTATION_LANDSCAPE
     */
    public static int getScreenDirection(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isInstallApk(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 把 assets 中的文件复制到目录 dir, 返回可安装的 Uri; 失败时返回 null
     */
    public static Uri copyAssetsFile(Context context, String assetName, String dir) {
        File file = new File(dir, assetName);
        try {
            file.getParentFile().mkdirs();
            InputStream in = context.getAssets().open(assetName);
            OutputStream out = new FileOutputStream(file);
            IOUtils.in2out(in, out);
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void installApk(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
