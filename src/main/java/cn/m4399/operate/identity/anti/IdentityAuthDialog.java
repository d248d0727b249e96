/*
 * Builds the real-name verification dialog: onCreate inflates the layout and initViews finds the
 * views, sets their visibility and text from the AuthConfig, builds the tip and destroy-link
 * spans, then wires listeners. The chaining setters for the account, link and close listeners must
 * be called before the dialog is created, since bindClicks reads those fields once; the touch
 * listener is read on each touch. Both inputs share one watcher that enables the commit button,
 * and commit passes both inputs to BindIdCard. CopyableSpan and HighlightResetTask call back into
 * appendSpan to redraw the tip after changing its spans.
 */
package cn.m4399.operate.identity.anti;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.aga.anti.view.IdCardNameEditText;
import cn.m4399.operate.aga.anti.view.IdCardSerialEditText;
import android.text.method.LinkMovementMethod;
import cn.m4399.operate.aga.auth.BindIdCard;
import cn.m4399.operate.aga.auth.ForeignFragment;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.component.BBSJsInterface;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.SimpleTextWatcher;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.AuthConfig;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.UserAccount;

class IdentityAuthDialog extends Dialog implements View.OnClickListener {

	private TextView commitButton;
	private IdCardNameEditText nameInput;
	private IdCardSerialEditText serialInput;
	private View.OnClickListener accountLayoutListener;
	private View.OnClickListener accountTextListener;
	private View.OnClickListener closeListener;
	private DialogTouchListener touchListener;
	private final AuthConfig config;

	/**
	 * The owner activity is stored because both the commit flow and the foreign-ID page read it
	 * through getOwnerActivity().
	 */
	IdentityAuthDialog(Activity owner, AuthConfig config) {
		super(owner, ResourceUtil.getStyleRes("m4399.Operate.Theme.Dialog.Translucent"));

		setOwnerActivity(owner);
		this.config = config;
	}

