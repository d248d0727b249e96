/*
 * Checks the static resource and settings helpers against a Robolectric application: string ids
 * resolved by name, formatting by id or by name, the result-message table, and boolean, int and
 * string settings written, read back and removed. setUp runs AppContext.init with a game key
 * before every test, so each test starts from the same initialised context.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Resource lookups by name and the settings store that the operate-centre files share.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, new OperateCenterConfig.Builder(app).setGameKey("key").build());
    }

    @Test
    public void stringsAreFormattedByIdAndByName() {
        int id = ResourceUtil.getStringRes("m4399_ope_upd_time");
        // Both routes must give the same text: the id from getStringRes and the name lookup reach
        // one resource, with the argument filled into its placeholder.
        assertEquals("发布时间：2026-12-14", ResourceUtil.getFormattedStringById(id, "2026-12-14"));
        assertEquals("发布时间：2026-12-14", ResourceUtil.getFormattedString("m4399_ope_upd_time", "2026-12-14"));
        assertEquals("用户取消登录", ResultMessages.messages.get(ResultMessages.CODE_LOGIN_CANCELLED));
    }

    @Test
    public void aMissingNameIsIdZeroAndItsValueFails() {
        // An unknown name yields id 0 rather than throwing; only reading the value by that name
        // raises Resources.NotFoundException.
        assertEquals(0, ResourceUtil.getStringRes("m4399_no_such_string"));
        try {
            ResourceUtil.getStringByName("m4399_no_such_string");
            fail();
        } catch (Resources.NotFoundException expected) {
        }
    }

    @Test
    public void settingsRoundTrip() {
        StorageHelper.putBoolean("b", true);
        StorageHelper.putInt("i", 7);
        StorageHelper.putString("s", "text");
        assertEquals(true, StorageHelper.getBoolean("b", false));
        assertEquals(7, StorageHelper.getInt("i", 0));
        assertEquals("text", StorageHelper.getString("s", null));
        // After remove, the read falls back to the default passed in, here null.
        StorageHelper.remove("s");
        assertNull(StorageHelper.getString("s", null));
        // A key that was never written also returns its default.
        assertFalse(StorageHelper.getBoolean("missing", false));
    }
}
