/*
 * Keeps recently logged-in usernames as one comma-separated string in preferences, newest first.
 * It stores at most MAX_HISTORY_COUNT names. LoginManager saves a name after each successful
 * login.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.PrefsStore;

class HistoryAccounts {
    private static final String HISTORY_PREFS_NAME = "history_accounts";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final int MAX_HISTORY_COUNT = 5;

    static void saveAccountHistory(final String username) {
        final PrefsStore prefs = PrefsStore.open(HISTORY_PREFS_NAME);
        final String accounts = prefs.getString(KEY_ACCOUNTS, "");
        if (accounts == null) {
            prefs.put(KEY_ACCOUNTS, username);
            return;
        }

        // Rebuilds the list with the new name in front, dropping its old position. Example with
        // stored "a,b,c,d,e": saving "c" gives "c,a,b,d,e". Saving "f" gives "f,a,b,c,d", because
        // the loop stops after four older names.
        final String[] accountArray = accounts.split(",");
        final StringBuilder accountJoiner = new StringBuilder(username);
        int maxCount = 0;
        for (String account : accountArray) {
            if (username.equals(account)) {
                continue;
            }
            if (maxCount >= MAX_HISTORY_COUNT - 1) {
                break;
            }
            accountJoiner.append(",").append(account);
            maxCount++;
        }

        // Unlike the null branch above, this path calls apply so the write is committed.
        prefs.put(KEY_ACCOUNTS, accountJoiner.toString()).apply();
    }

    static String loadAccountHistory() {
        return PrefsStore.open(HISTORY_PREFS_NAME)
                .getString(KEY_ACCOUNTS, "");
    }
}