	@Override
	public void onClick(View v) {
		// Only the commit button has this dialog as its click listener; all other views get their
		// own listeners in bindClicks.
		if (v.getId() == ResourceUtil.getIdRes("m4399_ope_id_tv_commit")) {
			// The result callback is empty, so any follow-up after submission rests with
			// BindIdCard.
			BindIdCard.commit(getOwnerActivity(), this, nameInput, serialInput, new ResultCallback<RedDotResponse>() {

				@Override
				public void onResult(ApiResult<RedDotResponse> result) {

				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Neither outside touches nor the back key dismiss the dialog, so leaving depends on the
		// listeners wired in bindClicks.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		setContentView(ResourceUtil.getLayoutRes("m4399_ope_aga_visitor_auth"));

		// initViews must run after setContentView, because every lookup in it uses findViewById on
		// the inflated layout.
		initViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dialog.onTouchEvent only receives touches no view consumed, and only ACTION_DOWN is
		// forwarded, so the listener gets one call per gesture while the default handling still
		// runs.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (touchListener != null) {
				touchListener.onTouch(event);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Shows destroyLink.text, hiding the view when it is empty; if highlight is non-empty and
	 * occurs in the text, its first occurrence opens url in a full-screen HtmlDialog. For example,
	 * text "Read the terms" with highlight "terms" gives a span from 9 to 14.
	 */
	private void bindDestroyLink() {
		TextView text = findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_destroy"));
		final AuthConfig.LinkText info = config.destroyLink;

		final String url = info.url;
		String label = info.text;
		final String hightLightText = info.highlight;

		text.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);

		if (TextUtils.isEmpty(label)) {
			return;
		}
		// With no highlight, or a highlight not found in the label, the label is shown as plain,
		// unclickable text.
		if (TextUtils.isEmpty(hightLightText) || !label.contains(hightLightText)) {
			text.setText(label);
		} else {
			SpannableString spannable = new SpannableString(label);
			// 给 TextView 中指定位置的字体设置点击事件
			if (label.contains(hightLightText)) {
				int beginIndex = label.indexOf(hightLightText);
				int endIndex = beginIndex + hightLightText.length();
				spannable.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						HtmlDialog dialog = new HtmlDialog(
								getContext(),
								url,
								0,
								new AbsDialog.DialogBuilder()
										.setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen)
										.setLayout(ResourceUtil.getLayoutRes("m4399_ope_support_fragment_html"))
										.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
										.setTitle(info.title)
										.setCancelable(true)) {
							@Override
							protected void bindContent() {
								// The BBSJsInterface is registered under the name "operateSDK"
								// after the base content binding has run.
								super.bindContent();
								addJsInterface(new BBSJsInterface(), "operateSDK");
							}
						};
						dialog.show();
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(getContext().getResources().getColor(ResourceUtil.getColorRes("m4399_ope_bind_label_gray")));
						ds.setUnderlineText(false);
					}
				}, beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			text.setText(spannable);
		}

		// LinkMovementMethod is what makes ClickableSpan clicks fire; it is set in both branches.
		text.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Splits config.tip at the first copyId: the part before it becomes a plain prefix, and the
	 * rest becomes a spannable in which copyId and copyPhone each get a CopyableSpan. For example,
	 * "Call ID 123 or 555" with copyId "123" gives prefix "Call ID " and a spannable "123 or 555"
	 * with a span from 0 to 3.
	 */
	private void bindTipText() {
		TextView tip = findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_tip"));

		final AuthConfig config = this.config;
		final String totalText = config.tip;
		final String copyID = config.copyId;
		final String copyPhone = config.copyPhone;

		tip.setVisibility(TextUtils.isEmpty(totalText) ? View.GONE : View.VISIBLE);

		if (TextUtils.isEmpty(totalText)) {
			return;
		}

		if (TextUtils.isEmpty(copyID) || !totalText.contains(copyID)) {
			tip.setText(totalText);
		} else {
			String prefix = totalText.substring(0, totalText.indexOf(copyID));
			// 横屏不追加换行符。
			if (getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				prefix = prefix + "\n";
			}
			String emphasise = totalText.substring(totalText.indexOf(copyID));
			SpannableString spannable = new SpannableString(emphasise);

			// 给 TextView 中指定位置的字体设置点击事件
			applyCopySpan(copyID, emphasise, spannable, prefix);
			applyCopySpan(copyPhone, emphasise, spannable, prefix);

			appendSpan(tip, prefix, spannable);
			// Support click
			tip.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * commitButton, nameInput and serialInput are assigned here before fillTexts and bindClicks
	 * use them, and listeners are bound last, after all texts and spans are in place.
	 */
	private void initViews() {
		ImageView imgClose = findViewById(ResourceUtil.getIdRes("m4399_ope_id_iv_close"));
		LinearLayout accountLayout = findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_account"));
		TextView tvAccount = findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_account"));
		TextView tvTitle = findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_title"));

		// 实名
		TextView tvRealName = findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_name"));
		TextView tvRealIdentify = findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_identify"));
		TextView tvY = findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_link"));
		commitButton = findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_commit"));

		nameInput = findViewById(ResourceUtil.getIdRes("m4399_ope_id_edt_name"));
		serialInput = findViewById(ResourceUtil.getIdRes("m4399_ope_id_edt_identify"));

		// 外国人
		TextView tvForeign = findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_foreign"));

		applyVisibility(imgClose, accountLayout, tvTitle, tvRealName, tvRealIdentify, tvY, tvForeign);

		fillTexts(tvAccount, tvTitle, tvRealName, tvRealIdentify, tvY, tvForeign);

		bindTipText();
		bindDestroyLink();

		bindClicks(imgClose, accountLayout, tvY, tvForeign);
	}

	/**
	 * Each optional view is GONE when its configured text is empty, but the account row becomes
	 * INVISIBLE when hidden, so it keeps its space in the layout.
	 */
	private void applyVisibility(
			ImageView imgClose,
			LinearLayout accountLayout,
			TextView tvTitle,
			TextView tvRealName,
			TextView tvRealIdentify,
			TextView tvY,
			TextView tvForeign) {

		// 控制关闭按钮是否显示
		imgClose.setVisibility(TextUtils.isEmpty(config.close.url) ? View.GONE : View.VISIBLE);

		// 显示账号按钮
		accountLayout.setVisibility(config.account.visible ? View.VISIBLE : View.INVISIBLE);

		// 根据文字配置是否显示标题语。
		tvTitle.setVisibility(TextUtils.isEmpty(config.title) ? View.GONE : View.VISIBLE);

		// 实名
		// 显示真实姓名根据配置
		tvRealName.setVisibility(TextUtils.isEmpty(config.nameLabel) ? View.GONE : View.VISIBLE);

		// 身份证号
		tvRealIdentify.setVisibility(TextUtils.isEmpty(config.identifyLabel) ? View.GONE : View.VISIBLE);

		tvForeign.setVisibility(
				TextUtils.isEmpty(config.foreign.text) ? View.GONE : View.VISIBLE);

		// 如果两个链接都不显示的话，就整条不显示
		tvY.setVisibility(TextUtils.isEmpty(config.link.title) ? View.GONE : View.VISIBLE);

		// The divider shows only when both links show. With an empty foreign text and a non-empty
		// link title, the divider is GONE while the link row stays VISIBLE.
		boolean bothVisible = tvForeign.getVisibility() == View.VISIBLE &&
				tvY.getVisibility() == View.VISIBLE;

		findViewById(ResourceUtil.getIdRes("m4399_ope_id_view_line"))
				.setVisibility(bothVisible ? View.VISIBLE : View.GONE);

		boolean oneVisible = tvForeign.getVisibility() == View.VISIBLE ||
				tvY.getVisibility() == View.VISIBLE;
		// The whole link row hides only when neither link is visible.
		findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_link"))
				.setVisibility(oneVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The setters return this for chaining, and their values take effect only if set before
	 * onCreate, when bindClicks copies them onto the views.
	 */
	IdentityAuthDialog setAccountLayoutListener(View.OnClickListener l) {
		accountLayoutListener = l;
		return this;
	}

	IdentityAuthDialog setAccountTextListener(View.OnClickListener l) {
		accountTextListener = l;
		return this;
	}

	IdentityAuthDialog setCloseListener(View.OnClickListener closeListener) {
		this.closeListener = closeListener;
		return this;
	}

	/**
	 * Unlike the other listeners, the touch listener is read on every touch, so it can be set at
	 * any time.
	 */
	IdentityAuthDialog setTouchListener(DialogTouchListener l) {
		this.touchListener = l;
		return this;
	}

	private void fillTexts(
			TextView tvAccount,
			TextView tvTitle,
			TextView tvRealName,
			TextView tvIdentify,
			TextView tvYiW,
			TextView tvForeign) {

		// 用户账号
		tvAccount.setText(config.account.text);

		// 标题
		tvTitle.setText(config.title);

		// 实名行的名字标签
		tvRealName.setText(config.nameLabel);

		// 实名行的序号标签
		tvIdentify.setText(config.identifyLabel);
		// 实名输入
		nameInput.setHint(config.nameHint);
		serialInput.setHint(config.serialHint);

		// 外国人/监护人按钮的文本
		tvForeign.setText(config.foreign.text);
		// tvYiW is the view initViews calls tvY; it shows config.link.title and opens
		// accountTextListener on click.
		tvYiW.setText(config.link.title);
		// 确定按钮的文本
		commitButton.setText(config.commit.text);
	}

	// 绑定点击和输入监听
	private void bindClicks(
			ImageView closeImageView,
			LinearLayout accountLayout,
			TextView linkTextView,
			TextView foreignTextView) {

		// 点击关闭按钮时调用传递过来的 close 方法
		closeImageView.setOnClickListener(closeListener);

		// 点击账号调用传递过来的方法
		accountLayout.setOnClickListener(accountLayoutListener);

		// 点击链接调用传递过来的方法
		linkTextView.setOnClickListener(accountTextListener);

		// One watcher serves both inputs, so an edit in either field re-checks the pair.
		nameInput.addTextChangedListener(textWatcher);
		serialInput.addTextChangedListener(textWatcher);

		// 点击确定提交实名信息
		commitButton.setOnClickListener(this);

		// 点击外国人按钮的处理
		foreignTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开外国人实名页面
				OperateContext context = OperateContext.getInstance();
				UserAccount profile = context.getLoginResult();
				// The foreign-ID page URL is urlFormat filled with the logged-in uid, token and
				// the game key, in that order, and the page title is the foreign button's text.
				AbsActivity.builder(getOwnerActivity(), OperateActivity.class)
						.setEntryFragment(ForeignFragment.class)
						.putString("AbsFragment.KEY_FRAGMENT_TITLE", config.foreign.text)
						.putString("HtmlFragment.KEY_ENTRY_URL", String.format(
								config.foreign.urlFormat,
								profile.uid, profile.token, AppContext.getOptions().gameKey))
						.start();
			}
		});
	}

	/**
	 * The field is initialised when the dialog is constructed, before onCreate uses it. The commit
	 * button is enabled only when both inputs are non-empty; a filled name with an empty serial
	 * leaves it disabled.
	 */
	private final SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(Editable editable) {
			super.afterTextChanged(editable);
			// 两个输入框内都有输入时确定按钮才可点击
			boolean hasInput = !TextUtils.isEmpty(nameInput.getText()) &&
					!TextUtils.isEmpty(serialInput.getText());
			commitButton.setEnabled(hasInput);
		}
	};

	private void applyCopySpan(
			String copyText, String totalText, SpannableString spannable, String prefix) {

		// Does nothing when copyText does not occur; otherwise only its first occurrence is
		// marked.
		if (totalText.contains(copyText)) {
			int begin = totalText.indexOf(copyText);
			int end = begin + copyText.length();
			// The CopyableSpan gets the same spannable, range and prefix, so it can add and later
			// remove its highlight and rebuild the full tip.
			spannable.setSpan(
					new CopyableSpan(this, copyText, spannable, begin, end, prefix),
					begin,
					end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Rebuilds the tip as prefix followed by the spannable; it is used for the first render and
	 * again by CopyableSpan and HighlightResetTask after each span change.
	 */
	final void appendSpan(TextView view, String prefix, SpannableString spannable) {
		view.setText(prefix);
		view.append(spannable);
	}
}
