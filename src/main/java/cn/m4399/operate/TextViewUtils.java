/*
 * One helper that reads the colour a TextView gives its links and falls back to its text colour.
 */
package cn.m4399.operate;

import android.widget.TextView;

/**
 * Styling read off a TextView.
 */
public class TextViewUtils {

    /**
     * The colour the TextView gives its links.
     */
    public static int linkColor(TextView textView) {
        // With no link colour list the current text colour is used; otherwise the list's
        // default-state colour.
        return textView.getLinkTextColors() == null
                ? textView.getCurrentTextColor() : textView.getLinkTextColors().getDefaultColor();
    }
}
