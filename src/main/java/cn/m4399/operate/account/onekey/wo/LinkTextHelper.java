/*
 * Turns plain text into a TextView whose chosen substrings act as clickable links. setLinkText has
 * buildSpannable find each LinkSpec's text by its first occurrence. It attaches a ClickableSpan
 * from createClickableSpan over that range, then installs LinkMovementMethod so taps reach the
 * spans. Callers build the specs with createLink and pass them all in one call.
 */
package cn.m4399.operate.account.onekey.wo;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.TextViewUtils;

class LinkTextHelper {

    private final TextView textView;

    LinkTextHelper(TextView textView) {
        this.textView = textView;
    }

    void setLinkText(String text, LinkSpec... links) {
        textView.setText(buildSpannable(text, links));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a tapped link from leaving a coloured background behind.
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    static LinkSpec createLink(String text, View.OnClickListener listener) {
        return new LinkSpec(text, listener);
    }

    private SpannableStringBuilder buildSpannable(String text, LinkSpec... specs) {
        SpannableStringBuilder spannable;
        try {
            spannable = new SpannableStringBuilder(text);
            for (LinkSpec link : specs) {
                // indexOf gives the first match, so a link text that also appears earlier in the
                // prompt marks the earlier spot; a missing text gives -1, and setSpan then throws.
                int index = text.indexOf(link.text);
                spannable.setSpan(
                        createClickableSpan(link.listener),
                        index,
                        index + link.text.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                );
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // Any failure rebuilds the plain text, so one bad link drops every link set before it
            // too.
            spannable = new SpannableStringBuilder(text);
        }

        return spannable;
    }

    private ClickableSpan createClickableSpan(final View.OnClickListener listener) {
        return new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                // The link colour is read from the TextView each time the span draws, and the
                // underline is turned off.
                ds.setColor(TextViewUtils.linkColor(textView));
            }
        };
    }

    static class LinkSpec {
        String text;
        View.OnClickListener listener;

        LinkSpec(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }
}
