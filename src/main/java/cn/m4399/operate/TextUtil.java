/*
 * Static helpers: emptiness checks over TextUtils, a regex match, HTML parsing, formatting a
 * string resource with styled inserts, and copying plain text to the clipboard through the
 * application context.
 */
package cn.m4399.operate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.Pair;

/**
 * Text checks, styled formatting and the clipboard.
 */
public class TextUtil {

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * True when every text has content.
     */
    public static boolean isNotEmpty(CharSequence... texts) {
        // With no arguments the loop is skipped and true is returned.
        for (CharSequence text : texts) {
            if (TextUtils.isEmpty(text)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when at least one text has content.
     */
    public static boolean anyNotEmpty(String... texts) {
        // With no arguments the result is false.
        for (String text : texts) {
            if (!TextUtils.isEmpty(text)) {
                return true;
            }
        }
        return false;
    }

    public static boolean matches(String text, String regex) {
        // String.matches needs the whole text to fit the regex; null text gives false instead of
        // throwing.
        return text != null && text.matches(regex);
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html);
    }

    /**
     * Formats the string resource with the texts of the pairs and gives each inserted text its
     * styles.
     */
    @SuppressWarnings("unchecked")
    public static CharSequence format(int resId, Pair[] args) {
        Object[] texts = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Only the texts go to the formatter; their styles are added afterwards by finding
            // each text in the result.
            texts[i] = args[i].first;
        }
        String formatted = ResourceUtil.getFormattedStringById(resId, texts);
        SpannableStringBuilder text = new SpannableStringBuilder(formatted);
        int from = 0;
        for (Pair<String, CharacterStyle[]> arg : (Pair<String, CharacterStyle[]>[]) args) {
            // Searching from the end of the previous match keeps repeated texts apart: "Pay 5 of
            // 5" with ("5", bold) then ("5", red) gives bold over 4..5 and red over 9..10.
            int start = formatted.indexOf(arg.first, from);
            if (start < 0) {
                // A text that is not found is skipped and from stays where it was, so the next one
                // is searched from the same place.
                continue;
            }
            int end = start + arg.first.length();
            for (CharacterStyle style : arg.second) {
                // wrap makes a fresh object per span, because setting the same style object again
                // would move the earlier span rather than add a new one.
                text.setSpan(CharacterStyle.wrap(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            from = end;
        }
        return text;
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) AppContext.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is null, and the text replaces the primary clip for all apps.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
