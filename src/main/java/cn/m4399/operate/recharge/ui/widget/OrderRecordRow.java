/*
 * Renders one row of a payment record list. The constructor that takes a PayRequest inflates the
 * row layout, shades the row and its four text cells by row parity, and fills in time, a shortened
 * order id, state and amount. A long press opens a dialog holding a RecordEditorView. Its paste
 * action copies the full order id to the clipboard, closes the dialog and shows a toast; its
 * cancel action only closes the dialog. The other two constructors only inflate the layout and
 * leave request null, so they never fill any text.
 */
package cn.m4399.operate.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.TimeUtils;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.common.control.BaseDialog;
import cn.m4399.operate.recharge.model.PayRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Item of order record list.
 */
public class OrderRecordRow extends LinearLayout {
    /**
     * Set only by the three-argument constructor; getFormattedTime, setItemText and the paste
     * callback all read it, so it must be non-null there.
     */
    private PayRequest request;

    /**
     * Inflate from xml.
     *
     * @param context Context of view.
     * @param attrs   Layout attributes.
     */
    public OrderRecordRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(ResourceUtil.getLayoutRes("m4399_rec_item_record_row"), this);
    }

    public OrderRecordRow(Context context, PayRequest res, int row) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(ResourceUtil.getLayoutRes("m4399_rec_item_record_row"), this);
        // Odd rows get the header background and even rows the gray one; for example, row 3 gets
        // header and row 4 gets gray. A negative odd row gives -1 from %, so it takes the gray
        // branch.
        if (row % 2 == 1) {
            view.setBackgroundResource(ResourceUtil.getDrawableId("m4399_rec_record_header_bg"));
        } else {
            view.setBackgroundResource(ResourceUtil.getDrawableId("m4399_rec_record_body_gray_bg"));
        }
        // request must be assigned before setItemText runs, because that method reads it.
        request = res;
        setItemText(row);

        // long press to paste order
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A new editor view and dialog are built on each long press, so each listener
                // dismisses only its own dialog instance.
                final RecordEditorView editorView = new RecordEditorView(getContext());
                final BaseDialog dialog = new BaseDialog.Builder(getContext())
                        .setTheme(ResourceUtil.getStyleRes("m4399.Theme.Dialog.Base"))
                        .setMessageView(editorView)
                        .setCancelable(true)
                        .create();
                editorView.setEditor(new RecordEditorView.EditorListener() {
                    @Override
                    public void onPaste() {
                        /* paste the order */
                        TextUtil.copyToClipboard(request.getOrderId());

                        // paste success
                        dialog.dismiss();
                        NoticeToast.show(ResourceUtil.getStringRes("m4399_rec_record_editor_operation_result"));
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return false;
            }
        });
    }

    public OrderRecordRow(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(ResourceUtil.getLayoutRes("m4399_rec_item_record_row"), this);
    }

    /**
     * Chooses a date pattern from the day bucket the request time falls in, measured from today's
     * start as given by TimeUtils, then formats the time in the China locale. With today starting
     * at T: T + 3,600,000 uses the today pattern, T - 3,600,000 the yesterday pattern, and T -
     * 172,800,000 the before-yesterday pattern.
     */
    private String getFormattedTime() {
        long todayMills = TimeUtils.getDayStartMillis(getContext());
        // The time string is parsed as epoch milliseconds; non-numeric text throws
        // NumberFormatException.
        long curMills = Long.valueOf(request.getTime());

        String format;
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in an int before it is added to
        // the long.
        long todayEndMills = todayMills + 1000 * 60 * 60 * 24;
        if (curMills > todayEndMills) {
            format = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_time_formatter_after_today"));
        } else if (curMills < todayEndMills && curMills >= todayMills) {
            format = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_time_formatter_today"));
        } else if (curMills < todayMills && curMills >= todayMills - 1000 * 60 * 60 * 24) {
            format = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_time_formatter_yestoday"));
        } else {
            format = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_time_formatter_before_yestorday"));
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        return sdf.format(new Date(Long.parseLong(request.getTime())));
    }

    /**
     * Fills the four cells in order: time, order id, state and money. Each cell gets its parity
     * background before its text.
     */
    private void setItemText(int row) {
        TextView tv = (TextView) findViewById(ResourceUtil.getIdRes("tv_record_ptime"));
        setRowBackground(tv, row);
        if (tv != null) {
            tv.setText(getFormattedTime());
        }
        tv = (TextView) findViewById(ResourceUtil.getIdRes("tv_record_porder"));
        setRowBackground(tv, row);
        if (tv != null) {
            String orderId = request.getOrderId();
            // Shows the characters at indices 6 to 17 of the order id, twelve in all; the id must
            // be at least 18 characters long, or substring throws.
            tv.setText(orderId.substring(6, 18));
        }
        tv = (TextView) findViewById(ResourceUtil.getIdRes("tv_record_pstate"));
        setRowBackground(tv, row);
        if (tv != null) {
            tv.setText(request.getState().toString());
            // Only state code 3 switches the text to the primary color; every other state keeps
            // the layout's color.
            if (request.getState().getCode() == 3) {
                tv.setTextColor(getContext().getResources().getColor(ResourceUtil.getColorRes("m4399_ope_color_primary")));
            }
        }
        tv = (TextView) findViewById(ResourceUtil.getIdRes("tv_record_pmoney"));
        setRowBackground(tv, row);
        if (tv != null) {
            tv.setText(request.getMoney());
        }
    }

    /**
     * Cell colors use the same parity as the row background: odd rows get the white resource, and
     * even rows get the other color resource.
     */
    private void setRowBackground(TextView tv, int row) {
        if (row % 2 == 1) {
            tv.setBackgroundColor(getContext().getResources().getColor(ResourceUtil.getColorRes("m4399_rec_color_white")));
        } else {
            tv.setBackgroundColor(getContext().getResources().getColor(ResourceUtil.getColorRes("m4399_rec_color_black_f6f6f6")));
        }
    }
}
