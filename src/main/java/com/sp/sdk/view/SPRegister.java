/*
 * Shows a registration dialog that collects a username and password and posts them to the server.
 * In the auto-generate mode the fields are pre-filled with the device IMEI or random digits plus a
 * random six-digit password, and registration starts at once. processLogic first creates a Handler
 * that every later outcome goes through: message `success` closes the dialog and reopens login,
 * and message `error` shows its text as a toast. register() masks listed substrings in the name,
 * checks the format and posts an encrypted request. A reply with status 0 leads to
 * registerComplete, which stores the account, saves a PNG image of the dialog and posts `success`
 * to the Handler.
 */
package com.sp.sdk.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.SDKManagerUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XNetworkUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Title :注册Dialog
 * <p>
 * Description: 注册Dialog
 *
 */
public class SPRegister extends BaseDialog {


    private EditText mEtUserName, mEtPassword;
    private TextView mBtnRegister, mTxtBackLogin, mAgreement;
    private TextView mCnLogoName, mEnLogoName;
    private ImageView mBack;

    private CheckBox mCbxJQProtocol;
    private int mIntoType = 0;//注册时的入口类型
    private Handler mHandler;
    /**
     * True while the password is shown in plain text. It starts true to match the plain-text
     * transformation and the checked box set in processLogic.
     */
    private boolean isChecked = true;
    private CheckBox check_box;
    /**
     * Only the two-argument constructor sets this, and it equals mIntoType == 1.
     */
    private boolean autoGenerateAcc;
    private Context mContext;
    /**
     * Read back from storage after a successful registration so its type can be set and saved
     * again under "cslogin".
     */
    private Account mLastRegisterAccount;

    /**
     * The two message codes mHandler understands. showToast also uses `error` for success toasts,
     * so this code means "show text" rather than only failure.
     */
    private final int success = 1;
    private final int error = 404;


    /**
     * 构造方法
     *
     * @param mContext
     */
    public SPRegister(Context mContext) {
        // With this constructor mIntoType stays 0 and autoGenerateAcc stays false, so the dialog
        // always takes the normal path.
        super(mContext, 1.0f);
        this.mContext = mContext;

    }

    public SPRegister(Context mContext, int intoType) {
        super(mContext, 1.0f);
        mIntoType = intoType;
        autoGenerateAcc = mIntoType == 1 ? true : false;
        this.mContext = mContext;
    }


    @Override
    protected void findViewById() {
        // Every view is found by resource name at run time, so a name missing from the layout
        // gives a null view and fails later when that view is used.
        mEtUserName = (EditText) findViewById(XResourceUtil.getId(mContext, "et_register_username"));
        mEtPassword = (EditText) findViewById(XResourceUtil.getId(mContext, "et_register_password"));
        mBtnRegister = (TextView) findViewById(XResourceUtil.getId(mContext, "btn_register_register"));
        mTxtBackLogin = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_login_phone"));
        mBack = (ImageView) findViewById(XResourceUtil.getId(mContext, "txt_register_back_login"));
        mAgreement = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_user_agreement"));
        check_box = (CheckBox) findViewById(XResourceUtil.getId(mContext, "check_box"));
        mCnLogoName = (TextView) findViewById(XResourceUtil.getId(mContext, "cn_logo_name"));
        mEnLogoName = (TextView) findViewById(XResourceUtil.getId(mContext, "en_logo_name"));

    }

