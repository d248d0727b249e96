/*
 * Settings page of the user center, with rows for VIP info, phone binding, password change, logout
 * and ID-card verification, plus the version. Rows are filled from the current login result in
 * bindContent. The phone and ID-card rows are refreshed again whenever the window focus changes,
 * so changes made in child dialogs show up once those close. Each row click reports an event
 * number, then opens its flow. These flows are a BindPhoneDialog reached through OauthUrlLoader,
 * ChangePasswordDialog.open, a logout confirmation that sends the close broadcast, and a
 * name-verification dialog whose successful commit redraws the ID-card row.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ClickEventReporter;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.ActivityStateHelper;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.UserAccount;
import cn.m4399.operate.account.AccountFacade;
import cn.m4399.operate.aga.anti.view.IdCardNameEditText;
import cn.m4399.operate.aga.anti.view.IdCardSerialEditText;
import cn.m4399.operate.aga.auth.AuthParams;
import cn.m4399.operate.aga.auth.BindIdCard;
import cn.m4399.operate.aga.auth.NameAuthDialog;
import cn.m4399.operate.aga.auth.NameAuthTipRequest;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.NavToolbar;

public class PersonalSettingDialog extends PersonDialog {

  /**
   * Type value sent to OauthUrlLoader to get the phone-binding page URL.
   */
  private static final String BIND_PHONE_TYPE = "BIND_PHONE";

  /**
   * Kept so a second verification dialog is not opened while one is showing, and so its button
   * handler can reach its input fields.
   */
  private NameAuthDialog nameAuthDialog;

  public PersonalSettingDialog(Activity a) {
    super(a, new DialogBuilder().setLayout(ResourceUtil.getLayoutRes("m4399_ope_dialog_user_center_setting")));
    setOwnerActivity(a);
  }

  /**
   * Left empty, so PersonDialog's loadInfo hook is never called for this page.
   */
  @Override
  protected void initViews() {
  }

  @Override
  protected void bindContent() {
    super.bindContent();

    // navigation toolbar: return button, title and close button
    new NavToolbar(findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_container")))
        .setTitle(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_usercenter_nav_title")))
        .setReturnListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            PersonalSettingDialog.this.dismiss();
          }
        })
        .setToolListener(ResourceUtil.getLayoutRes("m4399_ope_extension_nav_tools_single_text"), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            closeToIndex();
          }
        });

    // Fixed rows are set up once here; the ID-card row is set up from onWindowFocusChanged
    // instead.
    setupVipItem();
    setupBindPhoneItem();
    setupChangePasswordItem();
    setupLogoutItem();

    // show version
    TextView version = (TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_version"));
    // The version name from OperateContext is filled into a formatted string resource.
    version.setText(ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_ope_perfect_info_version"), OperateContext.getVersionName()));
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Runs on focus gain and loss alike. The phone row changes only once a number exists; the
    // ID-card row is redrawn and gets its listener set again every time.
    if (TextUtil.isNotEmpty(getUserInfo().phone)) {
      showPhoneBound();
    }
    setupIdCardItem();
  }

  private void setupVipItem() {
    ViewGroup vipItem = addItem(ResourceUtil.getIdRes("m4399_ope_id_ll_vip_info"), ResourceUtil.getStringRes("m4399_ope_perfect_info_title"));
    // A VIP level of 0 hides the row; any other value shows it and makes it open
    // PerfectInfoDialog.
    if (getUserInfo().vipLevel != 0) {
      vipItem.setVisibility(View.VISIBLE);
      vipItem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ClickEventReporter.reportClickEvent(26);
          getOwnerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              new PerfectInfoDialog(getOwnerActivity()).show();
            }
          });
        }
      });
    } else {
      // hide the item and its divider
      findViewById(ResourceUtil.getIdRes("m4399_ope_id_vip_info_divider")).setVisibility(View.GONE);
      vipItem.setVisibility(View.GONE);
    }
  }

  private void setupBindPhoneItem() {
    // A bound phone shows the number with no arrow, and no click listener is set here.
    if (TextUtil.isNotEmpty(getUserInfo().phone)) {
      showPhoneBound();
    } else {
      TextView prompt = (TextView) addItemWithPrompt(ResourceUtil.getIdRes("m4399_ope_id_ll_bind_phone"),
          ResourceUtil.getStringRes("m4399_ope_usercenter_action_bind_phone"),
          ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_usercenter_action_bind_phone_sub_title")),
          false)
          .findViewById(ResourceUtil.getIdRes("m4399_ope_id_user_setting_prompt"));
      // The grey prompt marks the unbound state; the bound states use the primary color.
      prompt.setTextColor(ResourceUtil.getColorById(ResourceUtil.getColorRes("m4399_ope_color_999999")));
      setClickListener(ResourceUtil.getIdRes("m4399_ope_id_ll_bind_phone"), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ClickEventReporter.reportClickEvent(22);

          OauthUrlLoader.requestUrlWithLoading(getOwnerActivity(), BIND_PHONE_TYPE, new ResultCallback<String>() {
            @Override
            public void onComplete(ApiResult<String> r) {
              // The activity may have started finishing while the URL was loading, so the dialog
              // is only created if it has not.
              if (r.isSuccess() && !getOwnerActivity().isFinishing()) {
                // Begin to bind mobile phone
                new BindPhoneDialog(getOwnerActivity(), r.getData(), new ResultCallback<Void>() {
                  @Override
                  public void onComplete(ApiResult<Void> r) {
                    // Login user's info may be changed after binding the phone, refresh layout
                    if (TextUtil.isNotEmpty(getUserInfo().phone)) {
                      showPhoneBound();
                      NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_usercenter_action_bind_phone_success"));
                    }
                  }
                }).show();
              }
            }
          });
        }
      });
    }
  }

  private void setupChangePasswordItem() {
    addItem(ResourceUtil.getIdRes("m4399_ope_id_ll_center_pwd"), ResourceUtil.getStringRes("m4399_ope_usercenter_action_change_pwd"));
    setClickListener(ResourceUtil.getIdRes("m4399_ope_id_ll_center_pwd"), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ClickEventReporter.reportClickEvent(23);

        ChangePasswordDialog.open(getOwnerActivity());
      }
    });
  }

  private void setupLogoutItem() {
    addItem(ResourceUtil.getIdRes("m4399_ope_id_ll_logout_account"), ResourceUtil.getStringRes("m4399_ope_usercenter_action_logout"));
    setClickListener(ResourceUtil.getIdRes("m4399_ope_id_ll_logout_account"), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ClickEventReporter.reportClickEvent(24);

        // Pop up the confirm logout dialog
        ConfirmDialog logoutConfirm = new ConfirmDialog(getOwnerActivity(), new DialogBuilder()
            .setPositiveButton(ResourceUtil.getStringRes("m4399_ope_confirm"), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface unused, int which) {
                unused.dismiss();

                // Logging out here means sending the close broadcast, which dismisses the
                // user-center dialogs, and then turning quick login back on.
                closeToIndex();
                AccountFacade.setQuickLoginEnabled(true);
              }
            })
            .setTitleRes(ResourceUtil.getStringRes("m4399_ope_usercenter_logout_warnning_msg"))
            .setNegativeButton(ResourceUtil.getStringRes("cancel"), new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface unused, int which) {
                unused.dismiss();
              }
            }));
        logoutConfirm.show();
      }
    });
  }

  /**
   * A null prompt leaves the prompt view as it is, and the arrow stays visible.
   */
  private ViewGroup addItem(int itemId, int titleRes) {
    return addItemWithPrompt(itemId, titleRes, null, false);
  }

  /**
   * Fills one row looked up by id. The prompt view is set and shown only for a non-null prompt.
   * invisibleArrow uses INVISIBLE, which keeps the arrow's space so the prompts stay aligned. The
   * row is returned so callers can reach its child views.
   */
  private ViewGroup addItemWithPrompt(int itemId, int titleRes, String prompt, boolean invisibleArrow) {
    ViewGroup item = (ViewGroup) findViewById(itemId);
    TextView title = (TextView) item.findViewById(ResourceUtil.getIdRes("m4399_ope_id_user_center_setting"));
    title.setText(titleRes);
    if (null != prompt) {
      TextView promptTv = (TextView) item.findViewById(ResourceUtil.getIdRes("m4399_ope_id_user_setting_prompt"));
      promptTv.setText(prompt);
      promptTv.setVisibility(View.VISIBLE);
    }
    if (invisibleArrow) {
      View arrow = item.findViewById(ResourceUtil.getIdRes("m4399_ope_id_user_arrow"));
      arrow.setVisibility(View.INVISIBLE);
    }

    return item;
  }

  private void setupIdCardItem() {
    // needIdCardAuth is read fresh each time, so after a successful commit this call switches the
    // row to the verified state.
    if (getUserInfo().needIdCardAuth) {
      // Id card not verified yet.
      showIdCardPending();

      // OnClickListener for the id card item
      setClickListener(ResourceUtil.getIdRes("assist_center_bind_id_card"), new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          ClickEventReporter.reportClickEvent(25);
          // The click is ignored if the owner activity is no longer alive.
          if (ActivityStateHelper.isAlive(getOwnerActivity())) {
            NameAuthTipRequest.requestNameAuthTips(new ResultCallback<AuthParams>() {

              @Override
              public void onComplete(ApiResult<AuthParams> r) {
                // Load anti-addiction guide message first, and pop up the name verification
                // dialog.
                if (r.isSuccess()) {
                  // A failed tips request is ignored without any message to the user.
                  showNameAuthDialog(r);
                }
              }
            });
          }
        }
      });
    } else {
      // Id card has been verified.
      showIdCardBound();
    }
  }

  private void showIdCardBound() {
    TextView prompt = (TextView) addItemWithPrompt(ResourceUtil.getIdRes("assist_center_bind_id_card"),
        ResourceUtil.getStringRes("m4399_ope_setting_id_bind"),
        ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_setting_has_checked")),
        true)
        .findViewById(ResourceUtil.getIdRes("m4399_ope_id_user_setting_prompt"));
    prompt.setTextColor(ResourceUtil.getColorById(ResourceUtil.getColorRes("m4399_color_primary")));
  }

  private void showIdCardPending() {
    TextView prompt = (TextView) addItemWithPrompt(ResourceUtil.getIdRes("assist_center_bind_id_card"),
        ResourceUtil.getStringRes("m4399_ope_setting_id_bind"),
        ResourceUtil.getStringValue(getUserInfo().idCardEditable ? ResourceUtil.getStringRes("m4399_ope_assist_click_upd") : ResourceUtil.getStringRes("m4399_ope_setting_click_perfect")),
        false)
        .findViewById(ResourceUtil.getIdRes("m4399_ope_id_user_setting_prompt"));
    prompt.setTextColor(ResourceUtil.getColorById(ResourceUtil.getColorRes("m4399_ope_color_999999")));
  }

  private void showPhoneBound() {
    TextView prompt = (TextView) addItemWithPrompt(ResourceUtil.getIdRes("m4399_ope_id_ll_bind_phone"),
        ResourceUtil.getStringRes("m4399_ope_usercenter_action_bind_phone"),
        OperateContext.getInstance().getLoginResult().phone,
        true)
        .findViewById(ResourceUtil.getIdRes("m4399_ope_id_user_setting_prompt"));
    // The primary color marks bound states, the same as the verified ID-card row.
    prompt.setTextColor(ResourceUtil.getColorById(ResourceUtil.getColorRes("m4399_color_primary")));
  }

  /**
   * No caching: each call returns OperateContext's current login result, so the rows reflect
   * updates made by other dialogs.
   */
  private UserAccount getUserInfo() {
    return OperateContext.getInstance().getLoginResult();
  }

  private void showNameAuthDialog(ApiResult<AuthParams> r) {
    // If a verification dialog is still showing, the new tips are dropped and nothing opens.
    if (null == nameAuthDialog || !nameAuthDialog.isShowing()) {
      final AuthParams tips = r.getData();
      // recreate the name verification dialog every time
      nameAuthDialog = new NameAuthDialog(getOwnerActivity(), tips, new DialogBuilder().setPositiveButton(tips.okButton.name, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface unused, int which) {
          // The fields are looked up only when the button is pressed, from the verification
          // dialog's own views.
          IdCardNameEditText edtName = (IdCardNameEditText) nameAuthDialog.findViewById(ResourceUtil.getIdRes("m4399_ope_id_edt_name"));
          IdCardSerialEditText edtID = (IdCardSerialEditText) nameAuthDialog.findViewById(ResourceUtil.getIdRes("m4399_ope_id_edt_id"));
          BindIdCard.commit(getOwnerActivity(), nameAuthDialog, edtName, edtID, new ResultCallback<RedDotResponse>() {
            @Override
            public void onComplete(ApiResult<RedDotResponse> r) {
              if (r.isSuccess()) {
                // Only a successful commit redraws the row; on failure it stays in the pending
                // state.
                setupIdCardItem();
              }
            }
          });
        }
      }));
      nameAuthDialog.show();
    }
  }
}
