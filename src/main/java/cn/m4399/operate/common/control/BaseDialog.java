/*
 * Builds a dialog from a layout holding a title area, a content area and left/right buttons,
 * filling each section from settings gathered by the nested Builder. The Builder stores everything
 * in one BuildParams object and create() passes it to the constructor. The constructor also
 * inflates a hidden container of prebuilt section views. onCreate later sets the real content
 * view, looks up the title and content areas, and then moves the prebuilt views they need out of
 * that container. Because of this, the section setup only works once the dialog is being shown.
 */
package cn.m4399.operate.common.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtil;

public class BaseDialog extends Dialog {
	/**
	 * Passed as the `which` argument to the button listeners: the left (negative) button reports 0
	 * and the right (positive) button reports 1.
	 */
	private static final int BUTTON_LEFT = 0;
	private static final int BUTTON_RIGHT = 1;

	protected LinearLayout container;
	protected View rootView;
	protected FrameLayout titleArea;
	protected FrameLayout mainContent;
	protected BuildParams params;

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	protected BaseDialog(Context context, BuildParams params) {
		super(context, params.themeId);

		this.params = params;
		// The container is never shown itself; it only holds ready-made title, message and
		// closable-title views that the setup code moves into the visible layout.
		this.container = (LinearLayout) LayoutInflater.from(context).inflate(
				ResourceUtil
						.getLayoutRes("m4399_com_base_dialog_default_sections"),
				null, false);
		// BuildParams.cancelable defaults to false, so a dialog is not cancelable unless the
		// Builder set it to true.
		setCancelable(this.params.cancelable);
	}

	/**
	 * Runs at the end of onCreate, after titleArea and mainContent are found, because the setup
	 * methods add views to them. A dialog made with the public theme-only constructor has null
	 * params, so nothing is applied.
	 */
	protected void applyParams() {
		if (params != null) {

			setupTitle();
			setupContent();
			setupButtons();

			// bind methods
			if (params.dismissListener != null) {
				setOnDismissListener(params.dismissListener);
			}
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// titleArea is null until onCreate runs, so calling this before the dialog is shown
		// changes nothing. After the first successful call the TextView no longer sits under
		// container, so later calls find nothing and leave the title unchanged.
		TextView titleView = (TextView) container
				.findViewById(ResourceUtil.getIdRes("base_dialog_default_title"));
		if (title != null && titleView != null && titleArea != null) {
			titleView.setText(title);

			// A view that still has a parent cannot be added to another ViewGroup, so it is
			// detached from the container first.
			container.removeView(titleView);
			titleArea.addView(titleView);
		}
	}

	public void setMessage(CharSequence message) {
		TextView messageView = (TextView) container
				.findViewById(ResourceUtil
						.getIdRes("base_dialog_default_content"));
		if (message != null && messageView != null && mainContent != null) {
			messageView.setText(message);

			// Same detach-then-add move as in setTitle, with the same rules: it works only after
			// onCreate and only once.
			container.removeView(messageView);
			mainContent.addView(messageView);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = LayoutInflater.from(getContext()).inflate(params.layoutId,
				null, false);
		// The Pair holds width first and height second, for example Pair(600, 400) for 600 by 400
		// pixels.
		if (params.size != null) {
			setContentView(view, new ViewGroup.LayoutParams(
					params.size.first, params.size.second));
		} else {
			setContentView(params.layoutId);
		}

		// These lookups must follow setContentView. setupTitle and setupContent use the areas
		// without null checks, so any custom layout must contain both ids.
		titleArea = (FrameLayout) findViewById(ResourceUtil
				.getIdRes("base_dialog_title_erea"));
		mainContent = (FrameLayout) findViewById(ResourceUtil
				.getIdRes("base_dialog_main_content"));

		applyParams();
	}

	/**
	 * Precedence is: a custom title view, then title text (with or without a close button), and
	 * otherwise the title area and its separator are hidden.
	 */
	private void setupTitle() {
		// custom view
		if (params.titleView != null) {
			titleArea.addView(params.titleView);
		} else if (params.titleText != null) {
			// The closable title comes from the prebuilt container. Its close button calls
			// dismiss() directly, so it does not go through any button listener.
			if (params.dismissableTitle) {
				// title with close button
				LinearLayout wrap = (LinearLayout) container
						.findViewById(ResourceUtil
								.getIdRes("base_dialog_dismissable_title"));
				TextView tv = (TextView) wrap.findViewById(ResourceUtil
						.getIdRes("tv_title"));
				tv.setText(params.titleText);

				// close button
				ImageButton button = (ImageButton) wrap
						.findViewById(ResourceUtil.getIdRes("iv_dismiss"));
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});

				// show
				container.removeView(wrap);
				titleArea.addView(wrap);
			} else {
				// default title
				setTitle(params.titleText);
			}
		} else {
            titleArea.setVisibility(View.GONE);
			ImageView spliter = (ImageView) findViewById(ResourceUtil
					.getIdRes("base_dialog_separator"));
			if (spliter != null) {
				spliter.setVisibility(View.GONE);
			}
		}
	}