    /**
     * The pattern must match the whole string, so "123" and "" both return true and "12a" returns
     * false.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    @Override
    protected void processLogic() {
        // A Handler built without a Looper argument attaches to the Looper of the thread calling
        // processLogic. Messages from network callbacks and showToast therefore run on that
        // thread. It must exist before register() can reach registerComplete or showToast.
        mHandler = new Handler() {
            LoginResult obj;
            String username;
            String password;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case success:
                        // backLogin closes this dialog and shows the login dialog. The broadcast
                        // then announces that the login page was reached from registration.
                        backLogin(false);
                        Intent intent = new Intent();
                        intent.setAction("com.sp.loginpage");
                        intent.putExtra("Native", "register");
                        mContext.sendBroadcast(intent);
                        break;
                    case error:
                        // msg.obj is always a String here, because only showToast sends this code.
                        ToastUtils.clientToastLong(mContext, (String) msg.obj);
                }
            }
        };
        // The IMEI is used when available. Otherwise a random number from 0 to 999,999,999 is
        // written without padding, so a draw of 42 becomes the name "42".
        if (autoGenerateAcc) {
            String imei = XDeviceManager.getInstance().getImei(mContext);
            if (TextUtils.isEmpty(imei)) {
                SecureRandom random = new SecureRandom();
                int mUserName = random.nextInt(1000000000);
                mEtUserName.setText(mUserName + "");
            } else {
                mEtUserName.setText(imei);
            }
            // 100000 plus a value from 0 to 899,999 always gives six digits: a draw of 0 gives
            // 100000 and a draw of 899,999 gives 999999.
            int mPassword = 100000 + new SecureRandom().nextInt(900000);
            mEtPassword.setText(mPassword + "");
        }
        // The password is shown in plain text by default so it appears in the saved account image.
        mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        check_box.setChecked(true);
        if (mIntoType == 1) {
            register();
        }
        mCnLogoName.setText("");
        mEnLogoName.setText("");
        mAgreement.setText(XResourceUtil.getStringId(mContext, "eula_user"));
    }

    @Override
    protected void setListener() {
        // All clicks go to onClick, which tells the views apart by resolving their resource ids
        // again.
        mBtnRegister.setOnClickListener(this);
        mTxtBackLogin.setOnClickListener(this);
        check_box.setOnClickListener(this);
        mAgreement.setOnClickListener(this);
        mBack.setOnClickListener(this);


        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done, or an Enter key press on key-down starts registration. Returning
                // false leaves the event unconsumed, so the keyboard still handles it.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    register();
                }
                return false;
            }
        });


    }

    @Override
    protected void loadLayout() {
        // Must run before findViewById, because the views are looked up inside this layout.
        setContentView(XResourceUtil.getLayoutId(mContext, "sp_register"));
    }

    @Override
    public void onBackPressed() {
        // The dialog is dismissed and the login dialog shown before the default back handling
        // runs.
        backLogin(false);
        super.onBackPressed();

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == XResourceUtil.getId(mContext, "btn_register_register")) {//注册
            register();
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_login_phone")) {
            // 手机登录：不做处理
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_register_back_login")) {//返回登录
            backLogin(false);
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_user_agreement")) {
            // Uses the agreement URL from the loaded config and falls back to
            // Constant.CUSTOMER_AGREEMENT when that URL is null or empty.
            String url = MasterAPI.getInstance().getConfigInfo().getUser_protocol_url();
            url = TextUtils.isEmpty(url) ? Constant.CUSTOMER_AGREEMENT : url;
            XCommUtil.startWebViewActivity(mContext, "", url, "spsdk", false, null);
        } else if (v.getId() == XResourceUtil.getId(mContext, "check_box")) {
            // By the time this runs, the click has already toggled the box. If the password was
            // hidden, it is revealed at once. If it was shown, a confirmation dialog decides
            // whether to hide it.
            if (!isChecked) {
                mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isChecked = true;
            } else {
                if (isChecked) {
                    MainDialog dialog = new MainDialog(mContext);
                    dialog.setCancelIsGone(true);
                    dialog.setConfimText("确定");
                    dialog.setCancelText("取消");
                    dialog.setOtherText("取消");
                    dialog.setTipText("隐藏密码将会无法保存您的账户信息到图片中,是否继续?");
                    dialog.setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Cancelling re-checks the box, which the click had unchecked, so it
                            // again matches isChecked being true.
                            check_box.setChecked(true);
                        }
                    });
                    dialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // After confirmation the password is masked. isChecked becomes false,
                            // so the next click reveals it without asking.
                            mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            isChecked = false;
                        }
                    });
                    dialog.setOnOhterListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The other button acts like cancel and restores the checked state.
                            check_box.setChecked(true);
                        }
                    });
                    dialog.show();

                }
            }
        }
    }

    /**
     * 返回登录页
     */
    private void backLogin(boolean isRegister) {
        // Closes this dialog, then shows the login dialog that MasterAPI holds, if there is one.
        // The argument does not change the result.
        this.dismiss();
        SPLogin spLogin = MasterAPI.getInstance().getLoginDialog();
        if (spLogin != null) {
            spLogin.show();
        }

    }

