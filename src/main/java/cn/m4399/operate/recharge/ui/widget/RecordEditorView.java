/*
 * Supplies the content view for a record editor dialog: it inflates a layout with paste and cancel
 * buttons and, once given an EditorListener, sends each button's click to the matching callback.
 */
package cn.m4399.operate.recharge.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.m4399.operate.ResourceUtil;

/**
 * Record editor.
 */
public class RecordEditorView extends LinearLayout {

    public RecordEditorView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ResourceUtil.getLayoutRes("m4399_rec_sec_record_editor"), this);
    }

    /**
     * If the listener is null, or a button is missing from the layout, that button gets no click
     * handler; calling again replaces the earlier handlers.
     */
    public void setEditor(final EditorListener listener) {
        Button pasteBtn = (Button) findViewById(ResourceUtil.getIdRes("btn_paste"));
        if (pasteBtn != null && listener != null) {
            pasteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPaste();
                }
            });
        }

        Button cancelBtn = (Button) findViewById(ResourceUtil.getIdRes("btn_cancel"));
        if (cancelBtn != null && listener != null) {
            cancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCancel();
                }
            });
        }
    }

    /**
     * The caller decides what each callback does; OrderRecordRow copies the order id on paste and
     * closes its dialog in both cases.
     */
    public interface EditorListener {
        void onPaste();

        void onCancel();
    }
}
