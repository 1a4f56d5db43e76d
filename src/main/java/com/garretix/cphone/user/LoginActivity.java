/*
 * Logs the user in: by phone number and SMS code on the production server, or by account name and
 * password when ServerConfig reports a test server. bindViews, run from onInitFinished, configures
 * the same two input fields for whichever mode applies, and onClickLogin picks the matching login
 * path. A hidden admin mode is toggled by five quick taps on the top icon and persisted in
 * AppPrefs. It turns the second field into a masked 9-digit code, which is stored after a
 * successful login. Requesting a code starts a 60-second countdown and, once RECEIVE_SMS is
 * granted, registers SmsReceiver to fill the code from incoming messages; onDestroy cancels the
 * timer and unregisters the receiver.
 */
package com.garretix.cphone.user;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.telephony.SmsMessage;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.garretix.cphone.R;
import com.garretix.cphone.api.ServerConfig;
import com.garretix.cphone.api.ToastHelper;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.cphone.api.UploadEvents;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.FileInfo;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.LoginRequest;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.request.order.ActivateRequest;
import com.garretix.cphone.base.AppHelper;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.sak.DeviceUtil;
import com.garretix.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Mirrors the super-mode flag in AppPrefs; it is read by validation, error messages,
     * onLoginSuccess and SmsReceiver.
     */
    private boolean superMode = false;
    private EditText accountInput;
    private EditText verifyCodeInput;
    private Button obtainCodeButton;
    private ProgressBar progressBar;
    private TextView countdownText;
    private CountDownTimer countDownTimer;
    private CheckBox agreeCheckBox;
    private TextView forgetPwdText;
    private TextView registerText;
    private ImageView topIcon;
    /**
     * Action of the launching intent; onLoginSuccess uses it to decide whether the VIP guide may
     * open.
     */
    private String intentAction;
    private TextView serviceProvisionText;
    /**
     * Non-null exactly while the receiver is registered; requestSmsPermission uses it to avoid
     * registering twice.
     */
    private SmsReceiver smsReceiver = null;
    /**
     * Sliding window holding the times of up to five recent taps on the top icon.
     */
    private ArrayList<Long> clickTimestamps = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // When the flag is off nothing is changed here; bindViews still sets the code field's
        // input type afterwards.
        superMode = AppPrefs.getInstance().isSuperMode();
        if (superMode) {
            setSuperMode(superMode);
        }

        // This activity is the icon's listener, and onClick reacts only to that id.
        findViewById(R.id.iv_top_icon).setOnClickListener(this);

        intentAction = getIntent().getAction();
    }

    /**
     * Persists the flag and reshapes the code field: in admin mode it takes 9 masked digits
     * prefilled with the stored admin code, otherwise 6 plain digits with the text cleared. It
     * looks up the same id that bindViews binds as verifyCodeInput.
     */
    private void setSuperMode(boolean superMode) {
        this.superMode = superMode;
        AppPrefs.getInstance().setSuperMode(this.superMode);

        EditText pwdInput = (EditText) findViewById(R.id.et_verify_code);
        TextView tv = (TextView) findViewById(R.id.super_mode_text);
        if (superMode) {
            // Each length filter matches the length loginWithCode demands, so the field cannot
            // hold more digits than the check accepts.
            pwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            pwdInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            pwdInput.setText(AppPrefs.getInstance().getSuperCode());
            tv.setVisibility(View.VISIBLE);
        } else {
            pwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            pwdInput.setText("");
            pwdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onInitFinished() {
        bindViews();
    }

    /**
     * Starts the top icon's frame animation, which requires the icon's drawable to be an
     * AnimationDrawable; the cast throws otherwise.
     */
    private void bindViews() {
        topIcon = (ImageView) findViewById(R.id.iv_top_icon);
        accountInput = (EditText) findViewById(R.id.et_access);
        obtainCodeButton = (Button) findViewById(R.id.btn_obtain_code);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        countdownText = (TextView) findViewById(R.id.tv_countdown);
        verifyCodeInput = (EditText) findViewById(R.id.et_verify_code);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb);
        forgetPwdText = (TextView) findViewById(R.id.tv_forget_pwd);
        registerText = (TextView) findViewById(R.id.tv_register);
        ((AnimationDrawable) topIcon.getDrawable()).start();
        serviceProvisionText = (TextView) findViewById(R.id.tv_service_provision);
        serviceProvisionText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        progressBar.setVisibility(View.GONE);
        // A test server gets account/password inputs plus register and forget links, with no code
        // button. Otherwise the screen takes a phone number and a numeric code, keeping the masked
        // variant while admin mode is on.
        if (ServerConfig.isTestServer()) {
            registerText.setVisibility(View.VISIBLE);
            forgetPwdText.setVisibility(View.VISIBLE);
            obtainCodeButton.setVisibility(View.GONE);
            accountInput.setHint("请输入账号");
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
            verifyCodeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            verifyCodeInput.setHint("请输入密码");
        } else {
            registerText.setVisibility(View.GONE);
            forgetPwdText.setVisibility(View.GONE);
            obtainCodeButton.setVisibility(View.VISIBLE);
            accountInput.setHint("请输入手机号");
            accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
            verifyCodeInput.setInputType(superMode
                    ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    : InputType.TYPE_CLASS_NUMBER);
            verifyCodeInput.setHint("请输入验证码");
        }
    }

    /**
     * Returns one cached 60 s timer that ticks every second. The text shows whole seconds left, so
     * 59999 ms displays as "59s"; onFinish brings back the resend button.
     */
    public CountDownTimer syncDeviceInfo() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    countdownText.setText(millisUntilFinished / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    progressBar.setVisibility(View.GONE);
                    obtainCodeButton.setVisibility(View.VISIBLE);
                    obtainCodeButton.setText("重新发送");
                    countdownText.setVisibility(View.GONE);
                }
            };
        }
        return countDownTimer;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one passed to RegisterActivity.start in onClickRegister. A
        // successful registration closes this screen as well.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_top_icon) {
            if (clickTimestamps == null) {
                clickTimestamps = new ArrayList<>();
            }
            long now = System.currentTimeMillis();
            clickTimestamps.add(now);

            // Keeps only the last five timestamps, so index 0 always holds the oldest of the five.
            while (clickTimestamps.size() > 5) {
                clickTimestamps.remove(0);
            }

            // five taps on the icon within 2.5 seconds toggle the admin mode
            if (clickTimestamps.size() == 5) {
                // For example, taps at 0, 400, 900, 1500 and 2100 ms give a delta of 2100 < 2500
                // and toggle the mode. Clearing the list then requires five fresh taps before the
                // next toggle.
                long delta = now - clickTimestamps.get(0);
                if (delta < 2500) {
                    clickTimestamps.clear();
                    setSuperMode(!superMode);
                    if (superMode) {
                        ToastUtils.showLongToast("切换到管理员模式");
                    } else {
                        ToastUtils.showLongToast("切换到普通模式");
                    }
                }
            }
        }
    }

    public void onClickBack(View view) {
        ToastHelper.showToast(this, "Click_Login_Page_Back");
        onBackPressed();
    }

    public void onClickForgetPwd(View view) {
        ForgetPwdActivity.launch(this);
    }

    /**
     * Uses password login on a test server and code login otherwise, matching how bindViews set up
     * the fields.
     */
    public void onClickLogin(View view) {
        if (ServerConfig.isTestServer()) {
            loginWithPassword();
        } else {
            loginWithCode();
        }
    }

    private void loginWithCode() {
        ToastHelper.showToast(this, "Click_Login_Page_Login");
        String verifyCode = verifyCodeInput.getText().toString();
        if (isPhoneInvalid()) {
            ToastUtils.showShortToast("请输入有效电话号码...");
            return;
        }

        // Admin mode expects 9 digits and normal mode 6. The digit pattern together with the exact
        // length rejects input such as "12a456" or a 5-digit code.
        int verifyCodeLength = superMode ? 9 : 6;
        if (TextUtils.isEmpty(verifyCode) || !Pattern.compile("[0-9]*").matcher(verifyCode).matches()
                || verifyCode.length() != verifyCodeLength) {
            if (superMode) {
                ToastUtils.showShortToast(String.format(Locale.CHINESE, "请输入%d位数字管理员密码", verifyCodeLength));
            } else {
                ToastUtils.showShortToast("请输入6位数字验证码");
            }
            return;
        }

        // An unchecked agreement box aborts without any toast.
        if (!agreeCheckBox.isChecked()) {
            return;
        }

        verifyCodeAndLogin(verifyCode);
    }

    /**
     * Checks the code through requestRename. On a test server a success is followed by
     * requestBindCredentials, which sends the device IMEI, an alias, the channel name and the
     * version name. Login completes only if that call also succeeds; any failure goes to
     * showLoginError.
     */
    private void verifyCodeAndLogin(@NonNull final String code) {
        RequestManager.getInstance()
                .requestRename(accountInput.getText().toString(), code)
                .setCallback(new ResultCallback<Void>() {
                    @Override
                    public void onResult(BaseResponse response, Void data) {
                        if (response.isSuccess()) {
                            if (ServerConfig.isTestServer()) {
                                RequestManager.getInstance()
                                        .requestBindCredentials(DeviceUtil.getImei(), account.getUserAlias(), ThisApplication.getInstance().getChannelName(), ThisApplication.getInstance().getVersionName())
                                        .execute(new ResultCallback<ActivateRequest.ActivateResponse>() {
                                            @Override
                                            public void onResult(BaseResponse bindResponse, ActivateRequest.ActivateResponse r) {
                                                if (bindResponse.isSuccess()) {
                                                    onLoginSuccess(code);
                                                } else {
                                                    showLoginError(bindResponse);
                                                }
                                            }
                                        });
                            } else {
                                onLoginSuccess(code);
                            }
                        } else {
                            showLoginError(response);
                        }
                    }
                });
    }

    /**
     * Result code 217 is reported as a wrong code, with wording that depends on admin mode; every
     * other code gets a generic failure toast.
     */
    private void showLoginError(BaseResponse response) {
        if (response.getResultCode() == 217) {
            if (superMode) {
                ToastUtils.showLongToast("管理员错误,请确认后重新输入");
            } else {
                ToastUtils.showLongToast("验证码错误,请确认后重新输入");
            }
        } else {
            ToastUtils.showLongToast("处理失败,请稍后再试");
        }
    }

    /**
     * In admin mode the accepted code is saved, so setSuperMode can prefill it next time. User
     * info is loaded only outside the test server. The screen always closes; when launched with
     * the upload-app-page action and the current device isFree, the VIP guide is started first.
     */
    private void onLoginSuccess(@NonNull String code) {
        AppPrefs prefs = AppPrefs.getInstance();
        if (superMode) {
            prefs.setSuperCode(code);
        }

        if (!ServerConfig.isTestServer()) {
            loadUserInfo();
        }

        if (TextUtils.isEmpty(intentAction)) {
            finish();
        } else {
            if (intentAction.equals("INTENT_ACTION_FROM_UPLOAD_APP_PAGE")) {
                if (CPhoneManager.getInstance().getCurrentDevice().isFree()) {
                    BuyVipGuideActivity.startGuide(this);
                }
            }
            finish();
        }
    }

    /**
     * Returns "" unless the message contains both fixed keywords and the code marker. The code is
     * the text after the marker up to the next "。" or the end of the message, trimmed. For
     * example, a body with the marker followed by " 123456。" yields "123456".
     */
    private static String extractVerifyCode(String sms) {
        if (TextUtils.isEmpty(sms)) {
            return "";
        }

        String k1 = "示例科技";
        String k2 = "云手机";
        if (sms.indexOf(k1) < 0 || sms.indexOf(k2) < 0) {
            return "";
        }

        String k3 = "验证码是：";
        int k3Index = sms.indexOf(k3);
        if (k3Index < 0) {
            return "";
        }

        String k4 = "。";
        // The search starts at the marker, so a full stop earlier in the message is ignored; with
        // no later full stop, the rest of the message is taken.
        int k4Index = sms.indexOf(k4, k3Index);
        if (k4Index < 0) {
            k4Index = sms.length();
        }

        return sms.substring(k3Index + k3.length(), k4Index).trim();
    }

    /**
     * Applies the same 6–16 character account rule as isAccountValid and only requires a non-empty
     * password. It then logs in through newPlayRecord with the account and password.
     */
    private void loginWithPassword() {
        if (!isAccountValid()) {
            ToastUtils.showShortToast("请输入有效账号...");
            return;
        }

        final String password = verifyCodeInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShortToast("请输入密码");
            return;
        }

        if (!agreeCheckBox.isChecked()) {
            return;
        }

        RequestManager.getInstance().newPlayRecord(accountInput.getText().toString(), verifyCodeInput.getText().toString()).execute(new ResultCallback<LoginRequest.LoginResponse>() {
            @Override
            public void onResult(BaseResponse response, LoginRequest.LoginResponse loginResponse) {
                if (response.isSuccess()) {
                    // The bind result is not inspected here: onLoginSuccess runs whatever it
                    // returns, receiving the password as its code argument.
                    if (ServerConfig.isTestServer()) {
                        RequestManager.getInstance()
                                .requestBindCredentials(DeviceUtil.getImei(), account.getUserAlias(), ThisApplication.getInstance().getChannelName(), ThisApplication.getInstance().getVersionName())
                                .execute(new ResultCallback<ActivateRequest.ActivateResponse>() {
                                    @Override
                                    public void onResult(BaseResponse ignored, ActivateRequest.ActivateResponse r) {
                                        onLoginSuccess(password);
                                    }
                                });
                    }
                } else {
                    ToastUtils.showLongToast("登录失败，请重试");
                }
            }
        });
    }

    /**
     * Calls requestNotices; on success it posts an ApkInstallEvent on the default EventBus.
     */
    private void loadUserInfo() {
        RequestManager.getInstance()
                .requestNotices()
                .setCallback(new ResultCallback<FileInfo>() {
                    @Override
                    public void onResult(BaseResponse response, FileInfo data) {
                        if (response.isSuccess()) {
                            EventBus.getDefault().post(new UploadEvents.ApkInstallEvent());
                        }
                    }
                });
    }

    /**
     * Returns true for null or empty input, non-digits, a first digit other than 1, or a length
     * other than 11. For example, "13800138000" is accepted and "23800138000" is rejected.
     */
    private boolean isPhoneInvalid() {
        if (accountInput.getText() == null) {
            return true;
        }

        String phone = accountInput.getText().toString();
        return TextUtils.isEmpty(phone) || !Pattern.compile("[0-9]*").matcher(phone).matches()
                || !phone.startsWith("1") || phone.length() != 11;
    }

    public void onClickObtainCode(View view) {
        if (isPhoneInvalid()) {
            ToastUtils.showShortToast("请输入有效电话号码...");
        } else {
            progressBar.setVisibility(View.VISIBLE);
            obtainCodeButton.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            // Asks for the SMS permission before sending the request, so the receiver can already
            // be registered, once granted, when the message arrives.
            requestSmsPermission();
            // Sends the phone number through requestAd. The callback mirrors the code flow in
            // ForgetPwdActivity: success starts the countdown, 201 gets a long toast, and any
            // other failure gets a generic one.
            RequestManager.getInstance()
                    .requestAd(accountInput.getText().toString())
                    .setCallback(new ResultCallback<Void>() {
                        @Override
                        public void onResult(BaseResponse response, Void data) {
                            if (response.isSuccess()) {
                                progressBar.setVisibility(View.GONE);
                                obtainCodeButton.setVisibility(View.GONE);
                                countdownText.setVisibility(View.VISIBLE);
                                syncDeviceInfo().start();
                                verifyCodeInput.requestFocus();
                            } else {
                                int code = response.getResultCode();

                                progressBar.setVisibility(View.GONE);
                                obtainCodeButton.setVisibility(View.VISIBLE);
                                if (code == 201) {
                                    ToastUtils.showLongToast("您操作太快了,请稍后再试吧~");
                                    return;
                                }

                                ToastUtils.showShortToast("发送验证码失败,请稍后再试");
                            }
                        }
                    });
        }
    }

    /**
     * Returns early once a receiver exists, so repeated taps never register it twice. A denial
     * leaves smsReceiver null, so the next tap asks again and the code has to be typed by hand.
     */
    private void requestSmsPermission() {
        if (smsReceiver != null) {
            return;
        }

        PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                registerSmsReceiver();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            }
        };
        new TedPermission(this)
                .setPermissionListener(listener)
                .setDeniedMessage("")
                .setDeniedCloseButtonText("")
                .setGotoSettingButtonText("")
                .setPermissions(Manifest.permission.RECEIVE_SMS)
                .check();
    }

    private void registerSmsReceiver() {
        smsReceiver = new SmsReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Registered at runtime for the SMS_RECEIVED action; unregisterSmsReceiver must undo it
        // before the activity goes away.
        registerReceiver(smsReceiver, filter);
    }

    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    /**
     * Same rule as the password-reset screen: 6–16 letters, digits or underscores, checked against
     * accountInput.
     */
    private boolean isAccountValid() {
        if (accountInput == null || TextUtils.isEmpty(accountInput.getText())) {
            return false;
        }

        String text = accountInput.getText().toString();
        if (text.length() < 6 || text.length() > 16) {
            return false;
        }

        Pattern pattern = Pattern.compile("[A-Za-z0-9_]+");
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    public void onClickRegister(View view) {
        RegisterActivity.start(this, 1);
    }

    public void onClickUserRule(View view) {
        AppHelper.openTermsOfService(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // syncDeviceInfo creates the timer if none exists yet, so cancel always runs on a non-null
        // instance.
        syncDeviceInfo().cancel();
        unregisterSmsReceiver();
    }

    /**
     * An inner, non-static class, so it can read superMode and write verifyCodeInput of the
     * enclosing activity.
     */
    private class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            if (bundle == null) {
                return;
            }

            // Each PDU is decoded into its own SmsMessage and parsed separately. Codes found while
            // admin mode is on are dropped, so they never overwrite the typed admin code.
            Object[] pds = (Object[]) bundle.get("pdus");
            for (Object pdu : pds) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
                String code = extractVerifyCode(sms.getDisplayMessageBody());
                if (superMode) {
                    continue;
                }

                // An empty result, meaning the keywords or marker were missing, leaves the field
                // untouched; a later PDU that carries a code replaces an earlier one.
                if (!TextUtils.isEmpty(code)) {
                    verifyCodeInput.setText(code);
                }
            }
        }
    }

}