    private void register() {

        // The chain below replaces in order and is case-sensitive, so each casing is listed
        // separately. Each step works on the output of the one before, so an earlier, shorter
        // entry wins: "urban-rivals" becomes "*****-rivals" at "urban" and then "*****-****" at
        // "rivals". Short entries mask inside ordinary words, so "maria" becomes "ma**a" at "ri".
        String mUserName = mEtUserName.getText().toString().trim();
        // 过滤后的用户名只用于显示和格式校验，提交的仍是原始输入
        String filterName = mUserName.replace("fuck", "****")
                .replace("AIDS", "****")
                .replace("aids", "****")
                .replace("Aids", "****")
                .replace("DICK", "****")
                .replace("dick", "****")
                .replace("Dick", "****")
                .replace("penis", "****")
                .replace("sex", "***")
                .replace("SM", "**")
                .replace("urban", "*****")
                .replace("cao", "***")
                .replace("TMD", "***")
                .replace("urban-rivals", "****")
                .replace("rivals", "****")
                .replace("UR", "**")
                .replace("ur", "**")
                .replace("bt", "**")
                .replace("butthead", "****")
                .replace("butthole", "****")
                .replace("cctv", "****")
                .replace("CCTV", "****")
                .replace("@sshole", "****")
                .replace("a$$hole", "****")
                .replace("a$shole", "****")
                .replace("Admin", "****")
                .replace("as$hole", "****")
                .replace("ASS", "**")
                .replace("asshole", "****")
                .replace("bastard", "****")
                .replace("bbscity", "****")
                .replace("beijingspring", "****")
                .replace("bignews", "****")
                .replace("bitch", "****")
                .replace("Bitch", "****")
                .replace("bjzc", "****")
                .replace("boxun", "****")
                .replace("chengmingmag", "****")
                .replace("chinesenewsweek", "****")
                .replace("cunt", "****")
                .replace("dajiyuan", "****")
                .replace("damm", "****")
                .replace("damn", "****")
                .replace("dick", "****")
                .replace("Dick", "****")
                .replace("DICK", "****")
                .replace("epochtimes", "****")
                .replace("F.L.G", "***")
                .replace("falun", "****")
                .replace("fawanghuihui", "****")
                .replace("fgmtv", "****")
                .replace("flg", "***")
                .replace("FLG", "***")
                .replace("fofg", "****")
                .replace("fosaon", "****")
                .replace("fu(", "***")
                .replace("fuc", "***")
                .replace("Fuck", "****")
                .replace("FUCK", "****")
                .replace("FUCKYOU", "****")
                .replace("fuckyou", "****")
                .replace("fuk", "***")
                .replace(",fv(", "**")
                .replace("fvc", "***")
                .replace("gamemaster", "****")
                .replace("GAMEMASTER", "****")
                .replace("gameMASTER", "****")
                .replace("GAMEmaster", "****")
                .replace("ＧＡＭＥ　ｍａｓｔｅｒ", "****")
                .replace("ｇａｍｅ　ＭＡＳＴＥＲ", "****")
                .replace("ＧＡＭＥ　ＭＡＳＴＥＲ", "****")
                .replace("ｇａｍｅ　ｍａｓｔｅｒ", "****")
                .replace("GameMaste", "****")
                .replace("GameMaster", "****")
                .replace("GAMEMASTER", "****")
                .replace("gc365", "****")
                .replace("globalrescue", "****")
                .replace("Gm", "**")
                .replace("gM", "**")
                .replace("gm", "**")
                .replace("minghui", "****")
                .replace("mingpaonews", "****")
                .replace("minhui", "****")
                .replace("NMD", "**")
                .replace("NND", "***")
                .replace("nnd", "***")
                .replace("on9", "***")
                .replace("ON9", "***")
                .replace("orgasmus", "****")
                .replace("T.M.D", "****")
                .replace("JB", "**")
                .replace("jb", "**")
                .replace("peacehall", "****")
                .replace("penis", "****")
                .replace("phuc", "****")
                .replace("piss", "****")
                .replace("PUSSY", "****")
                .replace("pussy", "****")
                .replace("renminbao", "****")
                .replace("ri", "**")
                .replace("SB", "**")
                .replace("sb", "**")
                .replace("screw", "****")
                .replace("secretchina", "****")
                .replace("sega", "****")
                .replace("sex", "****")
                .replace("sf", "****")
                .replace("sh!t", "****")
                .replace("shengda", "****")
                .replace("SHIT", "****")
                .replace("shit", "****")
                .replace("shyt", "****")
                .replace("SM", "**")
                .replace("snatch", "****")
                .replace("soundofhope", "****")
                .replace("SUCK", "****")
                .replace("suck", "****")
                .replace("Suck", "****")
                .replace("TMD", "****")
                .replace("tmd", "***")
                .replace("TNND", "****")
                .replace("tnnd", "****")
                .replace("WG", "**")
                .replace("wg", "**")
                .replace("WG", "**")
                .replace("Wg", "**")
                .replace("wG", "**")
                .replace("wg", "**")
                .replace("xinguangming", "****")
                .replace("xinsheng", "****")
                .replace("yuanming", "****")
                .replace("zhengjian", "****")
                .replace("zhengqing", "****")
                .replace("zhengwunet", "****")
                .replace("zhongguohun", "****")
                .replace("j8", "**")
                .replace("NPC", "***");


        // The masked name goes back into the field, so the user and any saved image see the masked
        // form.
        System.out.println(filterName);
        mEtUserName.setText(filterName);
        String mPassword = mEtPassword.getText().toString().trim();

        String imei = XDeviceManager.getInstance().getImei(mContext);
        String model = Build.MODEL;
        String release = Build.VERSION.RELEASE;
        String networkType = XNetworkUtil.getNetworkType(mContext);
        String ref = MasterAPI.getInstance().getGameParams().getReferer();
        String ad = MasterAPI.getInstance().getGameParams().getAd_param();
        String appId = SDKManagerUtils.getMetaValues(mContext, "app_id");

        // The request is sent only when checkFormat accepts the masked name and the password.
        // Otherwise this method does nothing more.
        if (CommonUtil.checkFormat(mContext, filterName, mPassword)) {
            ParamsGenerate paramsGenerate = new ParamsGenerate(mContext);
            paramsGenerate.put("username", mUserName);
            paramsGenerate.put("password", mPassword);
            // Both fields are packed by ParamsGenerate into one encoded string, sent as the only
            // form field "data", to a URL built from Constant.BASE_URL.
            String data = paramsGenerate.getHttpParams(Constant.REGISTER, 1);
            OkHttpParams params = new OkHttpParams();
            params.put("data", data);
            String prefixURL = paramsGenerate.getPrefixURL(Constant.BASE_URL);
            OkHttp.getInstance(mContext).post(prefixURL, params, new OKHttpCallback(
                    mContext.getString(XResourceUtil.getStringId(mContext, "register"))) {
                @Override
                public void onSuccess(String str, Object otherInfo) {
                    try {
                        // The reply is a JSON array of [iv, ciphertext]. It is AES-decrypted with
                        // ParamsGenerate's key into a JSON object carrying "status" and "msg", and
                        // status 0 means success. The local `success` hides the field of the same
                        // name only inside this method.
                        JSONArray array = new JSONArray(str);
                        int length = array.length();
                        boolean success = false;
                        String iv = array.optString(0);
                        String enc = array.optString(1);
                        String dec = AESEncryptor.decrypt(ParamsGenerate.getEncryptKey(), enc, iv);
                        JSONObject object = new JSONObject(dec);
                        String msg = object.optString("msg");
                        int status = object.optInt("status");
                        if (status == 0) {
                            success = true;
                            // registerComplete runs before the "againRegister" flag is saved and
                            // before the event upload, so both follow after the image is saved.
                            registerComplete(null, mUserName, mPassword);
                            XPreferenceUtil.savePreference(mContext, "againRegister", true);
                        } else {
                            // Any non-zero status shows the server's msg text as a toast and
                            // stores nothing.
                            ToastUtils.toastLong(mContext, msg);
                        }
                        // Runs for both outcomes, with platform "mobile". A parse or decryption
                        // exception skips it, and the user sees no message.
                        eventUpload(mUserName, "mobile", success);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception exception) {
                    // A transport failure is only printed. This dialog stays open and shows
                    // nothing.
                    exception.printStackTrace();
                }

            });

        }

    }

    /**
     * In mode 1 the password is stored as a fixed mask and no image is made. Otherwise the real
     * password is stored, and the dialog is saved as an image: through MediaStore on API 29 and
     * above, or as a direct file below that. The account is then read back, given type "1" and
     * saved again as "cslogin". The success message is posted last, so the image is drawn before
     * the Handler dismisses the dialog. Any toast posted while saving is queued ahead of the
     * dismissal.
     */
    private void registerComplete(LoginResult result, String mUserName, String mPassword) {

        /**
         *
         * 自动生成账户类型
         *
         */
        if (mIntoType == 1) {
            CommonUtil.saveLoginAccount(mContext, mUserName, "*******", "csregister");
        } else {
            CommonUtil.saveLoginAccount(mContext, mUserName, mPassword, "csregister");
            if (Build.VERSION.SDK_INT >= 29)
                addPictureToAlbum(mUserName);
            else
                saveAccountPic(mUserName);
        }
        mLastRegisterAccount = CommonUtil.getLoginAccount(mUserName);
        if (mLastRegisterAccount != null) {
            mLastRegisterAccount.setType("1");
            CommonUtil.saveLoginAccount(mLastRegisterAccount, "cslogin");
        }
        mHandler.sendEmptyMessage(success);
    }


    /**
     * The "com.sp.ad" broadcast with the username as JSON goes out only on success. The AdSystem
     * call runs for both outcomes whenever its channel equals its jrtt value, and passes the
     * success flag on.
     */
    private void eventUpload(String userName, String platform, boolean success) {
        if (success) {
            Intent intent = new Intent();
            intent.setAction("com.sp.ad");
            intent.putExtra("ad_type", "ad_register");
            JSONObject object = new JSONObject();
            try {
                object.put("username", userName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("ad_params", object.toString());
            getContext().sendBroadcast(intent);
        }
        if (AdSystem.getInstance().channel == AdSystem.getInstance().jrtt)
            AdSystem.getInstance().upRegister(platform, "", success);
    }

    /**
     * 保存成图片
     *
     * @param uname
     */
    private void saveAccountPic(String uname) {

        // The bitmap is the full display size, and only the "register_root" view is drawn into it,
        // so any area outside that view stays transparent.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        SimpleDateFormat timesdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String nowTime = timesdf.format(curDate);
        // The name is "sp_", the username, "_", then a 14-digit yyyyMMddHHmmss timestamp and
        // ".png", at the root of external storage.
        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sp_" + uname + "_" + nowTime + ".png";
        View rootView = findViewById(XResourceUtil.getId(mContext, "register_root"));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        rootView.draw(canvas);
        File file = new File(filepath);
        FileOutputStream fos = null;
        try {
            // If the file cannot be opened, a failure toast is posted and nothing is written.
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            showToast("保存失败！无法找到该路径,请确认手机中是否有插入SD卡!");
            return;
        }
        // PNG is lossless, so the quality value 100 has no effect. The success toast depends only
        // on whether compress reports success.
        boolean b = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        if (b) {
            showToast("注册成功！帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!");
        } else {
            showToast("保存失败！请在设置里面检查是否允许本游戏获取存储权限!");
        }
    }

    /**
     * Inserts an image row with a timestamped display name and PNG MIME type, then writes the same
     * full-display capture of "register_root" to the returned Uri.
     */
    private void addPictureToAlbum(String uname) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        SimpleDateFormat timesdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String nowTime = timesdf.format(curDate);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME,
                "/sp_" + uname + "_" + nowTime);//文件名
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "账号");//文件描述
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        final Uri send = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        View rootView = findViewById(XResourceUtil.getId(mContext, "register_root"));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        rootView.draw(canvas);

        try {
            // Any exception while opening, writing or closing the stream is only printed, and no
            // toast is shown.
            OutputStream os = mContext.getContentResolver().openOutputStream(send);

            boolean b = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            if (b) {
                showToast("注册成功！帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!");

            } else {
                showToast("保存失败！请在设置里面检查是否允许本游戏获取存储权限!");
            }
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the text as an `error` message instead of toasting directly, so callers on any thread
     * have it shown on the Handler's thread.
     */
    private void showToast(String msg) {

        Message message = new Message();
        message.obj = msg;
        message.what = error;
        mHandler.sendMessage(message);
    }

}
