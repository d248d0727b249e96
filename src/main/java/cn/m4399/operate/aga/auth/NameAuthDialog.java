/*
 * Real-name authentication dialog built from AuthParams, with the close-broadcast behaviour of
 * AlCloseDialog. The constructor fixes layout, title, width and a negative button that cancels.
 * bindContent fills the title and law text, scrolls to the bottom, sets the field labels, keeps
 * the positive button disabled until both fields have text, turns parts of the tip into copy
 * spans, and shows an optional link that opens ForeignFragment. The back key is consumed and
 * cancels the dialog on release.
 */
package cn.m4399.operate.aga.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.SimpleTextWatcher;
import cn.m4399.operate.UserAccount;
import cn.m4399.operate.identity.anti.AlignTextView;
import cn.m4399.operate.aga.anti.view.IdCardNameEditText;
import cn.m4399.operate.aga.anti.view.IdCardSerialEditText;
import android.text.method.LinkMovementMethod;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsDialog;

public class NameAuthDialog extends AlCloseDialog {
	private final AuthParams params;

	public NameAuthDialog(Activity host, AuthParams params, AbsDialog.DialogBuilder builder) {
		// The builder is configured inline because the superclass constructor receives it before
		// this constructor's body runs.
		super(host, builder
				.setLayout(ResourceUtil.getLayoutRes("m4399_ope_name_auth_dialog"))
				.setTitle(ResourceUtil.getStringByName("m4399_ope_aga_addiction_auth"))
				.setWidth(ResourceUtil.getDimenRes("m4399_ope_name_auth_dialog_width"))
				.setCancelable(true)
				.setNegativeButton(params.cancelButton.name, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}));
		setOwnerActivity(host);
		// Outside touches do not cancel, while setCancelable(true) still allows cancel through
		// back and the negative button.
		setCanceledOnTouchOutside(false);
		this.params = params;
	}

	private void bindInputListeners() {
		final TextView positiveButton = (TextView) findViewById(ResourceUtil.getIdRes("m4399_id_tv_positive"));
		// The button starts disabled; the watcher below is the only thing here that enables it.
		positiveButton.setEnabled(false);

		final IdCardNameEditText idCardNameEditText =
				(IdCardNameEditText) findViewById(ResourceUtil.getIdRes("m4399_ope_id_edt_name"));
		final IdCardSerialEditText idCardNumberEditText =
				(IdCardSerialEditText) findViewById(ResourceUtil.getIdRes("m4399_ope_id_edt_id"));
		final SimpleTextWatcher inputWatcher = new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);

				// Only emptiness is checked here; the serial number's full validity is checked
				// separately by isAdult.
				positiveButton.setEnabled(!TextUtils.isEmpty(idCardNameEditText.getText()) &&
						!TextUtils.isEmpty(idCardNumberEditText.getText()));
			}
		};
		// One shared watcher re-evaluates both fields whenever either one changes.
		idCardNameEditText.addTextChangedListener(inputWatcher);
		idCardNumberEditText.addTextChangedListener(inputWatcher);
	}

	private void bindIdInfo() {
		final TextView name = (TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_name"));
		final TextView identifier = (TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_id"));

		// The label padding follows the configured orientation, while bindTipText uses the current
		// resource configuration.
		final int orientation = OperateCenter.getInstance().getConfig().getOrientation();
		// In portrait, pad the name label with two full-width spaces.
		name.setText(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
				orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ?
				params.labelName + String.valueOf('\u3000') + String.valueOf('\u3000') : params.labelName);

		identifier.setText(params.labelIdcard);
	}

	private void bindTipText() {
		TextView tip = (TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_tip"));

		final String tipText;
		// An account already marked idCheckedReal gets the update tip, otherwise the add tip.
		if (OperateContext.getInstance().getLoginResult().idCheckedReal) {
			tipText = params.demoTips.update;
		} else {
			tipText = params.demoTips.add;
		}

		final String firstClickText = params.demoTips.demoRealname, secondClickText = params.demoTips.demoIdcard;
		// INVISIBLE rather than GONE keeps the tip's space in the layout.
		tip.setVisibility(TextUtils.isEmpty(tipText) ? View.INVISIBLE : View.VISIBLE);
		if (TextUtils.isEmpty(tipText)) {
			return;
		}

		// If it does not contain any clickable text, shows the whole text.
		if (TextUtils.isEmpty(firstClickText) ||
				!tipText.contains(firstClickText)) {
			tip.setText(tipText);
		} else {
			// Split the original text at first.
			String newline = tipText.substring(0, tipText.indexOf(firstClickText));
			// Outside landscape a newline is appended so the clickable part starts on its own
			// line.
			if (getContext().getResources().getConfiguration().orientation !=
					Configuration.ORIENTATION_LANDSCAPE) {
				newline += "\n";
			}
			String clickable = tipText.substring(tipText.indexOf(firstClickText));

			SpannableString spanClickable = new SpannableString(clickable);
			// Span positions are computed inside the clickable string, not the full tip, because
			// only that string is spanned.
			addClickSpan(firstClickText, clickable, spanClickable, newline);
			addClickSpan(secondClickText, clickable, spanClickable, newline);
			setSpannedText(tip, newline, spanClickable);

			// LinkMovementMethod is what delivers taps to the ClickableSpans.
			tip.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Only the first occurrence is spanned, and nothing is added when the phrase is absent.
	 */
	private void addClickSpan(final String first, String second, final SpannableString spanText,
							  final String newline) {
		if (second.contains(first)) {
			final int p0 = second.indexOf(first);
			// The end is exclusive; in "Name ID", "ID" gives p0 = 5 and p1 = 7.
			final int p1 = first.length() + p0;
			spanText.setSpan(new CopySpan(NameAuthDialog.this, first, spanText, p0, p1, newline), p0, p1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Shared by CopySpan and HighlightReset to redraw the tip after changing spans.
	 */
	void setSpannedText(TextView identifier, String newline, SpannableString spanText) {
		identifier.setText(newline);
		identifier.append(spanText);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both down and up back events are consumed, and cancel runs only on the up event, so one
		// press cancels once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				cancel();
			}

			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	private void bindForeignLink() {
		final TextView foreign = (TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_foreign"));
		foreign.setVisibility(TextUtils.isEmpty(params.authLink.name) ? View.GONE : View.VISIBLE);
		foreign.setText(params.authLink.name);
		foreign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OperateContext context = OperateContext.getInstance();
				UserAccount user = context.getLoginResult();

				// The link template receives the uid, token and game key in that order.
				String url = String.format(params.authLink.url,
						user.uid, user.token, AppContext.getOptions().gameKey);
				AbsActivity.builder(getOwnerActivity(), OperateActivity.class)
						.setEntryFragment(ForeignFragment.class)
						.putString("HtmlFragment.KEY_ENTRY_URL", url)
						.start();
			}
		});
	}

	private void scrollToBottom() {
		final ScrollView scrollView = (ScrollView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_scroll"));
		// Posting defers the scroll until after layout, so fullScroll sees the real content
		// height.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	private void bindTitleAndContent() {
		final AlignTextView title = (AlignTextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_atv_title"));
		final AlignTextView content = (AlignTextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_atv_content"));

		title.setRichText(params.title, ResourceUtil.getColorRes("m4399_ope_color_666666"), 6, 16);

		content.setTopPadding(12f);
		content.setHorizontalPadding(12f);
		content.setRichText(params.lawContent, ResourceUtil.getColorRes("m4399_ope_color_888888"), 3, 14);
	}

	@Override
	protected void bindContent() {
		// The scroll is posted here, so it runs after the later bind calls have filled the rest of
		// the content.
		bindTitleAndContent();
		scrollToBottom();
		bindIdInfo();
		bindInputListeners();
		bindTipText();
		bindForeignLink();
	}
}