	private void setupContent() {
		// custom view
		if (params.messageView != null) {
			mainContent.addView(params.messageView);
		} else {
			setMessage(params.message);
		}
	}

	/**
	 * A button is shown only when its text is non-null: positive text fills the right button and
	 * negative text fills the left one.
	 */
	private void setupButtons() {
		boolean hasRightBtn = false;
		if (params.positiveText != null) {
			hasRightBtn = true;
		}
		boolean hasLeftBtn = false;
		if (params.negativeText != null) {
			hasLeftBtn = true;
		}

		Button button2 = (Button) findViewById(ResourceUtil
				.getIdRes("base_dialog_right_btn"));
		if (button2 != null) {
			if (hasRightBtn) {
				button2.setText(params.positiveText);
				// With text but no listener, the button is visible but clicking it does nothing.
				// The dialog is never dismissed automatically by these buttons, so a listener has
				// to do that itself.
				if (params.positiveListener != null) {
					button2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							params.positiveListener.onClick(BaseDialog.this,
									BUTTON_RIGHT);
						}
					});
				}
			} else {
				button2.setVisibility(View.GONE);
			}
		}

		Button button = (Button) findViewById(ResourceUtil
				.getIdRes("base_dialog_left_btn"));
		if (button != null) {
			if (hasLeftBtn) {
				button.setText(params.negativeText);
				if (params.negativeListener != null) {
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							params.negativeListener.onClick(BaseDialog.this,
									BUTTON_LEFT);
						}
					});
				}
			} else {
				button.setVisibility(View.GONE);
			}
		}

		// With neither button, the whole button row is hidden so no empty strip remains under the
		// content.
		if (!hasLeftBtn && !hasRightBtn) {
			LinearLayout buttons = (LinearLayout) findViewById(ResourceUtil
					.getIdRes("base_dialog_ll_btns_container"));
			if (buttons != null) {
				buttons.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A plain holder that the Builder fills and the dialog reads. Unset numbers stay 0 and unset
	 * references stay null, and the setup code treats those as "not given".
	 */
	private static class BuildParams {
		public Context context;

		public int themeId;
		public int layoutId;
		public Pair<Integer, Integer> size;

		public View titleView;
		public CharSequence titleText;
		public boolean dismissableTitle;

		public View messageView;
		public CharSequence message;

		public CharSequence positiveText;
		public DialogInterface.OnClickListener positiveListener;

		public CharSequence negativeText;
		public DialogInterface.OnClickListener negativeListener;

		public boolean cancelable;

		public DialogInterface.OnDismissListener dismissListener;

		public BuildParams(Context context) {
			this.context = context;
		}

		@Override
		public String toString() {
			return "BuildParams [mCancelable=" + cancelable + ", mTitleText="
					+ titleText + ", mMessage=" + message
					+ ", mPositiveButtonText=" + positiveText
					+ ", mNegativeButtonText=" + negativeText + "]";
		}
	}

	public static class Builder {
		public BaseDialog.BuildParams params;

		public Builder(Context context) {
			// Any non-Activity context is rejected right here, before any parameters are stored.
			if (!(context instanceof Activity)) {
				throw new IllegalArgumentException(
						"Only Activity context can be used to create BaseDialog");
			}
			params = new BaseDialog.BuildParams(context);
		}

		/**
		 * 在一定范围内自定义 BaseDialog 的布局，需要使用指定的 id 来放置各区域。
		 * <p>
		 * 标题区域的 id 为： {@code @id/base_dialog_title_erea}；
		 * </p>
		 * <p>
		 * 内容区域的 id 为： {@code @id/base_dialog_main_content}；
		 * </p>
		 * <p>
		 * 确定按钮布局的 id 为： {@code @id/base_dialog_right_btn}；
		 * </p>
		 * <p>
		 * 取消按钮布局的 id 为： {@code @id/base_dialog_left_btn}；
		 * </p>
		 * <p>
		 * 整体按钮布局的 id 为： {@code @id/base_dialog_ll_btns_container}；
		 * </p>
		 * 
		 * @param layoutId
		 *            dialog 的布局
		 * @return builder
		 */
		public BaseDialog.Builder setLayout(int layoutId) {
			params.layoutId = layoutId;
			return this;
		}

		/**
		 * 设置 BaseDialog 的 theme
		 * 
		 * @return builder
		 */
		public BaseDialog.Builder setTheme(int themeId) {
			params.themeId = themeId;
			return this;
		}

		/**
		 * 设置对话框的宽高
		 * 
		 * @param size
		 *            Pair(宽, 高)
		 * 
		 * @return builder
		 */
		public BaseDialog.Builder setSize(Pair<Integer, Integer> size) {
			params.size = size;
			return this;
		}

		/**
		 * 自定义标题栏的 view， 可以通过直接引用 XML 布局文件来实现。
		 * 
		 * @param view
		 *            标题栏 view，为 null 时忽略
		 * @return builder
		 */
		public BaseDialog.Builder setTitleView(View view) {
			// A null view is ignored, so it never clears a view set earlier.
			if (view != null) {
				params.titleView = view;
			}
			return this;
		}

		public BaseDialog.Builder setTitle(CharSequence title) {
			params.titleText = title;
			return this;
		}

		public BaseDialog.Builder setDismissableTitle(CharSequence title,
				boolean dismissableTitle) {
			// This writes the same titleText field as setTitle, so whichever of the two is called
			// last decides the text.
			params.titleText = title;
			params.dismissableTitle = dismissableTitle;
			return this;
		}

		/**
		 * 自定义内容区域 view，可以通过直接引用 XML 布局文件。 注意，使用这个方法的优先级比 message 的要高；
		 * 
		 * @param view
		 *            内容区域 view
		 * @return builder
		 */
		public BaseDialog.Builder setMessageView(View view) {
			// If a message view is set, setupContent uses it and never shows the message text.
			params.messageView = view;
			return this;
		}

		public BaseDialog.Builder setMessage(CharSequence message) {
			params.message = message;
			return this;
		}

		public BaseDialog.Builder setPositiveButton(CharSequence text,
				DialogInterface.OnClickListener listener) {
			params.positiveText = text;
			params.positiveListener = listener;
			return this;
		}

		public BaseDialog.Builder setNegativeButton(CharSequence text,
				DialogInterface.OnClickListener listener) {
			params.negativeText = text;
			params.negativeListener = listener;
			return this;
		}

		public BaseDialog.Builder setCancelable(boolean cancelable) {
			params.cancelable = cancelable;
			return this;
		}

		public BaseDialog.Builder setOnDismissListener(
				DialogInterface.OnDismissListener listener) {
			params.dismissListener = listener;
			return this;
		}

		public BaseDialog create() {
			// When no layout or theme was set (0), the default layout and theme resources are
			// used.
			if (params.layoutId <= 0) {
				params.layoutId = ResourceUtil
						.getLayoutRes("m4399_com_base_dialog");
			}
			if (params.themeId <= 0) {
				params.themeId = ResourceUtil
						.getStyleRes("m4399.Theme.Dialog.Base");
			}
			return new BaseDialog(params.context, params);
		}
	}
}
