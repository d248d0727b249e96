/*
 * Lets the logged-in user view and edit four profile fields (real name, birthday, QQ account and
 * phone) and send them to the server. loadInfo starts with an empty edited VipInfo and fetches the
 * stored one. On success the stored one is kept as savedInfo and its values are pushed into the
 * editors. Each editor's text watcher writes straight into editInfo, so editInfo tracks what the
 * screen shows, while savedInfo is compared against it to decide whether leaving needs
 * confirmation and whether a submit has anything new. Submitting validates editInfo, posts it
 * through the repository, and closes the dialog only once the server reports success.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.SimpleTextWatcher;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.aga.anti.view.Constraint;
import cn.m4399.operate.aga.anti.view.ConstraintEditText;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.NavToolbar;

class PerfectInfoDialog extends PersonDialog {
    /**
     * Last values known to be on the server; it stays null if the fetch fails, and then isSame
     * reports a difference against any edited info.
     */
    private VipInfo savedInfo;
    /**
     * Values currently shown in the editors; package-visible so the birthday picker and its
     * handler can read and update it.
     */
    VipInfo editInfo;
    /**
     * Created in loadInfo and reused by doSubmit, so loadInfo must run before any submit.
     */
    private VipInfoRepository repository;

    PerfectInfoDialog(Activity ctx) {
        super(ctx, new AbsDialog.DialogBuilder()
                .setLayout(ResourceUtil.getLayoutRes("m4399_ope_dialog_perfect_info"))
                .setTitle(ResourceUtil.getStringByName("m4399_ope_dialog_user_center_vip_info")));
    }

    @Override
    protected void loadInfo() {
        super.loadInfo();
        // The bind methods read editInfo fields for the initial cleaner state, so this must be set
        // before they run; it stays empty until the fetch returns.
        editInfo = new VipInfo();
        repository = new VipInfoRepository();
        repository.fetchInfo(
            new ResultCallback<VipInfo>() {
                @Override
                public void onResult(ApiResult<VipInfo> result) {
                    // On failure nothing is filled in and editInfo stays empty; the repository
                    // shows the error toast itself.
                    if (result.isSuccess()) {
                        savedInfo = result.data();
                        // A separate copy, so edits made on screen do not touch savedInfo and the
                        // two can be compared on exit or submit.
                        editInfo = savedInfo.copy();
                        // Setting editor text fires the text watchers, which write the same values
                        // back into editInfo and show the cleaner for each non-empty field.
                        setItemText(
                                ResourceUtil.getIdRes("m4399_ope_id_vip_real_name_container"),
                                savedInfo.realName);
                        setItemText(ResourceUtil.getIdRes("m4399_ope_id_vip_birthday_container"),
                                savedInfo.birthday);
                        setItemText(ResourceUtil.getIdRes("m4399_ope_id_vip_qq_account_container"),
                                savedInfo.qqAccount);
                        setItemText(ResourceUtil.getIdRes("m4399_ope_id_vip_phone_no_container"),
                                savedInfo.phoneNo);
                    }
                }
            }
        );
    }

    @Override
    protected void initViews() {
        super.initViews();

        NavToolbar toolbar = new NavToolbar(findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_container")));
        // The back arrow goes through the same confirmation as the back key, and the right-hand
        // tool submits.
        toolbar.setTitle(ResourceUtil.getStringRes("m4399_ope_perfect_info_title"))
               .setReturnListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       confirmExit();
                   }
               })
               .setToolListener(ResourceUtil.getLayoutRes("m4399_ope_extension_nav_tools_single_text"),
                          new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  submit();
                              }
                          });
        ((TextView) findViewById(ResourceUtil.getIdRes("m4399_operate_nav_right")))
                .setText(ResourceUtil.getStringRes("m4399_ope_perfect_info_submit"));

        // Begin to bind views.
        bindNickName();
        // Each binder labels its row and ties its editor to one editInfo field; the rows all use
        // the same child ids, so lookups happen inside each row's container.
        bindRealName();
        bindBirthday();
        bindQq();
        bindPhone();
    }

    /**
     * Shows the nickname together with the uid, or the username when there is no nickname.
     */
    private void bindNickName() {
        // The format arguments are the display name, then the uid; the nickname is used whenever
        // it is non-empty.
        String nick = ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_ope_vip_fmt_display_nick"),
                new Object[]{
                        !TextUtils.isEmpty(OperateContext.getInstance().getLoginResult().nick)
                                ? OperateContext.getInstance().getLoginResult().nick
                                : OperateContext.getInstance().getLoginResult().username,
                        OperateContext.getInstance().getLoginResult().uid});
        setText(ResourceUtil.getIdRes("m4399_ope_id_tv_vip_nick_name"), nick);
    }

    private void bindRealName() {
        // Returns the row so this row's own editor and cleaner can be found inside it.
        final ViewGroup container = bindItem(ResourceUtil.getIdRes("m4399_ope_id_vip_real_name_container"),
                ResourceUtil.getStringRes(
                        "m4399_ope_perfect_info_realname"),
                ResourceUtil.getStringRes(
                        "m4399_ope_perfect_info_realname_hint")
        );

        final ConstraintEditText editorOfRealName =
                (ConstraintEditText) container.findViewById(
                        ResourceUtil.getIdRes("m4399_ope_id_vip_item_editor")
                );
        final View cleaner = container.findViewById(ResourceUtil.getIdRes("m4399_ope_id_vip_item_cleaner"));
        // The initial state comes from editInfo; after that the watcher below keeps it in step
        // with the text.
        cleaner.setVisibility(cleanerVisibility(editInfo.realName));
        cleaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through setText, so the watcher updates editInfo to an empty
                // string and hides the cleaner.
                editorOfRealName.setText("");
            }
        });

        editorOfRealName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                editInfo.realName = s.toString();
                cleaner.setVisibility(cleanerVisibility(s));
            }
        });
    }

    private void bindBirthday() {
        final ViewGroup container = bindItem(ResourceUtil.getIdRes("m4399_ope_id_vip_birthday_container"),
                ResourceUtil.getStringRes(
                        "m4399_ope_perfect_info_birthday"),
                ResourceUtil.getStringRes(
                        "m4399_ope_perfect_info_birthday_hint")
        );

        EditText editor = container.findViewById(ResourceUtil.getIdRes("m4399_ope_id_vip_item_editor"));
        // Because the editor is not focusable in touch mode, a tap reaches the click listener and
        // opens the date picker instead of the keyboard. The text changes only through the
        // picker's handler or setItemText.
        editor.setFocusableInTouchMode(false);
        editor.setTextColor(ResourceUtil.getColorById(ResourceUtil.getColorRes("m4399_color_primary")));
        editor.setOnClickListener(new BirthdayPicker(this, editor));
        editor.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // This row has no cleaner, so the watcher only records the value.
                editInfo.birthday = s.toString();
            }
        });
    }

    private void bindQq() {
        final ViewGroup container = bindItem(ResourceUtil.getIdRes("m4399_ope_id_vip_qq_account_container"),
                ResourceUtil.getStringRes(
                        "m4399_ope_perfect_info_qq"),
                ResourceUtil.getStringRes(
                        "m4399_ope_perfect_info_qq_hint")
        );

        final ConstraintEditText editorOfQq =
                (ConstraintEditText) container.findViewById(
                        ResourceUtil.getIdRes("m4399_ope_id_vip_item_editor"));
        final View cleaner = container.findViewById(ResourceUtil.getIdRes("m4399_ope_id_vip_item_cleaner"));
        cleaner.setVisibility(cleanerVisibility(editInfo.qqAccount));
        cleaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorOfQq.setText("");
            }
        });

        // A constraint returns 0 to accept or a string resource id to reject with that message.
        // The checked string must consist only of characters from the listed class, so "12345"
        // passes and "ABC" does not.
        editorOfQq.setConstraints(new Constraint() {
            @Override
            public int check(Editable origin, int index, String str) {
                return TextUtil.matches(str, "[0-9a-z@\\\\.]+") ? 0 :
                        ResourceUtil.getStringRes("m4399_ope_perfect_qq_wrong");
            }
        });
        editorOfQq.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                editInfo.qqAccount = s.toString();
                cleaner.setVisibility(cleanerVisibility(s));
            }
        });
    }

    private void bindPhone() {
        final ViewGroup container = bindItem(
                ResourceUtil.getIdRes("m4399_ope_id_vip_phone_no_container"),
                ResourceUtil.getStringRes("m4399_ope_perfect_info_phone"),
                ResourceUtil.getStringRes("m4399_ope_perfect_info_phone_hint")
        );

        final ConstraintEditText editorOfPhone =
                (ConstraintEditText) container.findViewById(
                        ResourceUtil.getIdRes("m4399_ope_id_vip_item_editor"));
        final View cleaner = container.findViewById(ResourceUtil.getIdRes("m4399_ope_id_vip_item_cleaner"));
        cleaner.setVisibility(cleanerVisibility(editInfo.phoneNo));
        cleaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorOfPhone.setText("");
            }
        });

        // This gives phone keypad input, and the constraint below limits the text to digits. The
        // 11-character length is checked only in validate.
        editorOfPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        editorOfPhone.setConstraints(new Constraint() {
            @Override
            public int check(Editable origin, int index, String str) {
                return TextUtil.matches(str, "[0-9]+") ? 0 :
                        ResourceUtil.getStringRes("m4399_ope_perfect_info_phone_length_wrong");
            }
        });
        editorOfPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                editInfo.phoneNo = s.toString();
                cleaner.setVisibility(cleanerVisibility(s));
            }
        });
    }

    /**
     * INVISIBLE keeps the cleaner's space in the layout, so the row does not shift as text appears
     * or disappears. The text passed in must be non-null.
     */
    private int cleanerVisibility(CharSequence text) {
        return (text.toString().length() > 0) ? View.VISIBLE : View.INVISIBLE;
    }

    /**
     * Closes at once when nothing changed; otherwise asks whether to leave without submitting or
     * to submit first.
     */
    private void confirmExit() {
        // When the fetch failed, savedInfo is null and this is false, so the prompt appears even
        // if no field was touched.
        if (VipInfo.isSame(savedInfo, editInfo)) {
            dismiss();
            return;
        }

        new ConfirmDialog(getOwnerActivity(), new AbsDialog.DialogBuilder()
                .setCancelable(true)
                .setTitleRes(ResourceUtil.getStringRes("m4399_ope_perfect_info_dialog"))
                .setNegativeButton(ResourceUtil.getStringRes("m4399_ope_no_submit"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes the prompt and then this dialog, discarding the edits.
                                dialog.dismiss();
                                dismiss();
                            }
                        })
                .setPositiveButton(ResourceUtil.getStringRes("m4399_ope_perfect_info_submit"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An invalid entry leaves the prompt open and shows a toast. A
                                // valid one starts the submit and closes only the prompt; this
                                // dialog closes later in doSubmit when the server accepts the
                                // data.
                                int prompt = editInfo.validate();
                                if (prompt != 0) {
                                    NoticeToast.show(prompt);
                                } else {
                                    doSubmit();
                                    dialog.dismiss();
                                }
                            }
                        })
        ).show();
    }

    /**
     * Checks run in this order: all fields empty, then validate, then no difference from
     * savedInfo. The first one that hits shows a toast and stops the submit.
     */
    private void submit() {
        if (editInfo.isBlank()) {
            NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_perfect_info_nothing_to_submit"));
            return;
        }

        // Passing isBlank is not enough, because validate needs name, birthday and QQ filled and
        // exactly 11 phone characters; a form with only a 10-digit phone number is rejected here.
        int prompt = editInfo.validate();
        if (prompt != 0) {
            NoticeToast.show(prompt);
        } else if (VipInfo.isSame(savedInfo, editInfo)) {
            NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_perfect_info_nothing_to_submit"));
        } else {
            doSubmit();
        }
    }

    private void doSubmit() {
        // The submit button is disabled while the request is in flight, which blocks repeat
        // submissions, and is re-enabled on any result.
        final View button = findViewById(ResourceUtil.getIdRes("m4399_operate_nav_right"));
        button.setEnabled(false);
        repository.submitInfo(editInfo, new ResultCallback<RedDotResponse>() {
            @Override
            public void onResult(ApiResult<RedDotResponse> result) {
                button.setEnabled(true);
                if (result.isSuccess()) {
                    // Records the submitted values as saved before the dialog closes.
                    savedInfo = editInfo;
                    dismiss();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled on the first key-down so that exit confirmation runs once per
        // press, not again on auto-repeat.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmExit();
            // Consuming the event keeps the default back handling from closing the dialog and
            // skipping the confirmation.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the label and hint on a row built from the shared item layout, and returns the row so
     * callers can find its editor and cleaner.
     */
    private ViewGroup bindItem(int containerId, int nameId, int hintId) {
        ViewGroup container = findViewById(containerId);
        ((TextView) container.findViewById(ResourceUtil.getIdRes("m4399_ope_id_vip_item_name")))
                .setText(nameId);
        ((EditText) container.findViewById(ResourceUtil.getIdRes("m4399_ope_id_vip_item_editor")))
                .setHint(hintId);

        return container;
    }

    /**
     * Used to show server values; once the row is bound, its watcher copies this text into
     * editInfo.
     */
    private void setItemText(int containerId, String text) {
        ViewGroup container = findViewById(containerId);
        ((EditText) container.findViewById(ResourceUtil.getIdRes("m4399_ope_id_vip_item_editor")))
                .setText(text);
    }
}
