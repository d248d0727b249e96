/*
 * Holds the four editable profile fields as strings, filled from the server's JSON by parse, and
 * compared, copied, checked and converted for the editing dialog. The fields start as empty
 * strings, so a fresh instance counts as blank. The birthday is kept as year-month-day text, and
 * birthdayParts and setBirthday convert it to and from the picker's zero-based month.
 */
package cn.m4399.operate.extension.person;

import android.text.TextUtils;

import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.support.network.ResultParser;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class VipInfo implements ResultParser, Cloneable {
    String realName = "";
    String birthday = "";
    String qqAccount = "";
    String phoneNo = "";

    /**
     * Two nulls count as the same and one null against a non-null differs. Otherwise all four
     * fields must match, compared with TextUtils.equals.
     */
    static boolean isSame(VipInfo older, VipInfo newer) {
        Logger.error("%s, %s", new Object[]{older, newer});
        if (older == null && newer == null) {
            return true;
        }

        return older != null
                && newer != null
                && TextUtils.equals(older.realName, newer.realName)
                && TextUtils.equals(older.birthday, newer.birthday)
                && TextUtils.equals(older.qqAccount, newer.qqAccount)
                && TextUtils.equals(older.phoneNo, newer.phoneNo);
    }

    /**
     * A shallow clone that shares the string fields. Edits replace those fields rather than change
     * them, so editing the copy leaves the original as it was.
     */
    VipInfo copy() {
        VipInfo copy = null;
        try {
            copy = (VipInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return copy;
    }

    boolean isBlank() {
        return TextUtils.isEmpty(realName)
                && TextUtils.isEmpty(birthday)
                && TextUtils.isEmpty(qqAccount)
                && TextUtils.isEmpty(phoneNo);
    }

    /**
     * Example: "1990-05-07" gives {1990, 4, 7}.
     */
    int[] birthdayParts() {
        if (TextUtils.isEmpty(birthday)) {
            Calendar calendar = Calendar.getInstance();
            return new int[]{
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            };
        }

        String[] parts = birthday.split("-");
        return new int[]{
                Integer.parseInt(parts[0]),
                Integer.parseInt(parts[1]) - 1,
                Integer.parseInt(parts[2])
        };
    }

    @Override
    public void parse(JSONObject object) {
        // A missing key becomes an empty string.
        realName = object.optString("personal_realname", "");
        birthday = object.optString("personal_birthday", "");
        qqAccount = object.optString("personal_qq", "");
        phoneNo = object.optString("personal_phone", "");
    }

    @Override
    public String toString() {
        return "VipInfoModel{" +
                "realName='" + realName + '\'' +
                ", birthday='" + birthday + '\'' +
                ", qqAccount='" + qqAccount + '\'' +
                ", phoneNo='" + phoneNo + '\'' +
                '}';
    }

    void setBirthday(int year, int month, int dayOfMonth) {
        // The inverse of birthdayParts: (1990, 4, 7) becomes "1990-05-07".
        birthday = String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, dayOfMonth);
    }

    /**
     * Returns the string resource id of the first failed check, or 0 when all pass. The name must
     * be a non-empty run of Latin letters or CJK characters, the birthday and QQ must be
     * non-empty, and the phone must be exactly 11 characters, so an empty phone fails.
     */
    int validate() {
        if (!realName.matches("^[A-Za-z\\u4e00-\\u9fa5|']+$")) {
            return ResourceUtil.getStringRes("m4399_ope_constraint_chinese_name");
        } else if (TextUtils.isEmpty(birthday)) {
            return ResourceUtil.getStringRes("m4399_ope_perfect_info_birthday_length_wrong");
        } else if (TextUtils.isEmpty(qqAccount)) {
            return ResourceUtil.getStringRes("m4399_ope_perfect_info_qq_length_wrong");
        } else if (phoneNo != null && phoneNo.length() != 11) {
            return ResourceUtil.getStringRes("m4399_ope_perfect_info_phone_length_wrong");
        }

        return 0;
    }

    @Override
    public boolean isSuccess(int statusCode, JSONObject msgJson) {
        // Only status 200 counts as a successful reply.
        return statusCode == 200;
    }
}
