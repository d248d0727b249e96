/*
 * Pins down the SDK's small utilities under Robolectric: the night window in TimeUtils, the AES
 * pair, typed preferences and the account format check. The time test moves the JVM default zone
 * with localHour so the real clock reads a chosen local hour, and restores the zone afterwards.
 * The other tests stand alone and use the Robolectric Application as context.
 */
package com.sp.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The SP utilities' rules: the night window, the AES pair as the callers use it, typed preferences
 * and the account format check.
 */
@RunWith(RobolectricTestRunner.class)
public class SpUtilsTest {

    /** Sets the default zone so that the local hour is now {@code hour}. */
    private static void localHour(int hour) {
        // Hours to add to UTC so the local hour equals hour; the double modulo keeps the result in
        // 0..23 when the difference is negative, e.g. hour 3 at 20:00 UTC gives (3-20)%24 = -17,
        // then +24 and %24 give 7.
        int offset = ((hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 24) % 24;
        // Offsets above 14 become negative, e.g. 20 becomes -4, keeping the result between -9 and
        // +14.
        if (offset > 14) {
            offset -= 24;
        }
        // %+03d gives a sign and two digits, e.g. GMT+07:00 or GMT-04:00; only the hour is
        // shifted, the minutes stay as they are.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @Test
    public void theNightWindowCrossesMidnight() {
        // setDefault is JVM-wide, so the old zone is saved and restored in finally to keep it from
        // leaking into later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            localHour(23);
            // A window whose start is after its end spans midnight: 23:00 and 03:00 fall inside
            // 22:00-8:00, 12:00 does not.
            assertTrue(TimeUtils.isCurrentInTimeScope("22:00", "8:00"));
            assertFalse(TimeUtils.isCurrentInTimeScope("8:00", "22:00"));
            localHour(3);
            assertTrue(TimeUtils.isCurrentInTimeScope("22:00", "8:00"));
            localHour(12);
            assertFalse(TimeUtils.isCurrentInTimeScope("22:00", "8:00"));
            assertTrue(TimeUtils.isCurrentInTimeScope("8:00", "22:00"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aesDecryptTakesTheCipherBeforeTheIv() {
        String key = "0123456789abcdef";
        String iv = "1234567890123456";
        String cipher = AESEncryptor.encrypt(key, iv, "device-42");
        assertNotEquals("device-42", cipher);
        // decrypt takes key, then cipher text, then IV, whereas encrypt takes the IV before the
        // text.
        assertEquals("device-42", AESEncryptor.decrypt(key, cipher, iv));
        // A wrong key does not give the plain text back.
        assertNotEquals("device-42", AESEncryptor.decrypt("fedcba9876543210", cipher, iv));
    }

    @Test
    public void preferencesComeBackWithTheirTypes() {
        Application app = RuntimeEnvironment.getApplication();
        XPreferenceUtil.savePreference(app, "LAST_LOGIN_USERNAME", "player1");
        XPreferenceUtil.savePreference(app, "recordId", 7);
        XPreferenceUtil.savePreference(app, "LAST_LOGIN_TIMESTAMP", 1765700000000L);
        // setParam writes a boolean into the same store getPreference reads from.
        XPreferenceUtil.setParam(app, "is_new_red_packe", true);
        assertEquals("player1", XPreferenceUtil.getPreference(app, "LAST_LOGIN_USERNAME", ""));
        // Each value comes back as the type of the default passed in, so the int and long casts
        // hold.
        assertEquals(7, (int) XPreferenceUtil.getPreference(app, "recordId", 0));
        assertEquals(1765700000000L, (long) XPreferenceUtil.getPreference(app, "LAST_LOGIN_TIMESTAMP", 0L));
        assertTrue(XPreferenceUtil.getPreference(app, "is_new_red_packe", false));
        // A key never saved returns the default.
        assertEquals(-1, (int) XPreferenceUtil.getPreference(app, "animation_switch", -1));
    }

    @Test
    public void checkFormatRefusesWithATip() {
        Application app = RuntimeEnvironment.getApplication();
        // A name with an underscore and a 7-character password pass.
        assertTrue(CommonUtil.checkFormat(app, "player_01", "secret1"));
        // A 3-character name is refused and the tip is shown as a toast.
        assertFalse(CommonUtil.checkFormat(app, "abc", "secret1"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("请输入账号"));
        // Asterisks in the name are refused.
        assertFalse(CommonUtil.checkFormat(app, "bad****name", "secret1"));
        // A 5-character password is refused with the password tip.
        assertFalse(CommonUtil.checkFormat(app, "player_01", "12345"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("请输入密码"));
    }
}
