/*
 * Filters every piece of text entering the field through the array of Constraint objects set on
 * it. Keyboard input goes through a wrapping InputConnection, and a paste from the context menu is
 * checked before the default paste runs. Both paths use checkConstraints, which rejects the whole
 * text at the first failing constraint and shows that constraint's notice. The wrapper is only
 * created when constraints are already set at the moment the keyboard connects, so subclasses set
 * them inside onCreateInputConnection before calling up.
 */
package cn.m4399.operate.aga.anti.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.NoticeToast;

public class ConstraintEditText extends EditText implements TextView.OnEditorActionListener {
	private Constraint[] constraints;

	public ConstraintEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ConstraintEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setOnEditorActionListener(this);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false lets the platform's default editor-action handling run.
		return false;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		final InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
		// With no constraints the unwrapped connection is returned, so keyboard input is not
		// checked at all.
		final boolean applyExternal = null != constraints && constraints.length > 0;
		return applyExternal ?
				new ConstraintInputConnection(inputConnection, true) : inputConnection;
	}

	/**
	 * Returns the text of the first clip item, or null when there is no clipboard service, no
	 * primary clip, or that item has no text.
	 */
	private String getCopied() {
		android.content.ClipboardManager clipboard =
				(ClipboardManager) AppContext.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
		if (null == clipboard || null == clipboard.getPrimaryClip()) {
			return null;
		}

		CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
		return null == text ? null : text.toString();
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			// Check the pasted content by constraints
			String copied = getCopied();
			// Returning true consumes the paste action, so the superclass never inserts the
			// clipboard text; an empty clipboard or unset constraints fall through to the normal
			// paste.
			if (null != constraints && !TextUtils.isEmpty(copied) && !checkConstraints(copied)) {
				// shield this event
				return true;
			}
		}

		return super.onTextContextMenuItem(id);
	}

	public void setConstraints(Constraint... constraints) {
		this.constraints = constraints;
	}

	/**
	 * The candidate text is checked against the current content and the selection start; later
	 * constraints are not evaluated once one fails, and a notice of zero or less counts as
	 * passing.
	 */
	private boolean checkConstraints(CharSequence s2Append) {
		Editable originalContent = getText();
		int pos = getSelectionStart();
		for (Constraint constrain : constraints) {
			if (constrain.applies(originalContent, pos, s2Append.toString())) {
				int notice = constrain.check(originalContent, pos, s2Append.toString());
				if (notice > 0) {
					NoticeToast.show(notice);
					return false;
				}
			}
		}
		return true;
	}

	private class ConstraintInputConnection extends InputConnectionWrapper implements InputConnection {
		ConstraintInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			// The && short-circuits, so rejected text never reaches the wrapped connection and
			// false is returned to the keyboard.
			return checkConstraints(text) && super.commitText(text, newCursorPosition);
		}
	}
}
