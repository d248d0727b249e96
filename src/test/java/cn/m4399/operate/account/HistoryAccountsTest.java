/*
 * Checks the login name history kept by HistoryAccounts once AppContext has been initialised with
 * a default config. Six saves keep only the newest five, and saving a name already kept moves it
 * to the front rather than storing it twice.
 */
package cn.m4399.operate.account;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.OperateCenterConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The usernames sent with each login request: newest first, five at most, no repeats.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryAccountsTest {

    @Test
    public void theFiveNewestNamesAreKeptNewestFirst() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, new OperateCenterConfig.Builder(app).build());
        for (String name : new String[]{"a", "b", "c", "d", "e", "f"}) {
            HistoryAccounts.saveAccountHistory(name);
        }
        // a, the oldest, was dropped when f came in.
        assertEquals("f,e,d,c,b", HistoryAccounts.loadAccountHistory());
        HistoryAccounts.saveAccountHistory("c");
        assertEquals("c,f,e,d,b", HistoryAccounts.loadAccountHistory());
    }
}
