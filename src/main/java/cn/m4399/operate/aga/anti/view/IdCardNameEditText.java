package cn.m4399.operate.aga.anti.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import cn.m4399.operate.ResourceUtil;

public class IdCardNameEditText extends ConstraintEditText {

	/**
	 * Any char in this range counts as wide, so full-width punctuation also counts as two.
	 */
	private static final String chineseCharRegex = "[\u0391-\uffE5]";
	public static final String NAME_REGEX = "^[A-Za-z\\u4e00-\\u9fa5|']+$";

	public IdCardNameEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IdCardNameEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setInputType(InputType.TYPE_CLASS_TEXT);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Committed text is checked by the constraints below
		Constraint[] constrains = createConstraints();
		// Constraints are rebuilt each time an input connection is created, so they are always set
		// before any commit is checked.
		setConstraints(constrains);
		return super.onCreateInputConnection(outAttrs);
	}

	/**
	 * Example: two Chinese chars plus "ab" gives 2+2+1+1 = 6.
	 */
	private static int getByteLength(String name) {
		int length = 0;
		for (int i = 0; i < name.length(); i++) {
			String tmpStr = name.substring(i, i + 1);
			// Wide chars (such as Chinese) count as two
			length += tmpStr.matches(chineseCharRegex) ? 2 : 1;
		}
		return length;
	}

	// The rules to validate the name:
	// 1. maximum length of name is thirty, wide chars counting as two;
	// 2. only support English letters, Chinese chars, '|' and apostrophe
	private Constraint[] createConstraints() {
		return new Constraint[]{
				new Constraint() {
					@Override
					public int check(Editable originalContent, int pos, String newChar) {
						final int length =
								getByteLength(originalContent.toString()) + getByteLength(newChar);
						// Counts the whole current text plus the new text, not text after
						// replacing a selection.
						return length > 30 ? ResourceUtil.getStringRes("m4399_ope_bind_id_real_name_max") : 0;
					}
				},
				new Constraint() {
					@Override
					public int check(Editable originalContent, int pos, String newChar) {
						// The whole committed chunk must match, so a mixed paste such as "ab1" is
						// rejected as one.
						return newChar.matches(NAME_REGEX) ? 0 :
								ResourceUtil.getStringRes("m4399_ope_bind_id_real_name_limit");
					}
				}
		};
	}
}
