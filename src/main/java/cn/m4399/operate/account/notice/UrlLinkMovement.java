/*
 * Handles touches on notice text so that tapped URL spans open in a full-screen HtmlDialog. A
 * press on a link selects the span's text as visual feedback, and the release on a link opens its
 * URL. Every event is consumed, including those that miss a link.
 */
package cn.m4399.operate.account.notice;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;

class UrlLinkMovement extends LinkMovementMethod {
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
            action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Maps the touch into text coordinates. For example, a touch at x=60 with 12px of left
            // padding and scrollX 0 becomes x=48. The layout then turns y into a line and x into a
            // character offset on that line.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // An empty range at the offset returns the spans that cover it. When spans overlap,
            // only the first match is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    String url = link[0].getURL();
                    AbsDialog dialog = new HtmlDialog(
                        OperateContext.getInstance().getContext(),
                        url,
                        0,
                        new AbsDialog.DialogBuilder().setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                                .setLayout(ResourceUtil.getLayoutRes("m4399_ope_support_fragment_html")).setWidth(-1)
                                .setCancelable(true));
                    dialog.show();
                } else if (action == MotionEvent.ACTION_DOWN) {
                    //Setting the start and end point of the background colour.
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                return true;
            } else {
                // A press or release outside any link clears a selection left over from an earlier
                // press on a link.
                Selection.removeSelection(buffer);
            }
        }
        // Moves and cancels are consumed as well, so the superclass's touch handling never runs.
        return true;
    }
}
