/*
 * Builds the anti-addiction bubble: it inflates a banner layout into a BannerWindow, renders the
 * notice's HTML content with an optional clickable link title, and then adds either a countdown or
 * a tap-to-dismiss action before showing the banner. The link is first placed on the same line as
 * the content, and a posted check run after layout may render it again on a line of its own.
 */
package cn.m4399.operate.identity.anti;

import android.app.Activity;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.LinkConfig;
import cn.m4399.operate.Notice;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.component.BannerWindow;

class AntiBubbleBuilder {
    /**
     * Renders content and link from scratch on every call, so the second pass replaces the text
     * rather than adding to it. When z is true the link follows the content after a space; when
     * false a line break comes before the link. The span colours the title and forwards taps to
     * the listener, and LinkMovementMethod lets the span receive those taps.
     */
    private static void appendClickableLink(boolean z, TextView textView, LinkConfig linkConfig, String str, final View.OnClickListener onClickListener) {
        textView.setText(Html.fromHtml(str));
        textView.append("　");
        textView.setHighlightColor(OperateContext.getInstance().getContext().getResources().getColor(17170445));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(linkConfig.title);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(view);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(ResourceUtil.getColorById(ResourceUtil.getColorRes("m4399_ope_color_ffa92d")));
            }
        }, 0, linkConfig.title.length(), 33);
        if (!z) {
            textView.append("\n");
        }
        textView.append(spannableStringBuilder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    static BannerWindow createBubbleView(final Notice notice, final View.OnClickListener onClickListener) {
        final BannerWindow create = BannerWindow.create();
        Activity activity = OperateContext.getInstance().getActivity();
        View inflateLayout = AppContext.inflateLayout(ResourceUtil.getLayoutRes("m4399_ope_banner_anti_bubble"));
        create.setView(inflateLayout);
        final TextView textView = (TextView) inflateLayout.findViewById(ResourceUtil.getIdRes("m4399_ope_id_banner_content"));
        final String str = notice.content;
        // Plain HTML text is used only when the link's url and title are both empty.
        if (!TextUtil.anyNotEmpty(notice.link.url, notice.link.title)) {
            textView.setText(Html.fromHtml(str));
        } else {
            final LinkConfig linkConfig = notice.link;
            appendClickableLink(true, textView, linkConfig, str, onClickListener);
            // Move the link to its own line when it would otherwise be squeezed onto a short last line
            textView.post(new Runnable() {
                @Override
                public void run() {
                    if (textView.getLineCount() > 1) {
                        Layout layout = textView.getLayout();
                        // Line ends are character offsets, so a last line ending at 42 after one
                        // ending at 40 holds 2 characters, fewer than 4, and the text is rendered
                        // again with a line break.
                        if (layout.getLineEnd(textView.getLineCount() - 1) - layout.getLineEnd(textView.getLineCount() - 2) < 4) {
                            AntiBubbleBuilder.appendClickableLink(false, textView, linkConfig, str, onClickListener);
                        }
                    }
                }
            });
        }
        // finalTime is in seconds: 5 gives a 5000 ms countdown. Zero or less adds a close action
        // instead.
        if (notice.finalTime > 0) {
            create.showCountdown(notice.finalText, notice.finalTime * 1000L, false);
        } else {
            create.setNegativeAction(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    create.dismiss();
                }
            });
        }
        // The navigation bar height is the X offset, only when the configured orientation is 0.
        create.setWidth(activity.getResources().getDimensionPixelOffset(ResourceUtil.getDimenRes("m4399_ope_banner_width"))).setX(OperateCenter.getInstance().getConfig().getOrientation() == 0 ? NavigationBarUtils.getNavBarHeightCompat(activity) : 0).show(true);
        // Returned so the manager can keep it and close it later through dismissAll.
        return create;
    }
}
