/*
 * Input field for an 18-character identity serial number. Constraints rebuilt on each keyboard
 * connection cap the length at 18 and allow only digits, with X or x permitted at the final
 * position. isAdult first validates the full number against a pattern and a weighted check code,
 * then compares the eighteenth birthday taken from its birth digits with the current time.
 */
package cn.m4399.operate.aga.anti.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.TextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IdCardSerialEditText extends ConstraintEditText {
	public static final String DIGITS_REGEX = "[0-9]+";
	/**
	 * Matches exactly one character, while DIGITS_REGEX needs one or more digits.
	 */
	public static final String LAST_CHAR_REGEX = "[0-9|Xx]";

	public IdCardSerialEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IdCardSerialEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Only this constructor sets the input type; the two-argument one reaches the superclass
		// through ConstraintEditText's own constructor chain.
		setInputType(InputType.TYPE_CLASS_TEXT);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Committed text is checked by the constraints below
		Constraint[] constrains = createConstraints();
		// A fresh constraint array is installed every time a keyboard connects.
		setConstraints(constrains);
		return super.onCreateInputConnection(outAttrs);
	}

	// The rules to validate the serial number:
	// 1. at most eighteen chars;
	// 2. only support digits, and the last char can be upper 'X' and lower 'x'.
	private Constraint[] createConstraints() {
		return new Constraint[]{
				new Constraint() {
					@Override
					public int check(Editable originalContent, int pos, String newChar) {
						// Rejects any commit that would make the text longer than 18; for example
						// 17 existing characters plus 2 pasted gives 19.
						return originalContent.length() + newChar.length() > 18 ?
								ResourceUtil.getStringRes("m4399_ope_bind_id_card_max") : 0;
					}
				},
				new Constraint() {
					@Override
					public boolean applies(Editable originalContent, int pos, String newChar) {
						// Applies only while the result stays under 18 characters, e.g. 10 plus 3
						// gives 13; a commit reaching exactly 18 is left to the other constraints.
						return originalContent.length() + newChar.length() < 18;
					}

					@Override
					public int check(Editable originalContent, int pos, String newChar) {
						return newChar.matches(DIGITS_REGEX) ? 0 :
								ResourceUtil.getStringRes("m4399_ope_bind_id_card_limit");
					}
				},
				new Constraint() {
					@Override
					public boolean applies(Editable originalContent, int pos, String newChar) {
						// Applies only when 17 characters are already present, so the next commit
						// fills the final position.
						return originalContent.length() == 17;
					}

					@Override
					public int check(Editable originalContent, int pos, String newChar) {
						// Only the last char of serial number input SHOULD be upper/lower 'X'
						boolean isDigits = pos == 17 ? newChar.matches(LAST_CHAR_REGEX) :
								newChar.matches(DIGITS_REGEX);
						// With the cursor at position 17 the last-character notice is shown;
						// elsewhere the general digits notice is shown.
						return isDigits ? 0 :
								17 == pos ? ResourceUtil.getStringRes("m4399_ope_bind_id_card_last") :
										ResourceUtil.getStringRes("m4399_ope_bind_id_card_limit");
					}
				}
		};
	}

	/**
	 * Returns false both when the number fails validation, after a toast, and when its date digits
	 * cannot be parsed.
	 */
	public boolean isAdult() {
		Editable serialNumber = getText();
		if (!isValidIdCard(serialNumber)) {
			NoticeToast.show(
					ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_bind_id_series_error")));
			return false;
		}

		String number = serialNumber.toString();
		try {
			// Per the validation pattern, characters 6 to 9 hold the birth year and 10 to 13 the
			// month and day.
			int year = Integer.parseInt(number.substring(6, 10));
			SimpleDateFormat adultDateFormat = new SimpleDateFormat("yyyyMMdd");
			Date adultDate =
					adultDateFormat.parse(year + 18 + number.substring(10, 14));
			// The parsed date is the start of that day, so the result turns true just after
			// midnight on the eighteenth birthday.
			return new Date().after(adultDate);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean isValidIdCard(CharSequence idNumber) {
		// Text shorter than 18 characters, or text TextUtil.isNotEmpty does not accept, is
		// rejected before any pattern work.
		if (!TextUtil.isNotEmpty(new CharSequence[]{idNumber}) || idNumber.length() < 18) {
			return false;
		}

		final String idNumberStr = idNumber.toString();
		// The front 17 chars are limited to digits, and the last char is a digit or
		// upper/lower case X. Region, birth date and sequence parts must also be well formed.
		boolean matches = idNumberStr.matches(
				"(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)");
		// A non-matching number is rejected here; a matching 18-character number goes on to the
		// check code.
		if (!matches || idNumberStr.length() != 18) {
			return matches;
		}

		// The eighteen digits should follow the final check code algorithm
		try {
			char[] idLetters = idNumberStr.toCharArray();
			// Each of the first 17 digits is multiplied by its weight at the same index and the
			// products are summed.
			int[] idFactors = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
			String[] idCheckCodes = new String[]{"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};
			int idHashCode = 0, idCheckCodeIndex;
			for (int i = 0; i < idFactors.length; i++) {
				idHashCode += Integer.parseInt(String.valueOf(idLetters[i])) * idFactors[i];
			}

			// The sum modulo 11 indexes the check-code table; for example a sum of 189 gives 189 %
			// 11 = 2, so the last character must be X.
			idCheckCodeIndex = idHashCode % 11;
			// Both sides are upper-cased so a lower-case x matches the X entry.
			return idCheckCodes[idCheckCodeIndex].toUpperCase().
					equals(String.valueOf(idLetters[17]).toUpperCase());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
