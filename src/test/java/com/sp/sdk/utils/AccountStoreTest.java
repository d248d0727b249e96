/*
 * Checks the account list and play-time storage reached through CommonUtil, on the SQLite database
 * Robolectric gives the test Application. setUp opens the DAO session before any call, since every
 * CommonUtil read and write here goes through it. Several asserts depend on which account is the
 * newest, so consecutive saves are spaced with later() so that no two saves tie. The names helper
 * reduces account lists to user names, so order and content are checked in one assert.
 */
package com.sp.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.AntiAddiction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved-account list and the play-time table, on Robolectric's SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    private Application app;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh Application, so rows saved by one test do not carry
        // over to the next.
        app = RuntimeEnvironment.getApplication();
        // Must run before any CommonUtil account or play-time call in the tests.
        CommonUtil.initDaoSession(app);
    }

    /**
     * Keeps the list's order, so the asserts also check newest-first ordering.
     */
    private static List<String> names(List<Account> accounts) {
        List<String> names = new ArrayList<>();
        for (Account account : accounts) {
            names.add(account.getUserName());
        }
        return names;
    }

    /**
     * Sleeps 5 ms so two saves never share a moment; without it the latest-account asserts could
     * tie.
     */
    private static void later() throws InterruptedException {
        Thread.sleep(5);
    }

    @Test
    public void accountsAreSavedReplacedAndListedPerGame() throws Exception {
        // The int argument is the game id: 1001 for two accounts and 1002 for carol01, which the
        // per-game lists filter on.
        CommonUtil.saveLoginAccount(app, "alice01", "pw-a", 1001);
        later();
        CommonUtil.saveLoginAccount(app, "bob0001", "pw-b", 1001);
        later();
        CommonUtil.saveLoginAccount(app, "carol01", "pw-c", 1002);
        later();
        // logging in again replaces the row and makes it the latest
        CommonUtil.saveLoginAccount(app, "alice01", "pw-a2", 1001);

        // The resave replaced the password and did not add a row: three accounts remain across
        // both games.
        assertEquals("pw-a2", CommonUtil.getLoginAccount("alice01").getPassword());
        assertEquals(3, CommonUtil.getNotDeleteAccounts().size());
        // Only game 1001's accounts, newest first: the resave moved alice01 ahead of bob0001.
        assertEquals(names(CommonUtil.getEffectiveAccount(1001)), java.util.Arrays.asList("alice01", "bob0001"));
        // The latest login across all games is alice01, although carol01 was saved after its first
        // save.
        assertEquals("alice01", CommonUtil.getLastLoginAccount().getUserName());
        // An account saved by login has type "1" and counts as effective.
        assertEquals("1", CommonUtil.getLastEffectiveAccount().getType());
    }

    @Test
    public void aDeletedAccountLeavesTheListsButIsFoundAmongTheDeleted() throws Exception {
        CommonUtil.saveLoginAccount(app, "alice01", "pw-a", 1001);
        later();
        CommonUtil.saveLoginAccount(app, "bob0001", "pw-b", 1001);

        // Deleting marks the row with status 0 and returns it, rather than removing it.
        Account deleted = CommonUtil.deleteLoginAccount("bob0001");
        assertEquals(0, deleted.getStatus());
        assertEquals(names(CommonUtil.getEffectiveAccount(1001)), java.util.Collections.singletonList("alice01"));
        assertEquals(names(CommonUtil.getDeletedAccount(1001)), java.util.Collections.singletonList("bob0001"));
        // Deleted lists are per game: 1002 has none.
        assertTrue(CommonUtil.getDeletedAccount(1002).isEmpty());
        // getGameAllAccount counts live and deleted accounts together.
        assertEquals(2, CommonUtil.getGameAllAccount(1001).size());
        // With bob0001 deleted, the last login falls back to alice01 even though bob0001 was saved
        // later.
        assertEquals("alice01", CommonUtil.getLastLoginAccount().getUserName());
        // Deleting an unknown name returns null.
        assertNull(CommonUtil.deleteLoginAccount("nobody"));
    }

    @Test
    public void aRegisteredAccountIsEffectiveOnlyAfterItLogsIn() throws Exception {
        // A save tagged csregister counts as the last login but not as an effective account.
        CommonUtil.saveLoginAccount(app, "dave001", "pw-d", "csregister");
        assertEquals("dave001", CommonUtil.getLastLoginAccount().getUserName());
        assertNull(CommonUtil.getLastEffectiveAccount());
        later();
        // Saving the same row again tagged cslogin makes it effective.
        CommonUtil.saveLoginAccount(CommonUtil.getLoginAccount("dave001"), "cslogin");
        assertEquals("dave001", CommonUtil.getLastEffectiveAccount().getUserName());
    }

    @Test
    public void playTimeIsKeptPerUserWithItsDate() {
        AntiAddiction record = new AntiAddiction();
        record.setUsername("alice01");
        record.setOnline_date("2026-12-14");
        record.setOnline_time(3600);
        record.setIs_upoffline(false);
        // The second save updates alice01's single record rather than adding one, since the read
        // below returns the later values.
        CommonUtil.saveAntiAddiction(record);
        record.setOnline_time(3603);
        record.setIs_tip(true);
        CommonUtil.saveAntiAddiction(record);

        // The read returns the second save's time and tip flag, while the date and upoffline flag
        // keep the values both saves shared.
        AntiAddiction read = CommonUtil.getAntiAddiction("alice01");
        assertEquals("2026-12-14", read.getOnline_date());
        assertEquals(3603, read.getOnline_time());
        assertTrue(read.isIs_tip());
        assertFalse(read.getIs_upoffline());
        // A user with no record gives null.
        assertNull(CommonUtil.getAntiAddiction("bob0001"));
    }
}
